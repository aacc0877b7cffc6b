/*
 * Connects Audio97363 to the audio cache service. On connect it stores the service, marks it
 * connected and asks it to load the activity's cache file. On disconnect it clears the flag and
 * the activity's cache state.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {
	
	CacheServiceConnection14(Audio97363 activity) {
		this.activity = activity;
	}
	
	final Audio97363 activity;
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		activity.cacheConnected = true;
		
		
		activity.cacheService.requestLoad("Audio97363_cache.dat");
		Audio97363.isDebugEnabled();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheConnected = false;
		
		Audio97363.clearCacheState(activity);
		Audio97363.isDebugEnabled();
	}
}
