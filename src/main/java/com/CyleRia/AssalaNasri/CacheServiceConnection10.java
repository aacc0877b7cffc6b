/*
 * On connect, stores the cache service on the owner, marks it bound and asks it to load this
 * screen's own cache file. On disconnect, clears the bound flag.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
	final Audio97354 owner;

	CacheServiceConnection10(final Audio97354 owner) {
		this.owner=owner;
	}

	public final void onServiceConnected(final ComponentName name,final IBinder binder) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
		// throw.
		owner.audioCacheService=(AudioCacheService) ((ServiceBinder) binder).getService();
		owner.cacheServiceBound=true;
		owner.audioCacheService.requestLoad("Audio97354_cache.dat");
		Audio97354.getLogTag();
	}

	public final void onServiceDisconnected(final ComponentName name) {
		// audioCacheService itself is not cleared here, only the flag.
		owner.cacheServiceBound=false;
		// Drops the pending cache task, since the service behind it is gone.
		owner.pendingTask=null;
		Audio97354.getLogTag();
	}
}
