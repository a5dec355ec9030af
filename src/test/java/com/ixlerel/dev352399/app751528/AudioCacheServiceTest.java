/*
 * Robolectric tests of the audio cache. The test plays the part of the Android host: each service
 * the app starts is pulled from the shadow application, created once per class and handed its
 * intent, while the main looper is idled so that posted work and local broadcasts run. Every
 * AudioCache and updater broadcast is recorded in arrival order, and await takes the first match
 * out of that list. Files are written into a temporary folder that StationServer serves over HTTP.
 * Each test creates its own services and receiver, and the teardown destroys them.
 */
package com.ixlerel.dev352399.app751528;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The audio cache's jobs, against the stand-in station server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix for extra keys that the code reaches by name rather than through a constant.
     */
    private static final String X = "com.ixlerel.dev352399.app751528.extra.";
    /**
     * Prefix of AudioCacheUpdater's action and broadcast names, which gets "action." or
     * "broadcast." appended.
     */
    private static final String UPDATER = "com.ixlerel.dev352399.app751528.AudioCacheUpdater.";

    /**
     * A fresh folder for each test; serve writes into it and the server reads from it, so
     * rewriting a file changes what the next download gets.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StationServer server;
    private Application app;
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * One controller per service class, so that repeated starts reach the same instance, as they
     * would on a device.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage must report mounted or the service starts no download; the third test switches
        // this to removed to cover that case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the server take any free port; url reads the actual port back through
        // getPort.
        server = new StationServer(0, folder.getRoot()).start();
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED", "LOADED", "STATUS_CHANGE"}) {
            filter.addAction("com.ixlerel.dev352399.app751528.AudioCache.broadcast." + name);
        }
        filter.addAction(UPDATER + "broadcast.SAVED");
        filter.addAction(UPDATER + "broadcast.CANCELLED");
        // An intent only matches if every category it carries is in the filter, so this lets
        // broadcasts sent with category DEFAULT through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    /**
     * Runs on the main looper, which only pumpUntil and direct idle calls advance, so the list is
     * only changed while they run.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    /** LocalBroadcastManager outlives a test: its receivers go with the test's services. */
    @After
    public void tearDown() throws Exception {
        // The receiver must go because the LocalBroadcastManager instance outlives the test; the
        // services are then destroyed, and the server is closed last.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        server.close();
    }

    /** The host's part: creates and starts each service the app started, and runs the main looper. */
    private void pumpUntil(Callable<Boolean> done) throws Exception {
        // A 10 second budget; once it runs out the assertion fails with "timed out" and does not
        // loop forever.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            // Drained on every round because a service that handles an intent may start another
            // one, as the save does when it starts the saver.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                deliver(intent);
            }
            // Delivers pending local broadcasts and posted callbacks; the sleep after it gives
            // background download and file threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    private void deliver(Intent intent) throws Exception {
        // The service class comes from the intent's component; asSubclass throws if that class is
        // not a Service.
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        if (!services.containsKey(type)) {
            // Only the first intent for a class builds and creates the service; later intents go
            // to onStartCommand of the same instance.
            services.put(type, Robolectric.buildService(type, intent).create());
        }
        services.get(type).get().onStartCommand(intent, 0, 1);
    }

    /**
     * Names with no dot are short AudioCache broadcast names; full names, such as the updater's,
     * are matched as given.
     */
    private Intent await(final String action) throws Exception {
        final Intent[] found = new Intent[1];
        pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent : broadcasts) {
                    if (intent.getAction().equals(action.contains(".") ? action : "com.ixlerel.dev352399.app751528.AudioCache.broadcast." + action)) {
                        // The match is removed so that a later await for the same action finds the
                        // next one; returning straight after the remove means the loop never
                        // continues over the changed list.
                        broadcasts.remove(intent);
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private AudioCacheService cacheService() throws Exception {
        // Delivering ACTION_START creates the service on first use, so the same instance that
        // handled earlier intents is returned.
        deliver(new Intent(AudioCacheService.ACTION_START, null, app, AudioCacheService.class));
        return (AudioCacheService) services.get(AudioCacheService.class).get();
    }

    private Intent download(String url) {
        return new Intent(AudioCacheService.ACTION_DOWNLOAD, null, app, AudioCacheService.class).putExtra(AudioCacheService.EXTRA_FROM_URI, url);
    }

    private byte[] serve(String name, String content) throws Exception {
        byte[] bytes = content.getBytes("UTF-8");
        Files.write(new File(folder.getRoot(), name).toPath(), bytes);
        return bytes;
    }

    private String url(String name) {
        return "http://localhost:" + server.getPort() + "/files/" + name;
    }

    /**
     * True once the service has left the foreground, which each finished or refused job is
     * expected to do.
     */
    private boolean foregroundStopped() {
        return shadowOf(services.get(AudioCacheService.class).get()).isForegroundStopped();
    }

    @Test
    public void downloadFetchesTheFileIntoTheCacheFolderAndAutoplays() throws Exception {
        StringBuilder content = new StringBuilder();
        // Concatenating 0 to 19999 gives 10 + 180 + 2700 + 36000 + 50000 = 88890 bytes, so the
        // copy must be byte-exact over a long file.
        for (int i = 0; i < 20000; i++) {
            content.append(i);
        }
        byte[] audio = serve("song.mp3", content.toString());
        // The test registers no receiver for this action; the last broadcast the app sent is
        // checked to be this intent's.
        PendingIntent autoplay = PendingIntent.getBroadcast(app, 0, new Intent("test.AUTOPLAY"), PendingIntent.FLAG_IMMUTABLE);
        app.startService(download(url("song.mp3")).putExtra(AudioCacheService.EXTRA_AUTOPLAY, true)
            .putExtra(AudioCacheService.EXTRA_AUTOPLAY_INTENT, autoplay));

        File file = new File(await("DOWNLOADED").getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
        AudioCacheService service = cacheService();
        assertEquals(service.getCacheDirectory(), file.getParent());
        assertTrue(service.isCached(url("song.mp3")));
        // await has already removed the DOWNLOADED broadcast, so what is left must be exactly
        // three status broadcasts, in this order.
        List<String> states = new ArrayList<>();
        for (Intent intent : broadcasts) {
            states.add(intent.getStringExtra(AudioCacheService.EXTRA_STATUS));
        }
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), states);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("test.AUTOPLAY", sent.get(sent.size() - 1).getAction());
        assertTrue(foregroundStopped());
    }

    @Test
    public void aCachedUrlAnswersAlreadyInCacheUntilOverwriteFetchesItAgain() throws Exception {
        serve("song.mp3", "first version");
        app.startService(download(url("song.mp3")));
        String path = await("DOWNLOADED").getStringExtra(AudioCacheService.EXTRA_TO_PATH);

        // A second request for a cached URL gives the same path and does no download.
        app.startService(download(url("song.mp3")));
        assertEquals(path, await("ALREADY_IN_CACHE").getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertTrue(foregroundStopped());

        byte[] second = serve("song.mp3", "second version");
        // With overwrite the file is fetched again into the same path, which now holds the new
        // server content.
        app.startService(download(url("song.mp3")).putExtra(AudioCacheService.EXTRA_OVERWRITE, true));
        await("DOWNLOADED");
        assertArrayEquals(second, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void aMissingOrRefusedFileAnswersErrorAndNoStorageStartsNoDownload() throws Exception {
        serve("page.html", "<html><body>not audio</body></html>");
        // Each pair is a file and the error message it must produce: an unserved name gives the
        // HTTP status, and an HTML page is refused by its content type.
        String[][] cases = {{"missing.mp3", "404 Not Found"}, {"page.html", "Not an audio file (text/html)"}};
        for (String[] error : cases) {
            app.startService(download(url(error[0])));
            assertEquals(error[1], await("ERROR").getStringExtra(X + "ERROR_MESSAGE"));
            AudioCacheService service = cacheService();
            assertEquals(CacheItem.CacheState.ERROR, service.getItem(url(error[0])).state);
            // A failed download leaves no file at the item's path.
            assertFalse(new File(service.getItemPath(url(error[0]))).exists());
            assertTrue(foregroundStopped());
        }

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With no storage the request is handled, but it starts no other service and the service
        // still leaves the foreground.
        app.startService(download(url("page.html")));
        deliver(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(foregroundStopped());
    }

    @Test
    public void aCancelledDownloadEndsAsCancelled() throws Exception {
        serve("song.mp3", "audio");
        final AudioCacheService service = cacheService();
        service.download(url("song.mp3"), false, false, null);
        // The queued request is taken out of the host's queue, so the cancel can be delivered
        // before it.
        Intent request = shadowOf(app).getNextStartedService();
        // the radio screen's cancel, handled before the queued download
        deliver(new Intent("com.ixlerel.dev352399.app751528.FileDownloader.action.CANCEL", null, app, FileDownloader.class)
            .putExtra(AudioCacheService.EXTRA_FROM_URI, url("song.mp3")).putExtra(X + "TIMESTAMP", System.currentTimeMillis())
            .putExtra(X + "AUDIO_CACHE_FILENAME", service.currentFile));
        // Only now does the download request arrive, after its cancel has been handled.
        deliver(request);

        // The item must end as CANCELLED and must not leave a partial file behind.
        pumpUntil(() -> service.getItem(url("song.mp3")).state == CacheItem.CacheState.CANCELLED);
        assertFalse(new File(service.getItemPath(url("song.mp3"))).exists());
        assertTrue(foregroundStopped());
    }

    @Test
    public void deleteRemovesTheCachedFileOrAnswersError() throws Exception {
        serve("song.mp3", "audio");
        app.startService(download(url("song.mp3")));
        File file = new File(await("DOWNLOADED").getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        Intent delete = new Intent(AudioCacheService.ACTION_DELETE, null, app, AudioCacheService.class)
            .putExtra(AudioCacheService.EXTRA_FROM_URI, url("song.mp3"));
        app.startService(delete);

        assertEquals(file.getPath(), await("DELETED").getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertFalse(file.exists());
        AudioCacheService service = cacheService();
        assertFalse(service.isCached(url("song.mp3")));
        // After a delete the item stays in the map as READY and is no longer cached.
        assertEquals(CacheItem.CacheState.READY, service.getItem(url("song.mp3")).state);

        // a path that cannot be deleted: a folder that is not empty
        service.setItemDownloaded(url("song.mp3"), true);
        assertTrue(new File(file, "inside").mkdirs());
        app.startService(delete);
        assertEquals("Unable to delete " + file.getPath(), await("ERROR").getStringExtra(X + "ERROR_MESSAGE"));
    }

    @Test
    public void theMapIsSavedToAndLoadedFromItsInternalFile() throws Exception {
        AudioCacheService first = cacheService();
        first.setActiveCache("saved.dat", false);
        // Making a file that does not exist yet the active cache is answered with ERROR, and the
        // map starts empty.
        await("ERROR"); // no such file yet: the map starts empty
        first.setItemDownloaded("http://station/a.mp3", true);
        first.setItemStatus("http://station/a.mp3", CacheItem.CacheState.PLAYING);
        first.setItemProgress("http://station/a.mp3", 42);
        Intent save = new Intent(AudioCacheService.ACTION_SAVE_CACHE, null, app, AudioCacheService.class);
        // Delivers the save request and then idles, so the saver service it starts is queued and
        // can be delivered by hand.
        app.startService(save);
        deliver(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        deliver(shadowOf(app).getNextStartedService()); // the saver writes the map, then replies
        // Waits up to 10 seconds for the saver's reply to be posted to the main looper, which
        // means the file has been written.
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(2);
        } while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end);
        // This change comes after the write, so the ONLY_IF_CHANGED save below must still write;
        // the reloaded state shows it did, as PAUSED and not PLAYING.
        first.setItemStatus("http://station/a.mp3", CacheItem.CacheState.PAUSED); // after the write, before the reply
        assertEquals("saved.dat", await("SAVED").getStringExtra(AudioCacheService.EXTRA_FILENAME));
        app.startService(save.putExtra(AudioCacheService.EXTRA_ONLY_IF_CHANGED, true));
        assertEquals("saved.dat", await("SAVED").getStringExtra(AudioCacheService.EXTRA_FILENAME));

        // a new process: nothing in memory
        services.remove(AudioCacheService.class).destroy();
        AudioCacheService.registerCacheMap("saved.dat", null);
        AudioCacheService second = cacheService();
        second.setActiveCache("saved.dat", false);
        await("LOADED");
        CacheItem item = second.getItem("http://station/a.mp3");
        assertTrue(item.downloaded);
        assertEquals(CacheItem.CacheState.PAUSED, item.state);
        assertEquals(42, item.progress);
    }

    @Test
    public void aMergeLoadTakesInTheOtherFileAndDeletesIt() throws Exception {
        AudioCacheMap other = new AudioCacheMap();
        other.setStatus("http://station/other.mp3", CacheItem.CacheState.READY);
        // Written straight to app storage through AudioCacheMap.save, with no service involved.
        other.save(app, "other.dat", new CancelToken());
        AudioCacheService service = cacheService();
        service.setActiveCache("active.dat", false);
        await("ERROR");
        service.setItemStatus("http://station/active.mp3", CacheItem.CacheState.QUEUED);

        // A loader started with MERGE_AND_DELETE adds the other file's items to the active map and
        // then deletes that file.
        app.startService(new Intent(app, AudioCacheLoader.class).putExtra(AudioCacheService.EXTRA_FILENAME, "other.dat")
            .putExtra(X + "MERGE_AND_DELETE", true));
        assertEquals("other.dat", await("LOADED").getStringExtra(AudioCacheService.EXTRA_FILENAME));
        assertTrue(service.hasItem("http://station/other.mp3") && service.hasItem("http://station/active.mp3"));
        // The active file name is unchanged by the merge.
        assertEquals("active.dat", service.currentFile);
        // The file is deleted off the main thread, so the test waits until it is gone.
        pumpUntil(() -> !app.getFileStreamPath("other.dat").exists());
        assertTrue(app.getSharedPreferences("AudioCacheService", 0).getBoolean("notfound_other.dat", false));
    }

    @Test
    public void aFullMapDropsItsOldestItemAndItsFile() throws Exception {
        final List<String> deleted = new ArrayList<>();
        // Capacity 2; the listener records each removed key together with its delete result.
        AudioCacheMap map = new AudioCacheMap(2, (key, path, result) -> deleted.add(key + " " + result));
        List<File> files = new ArrayList<>();
        for (String url : new String[] {"http://s/1.mp3", "http://s/2.mp3", "http://s/3.mp3"}) {
            File file = new File(map.getDirectory(), map.createFileName(url));
            Files.write(file.toPath(), new byte[] {1});
            files.add(file);
            // Setting the third downloaded URL pushes the map past capacity, so the oldest one,
            // 1.mp3, is dropped.
            map.setPath(url, file.getPath());
            map.setDownloaded(url, true);
        }
        assertFalse(map.hasItem("http://s/1.mp3"));
        assertTrue(map.isCached("http://s/2.mp3") && map.isCached("http://s/3.mp3"));
        // The file is deleted in the background; the listener then reports the key and true.
        pumpUntil(() -> !deleted.isEmpty());
        assertEquals(Arrays.asList("http://s/1.mp3 true"), deleted);
        assertFalse(files.get(0).exists());
        assertTrue(files.get(1).exists());
    }

    @Test
    public void aDownloadForAnotherCacheFileIsWrittenThereByTheUpdater() throws Exception {
        serve("song.mp3", "audio");
        AudioCacheService service = cacheService();
        service.setActiveCache("first.dat", false);
        await("ERROR");
        // Starts a download while first.dat is active and then switches to second.dat before it
        // finishes.
        service.download(url("song.mp3"), false, false, null);
        service.setActiveCache("second.dat", false);

        // The finished download is written by the updater into first.dat, the file that was active
        // when the download began, and the active map does not get it.
        Intent saved = await(UPDATER + "broadcast.SAVED");
        assertEquals("first.dat", saved.getStringExtra(X + "AUDIO_CACHE_FILENAME"));
        String path = await("DOWNLOADED").getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        AudioCacheMap first = new AudioCacheMap();
        first.load(app, "first.dat", new CancelToken());
        assertTrue(first.isCached(url("song.mp3")));
        assertEquals(CacheItem.CacheState.DOWNLOADED, first.getState(url("song.mp3")));
        assertEquals(path, first.getPath(url("song.mp3")));
        assertFalse(service.hasItem(url("song.mp3")));
        assertTrue(foregroundStopped());
    }

    /**
     * The map file is a pipe, so the updater waits on it: the cancel lands once the load has opened
     * it, or once the save has (a name with no room for AtomicFile's ".bak" keeps the save from
     * moving the pipe aside, and AtomicFile logs that).
     */
    @Test
    public void aCancelWhileTheUpdaterLoadsOrSavesEndsAsCancelled() throws Exception {
        // 248 characters plus ".dat" is 252 bytes, and adding ".bak" would make 256, past the
        // usual 255-byte name limit.
        String[] names = {"load.dat", new String(new char[248]).replace('\0', 's') + ".dat"};
        for (String name : names) {
            File file = app.getFileStreamPath(name);
            // mkfifo must exist on the machine that runs the test; exit status 0 means the pipe
            // was made.
            assertEquals(0, new ProcessBuilder("mkfifo", file.getPath()).start().waitFor());
            // Marking an item downloaded makes the updater load the named map file and then save
            // it.
            deliver(new Intent(UPDATER + "action.SET_DOWNLOADED", null, app, AudioCacheUpdater.class)
                .putExtra(X + "AUDIO_CACHE_FILENAME", name).putExtra(X + "KEY", "http://s/a.mp3").putExtra(X + "PATH", "a.mp3"));
            // Opening a pipe for writing blocks until a reader opens it, so this returns only once
            // the updater's load has the pipe open.
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) { // opened once the load opens it
                if (name.equals(names[0])) {
                    // For the first name the cancel comes while the load is still waiting on the
                    // pipe; the write that follows lets the load go on.
                    cancelUpdater();
                }
                out.writeInt(0);
            }
            if (name.equals(names[1])) {
                // For the long name the load finishes, and the save's AtomicFile log line shows
                // that the save has reached the pipe.
                pumpUntil(() -> !ShadowLog.getLogsForTag("AtomicFile").isEmpty()); // the save opens the pipe
                cancelUpdater();
                // Opening the pipe for reading lets the save's blocked open for writing return
                // after the cancel.
                new FileInputStream(file).close();
            }
            await(UPDATER + "broadcast.CANCELLED");
        }
    }

    /** A cancel request; the host then destroys the service, which stopped itself. */
    private void cancelUpdater() throws Exception {
        // The updater must stop itself on cancel; it is then destroyed and removed, so the next
        // name gets a new instance.
        deliver(new Intent(UPDATER + "action.CANCEL", null, app, AudioCacheUpdater.class));
        assertTrue(shadowOf(services.get(AudioCacheUpdater.class).get()).isStoppedBySelf());
        services.remove(AudioCacheUpdater.class).destroy();
    }
}
