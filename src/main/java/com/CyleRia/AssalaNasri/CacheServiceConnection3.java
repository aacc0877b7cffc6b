/*
 * Binds the cache service into Audio97338. On connect it stores the service, raises
 * pendingListSync2 and asks the service to load Audio97338_cache.dat. On disconnect it lowers that
 * flag and drops pendingLoadTask.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
	private final Audio97338 owner;

	CacheServiceConnection3(Audio97338 owner) {
		this.owner = owner;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder svc_binder = (ServiceBinder) service;
		this.owner.audioCacheService = ((AudioCacheService) svc_binder
				.getService());
		this.owner.pendingListSync2 = true;
		this.owner.audioCacheService
				.requestLoad("Audio97338_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.owner.pendingListSync2 = false;
		this.owner.pendingLoadTask = null;
	}
}
