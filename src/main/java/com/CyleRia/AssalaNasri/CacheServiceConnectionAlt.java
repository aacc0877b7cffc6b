/*
 * Stores the cache service in audioCacheService when it binds, sets serviceReady and asks it to
 * load Audio97344_cache.dat. On disconnect it clears serviceReady and drops pendingTask;
 * audioCacheService itself is not cleared.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt
  implements ServiceConnection
{
  final Audio97344 player;
  
  CacheServiceConnectionAlt(Audio97344 audio)
  {
    player = audio;
  }
  
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    player.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    player.serviceReady = true;
    // Requested on every connect, not only the first.
    player.audioCacheService.requestLoad("Audio97344_cache.dat");
  }
  
  public final void onServiceDisconnected(ComponentName name)
  {
    player.serviceReady = false;
    player.pendingTask = null;
  }
}
