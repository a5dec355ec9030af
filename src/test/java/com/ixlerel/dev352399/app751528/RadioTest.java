/*
 * Runs the radio screen end to end under Robolectric. Each test opens it from the launcher's tile
 * at position 7 and lets RadioHost hand every started intent to the playlist manager or to the one
 * shared playback service. It then drives the toolbar menu, row clicks, context menus and control
 * buttons, checking the service's state and playlist and the texts on screen. Time passes by
 * idling the main looper with run. Only trackInfo also sleeps in real time, because the statistics
 * come over a socket from a StationServer running on its own threads, which tearDown closes.
 */
package com.ixlerel.dev352399.app751528;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private static final String NIGHT = "http://localhost:18080/night";

    /**
     * A new host is made for each test before the screen opens, so the stations' media and the
     * service binding are in place by the time the radio looks for them.
     */
    private final RadioHost host = new RadioHost();
    private ActivityController<Shoutcastradio_1593673331_3db4468e2e> controller;
    private Shoutcastradio_1593673331_3db4468e2e radio;
    private StationServer server;

    @After
    public void tearDown() throws IOException {
        // Only the test that needs station statistics starts a server.
        if (server != null) {
            server.close();
        }
    }

    private void open() {
        open(host);
    }

    /** Opens the radio from the launcher's tile, as a user does. */
    private void open(RadioHost host) {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        RecyclerView tiles = (RecyclerView) launcher.findViewById(R.id.recycler);
        // A RecyclerView only has view holders once it has been measured and laid out; without
        // this, findViewHolderForAdapterPosition would return null for the tile.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        tiles.findViewHolderForAdapterPosition(7).itemView.performClick();
        // The radio is built from the intent the launcher actually started, so it receives
        // whatever the tile put into that intent.
        controller = Robolectric.buildActivity(Shoutcastradio_1593673331_3db4468e2e.class, shadowOf(launcher).getNextStartedActivity()).setup();
        radio = controller.get();
        // runServices handles the playlist manager's work started by the screen, and run(200) then
        // lets the resulting updates reach the screen.
        host.runServices();
        run(200);
    }

    private static void run(long millis) {
        // idleFor advances the main looper's clock by millis and runs the tasks that fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View row(int position) {
        RecyclerView list = (RecyclerView) radio.findViewById(R.id.recycler);
        list.measure(0, 0);
        // A 1500 px tall list is enough to lay out all three station rows.
        list.layout(0, 0, 1080, 1500);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) radio.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private MenuItem contextItem(int position, int index) {
        ContextMenuBuilder menu = new ContextMenuBuilder(radio);
        // The context menu is built from the row view itself. The tests expect "Track info" at
        // index 0 and "Share" at index 1.
        row(position).createContextMenu(menu);
        return menu.getItem(index);
    }

    @Test
    public void showsTheStationsAndRefreshesThemWithASpinner() {
        open();
        assertEquals("Radio", ((Toolbar) radio.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(3, ((RecyclerView) radio.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("Harbour FM", ((TextView) row(1).findViewById(R.id.title)).getText().toString());
        // SAVED right after opening shows that the expansion the screen asked for ran and was
        // saved.
        assertEquals(ExpandStatus.SAVED, Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.getStatus(radio));

        MenuItem refresh = menuItem(R.id.refresh);
        radio.onOptionsItemSelected(refresh);
        // While the refresh is pending, the menu item shows an action view as its spinner; once
        // runServices has handled the manager's intent, the view is removed.
        assertNotNull(refresh.getActionView());
        host.runServices();
        assertNull(refresh.getActionView());
        assertEquals(ExpandStatus.SAVED, Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.getStatus(radio));
    }

    @Test
    public void playsATappedStationPausesAndStops() {
        open();
        row(1).performClick();
        host.runServices();
        // 2500 ms of playback shows as "0:02", because the time is displayed in whole seconds.
        run(2500);
        assertEquals(AudioService.PlaybackState.Playing, host.audioService.getState());
        assertEquals("Harbour FM", text(R.id.track_title));
        assertEquals("0:02", text(R.id.time_current));
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());

        radio.findViewById(R.id.pause).performClick();
        host.runServices();
        assertEquals(AudioService.PlaybackState.Paused, host.audioService.getState());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
        // While paused, the current time blinks: it is hidden after 500 ms and shown again after
        // another 500 ms.
        run(500);
        assertEquals(View.INVISIBLE, radio.findViewById(R.id.time_current).getVisibility());
        run(500);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.time_current).getVisibility());

        radio.findViewById(R.id.stop).performClick();
        host.runServices();
        assertEquals(AudioService.PlaybackState.Stopped, host.audioService.getState());
        // Stopping empties the track title and sets the time back to "0:00".
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void showsTheServicesErrorAsTheTitle() {
        // The static stream's data source is made to fail with an IOException; the third row
        // (position 2) plays that stream, and the service's error then appears as the title.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:18080/static"), new IOException("refused"));
        open();
        row(2).performClick();
        host.runServices();
        assertEquals("Unable to play Static Bloom", text(R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatSetBothPlaylistsAndShuffleSurvivesARefresh() {
        open();
        radio.onOptionsItemSelected(menuItem(R.id.shuffle_mode_on));
        radio.onOptionsItemSelected(menuItem(R.id.repeat_mode_all));
        Playlist played = host.audioService.getPlaylist();
        assertEquals(Playlist.PlaybackOrder.SHUFFLE, played.playbackOrder);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, played.repeatMode);
        // Besides changing the service's playlist, the shuffle choice is stored under
        // PLAYLIST_MODE in the preference file named after AudioActivity.
        assertEquals("SHUFFLE", radio.getSharedPreferences("com.ixlerel.dev352399.app751528.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null));

        radio.onOptionsItemSelected(menuItem(R.id.refresh));
        host.runServices();
        assertEquals(Playlist.PlaybackOrder.SHUFFLE, host.audioService.getPlaylist().playbackOrder);
        // The refresh swaps in a new playlist object, but the shuffle order carries over to it.
        assertTrue(host.audioService.getPlaylist() != played);
    }

    @Test
    public void theIndicatorsCycleShuffleAndRepeatAndShuffleOutlivesThePlaybackService() {
        open();
        // The controls' layout has no indicators; views with their ids stand in for them.
        View shuffle = new View(radio);
        shuffle.setId(R.id.indicator_shuffle);
        View repeat = new View(radio);
        repeat.setId(R.id.indicator_repeat);
        // From the opening state, two clicks on shuffle leave it off. On repeat, two clicks reach
        // ALL_TRACKS and a third returns it to OFF.
        radio.onClick(shuffle);
        radio.onClick(shuffle);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.PlaybackOrder.SEQUENTIAL, host.audioService.getPlaylist().playbackOrder);
        radio.onClick(repeat);
        radio.onClick(repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, host.audioService.getPlaylist().repeatMode);
        radio.onClick(repeat);
        assertEquals(Playlist.RepeatMode.OFF, host.audioService.getPlaylist().repeatMode);

        // Shuffle is chosen, the screen closes and the playback service ends; the next screen
        // loads the stored list and plays it shuffled.
        radio.onClick(shuffle);
        // The new RadioHost brings a new AudioService, so the SHUFFLE checked below can only come
        // from state the first screen stored.
        controller.pause().stop().destroy();
        RadioHost next = new RadioHost();
        open(next);
        assertEquals(Playlist.PlaybackOrder.SHUFFLE, next.audioService.getPlaylist().playbackOrder);
    }

    @Test
    public void reopeningTheScreenLeavesWhatPlaysOrIsPausedAlone() {
        // Without a playlist manager the screen builds its list in place, so the list is there
        // when the playback service connects.
        shadowOf(host.app.getPackageManager()).removeService(new ComponentName(host.app, Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.class));
        // The same host keeps the same AudioService across the screen's destruction, so reopening
        // finds that service still playing or still paused.
        open();
        row(1).performClick();
        host.runServices();
        controller.pause().stop().destroy();
        open();
        assertEquals(AudioService.PlaybackState.Playing, host.audioService.getState());
        assertEquals("Harbour FM", host.audioService.getCurrentItem().title);

        radio.findViewById(R.id.pause).performClick();
        host.runServices();
        controller.pause().stop().destroy();
        open();
        assertEquals(AudioService.PlaybackState.Paused, host.audioService.getState());
        assertEquals("Harbour FM", host.audioService.getCurrentItem().title);
    }

    @Test
    public void sharesWhatIsPlayingAndAStation() {
        open();
        // No station has been tapped, yet the share text is expected to name the first station and
        // its stream.
        run(1000);
        radio.onOptionsItemSelected(menuItem(R.id.share));
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Night Signal Radio " + NIGHT, share.getStringExtra(Intent.EXTRA_TEXT));

        // Index 1 of the Harbour FM row's context menu is Share, so the shared text names that
        // row's station and URI.
        MenuItem station = contextItem(1, 1);
        assertEquals("Share", station.getTitle().toString());
        radio.onContextItemSelected(station);
        share = shadowOf(radio).getNextStartedActivity();
        assertEquals("Listening to Harbour FM http://localhost:18080/harbour", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Dialog trackInfo(int position) {
        MenuItem info = contextItem(position, 0);
        assertEquals("Track info", info.getTitle().toString());
        radio.onContextItemSelected(info);
        // Waits until the screen has neither a loader nor a pending item: at most 100 rounds of 50
        // ms looper time plus 20 ms real sleep each, which is about 5 s simulated and 2 s real.
        // The real sleep gives the server's threads time to answer. An interrupt ends the wait
        // early, and the final run(50) delivers the last result.
        for (int i = 0; i < 100 && (radio.trackInfoLoader != null || radio.pendingTrackItem != null); i++) {
            run(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        run(50);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void trackInfoShowsTheStationsStatisticsAndSurvivesARecreation() throws IOException {
        // The server takes its port from R.integer.station_server_port.
        server = new StationServer(host.app.getResources().getInteger(R.integer.station_server_port), null).start();
        open();
        Dialog dialog = trackInfo(0);
        assertTrue(dialog.isShowing());
        TextView stats = (TextView) dialog.findViewById(R.id.shoutcast_text);
        assertTrue(stats.getText().toString().startsWith("The stream is online"));
        // 64 kbps matches the server's bitrate of 8000 * 8 / 1000 = 64.
        assertTrue(stats.getText().toString().contains("Bitrate: 64 kbps"));
        // the station's name, then the song its server plays
        assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().matches("Night Signal Radio\\s+\\S.* - .*"));

        // recreate destroys the activity and builds a new instance, so radio has to be fetched
        // again from the controller.
        controller.recreate();
        radio = controller.get();
        run(100);
        // The platform shows a managed dialog again after a recreation; Robolectric leaves that
        // to the host, so it is shown here as the platform would.
        assertTrue(radio.showingTrackInfo);
        radio.showDialog(2);
        Dialog restored = ShadowDialog.getLatestDialog();
        // The restored dialog is a different object that shows the same statistics text, so that
        // text survived the recreation.
        assertTrue(restored != dialog && restored.isShowing());
        assertEquals(stats.getText().toString(), ((TextView) restored.findViewById(R.id.shoutcast_text)).getText().toString());
    }

    @Test
    public void aStationWhoseServerIsDownIsShownWithoutStatsAndRememberedAsBad() {
        // No server is started here, so the statistics request fails. The dialog then shows only
        // the station's name, and its stream URI is recorded as bad.
        open();
        Dialog dialog = trackInfo(0);
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals("Night Signal Radio", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(NIGHT, radio.lastBadStreamUri);
        dialog.dismiss();
        // the next look at that station checks no server
        radio.onContextItemSelected(contextItem(0, 0));
        // The bad URI recorded for this station means this second request starts no loader at all.
        assertNull(radio.trackInfoLoader);
    }

    @Test
    public void goToCurrentTrackVolumeKeysAndStateKeptOnPause() {
        open();
        radio.onOptionsItemSelected(menuItem(R.id.goto_current_track));
        // Right after opening, nothing counts as the current track, so the menu item only shows a
        // toast.
        assertEquals("There is no current track", ShadowToast.getTextOfLatestToast());
        assertEquals(AudioManager.STREAM_MUSIC, radio.getVolumeControlStream());
        // Pausing the screen writes the player state and the current track index into the
        // activity's own preferences.
        controller.pause();
        assertEquals("Playing", radio.getPreferences(Context.MODE_PRIVATE).getString("playerState", null));
        assertEquals(0, radio.getPreferences(Context.MODE_PRIVATE).getInt("currentTrack", -1));
    }
}
