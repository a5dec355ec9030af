package com.ixlerel.dev352399.app751528;

/**
 * One entry of the audio cache: the cached file's name in the cache folder, whether it is
 * downloaded, its download or playback state, and the saved playback position.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
    }

    public String filename = "";
    public boolean downloaded;
    public CacheState state = CacheState.NONE;
    public int progress;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
