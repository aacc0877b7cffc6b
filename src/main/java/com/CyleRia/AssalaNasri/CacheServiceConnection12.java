/*
 * Stores the bound cache service on the Audio97360 activity, marks it ready and asks it to load
 * "Audio97360_cache.dat". On disconnect it clears the ready flag and the activity's loadTask.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12
        implements ServiceConnection {
    final Audio97360 activity;

    CacheServiceConnection12(Audio97360 audio97360) {
        this.activity = audio97360;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.serviceReady = true;
        // serviceReady is set first, so it is already true during requestLoad.
        this.activity.audioCacheService.requestLoad("Audio97360_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceReady = false;
        this.activity.loadTask = null;
    }
}
