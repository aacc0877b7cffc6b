/*
 * Holds one cached track's record, read through two accessors and written field by field from
 * inside the package.
 */
package com.CyleRia.AssalaNasri;

/**
 * One track's entry in the audio cache map: its state, whether its file is downloaded, where
 * the file is (and the new file a running download writes), and the priority a screen gave it.
 * Only AudioCacheMap changes an entry.
 */
final class CacheItem {
    /**
     * A single shared instance with state NONE, not downloaded, empty paths and priority 0; every
     * empty() call returns this same object.
     */
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    boolean downloaded;
    String path = "";
    String tempPath = "";
    int priority;

    /** The entry of a track the map does not hold. */
    static CacheItem empty() {
        return EMPTY;
    }

    CacheState getState() {
        return this.state;
    }

    boolean isDownloaded() {
        return this.downloaded;
    }
}
