package com.ixlerel.dev352399.app751528;

/**
 * Stand-in for the ad service's settings, which this build does not have: only the placements
 * that the screens name.
 */
public class AdSettings {
    public enum AdPlacement {
        CONTENT
    }
}
