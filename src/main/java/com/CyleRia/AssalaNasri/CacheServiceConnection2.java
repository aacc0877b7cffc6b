/*
 * Links Audio97235 to AudioCacheService: on connect it stores the service, marks it bound and asks
 * it to load a named cache file; on disconnect it clears the bound flag and drops resultTask.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
   final Audio97235 activity;

   CacheServiceConnection2(Audio97235 activity) {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheServiceBound = true;
      // The load is requested on every connection, so each rebind loads the file again.
      this.activity.audioCacheService.requestLoad("Audio97235_cache.dat");
      Audio97235.isDebugEnabled();
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheServiceBound = false;
      this.activity.resultTask = null;
      Audio97235.isDebugEnabled();
   }
}
