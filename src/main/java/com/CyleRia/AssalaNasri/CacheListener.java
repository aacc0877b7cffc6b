/*
 * Callback interface through which a cache map reports a track's new state.
 */
package com.CyleRia.AssalaNasri;

/** Told by a cache map when the state of one of its tracks changes. */
interface CacheListener {
    void onStatusChanged(String uri, CacheState status);
}
