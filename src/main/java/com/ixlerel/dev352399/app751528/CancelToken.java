package com.ixlerel.dev352399.app751528;

/**
 * Lets one thread cancel a cache load or save that another thread runs.
 */
public class CancelToken {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
