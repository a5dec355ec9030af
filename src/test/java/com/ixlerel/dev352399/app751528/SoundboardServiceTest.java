/*
 * Drives SoundboardService directly through onStartCommand with its soundboard action intents,
 * playing streams registered through AudioServiceTest. It checks the service's state, playback
 * position, current item and foreground notification. The first test covers restarting a sound,
 * pausing on the noisy broadcast, the conditional play and pause actions, playing a URL and
 * stopping. The second checks that playback moves on to the next sound and stops after the last
 * one.
 */
package com.ixlerel.dev352399.app751528;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    /**
     * Actions use this soundboard prefix, while the track index extra is named under the app's own
     * extra prefix.
     */
    private static final String S = "com.ixlerel.dev352399.app751528.soundboard.action.";
    private static final String BELL = "http://localhost:8000/bell";
    private static final String GONG = "http://localhost:8000/gong";

    @Test
    public void playRestartsAPlayingSoundAndNoisePauses() {
        // The bell is registered long enough that the 3.1 s run below stays inside it.
        AudioServiceTest.register(BELL, 10000);
        SoundboardService service = Robolectric.buildService(SoundboardService.class).create().get();
        service.setPlaylist(AudioServiceTest.playlist(BELL));
        Intent play = new Intent(S + "PLAY").putExtra("com.ixlerel.dev352399.app751528.extra.TRACK_INDEX", 0);
        service.onStartCommand(play, 0, 1);
        AudioServiceTest.run(3100);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        // 3100 ms of running leaves at least 3000 ms of position, which allows up to 100 ms for
        // preparation.
        assertTrue(service.getPosition() >= 3000);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's title pairs the item's title with its state.
        assertEquals("One (playing)", notification.extras.getString(Notification.EXTRA_TITLE));

        // Sending the same PLAY intent to a sound that is already playing starts it over: right
        // after, the position is under 100 ms and the state is still Playing.
        service.onStartCommand(play, 0, 2);
        AudioServiceTest.run(0);
        assertTrue(service.getPosition() < 100);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());

        // ACTION_AUDIO_BECOMING_NOISY is the broadcast sent when audio output is about to move to
        // the speaker, for example when headphones are unplugged; the service answers it by
        // pausing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AudioServiceTest.run(0);
        assertEquals(AudioService.PlaybackState.Paused, service.getState());
        // Each conditional action is shown making its one transition: PLAY_IF_PAUSED from Paused
        // and PAUSE_IF_PLAYING from Playing.
        service.onStartCommand(new Intent(S + "PLAY_IF_PAUSED"), 0, 3);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        service.onStartCommand(new Intent(S + "PAUSE_IF_PLAYING"), 0, 4);
        assertEquals(AudioService.PlaybackState.Paused, service.getState());

        // The URL action carries the stream URI as the intent's data, and that stream becomes the
        // current item.
        service.onStartCommand(new Intent(S + "URL", Uri.parse(GONG)), 0, 5);
        assertEquals(GONG, service.getCurrentItem().uri);
        service.onStartCommand(new Intent(S + "STOP"), 0, 6);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
    }

    @Test
    public void aSoundThatEndsMovesOnAndTheLastStops() {
        AudioServiceTest.register(BELL, 1000);
        AudioServiceTest.register(GONG, 1000);
        SoundboardService service = Robolectric.buildService(SoundboardService.class).create().get();
        service.setPlaylist(AudioServiceTest.playlist(BELL, GONG));
        service.onStartCommand(new Intent(S + "PLAY").putExtra("com.ixlerel.dev352399.app751528.extra.TRACK_INDEX", 0), 0, 1);
        // Both sounds are registered with 1000, so after 1200 ms the bell has ended and the gong
        // is playing; after another 1200 ms the gong has ended too.
        AudioServiceTest.run(1200);
        assertEquals(GONG, service.getCurrentItem().uri);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        AudioServiceTest.run(1200);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        // After the last sound, the service is expected to leave the foreground as well as stop.
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
