package com.ixlerel.dev352399.app751528;

/**
 * What the playlist manager is doing or last did. The names are stored in preferences and sent in
 * broadcast extras, and read back with valueOf.
 */
public enum ExpandStatus {
    UNKNOWN,
    LOADING,
    ERROR_LOADING,
    CANCELLED_LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    ERROR_SAVING
}
