package com.ixlerel.dev352399.app751528;

/**
 * Receives a stream's statistics, or ShoutcastStats.empty() when they could not be read.
 */
public interface StreamStatsListener {
    void onStatsLoaded(ShoutcastStats stats);
}
