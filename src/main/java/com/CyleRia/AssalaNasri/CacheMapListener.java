/*
 * Adapter that turns a map's per-track state callback into a call on the service that owns the
 * map.
 */
package com.CyleRia.AssalaNasri;

/** Passes the state changes of AudioCacheService's map on to the screens as a STATUS_CHANGE broadcast. */
final class CacheMapListener implements CacheListener {
    /**
     * The service whose broadcast method receives every change, unchanged.
     */
    private final AudioCacheService service;

    CacheMapListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        service.broadcastStatusChange(uri, status);
    }
}
