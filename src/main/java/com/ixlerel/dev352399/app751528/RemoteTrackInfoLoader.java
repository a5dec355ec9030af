/*
 * Reads the title, album, artist and year tags of one audio URI on AsyncTask's background thread
 * and gives them, in that order, to a TrackTagsListener on the main thread.
 */
package com.ixlerel.dev352399.app751528;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of an audio file at a URI off the main thread and hands them to the listener.
 */
public class RemoteTrackInfoLoader extends AsyncTask<String, Void, String[]> implements TrackInfoLoader {
    private final TrackTagsListener listener;

    public RemoteTrackInfoLoader(TrackTagsListener listener) {
        this.listener = listener;
    }

    @Override
    protected String[] doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first URI is read; the empty header map selects the overload that takes a
            // remote URI.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // A source that can't be opened or read yields four null tags, so the listener is
            // still called once.
            return new String[4];
        } finally {
            // Runs after both the return and the catch, so the retriever is freed on every path.
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(String[] tags) {
        listener.onTagsLoaded(tags[0], tags[1], tags[2], tags[3]);
    }

    /** Title, album, artist and year. */
    static String[] readTags(MediaMetadataRetriever retriever) {
        return new String[] {
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)};
    }

    /**
     * Errors while releasing are swallowed so they never replace the tags already read.
     */
    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException e) {
            // nothing left to free
        }
    }
}
