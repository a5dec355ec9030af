/*
 * Keeps a map from audio URLs to cached files, starts downloads through a separate downloader
 * service, and writes or reads that map through saver and loader services, all inside one Android
 * service that can be both started and bound. Those helper services answer over local broadcasts.
 * Four inner receivers turn the answers into map status changes, updates to the pending-URL set
 * and this service's own ACTION_* broadcasts. Each download request raises activeDownloads and
 * shows the foreground notification, and finishDownload lowers the count. When the count reaches
 * zero, the map is saved if it changed since the last save and the notification is removed. The
 * static cacheMaps registry hands maps to the helper services by filename, while savingFilename,
 * loadingFilename and pendingFilename keep saves and loads of the same file from overlapping.
 */
package com.ixlerel.dev352399.app751528;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service {

    /**
     * Wall-clock time of the last change to the active map. The status listener and finished loads
     * or merges set it, and isDirty compares it with lastSavedTime.
     */
    private long lastChangeTime;
    /**
     * Start time of the last save whose SAVED reply arrived, copied from savingTime by
     * updateSaveTime.
     */
    private long lastSavedTime;
    /**
     * File whose save is running, or empty when none is. startSaver skips a second save of the
     * same name while it is set, and the saver receiver ignores replies for any other name.
     */
    private String savingFilename;
    /**
     * File whose load is running. loadCache will not restart a load of this name, and loader
     * CANCELLED, FILE_NOT_FOUND and non-merge ERROR replies act only when their filename matches
     * it.
     */
    private String loadingFilename;
    /**
     * When the save in flight started. SAVED stamps this time, so changes made meanwhile, which
     * that save may have missed, keep the map dirty.
     */
    private long savingTime;
    /**
     * File to load once the running save replies. It is cleared when that load starts, when it
     * completes, or after a saver reply starts it.
     */
    private String pendingFilename = "";
    /**
     * File that the active cacheMap belongs to. download() stamps it on each request, so that
     * downloader replies can be matched to this map. closeCache empties it.
     */
    String currentFile = "";
    LocalBroadcastManager broadcastManager;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * URLs with a download in flight, or null when there are none. download() returns at once for
     * a URL already here, which avoids starting a duplicate request.
     */
    private Set<String> pendingUrls;
    /**
     * Number of requests holding the foreground notification. startForegroundNotification raises
     * it, finishDownload lowers it, and it is clamped at zero.
     */
    private int activeDownloads;

    /**
     * Translates FileDownloader broadcasts into map state and into this service's broadcasts. A
     * reply is taken only if it carries currentFile as its cache filename or if its URL is an item
     * of the active map.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.ixlerel.dev352399.app751528.extra.AUDIO_CACHE_FILENAME");
            // A null filename from the downloader counts as not current, so only the hasItem test
            // can admit such a reply.
            boolean isCurrent = filename != null && filename.equals(currentFile);
            if ("com.ixlerel.dev352399.app751528.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String url = intent.getStringExtra(EXTRA_FROM_URI);
                // The URL is also added to pendingUrls here, so a later DOWNLOADED, CANCELLED or
                // ERROR for it passes the isPending test and calls finishDownload.
                if (url != null && url.length() > 0 && (isCurrent || cacheMap.hasItem(url))) {
                    String path = intent.getStringExtra(EXTRA_TO_PATH);
                    cacheMap.setStatus(url, CacheItem.CacheState.DOWNLOADING);
                    addPending(url);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_DOWNLOADING);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FROM_URI, url);
                    broadcastIntent.putExtra(EXTRA_TO_PATH, path);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
            if ("com.ixlerel.dev352399.app751528.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String url = intent.getStringExtra(EXTRA_FROM_URI);
                if (url != null && url.length() > 0) {
                    if (isCurrent || cacheMap.hasItem(url)) {
                        final String path = intent.getStringExtra(EXTRA_TO_PATH);
                        // The downloaded flag is set before the status, so the item already counts
                        // as downloaded when the status change is reported.
                        cacheMap.setDownloaded(url, true);
                        cacheMap.setStatus(url, CacheItem.CacheState.DOWNLOADED);
                        // Fires the caller's autoplay PendingIntent. A cancelled intent is
                        // ignored, so the bookkeeping below still runs.
                        if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // Ignore
                                }
                            }
                        }
                        // Pending membership must be read before removePending clears it. For
                        // example, a URL in pendingUrls with isCurrent false gives true here, but
                        // it would give false after the removal.
                        boolean isPending = isCurrent || isPending(url);
                        removePending(url);
                        broadcastDownloaded(url, path);
                        // The counter is lowered only for a download this service counted, so a
                        // reply for an untracked URL leaves activeDownloads alone.
                        if (isPending) {
                            finishDownload();
                        }
                    }
                    // This also runs when the URL is in the active map but the download was
                    // started for another file. In that case both the active map and that other
                    // file get updated, the other file through AudioCacheUpdater.
                    if (!isCurrent) { // item belongs to another cache file
                        final String path = intent.getStringExtra(EXTRA_TO_PATH);
                        startUpdater(filename, url, path, intent);
                    }
                }
                return;
            }
            if ("com.ixlerel.dev352399.app751528.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String url = intent.getStringExtra(EXTRA_FROM_URI);
                if (url != null && url.length() > 0 && (isCurrent || cacheMap.hasItem(url))) {
                    // Both byte counts default to zero when missing. They are cast to int for
                    // setProgress, which takes the total as its maximum.
                    long progress = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0L);
                    long total = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0L);
                    String fileName = STR_EMPTY;
                    String path = intent.getStringExtra(EXTRA_TO_PATH);
                    if (path != null) {
                        // Only the last path segment is shown as the notification text.
                        fileName = fileNameOf(path);
                    }
                    Notification notification = getNotificationBuilder()
                        .setContentText(fileName)
                        .setProgress((int) total, (int) progress, false)
                        .build();
                    // Uses the same id as startForeground, so the foreground notification is
                    // updated in place rather than a second one being added.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
                return;
            }
            if ("com.ixlerel.dev352399.app751528.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String url = intent.getStringExtra(EXTRA_FROM_URI);
                if (url != null && url.length() > 0) {
                    if (isCurrent || cacheMap.hasItem(url)) {
                        // Records the cancel on the item, then releases the pending slot only if
                        // this service was counting the download.
                        cacheMap.setStatus(url, CacheItem.CacheState.CANCELLED);
                        if (isCurrent || isPending(url)) {
                            removePending(url);
                            finishDownload();
                        }
                    }
                }
                return;
            }
            if ("com.ixlerel.dev352399.app751528.FileDownloader.broadcast.ERROR".equals(action)) {
                final String url = intent.getStringExtra(EXTRA_FROM_URI);
                if (url != null && url.length() > 0) {
                    if (isCurrent || cacheMap.hasItem(url)) {
                        cacheMap.setStatus(url, CacheItem.CacheState.ERROR);
                        String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                        // The downloader's own message is forwarded when it has one. Otherwise a
                        // generic error with an empty EXTRA_FILE is sent.
                        if (message != null && message.length() > 0) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_ERROR);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, message);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        } else {
                            broadcastError();
                        }
                        if (isCurrent || isPending(url)) {
                            removePending(url);
                            finishDownload();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles replies from AudioCacheUpdater, which startUpdater launches for items that belong to
     * another cache file. The KEY extra holds the URL.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev352399.app751528.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String key = intent.getStringExtra("com.ixlerel.dev352399.app751528.extra.KEY");
                if (key != null && key.length() > 0) {
                    final String path = intent.getStringExtra("com.ixlerel.dev352399.app751528.extra.PATH");
                    if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // Ignore
                            }
                        }
                    }
                    // DOWNLOADED is broadcast in both branches. Only a key this service had
                    // pending also releases its slot and lowers the download count.
                    if (isPending(key)) {
                        removePending(key);
                        broadcastDownloaded(key, path);
                        finishDownload();
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
                return;
            }
            if ("com.ixlerel.dev352399.app751528.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String key = intent.getStringExtra("com.ixlerel.dev352399.app751528.extra.KEY");
                // A cancelled update only frees the pending slot and sends no broadcast of its
                // own.
                if (key != null && key.length() > 0 && isPending(key)) {
                    removePending(key);
                    finishDownload();
                }
                return;
            }
            if ("com.ixlerel.dev352399.app751528.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                final String key = intent.getStringExtra("com.ixlerel.dev352399.app751528.extra.KEY");
                // A failed update is handled like a cancelled one: no error broadcast, only the
                // slot release.
                if (key != null && key.length() > 0 && isPending(key)) {
                    removePending(key);
                    finishDownload();
                }
            }
        }
    }

    /**
     * Handles replies from AudioCacheSaver. Only replies for savingFilename count. Each of SAVED,
     * CANCELLED and ERROR clears savingFilename and then starts the load queued in
     * pendingFilename.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final String actionSaved = "com.ixlerel.dev352399.app751528.AudioCacheSaver.broadcast.SAVED";
            if (actionSaved.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    // Only SAVED moves lastSavedTime forward. After a cancelled or failed save the
                    // map stays dirty and will be saved again.
                    updateSaveTime();
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    // Cleared so that the next startSaver call for this file is not skipped.
                    savingFilename = STR_EMPTY;
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        // The deferred load starts only after the save has finished, so the loader
                        // never reads a file that is still being written.
                        loadCache(pendingFilename);
                        pendingFilename = STR_EMPTY;
                    }
                }
                return;
            }
            String actionCancelled = "com.ixlerel.dev352399.app751528.AudioCacheSaver.broadcast.CANCELLED";
            if (actionCancelled.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = STR_EMPTY;
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = STR_EMPTY;
                    }
                }
                return;
            }
            final String actionError = "com.ixlerel.dev352399.app751528.AudioCacheSaver.broadcast.ERROR";
            if (actionError.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = STR_EMPTY;
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadCache(pendingFilename);
                        pendingFilename = STR_EMPTY;
                    }
                }
            }
        }
    }

    /**
     * Handles replies from AudioCacheLoader. The MERGE_AND_DELETE extra marks a load of another
     * file whose map is to become the active one and whose file is then removed.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final String actionLoaded = "com.ixlerel.dev352399.app751528.AudioCacheLoader.broadcast.LOADED";
            if (actionLoaded.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev352399.app751528.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        // The merge is broadcast as LOADED only when mergeCache actually swapped
                        // maps. A false result, such as no registered map for the file, sends
                        // nothing.
                        if (mergeCache(filename)) {
                            updateChangeTime();
                            broadcastLoaded(filename);
                        }
                    } else if (filename.equals(currentFile)) {
                        // setActiveCache finds the map registered under filename, calls merge on
                        // it with the previous active map, and makes it active.
                        setActiveCache(filename, true);
                        if (filename.equals(pendingFilename)) {
                            pendingFilename = STR_EMPTY;
                        }
                        // Counts the load as a change, so the merged result is saved later even if
                        // no item changes afterwards.
                        updateChangeTime();
                        broadcastLoaded(filename);
                        loadingFilename = STR_EMPTY;
                    }
                }
                return;
            }
            final String actionCancelled = "com.ixlerel.dev352399.app751528.AudioCacheLoader.broadcast.CANCELLED";
            if (actionCancelled.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = STR_EMPTY;
                }
                return;
            }
            final String actionFileNotFound = "com.ixlerel.dev352399.app751528.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
            if (actionFileNotFound.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev352399.app751528.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    // A missing file for a merge is only recorded in preferences. No error is
                    // broadcast, because the merge was not requested by a caller waiting for
                    // LOADED.
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = STR_EMPTY;
                }
                return;
            }
            final String actionError = "com.ixlerel.dev352399.app751528.AudioCacheLoader.broadcast.ERROR";
            if (actionError.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev352399.app751528.extra.MERGE_AND_DELETE", false);
                // Errors during a merge load are ignored. Only the load being tracked in
                // loadingFilename reports an error.
                if (!mergeAndDelete && filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = STR_EMPTY;
                }
            }
        }
    }

    /**
     * Asks AudioCacheUpdater to record a finished download in another cache file. The call does
     * nothing unless all three strings are non-empty. Every extra of the downloader reply is
     * copied, including the autoplay ones, before the file, key and path are set.
     */
    private void startUpdater(String audioCacheFilename, String url, String path, Intent intent) {
        if (audioCacheFilename != null && !audioCacheFilename.isEmpty()
            && url != null && !url.isEmpty()
            && path != null && !path.isEmpty()) {
            Intent updateIntent = new Intent("com.ixlerel.dev352399.app751528.AudioCacheUpdater.action.SET_DOWNLOADED",
                null, getApplicationContext(), AudioCacheUpdater.class);
            if (intent != null) {
                // Extras copied from the downloader reply come first, so the three putExtra calls
                // below overwrite any keys they share.
                updateIntent.putExtras(intent.getExtras());
            }
            updateIntent.putExtra("com.ixlerel.dev352399.app751528.extra.AUDIO_CACHE_FILENAME", audioCacheFilename);
            updateIntent.putExtra("com.ixlerel.dev352399.app751528.extra.KEY", url);
            updateIntent.putExtra("com.ixlerel.dev352399.app751528.extra.PATH", path);
            ContextCompat.startForegroundService(this, updateIntent);
        }
    }

    private void startForegroundNotification(Notification notification) {
        // Every call raises the count, while startForeground reuses one id. As a result one
        // notification stands for all running downloads.
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Builds the notification builder once and reuses it. The channel "audio_cache" is created in
     * onCreate on Android O and newer. Callers change content text and progress on this shared
     * builder, so those values carry over into the next build until they are changed again.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(STR_EMPTY)
                .setOnlyAlertOnce(true)
                .setOngoing(true) // no swipe off
                .setShowWhen(false);
        }
        return notificationBuilder;
    }

    private void updateChangeTime() {
        lastChangeTime = System.currentTimeMillis();
    }

    private boolean isDirty() {
        // For example, a save started at 1000, a change at 1500 and a SAVED reply at 2000 leave
        // lastSavedTime at 1000. Since 1500 is greater than 1000, the map stays dirty and the
        // change is not lost.
        return lastChangeTime > lastSavedTime;
    }

    private void updateSaveTime() {
        lastSavedTime = savingTime;
    }

    private void saveIfChanged() {
        // Saves under currentFile. After closeCache that name is empty, so startSaver ignores the
        // call.
        if (isDirty()) {
            startSaver(currentFile, cacheMap);
        }
    }

    /**
     * Writes the flag "notfound_" plus filename as true into the private preferences named TAG.
     * apply() writes asynchronously, and a null or empty name is ignored.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences.Editor editor;
            String keyPart = "notfound_";
            SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            if (prefs != null) {
                editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean(keyPart + filename, true);
                    editor.apply();
                }
            }
        }
    }

    private void startSaver(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0 && map != null) {
            // A save already running for the same name causes the call to be skipped. The map is
            // registered first, so that the saver service can fetch it by filename.
            if (!filename.equals(savingFilename)) {
                Intent saveIntent = new Intent(this, AudioCacheSaver.class);
                registerCacheMap(filename, map);
                saveIntent.putExtra(EXTRA_FILENAME, filename);
                savingFilename = filename;
                // Taken before the saver starts, so any change made while it runs stays newer than
                // lastSavedTime.
                savingTime = System.currentTimeMillis();
                ContextCompat.startForegroundService(this, saveIntent);
            }
        }
    }

    /**
     * Static registry of maps by cache filename, shared with the saver, loader and updater
     * services. It is created on the first registration.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * A null map removes the entry for filename. A null or empty filename leaves the registry
     * unchanged.
     */
    public static void registerCacheMap(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (map != null) {
                    cacheMaps.put(filename, map);
                } else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    public static AudioCacheMap getCacheMap(String filename) {
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(filename);
        }
        return null;
    }

    /**
     * Returns true only when filename differs from currentFile and a map is registered for it.
     * That map then becomes the active map and is registered under currentFile. The previous
     * active map is passed to its merge, the other file is deleted in the background, and its
     * registry entry is removed.
     */
    private boolean mergeCache(String filename) {
        if (filename != null && filename.length() > 0) {
            if (!filename.equals(currentFile)) {
                AudioCacheMap map = getCacheMap(filename);
                if (map != null) {
                    if (map != null) {
                        map.deleteListener = deleteListener;
                        map.statusListener = statusListener;
                        if (map != cacheMap && cacheMap != null) {
                            map.merge(cacheMap);
                        }
                        cacheMap = map;
                        // Registering under currentFile means the next save of the current file
                        // writes the merged entries.
                        registerCacheMap(currentFile, cacheMap);
                    }
                    // getFileStreamPath resolves the name inside the app's private files
                    // directory, where the cache files live.
                    File file = getFileStreamPath(filename);
                    String path = file.getAbsolutePath();
                    if (file.exists()) {
                        AsyncFileDeleter deleter = new AsyncFileDeleter(new AsyncFileDeleter.DeleteCallback()  {
                            @Override
                            public void onDeleted(boolean result) {
                                // nothing to do once the merged file is gone
                            }
                        });
                        deleter.execute(path);
                    }
                    // Recorded as not found, because the file has just been queued for deletion.
                    markNotFound(this, filename);
                    if (filename != null && filename.length() > 0 && cacheMaps != null) {
                        cacheMaps.remove(filename);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void addPending(String url) {
        if (pendingUrls == null) {
            // ArraySet suits the small number of concurrent downloads and is dropped again once it
            // is empty.
            pendingUrls = new ArraySet<>();
        }
        pendingUrls.add(url);
    }

    private void removePending(String url) {
        if (pendingUrls != null) {
            pendingUrls.remove(url);
            if (pendingUrls.isEmpty()) {
                // Dropped when empty, so isPending can return early on a null set.
                pendingUrls = null;
            }
        }
    }

    final boolean isPending(String url) {
        return pendingUrls != null && url != null && pendingUrls.contains(url);
    }

    /**
     * Balances one startForegroundNotification call. Clamping to zero means a surplus call leaves
     * the count at zero instead of negative. At zero, a dirty map is saved and
     * stopForeground(true) removes the notification.
     */
    private void finishDownload() {
        activeDownloads--;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Returns the text after the last '/' and falls back to '\' only when there is no '/'. For
     * example, "a/b/c.mp3" gives "c.mp3", "x.mp3" is returned unchanged and null gives "".
     */
    static String fileNameOf(String path) {
        if (path == null) {
            return STR_EMPTY;
        }
        int pos = path.lastIndexOf('/');
        if (pos < 0) {
            pos = path.lastIndexOf('\\');
        }
        if (pos >= 0) {
            path = path.substring(pos + 1);
        }
        return path;
    }

    static int defaultCacheSize() {
        // Size argument passed to every AudioCacheMap this service creates.
        return 1024;
    }

    final void save(String filename) {
        // Saves the active map under filename, which can differ from currentFile.
        startSaver(filename, cacheMap);
    }

    /**
     * Saves map to the internal file filename through AudioCacheSaver, outside of any service
     * instance: this service does not wait for that save's reply.
     */
    static void saveCache(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0 && map != null) {
            // Uses the application instance, because this static method has no service context of
            // its own.
            Context context = AndromoApplication.getInstance();
            // Registered before the saver starts, so that the saver can fetch the map by filename.
            registerCacheMap(filename, map);
            ContextCompat.startForegroundService(context, new Intent(context, AudioCacheSaver.class).putExtra(EXTRA_FILENAME, filename));
        }
    }

    /**
     * Stops using filename as the active cache file. Its map stays registered, so that a save
     * still running finds it.
     */
    final void closeCache(String filename) {
        if (filename != null && filename.equals(currentFile)) {
            currentFile = STR_EMPTY;
        }
    }

    public final String getCacheFilePath(String fileName) {
        return new File(getCacheDirectory(), fileName).getPath();
    }

    /**
     * This and the accessors below forward to the active map. When cacheMap is null, as after
     * onDestroy, they do nothing or return false, an empty string or CacheItem.empty().
     */
    public final void setItemProgress(String url, int progress) {
        if (cacheMap != null) {
            cacheMap.setProgress(url, progress);
        }
    }

    public final void updateItem(String url, int progress, CacheItem.CacheState state) {
        if (cacheMap != null) {
            cacheMap.update(url, progress, state);
        }
    }

    public final void setItemStatus(String url, CacheItem.CacheState state) {
        if (cacheMap != null) {
            cacheMap.setStatus(url, state);
        }
    }

    public final void setItemDownloaded(String url, boolean downloaded) {
        if (cacheMap != null) {
            cacheMap.setDownloaded(url, downloaded);
        }
    }

    public final boolean hasItem(String url) {
        if (cacheMap != null) {
            return cacheMap.hasItem(url);
        }
        return false;
    }

    public final boolean isCached(String url) {
        if (cacheMap != null) {
            return cacheMap.isCached(url);
        }
        return false;
    }

    public final String getItemPath(String url) {
        if (cacheMap != null) {
            return cacheMap.getPath(url);
        }
        return STR_EMPTY;
    }

    public final String getItemFileName(String url) {
        if (cacheMap != null) {
            return cacheMap.getFileName(url);
        }
        return STR_EMPTY;
    }

    public final CacheItem getItem(String url) {
        if (cacheMap != null) {
            return cacheMap.getItem(url);
        }
        return CacheItem.empty();
    }

    /**
     * If no map is registered for filename, an empty map is created, registered and loaded. The
     * LOADED reply then calls this method again and finds the registered map. In that first branch
     * the previous active map is not merged. currentFile is switched at once in both branches.
     */
    final void setActiveCache(String filename, boolean mergeWithExisting) {
        AudioCacheMap map = getCacheMap(filename);
        if (map == null) {
            cacheMap = new AudioCacheMap(defaultCacheSize(), deleteListener);
            cacheMap.statusListener = statusListener;
            registerCacheMap(filename, cacheMap);
            loadCache(filename);
        } else {
            map.deleteListener = deleteListener;
            map.statusListener = statusListener;
            if (mergeWithExisting && cacheMap != null && map != cacheMap) {
                map.merge(cacheMap);
            }
            cacheMap = map;
        }
        currentFile = filename;
    }

    /**
     * Returns true when the URL is already pending, already cached on disk, or a download was
     * started. It returns false when there is no map, the URL is empty or storage is unavailable.
     * Each call that gets past the pending check raises activeDownloads first. Each path that
     * leaves no download running calls finishDownload to balance it.
     */
    public final boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (isPending(url)) {
            return true;
        }
        Notification notification = getNotificationBuilder()
            .setContentText(STR_EMPTY)
            .build();
        startForegroundNotification(notification);
        if (cacheMap != null && url != null && url.length() > 0) {
            // A cached entry counts only if its file still exists. If the file was removed outside
            // the map, the code falls through to a fresh download.
            if (!overwrite && cacheMap.isCached(url)) {
                String path = cacheMap.getPath(url);
                File file = new File(path);
                if (file.exists()) {
                    cacheMap.setStatus(url, CacheItem.CacheState.READY);
                    broadcastAlreadyCached(url, path);
                    finishDownload();
                    return true;
                }
            }
            if (FlagUtils.isStorageAvailable()) {
                cacheMap.setStatus(url, CacheItem.CacheState.QUEUED);
                String dir = cacheMap.getDirectory();
                File file = new File(dir);
                // Creates the map's directory before the downloader writes into it. The result of
                // mkdirs is not checked.
                file.mkdirs();
                // The file name is chosen and stored in the map first, so that getPath below
                // returns the final destination.
                String name = cacheMap.createFileName(url);
                cacheMap.setFileName(url, name);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, url);
                intent.putExtra(EXTRA_TO_PATH, cacheMap.getPath(url));
                intent.putExtra("com.ixlerel.dev352399.app751528.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                // Stamps the active cache file, which FileDownloaderReceiver compares with
                // currentFile to decide whether the reply belongs to the active map.
                intent.putExtra("com.ixlerel.dev352399.app751528.extra.AUDIO_CACHE_FILENAME", currentFile);
                intent.putExtra("com.ixlerel.dev352399.app751528.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    intent.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
                }
                intent.putExtra(EXTRA_OVERWRITE, overwrite);
                // The audio Accept header and the rejection of text/html go to the downloader
                // together.
                ArrayList<String> unacceptable = new ArrayList<>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra("com.ixlerel.dev352399.app751528.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                startService(intent);
                // Marked pending only after the downloader was started. A second call for this URL
                // then returns early without raising the count again.
                addPending(url);
                return true;
            }
        }
        finishDownload();
        return false;
    }

    public final String getCacheDirectory() {
        if (cacheMap != null) {
            return cacheMap.getDirectory();
        }
        return STR_EMPTY;
    }

    final void broadcastDownloaded(String url, String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_DOWNLOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI, url);
        broadcastIntent.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * A repeated request for the file already loading is ignored. If the file was the queued one,
     * the queue is cleared, because its load is now running.
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0) {
            if (!filename.equals(loadingFilename)) {
                Intent loadIntent = new Intent(this, AudioCacheLoader.class);
                loadIntent.putExtra(EXTRA_FILENAME, filename);
                loadingFilename = filename;
                startService(loadIntent);
                if (filename.equals(pendingFilename)) {
                    pendingFilename = STR_EMPTY;
                }
            }
        }
    }

    final void broadcastLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    final void broadcastCancelled(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends an error with an empty EXTRA_FILE and no message, for failures that have no specific
     * file or text.
     */
    final void broadcastError() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILE, STR_EMPTY);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    final void broadcastErrorMessage(String file, String message) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcastIntent.putExtra(EXTRA_FILE, file);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastAlreadyCached(String url, String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ALREADY_IN_CACHE);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI, url);
        broadcastIntent.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    final void broadcastDeleted(String url, String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_DELETED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI, url);
        broadcastIntent.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Attached to every map this service makes active. It reports deletions done by the map as
     * DELETED, or as an ERROR carrying the unable_to_delete_file text.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDeleteResult(String key, String path, boolean result) {
            if (result) {
                AudioCacheService.this.broadcastDeleted(key, path);
            } else {
                final String message = AudioCacheService.this.getString(R.string.unable_to_delete_file, path);
                AudioCacheService.this.broadcastErrorMessage(key, message);
            }
        }
    };

    /**
     * The active map. Its initializer can use deleteListener because that field is declared and
     * initialized above it. statusListener is declared below, so it is still null here and is
     * attached in onCreate.
     */
    AudioCacheMap cacheMap = new AudioCacheMap(defaultCacheSize(), deleteListener);

    /**
     * Every status change counts as a change for isDirty. The change is broadcast with the key in
     * EXTRA_FILE and the enum name in EXTRA_STATUS, then passed on to listener when one is set.
     */
    private StatusListener statusListener = new StatusListener() {
        @Override
        public final void onStatusChanged(String key, CacheItem.CacheState status) {
            updateChangeTime();
            Intent intent = new Intent();
            intent.setAction(ACTION_STATUS_CHANGE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_STATUS, status.name());
            intent.putExtra(EXTRA_FILE, key);
            broadcastManager.sendBroadcast(intent);
            if (listener != null) {
                listener.onStatusChanged(key, status);
            }
        }
    };

    private StatusListener listener;

    /**
     * Plain download: no overwrite, no autoplay and no autoplay intent.
     */
    public final boolean downloadItem(String url) {
        return download(url, false, false, null);
    }

    /**
     * Returns true for any cached key, even when its path is empty. It returns false when there is
     * no map, the key is empty, storage is unavailable or the item is not cached. The file itself
     * is deleted in the background, and the map is updated in the callback.
     */
    public final boolean deleteItem(final String key) {
        if (cacheMap != null && key != null && key.length() > 0) {
            if (FlagUtils.isStorageAvailable()) {
                if (cacheMap.isCached(key)) {
                    final String path = cacheMap.getPath(key);
                    if (path != null && path.length() > 0) {
                        File file = new File(path);
                        if (file.exists()) {
                            AsyncFileDeleter deleter = new AsyncFileDeleter(new AsyncFileDeleter.DeleteCallback() {
                                @Override
                                public void onDeleted(boolean result) {
                                    if (result) {
                                        cacheMap.setDownloaded(key, false);
                                        cacheMap.setStatus(key, CacheItem.CacheState.READY);
                                        broadcastDeleted(key, path);
                                    } else {
                                        final String message = getString(R.string.unable_to_delete_file, path);
                                        broadcastErrorMessage(key, message);
                                    }
                                }
                            });
                            deleter.execute(path);
                        } else {
                            // The file is already gone, so the entry is reset at once without a
                            // DELETED broadcast.
                            cacheMap.setDownloaded(key, false);
                            cacheMap.setStatus(key, CacheItem.CacheState.READY);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind on later binds rather than onBind.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android O onward. The id "audio_cache" must match the
        // one passed to the builder in getNotificationBuilder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create audio manager NotificationChannel
            // The user-visible name of the channel.
            CharSequence name = getString(R.string.audio_manager_notification_channel);
            final int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("audio_cache", name, importance);
            // Configure the notification channel.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Replaces a missing map or the shared EMPTY map, so the status listener attached next is
        // never set on EMPTY.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(defaultCacheSize(), deleteListener);
        }
        cacheMap.statusListener = statusListener;
        // Each receiver is registered only once. The saver and loader registrations also reset
        // their in-flight filenames, because no reply could reach an earlier instance.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev352399.app751528.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev352399.app751528.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixlerel.dev352399.app751528.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixlerel.dev352399.app751528.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev352399.app751528.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev352399.app751528.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev352399.app751528.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev352399.app751528.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, intentFilter);
                savingFilename = STR_EMPTY;
            }
        }
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev352399.app751528.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev352399.app751528.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.ixlerel.dev352399.app751528.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev352399.app751528.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFilename = STR_EMPTY;
            }
        }
        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev352399.app751528.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev352399.app751528.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev352399.app751528.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    /**
     * Receivers are unregistered first, so no reply arrives during teardown. saveIfChanged must
     * run before cacheMap is cleared, because it saves that map. Its SAVED reply is no longer
     * received here.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = STR_EMPTY;
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = STR_EMPTY;
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        if (cacheMap != null) {
            // Detaches the listeners, so that the map, which can stay in the static registry, no
            // longer calls into this destroyed service.
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        String filename;
        // START only brings the service up and does nothing else.
        if (action.equals(ACTION_START)) {

        } else if (action.equals(ACTION_SAVE_CACHE)) {
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename falls back to currentFile. If both are empty, startSaver ignores
            // the request.
            if ((filename == null || filename.length() == 0) && currentFile != null && currentFile.length() > 0) {
                filename = currentFile;
            }
            boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
            // Without ONLY_IF_CHANGED the save always runs. With it, the save runs only when
            // isDirty is true.
            if (!onlyIfChanged || isDirty()) {
                save(filename);
            }
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // Same fallback as for saving. An empty result is ignored by loadCache.
            if ((filename == null || filename.length() == 0) && currentFile != null && currentFile.length() > 0) {
                filename = currentFile;
            }
            loadCache(filename);
        } else if (action.equals(ACTION_SET_ITEM)) {

        } else if (action.equals(ACTION_DOWNLOAD)) {
            String url = intent.getStringExtra(EXTRA_FROM_URI);
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            download(url, overwrite, autoplay, autoplayIntent);
        } else if (action.equals(ACTION_DELETE)) {
            final String url = intent.getStringExtra(EXTRA_FROM_URI);
            deleteItem(url);
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Shared empty value used to clear the in-flight filenames and as the empty-text fallback.
     */
    private static final String STR_EMPTY = "";
    /**
     * Also used as the name of the preferences file written by markNotFound.
     */
    public static final String TAG = "AudioCacheService";

    /**
     * The first six actions are commands handled in onStartCommand. The AudioCache.broadcast
     * actions below are sent by this service.
     */
    public static final String ACTION_START = "com.ixlerel.dev352399.app751528.AudioCache.action.START";
    public static final String ACTION_SAVE_CACHE = "com.ixlerel.dev352399.app751528.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE = "com.ixlerel.dev352399.app751528.AudioCache.action.LOAD_CACHE";
    public static final String ACTION_SET_ITEM = "com.ixlerel.dev352399.app751528.AudioCache.action.SET_ITEM";
    public static final String ACTION_DOWNLOAD = "com.ixlerel.dev352399.app751528.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = "com.ixlerel.dev352399.app751528.AudioCache.action.DELETE";
    public static final String ACTION_DOWNLOADING = "com.ixlerel.dev352399.app751528.AudioCache.broadcast.DOWNLOADING";
    public static final String ACTION_DOWNLOADED = "com.ixlerel.dev352399.app751528.AudioCache.broadcast.DOWNLOADED";
    public static final String ACTION_SAVED = "com.ixlerel.dev352399.app751528.AudioCache.broadcast.SAVED";
    public static final String ACTION_LOADED = "com.ixlerel.dev352399.app751528.AudioCache.broadcast.LOADED";
    public static final String ACTION_CANCELLED = "com.ixlerel.dev352399.app751528.AudioCache.broadcast.CANCELLED";
    public static final String ACTION_ERROR = "com.ixlerel.dev352399.app751528.AudioCache.broadcast.ERROR";
    public static final String ACTION_ALREADY_IN_CACHE = "com.ixlerel.dev352399.app751528.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String ACTION_DELETED = "com.ixlerel.dev352399.app751528.AudioCache.broadcast.DELETED";
    public static final String ACTION_STATUS_CHANGE = "com.ixlerel.dev352399.app751528.AudioCache.broadcast.STATUS_CHANGE";
    public static final String EXTRA_AUTOPLAY = "com.ixlerel.dev352399.app751528.extra.AUTOPLAY";
    public static final String EXTRA_AUTOPLAY_INTENT = "com.ixlerel.dev352399.app751528.extra.AUTOPLAY_INTENT";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev352399.app751528.extra.FILENAME";
    public static final String EXTRA_FILE = "com.ixlerel.dev352399.app751528.extra.FILE";
    public static final String EXTRA_ONLY_IF_CHANGED = "com.ixlerel.dev352399.app751528.extra.ONLY_IF_CHANGED";
    public static final String EXTRA_STATUS = "com.ixlerel.dev352399.app751528.extra.STATUS";
    /**
     * Private: error text is received from the downloader and sent on inside ACTION_ERROR.
     */
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev352399.app751528.extra.ERROR_MESSAGE";
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev352399.app751528.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev352399.app751528.extra.TO_PATH";
    public static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev352399.app751528.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev352399.app751528.extra.TOTAL_BYTES";
    public static final String EXTRA_OVERWRITE = "com.ixlerel.dev352399.app751528.extra.OVERWRITE";

}
