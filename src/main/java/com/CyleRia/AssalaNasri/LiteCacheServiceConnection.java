/*
 * Binds Audio97347 to its cache service: on connect it stores the service and requests
 * "Audio97347_cache.dat"; on disconnect it resets the flag and clears cached state.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LiteCacheServiceConnection implements ServiceConnection {
    final Audio97347 activity;

    LiteCacheServiceConnection(Audio97347 audio) {
	activity= audio;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
	// Throws ClassCastException if the binder is not a ServiceBinder that holds an
	// AudioCacheService.
	activity.audioCacheService= (AudioCacheService) ((ServiceBinder)service).getService();
	activity.unusedFlag= true;
	activity.audioCacheService.requestLoad("Audio97347_cache.dat");
	Audio97347.isDebugEnabled();
    }

    public void onServiceDisconnected(ComponentName name) {
	activity.unusedFlag= false;
	// The audioCacheService field itself is not cleared here.
	activity.clearCacheState();
	Audio97347.isDebugEnabled();
    }
}
