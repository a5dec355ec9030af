/*
 * Marks one entry of an audio cache map as downloaded and writes the map back to its file,
 * reporting the outcome through local broadcasts. onStartCommand runs first for every intent on
 * the main thread: on Android 8 and later it shows a quiet notification and goes foreground, and a
 * cancel action trips the shared cancelToken and stops the service. IntentService then passes
 * queued intents one at a time to onHandleIntent on its worker thread, which loads, updates and
 * saves the map, each step watched by a fresh CancelToken.
 */
package com.ixlerel.dev352399.app751528;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {

    private static int NOTIFICATION_ID = R.id.audio_cache_save_notification;
    /**
     * Used both by the channel created in onCreate and by the notification built in
     * onStartCommand, so the two must stay equal.
     */
    private static String CHANNEL_ID = "audio_cache";

    private LocalBroadcastManager broadcastManager;
    /**
     * Set just before startForeground and cleared whenever stopForeground runs, so teardown only
     * removes a notification that was shown.
     */
    private boolean isForeground;
    /**
     * Token of the load or save now running on the worker thread, or null between steps; the main
     * thread reads it to cancel from onStartCommand and onDestroy.
     */
    private CancelToken cancelToken;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; this one has low importance, no lights, vibration or
        // badge, and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.audio_manager_notification_channel);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            nm.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Stops a load or save still running on the worker thread when the service is torn down.
        if (cancelToken != null) {
            cancelToken.cancel();
            cancelToken = null;
        }
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each failure or cancel breaks out of this labelled block to the foreground teardown at
        // the end, so the notification is removed on every path.
        handle:
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SET_DOWNLOADED.equals(action)) {
                String cacheFilename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
                // The filename, key and path extras must all be present and non-empty; a missing
                // one ends the job with an error broadcast that echoes the request's extras, and
                // nothing is read or written.
                if (cacheFilename == null || cacheFilename.length() == 0) {
                    sendErrorBroadcast(intent);
                    break handle;
                }

                String key = intent.getStringExtra(EXTRA_KEY);
                if (key == null || key.length() == 0) {
                    sendErrorBroadcast(intent);
                    break handle;
                }

                String newPath = intent.getStringExtra(EXTRA_PATH);
                if (newPath == null || newPath.length() == 0) {
                    sendErrorBroadcast(intent);
                    break handle;
                }
                final AudioCacheMap map = new AudioCacheMap();
                CancelToken task = cancelToken = new CancelToken();
                try {
                    map.load(this, cacheFilename, task);
                    // A cancel may arrive from onStartCommand or onDestroy while load runs, so the
                    // token is checked before any change is made. onDestroy also nulls the field,
                    // so the worker checks its own reference.
                    if (task.isCancelled()) {
                        sendCancelledBroadcast(intent);
                        cancelToken = null;
                        break handle;
                    }
                    cancelToken = null;
                } catch (FileNotFoundException e) {
                    // missing cache file: continue
                } catch (IOException e) {
                    // Any read failure other than a missing file aborts before saving, so an
                    // unreadable file is not replaced by a map holding only this entry.
                    e.printStackTrace();
                    sendErrorBroadcast(intent);
                    cancelToken = null;
                    break handle;
                }
                // Reached after a successful load or when the cache file does not exist yet; in
                // the second case the map holds only what its constructor set up, plus this entry.
                map.setPath(key, newPath);
                map.setDownloaded(key, true);
                map.setStatus(key, CacheItem.CacheState.DOWNLOADED);
                if (cacheFilename != null && cacheFilename.length() > 0) {
                    // A new token for the save, stored in the field so a cancel from the main
                    // thread reaches it.
                    task = cancelToken = new CancelToken();
                    try {
                        map.save(this, cacheFilename, task);
                        // On cancel only the cancelled broadcast goes out, never the saved one.
                        if (task.isCancelled()) {
                            sendCancelledBroadcast(intent);
                            break handle;
                        }
                        cancelToken = null;
                        // Send broadcast
                        Intent broadcastIntent = new Intent();
                        // The saved broadcast carries the request's extras so receivers can tell
                        // which key and file were updated.
                        broadcastIntent.setAction(ACTION_BROADCAST_SAVED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (intent != null) {
                            broadcastIntent.putExtras(intent.getExtras());
                        }

                        broadcastManager.sendBroadcast(broadcastIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendErrorBroadcast(intent);
                    }
                }
            } else if (ACTION_CANCEL.equals(action)) {

            }
        }
        // Removes the notification once this intent is done, including after the early exits
        // above.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        ;
                Notification notification = builder.build();
                // Flag set before startForeground so the teardown paths know a notification is up.
                isForeground = true;
                startForeground(NOTIFICATION_ID, notification);
            }
            final String action = intent.getAction();
            // A cancel acts here on the main thread because onHandleIntent would only reach it
            // after the running job ends; it cancels that job, drops the notification and stops
            // the service, which leads to onDestroy.
            if ((action != null) && action.equals(ACTION_CANCEL)) {
                if (cancelToken != null) cancelToken.cancel();
                stopForeground(true);
                isForeground = false;

                stopSelf();
            }
        }
        // Every intent, cancels included, is still queued for onHandleIntent by the base class.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reports a failed request, copying its extras when there are any so receivers can match it to
     * the request.
     */
    private void sendErrorBroadcast(Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null && intent.getExtras() != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void sendCancelledBroadcast(Intent intent) {
        // Broadcast with data from ACTION_SET_DOWNLOADED
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Actions a caller uses to start this service; the broadcast actions below are what it sends
     * back.
     */
    private static final String ACTION_SET_DOWNLOADED = "com.ixlerel.dev352399.app751528.AudioCacheUpdater.action.SET_DOWNLOADED";

    private static final String ACTION_CANCEL = "com.ixlerel.dev352399.app751528.AudioCacheUpdater.action.CANCEL";

    private static final String ACTION_BROADCAST_SAVED = "com.ixlerel.dev352399.app751528.AudioCacheUpdater.broadcast.SAVED";

    private static final String ACTION_BROADCAST_CANCELLED = "com.ixlerel.dev352399.app751528.AudioCacheUpdater.broadcast.CANCELLED";

    private static final String ACTION_BROADCAST_ERROR = "com.ixlerel.dev352399.app751528.AudioCacheUpdater.broadcast.ERROR";

    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.ixlerel.dev352399.app751528.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_KEY = "com.ixlerel.dev352399.app751528.extra.KEY";
    private static final String EXTRA_PATH = "com.ixlerel.dev352399.app751528.extra.PATH";
}
