package com.ixlerel.dev352399.app751528;

/**
 * Receives a track's tags; a tag that could not be read is null.
 */
public interface TrackTagsListener {
    void onTagsLoaded(String title, String album, String artist, String year);
}
