/*
 * On connect it stores the service and asks it to load Audio97356_cache.dat. On disconnect the
 * field returns to null, so every user must check it before each call.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service: keeps the bound service and loads this screen's cache
 * index.
 */
final class Audio97356_CacheServiceConnection implements ServiceConnection {
	final Audio97356 activity;

	Audio97356_CacheServiceConnection(Audio97356 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.audioCacheService.requestLoad("Audio97356_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.audioCacheService = null;
	}
}
