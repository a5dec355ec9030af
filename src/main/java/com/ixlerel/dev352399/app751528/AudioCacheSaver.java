/*
 * Writes the cache map registered under a file name to that internal file on a background thread
 * and reports SAVED, CANCELLED or ERROR in a local broadcast that carries the file name. From
 * Android O on it runs as a foreground service. onStartCommand shows the notification before the
 * base class queues the intent, and onHandleIntent removes it once the answer has been sent.
 */
package com.ixlerel.dev352399.app751528;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the cache map registered under FILENAME (AudioCacheService.registerCacheMap) to that
 * internal file, in the foreground, and answers SAVED, CANCELLED (stopped meanwhile) or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    private final CancelToken cancelToken = new CancelToken();

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so from O on it must show itself at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(R.id.audio_cache_save_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setContentTitle(getString(R.string.audio_notification_saving))
                .setSmallIcon(R.drawable.ic_save_white_24dp)
                .setShowWhen(false)
                .build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelToken.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        // ERROR stands unless save returns; a map missing from the registry and a failed write
        // both leave it in place.
        String result = "ERROR";
        if (map != null) {
            try {
                map.save(this, filename, cancelToken);
                // When cancelled, save discards the partial write and returns without throwing, so
                // the token has to be checked again here.
                result = cancelToken.isCancelled() ? "CANCELLED" : "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcastIntent = new Intent("com.ixlerel.dev352399.app751528.AudioCacheSaver.broadcast." + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        // The notification is removed after each handled request.
        stopForeground(true);
    }
}
