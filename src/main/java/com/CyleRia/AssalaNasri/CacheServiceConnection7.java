/*
 * Tracks the binding to the cache service for an Audio97348 screen. On connect it stores the
 * service, marks it bound and asks it to load "Audio97348_cache.dat". On disconnect it clears the
 * bound flag and the screen's playlist task.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    private final Audio97348 audio;

    CacheServiceConnection7(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestLoad("Audio97348_cache.dat");
        Audio97348.isDefaultEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
        Audio97348.clearPlaylistTask(audio);
        Audio97348.isDefaultEnabled();
    }
}
