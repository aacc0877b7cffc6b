/*
 * Connection callbacks for Audio97353's binding to the cache service; onServiceConnected stores
 * the service on the owner and starts its load.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio97353's connection to AudioCacheService: takes the bound service and has it load this
 * screen's cache file.
 */
final class Audio97353CacheConnection implements ServiceConnection {
	final Audio97353 owner;

	Audio97353CacheConnection(final Audio97353 owner) {
		this.owner=owner;
	}

	public final void onServiceConnected(final ComponentName name,final IBinder binder) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService; anything else
		// throws ClassCastException.
		owner.cacheService=(AudioCacheService) ((ServiceBinder) binder).getService();
		// Loading starts as soon as the connection is made, so the cache file is read only after
		// the bind completes.
		owner.cacheService.requestLoad("Audio97353_cache.dat");
	}

	public final void onServiceDisconnected(final ComponentName name) {
		owner.trackInfoLoader=null;
	}
}
