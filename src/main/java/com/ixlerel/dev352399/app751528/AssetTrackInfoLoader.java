/*
 * Reads the tags of one audio asset on a background thread with a MediaMetadataRetriever, then
 * hands four tag strings to the listener on the main thread.
 */
package com.ixlerel.dev352399.app751528;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads the tags of an audio asset off the main thread and hands them to the listener.
 */
public class AssetTrackInfoLoader extends AsyncTask<AssetFileDescriptor, Void, String[]> implements TrackInfoLoader {
    private final TrackTagsListener listener;

    public AssetTrackInfoLoader(TrackTagsListener listener) {
        this.listener = listener;
    }

    @Override
    protected String[] doInBackground(AssetFileDescriptor... assets) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first descriptor is read; its start offset and length mark out the asset
            // inside the file that holds it.
            AssetFileDescriptor asset = assets[0];
            retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            return RemoteTrackInfoLoader.readTags(retriever);
        } catch (RuntimeException e) {
            // A failed read still reaches the listener, with four null tags.
            return new String[4];
        } finally {
            RemoteTrackInfoLoader.release(retriever);
        }
    }

    @Override
    protected void onPostExecute(String[] tags) {
        listener.onTagsLoaded(tags[0], tags[1], tags[2], tags[3]);
    }
}
