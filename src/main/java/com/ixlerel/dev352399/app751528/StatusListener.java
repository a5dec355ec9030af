package com.ixlerel.dev352399.app751528;

/**
 * Hears each change of a cache item's state.
 */
public interface StatusListener {
    void onStatusChanged(String key, CacheItem.CacheState status);
}
