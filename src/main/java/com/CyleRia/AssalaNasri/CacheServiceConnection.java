package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service.
 *
 */
final class CacheServiceConnection implements ServiceConnection {

	private final Audio97232 audio;


	/**
	 * Creates a new instance.
	 *
	 * @param audio activity
	 */
	CacheServiceConnection(Audio97232 audio) {

		this.audio = audio;
	}


	/** Transfers the service from the binder. */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// get the audio cache service

		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		// The bound flag is set before loading starts, so code reached from requestLoad already
		// sees the service as bound.
		audio.cacheEnabled = true;

		// kick off loading the cache
		audio.audioCacheService.requestLoad("Audio97232_cache.dat");
		Audio97232.isDebugEnabled();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.cacheEnabled = false;
		// The activity is told the cache service is gone as soon as the flag is cleared.
		Audio97232.clearPendingTask(audio);
		Audio97232.isDebugEnabled();
	}
}
