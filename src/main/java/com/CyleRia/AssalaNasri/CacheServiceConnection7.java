package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load the saved cache file straight away.
 */
final class CacheServiceConnection7 implements ServiceConnection {
    private final Audio97348 audio;

    CacheServiceConnection7(Audio97348 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheBound = true;
        audio.cacheService.requestLoad("Audio97348_cache.dat");
        Audio97348.getPlayOrder();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the activity is told, so its handler sees the service as
        // unbound.
        audio.cacheBound = false;
        Audio97348.onCacheDisconnected(audio);
        Audio97348.getPlayOrder();
    }
}
