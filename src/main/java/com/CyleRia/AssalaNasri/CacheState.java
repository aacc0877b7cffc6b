/*
 * Eleven states shared by download tracking and playback; NONE is the state of the empty entry
 * that CacheItem.empty() returns.
 */
package com.CyleRia.AssalaNasri;

/**
 * The state of one track in the audio cache map: where its download stands and, for the track
 * now heard, how the player plays it. AudioCacheService broadcasts it as the STATUS extra by its
 * name.
 */
enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
