package com.ixlerel.dev352399.app751528;

/**
 * A running fetch of a track's information, which the radio screen can cancel.
 */
public interface TrackInfoLoader {
    boolean cancel(boolean mayInterruptIfRunning);
}
