/*
 * On connection, stores the cache service from the binder, marks it connected and asks it to load
 * Audio97367_cache.dat. On disconnection, clears the connected flag and pendingTask.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {
	CacheServiceConnection15(Audio97367 audio97367) {
		this.activity = audio97367;
	}

	final Audio97367 activity;

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		// The binder is cast to ServiceBinder, so this connection only fits a service that hands
		// one back.
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		this.activity.cacheServiceConnected = true;
		this.activity.cacheService.requestLoad("Audio97367_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		this.activity.cacheServiceConnected = false;
		this.activity.pendingTask = null;
	}
}
