/*
 * On connect, puts the cache service on the owner, sets the bound flag and requests a load of this
 * screen's cache file. On disconnect, only unbinding state is reset.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
	final Audio97355 owner;

	CacheServiceConnectionB(final Audio97355 owner) {
		this.owner=owner;
	}

	public final void onServiceConnected(final ComponentName name,final IBinder binder) {
		// The casts assume a ServiceBinder wrapping an AudioCacheService.
		owner.audioCacheService=(AudioCacheService) ((ServiceBinder) binder).getService();
		owner.cacheServiceBound=true;
		owner.audioCacheService.requestLoad("Audio97355_cache.dat");
		Audio97355.getLogTag();
	}

	public final void onServiceDisconnected(final ComponentName name) {
		owner.cacheServiceBound=false;
		// Drops the pending cache task once the service is gone.
		owner.pendingTask=null;
		Audio97355.getLogTag();
	}
}
