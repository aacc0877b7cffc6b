/*
 * Every method is keyed by the track's URI string.
 */
package com.CyleRia.AssalaNasri;

/**
 * What the audio cache map answers: the state, file and priority of each cached track,
 * keyed by the track's URI. AudioCacheMap holds the entries; AudioCacheService passes each call
 * on to its current map.
 */
interface PendingTask {
    /**
     * The listener is sent onStatusChanged for the state changes the map makes.
     */
    void setListener(CacheListener listener);

    CacheItem getItem(String uri);

    void setDownloaded(String uri, boolean downloaded);

    void setStatus(String uri, CacheState status);

    void setPriority(String uri, int priority);

    /**
     * Changes priority and state in a single call rather than two separate ones.
     */
    void setPriorityStatus(String uri, int priority, CacheState status);

    void setFilePath(String uri, String path);

    boolean contains(String uri);

    boolean isCached(String uri);

    CacheState getStatus(String uri);

    String getCachePath(String uri);

    String getTempPath(String uri);

    String getCacheFolder();

    String createTempPath(String uri);
}
