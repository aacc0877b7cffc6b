/*
 * Tracks the audio cache service binding: on connect it stores the service, marks it bound and
 * asks it to load its index file; on disconnect both are reset.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

	final Audio97345 owner;

	CacheServiceConnection5(Audio97345 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder boundService) {
		owner.audioCacheService = (AudioCacheService) ((ServiceBinder) boundService).getService();
		owner.cacheServiceBound = true;
		// Ask the cache service to load its index file
		owner.audioCacheService.requestLoad("Audio97345_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The flag and the reference are both reset, so callers checking either one see the
		// service as gone.
		owner.cacheServiceBound = false;
		owner.audioCacheService = null;
	}
}
