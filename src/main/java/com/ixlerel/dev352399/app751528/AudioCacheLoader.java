/*
 * Loads a saved audio cache map from its internal file on a background thread and reports the
 * outcome as a local broadcast whose action ends in LOADED, CANCELLED, FILE_NOT_FOUND or ERROR,
 * carrying the request's extras back.
 */
package com.ixlerel.dev352399.app751528;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the internal cache file FILENAME into a new map, registers it under that name
 * (AudioCacheService.registerCacheMap) and answers LOADED, or FILE_NOT_FOUND, CANCELLED (stopped
 * meanwhile) or ERROR, with the request's extras (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {

    private final CancelToken cancelToken = new CancelToken();

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        // The token is cancelled before super.onDestroy so that a load still running stops between
        // entries and its answer reads CANCELLED.
        cancelToken.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = new AudioCacheMap();
        String result = "LOADED";
        try {
            map.load(this, filename, cancelToken);
            // A cancelled load may hold only some of the file's entries, so its map is not
            // registered.
            if (cancelToken.isCancelled()) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerCacheMap(filename, map);
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcastIntent = new Intent("com.ixlerel.dev352399.app751528.AudioCacheLoader.broadcast." + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // All of the request's extras are copied, so the answer carries FILENAME, MERGE_AND_DELETE
        // and anything else the request sent.
        broadcastIntent.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
