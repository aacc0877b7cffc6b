/*
 * Created for one URI and path, handed to ExistsCheckTask, and called back by it on the main
 * thread with the outcome of the file removal.
 */
package com.CyleRia.AssalaNasri;

/**
 * Finishes AudioCacheService's delete of a cached track once its file is handled: the entry is
 * marked not downloaded and ready to download again, and the screens hear DELETED; a file that
 * could not be removed is reported as an ERROR for its path.
 */
final class CachedFileCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    CachedFileCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    /**
     * gone is true when the file was absent or was deleted; only then is the entry reset, so a
     * file still on disk keeps its downloaded flag. The map is updated before DELETED is
     * broadcast.
     */
    void onChecked(boolean gone) {
        if (gone) {
            service.setDownloaded(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastFileError(path);
        }
    }
}
