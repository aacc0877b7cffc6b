package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio cache service and requests catalog load.
 * Uses the Audio97358 cache file name.
 */
final class CacheServiceConnection22
						implements ServiceConnection {
	final Audio97358 activity;

	CacheServiceConnection22(Audio97358 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(
			ComponentName className,
			IBinder boundService) {
		// The binder is taken to be a ServiceBinder. The catalog is loaded from a file named per
		// activity class, so each activity keeps its own index.
		activity.cacheService =
			(AudioCacheService) ((ServiceBinder) boundService).getService();
		activity.serviceBound = true;
		activity.cacheService.requestLoad(
			"Audio97358_cache.dat");
		Audio97358.isDebugEnabled();
	}

	@Override
	public void onServiceDisconnected(
			ComponentName arg0) {
		// The flag is cleared before the pending load is dropped.
		activity.serviceBound = false;
		Audio97358.clearPendingLoad(activity);
		Audio97358.isDebugEnabled();
	}
}
