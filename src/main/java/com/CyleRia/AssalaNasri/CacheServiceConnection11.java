package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the audio cache service and requests catalog load.
 * Uses the Audio97357 cache file name.
 */
final class CacheServiceConnection11
						implements ServiceConnection {
	final Audio97357 activity;

	CacheServiceConnection11(Audio97357 activity) {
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
		activity.active = true;
		activity.cacheService.requestLoad(
			"Audio97357_cache.dat");
	}

	@Override
	public void onServiceDisconnected(
			ComponentName arg0) {
		// The flag is cleared before the pending load is dropped, so the service is seen as gone.
		activity.active = false;
		activity.pendingLoad = null;
	}
}
