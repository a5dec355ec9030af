/*
 * Drives the playlist manager service by calling onHandleIntent directly with EXPAND, LOAD and
 * CANCEL intents, and checks both the broadcasts that BroadcastLog collects and the status that
 * getStatus reports. Before each test, setUp installs a named template playlist as the current
 * playlist, which the expansion then fills from the resource arrays. The first test follows one
 * playlist from expansion to the saved file, then through a fresh load, and into a playback
 * service that finds the current playlist without being handed one.
 */
package com.ixlerel.dev352399.app751528;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Actions and broadcasts are named under this prefix and extras under the shorter X below; the
     * two prefixes differ, so each name has to be built with its own one.
     */
    private static final String PM = "com.ixlerel.dev352399.app751528.Shoutcastradio_1593673331_3db4468e2e.PlaylistManager.";
    private static final String X = "com.ixlerel.dev352399.app751528.PlaylistManager.extra.";
    /**
     * Save and load share this name in the app's private file storage; the second test also writes
     * to it directly with openFileOutput.
     */
    private static final String FILE = "Shoutcastradio_1593673331_3db4468e2e_playlist.json";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000. It serves as the usual max age, and
     * the stale file below is dated 2 * DAY back.
     */
    private static final long DAY = 86400000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private Shoutcastradio_1593673331_3db4468e2e_PlaylistManager manager;
    private BroadcastLog log;

    @Before
    public void setUp() {
        // onHandleIntent is called on the test thread itself, so each request's broadcasts and
        // status are already there when the call returns.
        manager = Robolectric.buildService(Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.class).create().get();
        // The assertions compare take's list of broadcast names; where the named extra was sent,
        // the name is followed by "=value", as with PLAYLIST_EXPANDED and its PLAYLIST_ID.
        log = new BroadcastLog(context, PM + "broadcast.PLAYLIST_LOADED", PM + "broadcast.PLAYLIST_NOT_LOADED",
                PM + "broadcast.PLAYLIST_EXPANDED", PM + "broadcast.PLAYLIST_SAVED", PM + "broadcast.ERROR");
        // The template's name comes back as the PLAYLIST_ID of the expansion broadcast, and its
        // owner class is the activity that the playback notification is later checked to open.
        Playlist.Builder template = new Playlist.Builder(context);
        template.name = "Shoutcastradio_1593673331_3db4468e2e/radio_playlist_7";
        template.ownerClassName = Shoutcastradio_1593673331_3db4468e2e.class.getName();
        Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.setCurrentPlaylist(template.build());
    }

    private Intent expand() {
        // Four parallel resource arrays describe the tracks. Because SAVE_AFTER_EXPANDING is true,
        // the expansion is followed by PLAYLIST_SAVED and the status ends as SAVED rather than
        // stopping after PLAYLIST_EXPANDED.
        return new Intent(PM + "action.EXPAND").putExtra(X + "FILES_RES_ID", R.array.Shoutcastradio_1593673331_3db4468e2e_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Shoutcastradio_1593673331_3db4468e2e_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1593673331_3db4468e2e_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1593673331_3db4468e2e_track_types)
                .putExtra(X + "FILENAME", FILE).putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    private Intent load(long maxAge) {
        // The tests treat a maxAge of 0 as no age limit, which is what lets the two-day-old file
        // load further down.
        return new Intent(PM + "action.LOAD").putExtra(X + "FILENAME", FILE).putExtra(X + "MAX_AGE_MILLISECS", maxAge);
    }

    private ExpandStatus status() {
        return Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.getStatus(manager);
    }

    /** Plays the stored playlist in a new playback service, whose notification opens the radio. */
    private AudioService playFromTheRadio() {
        // The playback service is given a play action and no playlist, so whatever it plays has to
        // come from the manager's current playlist.
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        service.onStartCommand(new Intent(service.getPlayAction()), 0, 1);
        AudioServiceTest.run(100);
        // The notification's content intent is a PendingIntent; its shadow gives back the Intent
        // it wraps, so the target activity and the fromNotification extra can be checked.
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(Shoutcastradio_1593673331_3db4468e2e.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));
        return service;
    }

    @Test
    public void expandsSavesAndLoadsThePlaylist() {
        manager.onHandleIntent(expand());
        // The order matters here: the expansion is reported first and the save after it.
        assertEquals(asList("PLAYLIST_EXPANDED=Shoutcastradio_1593673331_3db4468e2e/radio_playlist_7", "PLAYLIST_SAVED"), log.take(X + "PLAYLIST_ID"));
        assertEquals(ExpandStatus.SAVED, status());
        Playlist expanded = Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.getCurrentPlaylist();
        // Index 1 is the second entry of the track_files array.
        assertEquals("http://localhost:18080/harbour", expanded.getUri(1));
        assertEquals(AudioItem.AudioItemType.LIVE_STREAM, expanded.getItem(0).type);

        // The playback service, started with no playlist of its own, plays the expanded one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:18080/night"), new ShadowMediaPlayer.MediaInfo(3600000, 10));
        // The night stream registered above lasts 3600000 ms (one hour) and has a 10 ms
        // preparation delay. assertSame checks that the service plays the very item object of the
        // expanded playlist.
        assertSame(expanded.getItem(0), playFromTheRadio().getCurrentItem());

        // With the current playlist cleared, the LOAD below is the only place the playlist checked
        // afterwards can come from.
        Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.setCurrentPlaylist(null);
        manager.onHandleIntent(load(DAY));
        assertEquals(asList("PLAYLIST_LOADED=" + FILE), log.take(X + "FILENAME"));
        // The file was saved moments before, well within the one-day max age, so it counts as
        // FRESH.
        assertEquals(ExpandStatus.FRESH, status());
        Playlist loaded = Shoutcastradio_1593673331_3db4468e2e_PlaylistManager.getCurrentPlaylist();
        assertEquals(expanded.items, loaded.items);
        // The timestamp is compared as well as the items, so a reload keeps the playlist's
        // original age and does not reset it.
        assertEquals(expanded.timestamp, loaded.timestamp);
        assertEquals(true, loaded.isSame(expanded));
        assertSame(loaded.getItem(0), playFromTheRadio().getCurrentItem());
    }

    @Test
    public void loadReportsStaleMissingAndUnreadableFiles() throws Exception {
        // Nothing in this test has saved the file yet, so the load reports NOT_FOUND.
        manager.onHandleIntent(load(DAY));
        assertEquals(asList("PLAYLIST_NOT_LOADED=NOT_FOUND"), log.take(X + "STATUS"));

        Playlist.Builder builder = new Playlist.Builder("radio", "Radio");
        // The timestamp is 2 * 86400000 = 172800000 ms before now, which is past the one-day max
        // age, so the next load reports STALE.
        builder.timestamp = System.currentTimeMillis() - 2 * DAY;
        new Playlist.PlaylistLoader(builder.build()).save(context, FILE);
        manager.onHandleIntent(load(DAY));
        assertEquals(asList("PLAYLIST_NOT_LOADED=STALE"), log.take(X + "STATUS"));
        // A max age of 0 takes the file whatever its age.
        manager.onHandleIntent(load(0));
        assertEquals(asList("PLAYLIST_LOADED"), log.take(X + "STATUS"));
        assertEquals(ExpandStatus.FRESH, status());

        // Overwriting the file with text that is not a playlist, while still loading with maxAge
        // 0, rules out age as the reason and leaves ERROR_LOADING as the only expected outcome.
        FileOutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE);
        out.write("not a playlist".getBytes("UTF-8"));
        out.close();
        manager.onHandleIntent(load(0));
        assertEquals(asList("PLAYLIST_NOT_LOADED=ERROR_LOADING"), log.take(X + "STATUS"));
        assertEquals(ExpandStatus.ERROR_LOADING, status());
    }

    @Test
    public void cancelStopsTheNextExpansion() {
        // CANCEL is sent through onStartCommand and not onHandleIntent. The expansion handled next
        // is expected to end with an ERROR broadcast whose STATUS is CANCELLED_EXPANDING.
        manager.onStartCommand(new Intent(PM + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(expand());
        assertEquals(asList("ERROR=CANCELLED_EXPANDING"), log.take(X + "STATUS"));
        assertEquals(ExpandStatus.CANCELLED_EXPANDING, status());
    }
}
