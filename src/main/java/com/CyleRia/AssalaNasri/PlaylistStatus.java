/*
 * Kept and sent by name(), so renaming a constant changes what stored preferences and broadcast
 * receivers see.
 */
package com.CyleRia.AssalaNasri;

/**
 * What a screen's playlist manager last did with its playlist. The manager keeps it in its
 * preferences file and sends its name with PLAYLIST_NOT_LOADED and ERROR.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
