/*
 * Robolectric tests of AudioService playback and of Playlist's choice of the next item.
 * ShadowMediaPlayer is given each URI's duration and a 100 ms preparation delay, and idleFor moves
 * the main looper's clock forward so that preparation, position updates and item ends happen. The
 * service is bound the way the radio screen binds it and is then driven with start intents for its
 * play, pause, skip, rewind and stop actions. BroadcastLog records the service's local broadcasts,
 * and take turns each one into a short name, with the state or error message added where the
 * broadcast has one.
 */
package com.ixlerel.dev352399.app751528;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String A = "com.ixlerel.dev352399.app751528.";
    private static final String ONE = "http://localhost:8000/one";
    private static final String TWO = "http://localhost:8000/two";
    private static final String STATE = A + "extra.STATE";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own log, registered before
     * the test runs.
     */
    private final BroadcastLog log = new BroadcastLog(context, A + "broadcast.STATE_CHANGED",
            A + "broadcast.NOW_PLAYING_TEXT_CHANGED", A + "broadcast.POSITION_CHANGED",
            A + "broadcast.TRACK_CHANGED", A + "broadcast.ERROR");

    /**
     * The first file is a LIVE_STREAM and the rest are REMOTE_FILE, titled One, Two, Three; copyOf
     * pads with null past three files, and the third array is all null.
     */
    static Playlist playlist(String... files) {
        String[] titles = {"One", "Two", "Three"};
        String[] types = {"LIVE_STREAM", "REMOTE_FILE", "REMOTE_FILE"};
        return new Playlist.Builder("radio", "Radio").addTracks(files, java.util.Arrays.copyOf(titles, files.length),
                new String[files.length], java.util.Arrays.copyOf(types, files.length)).build();
    }

    static void register(String uri, int duration) {
        // MediaInfo takes the duration and then the preparation delay, so each registered source
        // becomes prepared 100 ms after it is asked to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(duration, 100));
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Binds as the radio screen does and hands the service a playlist of the given files. */
    private AudioService bind(ServiceController<AudioService> controller, String... files) {
        Intent bind = new Intent(A + "audio.action.START").setClass(context, AudioService.class);
        // onBind returns a ServiceBinder; its reference gives back the service instance.
        AudioService service = (AudioService) ((ServiceBinder) controller.create().get().onBind(bind)).reference.get();
        service.setPlaylist(playlist(files));
        return service;
    }

    @Test
    public void playsPausesSkipsRewindsAndStops() {
        register(ONE, 60000);
        register(TWO, 60000);
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class);
        AudioService service = bind(controller, ONE, TWO);
        // Starts track 0; the player type extra is passed as the radio screen passes it.
        controller.withIntent(new Intent(service.getPlayAction()).putExtra(A + "extra.TRACK_INDEX", 0).putExtra(A + "extra.PLAYER_TYPE", 3)).startCommand(0, 1);
        assertEquals(asList("NOW_PLAYING_TEXT_CHANGED", "STATE_CHANGED=Preparing", "TRACK_CHANGED"), log.take(STATE));
        // 2500 ms covers the 100 ms preparation, after which the log must show Playing and exactly
        // three position updates.
        run(2500);
        assertEquals(asList("STATE_CHANGED=Playing", "POSITION_CHANGED", "POSITION_CHANGED", "POSITION_CHANGED"), log.take(STATE));
        assertTrue(service.getPosition() >= 2000);
        assertEquals(AudioService.AudioFocusState.FOCUSED, service.audioFocusState);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("One", notification.extras.getString(Notification.EXTRA_TITLE));

        // Pausing gives up audio focus and takes the service out of the foreground.
        service.onStartCommand(new Intent(service.getPauseAction()), 0, 2);
        assertEquals(asList("STATE_CHANGED=Paused"), log.take(STATE));
        assertEquals(AudioService.AudioFocusState.NO_FOCUS, service.audioFocusState);
        assertTrue(shadowOf(service).isForegroundStopped());
        service.onStartCommand(new Intent(service.getPlayAction()), 0, 3);
        assertEquals(asList("STATE_CHANGED=Playing", "POSITION_CHANGED"), log.take(STATE));

        // Skipping moves to index 1 and rewinding moves back to One; each change logs the same
        // five broadcasts, checked together below.
        service.onStartCommand(new Intent(service.getSkipAction()), 0, 4);
        run(100);
        assertEquals("Two", service.getNowPlayingText());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        service.onStartCommand(new Intent(service.getRewindAction()), 0, 5);
        run(100);
        assertEquals(asList("NOW_PLAYING_TEXT_CHANGED", "STATE_CHANGED=Preparing", "TRACK_CHANGED", "STATE_CHANGED=Playing", "POSITION_CHANGED",
                "NOW_PLAYING_TEXT_CHANGED", "STATE_CHANGED=Preparing", "TRACK_CHANGED", "STATE_CHANGED=Playing", "POSITION_CHANGED"), log.take(STATE));
        assertEquals("One", service.getCurrentItem().title);

        // Stop releases focus and the service stops itself.
        service.onStartCommand(new Intent(service.getStopAction()), 0, 6);
        assertEquals(asList("STATE_CHANGED=Stopped"), log.take(STATE));
        assertEquals(AudioService.AudioFocusState.NO_FOCUS, service.audioFocusState);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void repeatAndShuffleAtTheEndOfTheList() {
        Playlist list = playlist(ONE, TWO, "http://localhost:8000/three");
        list.setCurrentIndex(2);
        // At the last index an automatic advance gives -1 (end of list), while a manual one wraps
        // to 0.
        assertEquals(-1, list.next(Playlist.Advance.AUTOMATIC));
        assertEquals(0, list.next(Playlist.Advance.MANUAL));
        list.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // next also moves the current index: after the manual wrap to 0, repeating one track gives
        // 0 again, which is why the index is set back to 2 before ALL_TRACKS.
        assertEquals(0, list.next(Playlist.Advance.AUTOMATIC));
        list.setCurrentIndex(2);
        list.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertEquals(0, list.next(Playlist.Advance.AUTOMATIC));
        // A shuffled round plays each item once, then ends or, repeating, starts another round.
        list.playbackOrder = Playlist.PlaybackOrder.SHUFFLE;
        list.repeatMode = Playlist.RepeatMode.OFF;
        list.setCurrentIndex(1);
        // Starting from 1, two more automatic steps must reach 0 and 2, with no item played twice
        // in the round.
        HashSet<Integer> played = new HashSet<>(asList(1, list.next(Playlist.Advance.AUTOMATIC), list.next(Playlist.Advance.AUTOMATIC)));
        assertEquals(new HashSet<>(asList(0, 1, 2)), played);
        assertEquals(-1, list.next(Playlist.Advance.AUTOMATIC));
        list.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // With ALL_TRACKS a finished shuffled round starts another round and does not return -1.
        assertTrue(list.isValidIndex(list.next(Playlist.Advance.AUTOMATIC)));

        // The service moves on when an item ends: round again with ALL_TRACKS, stop after the last with OFF.
        register(ONE, 1000);
        register(TWO, 1000);
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class);
        AudioService service = bind(controller, ONE, TWO);
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // Starting at Two, the last item: 1200 ms covers preparation and the 1000 ms duration, so
        // ALL_TRACKS wraps to One.
        service.onStartCommand(new Intent(service.getPlayAction()).putExtra(A + "extra.TRACK_INDEX", 1), 0, 1);
        run(1200);
        assertEquals("One", service.getCurrentItem().title);
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        // With OFF, One and then Two play to their ends and the service stops with Two as the
        // current item.
        run(5000);
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        assertEquals("Two", service.getCurrentItem().title);
    }

    @Test
    public void aSourceThatFailsToPrepareIsReportedAsAnError() {
        // Preparing this source throws, so the service goes to Stopped and then broadcasts the
        // error message.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ONE), new IOException("unreachable"));
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class);
        AudioService service = bind(controller, ONE);
        service.onStartCommand(new Intent(service.getPlayAction()), 0, 1);
        assertEquals(asList("NOW_PLAYING_TEXT_CHANGED", "STATE_CHANGED=Preparing", "TRACK_CHANGED", "STATE_CHANGED=Stopped",
                "ERROR=Unable to play One"), log.take(STATE, A + "extra.ERROR_MESSAGE"));
    }
}
