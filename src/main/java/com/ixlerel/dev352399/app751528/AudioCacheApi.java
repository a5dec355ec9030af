package com.ixlerel.dev352399.app751528;

/**
 * The audio cache as its bound clients know it; AudioCacheService is the one that offers it.
 */
public interface AudioCacheApi {
}
