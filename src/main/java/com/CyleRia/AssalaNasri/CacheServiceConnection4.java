/*
 * Stores the cache service when it binds, sets cacheServiceBound and asks it to load
 * Audio97342_cache.dat. On disconnect it clears the flag and drops pendingTask, while cacheService
 * keeps its last value.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4
  implements ServiceConnection
{
  final Audio97342 player;
  
  CacheServiceConnection4(Audio97342 audio)
  {
    player = audio;
  }
  
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    player.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    player.cacheServiceBound = true;
    // The load is requested on every connect, not only the first.
    player.cacheService.requestLoad("Audio97342_cache.dat");
  }
  
  public final void onServiceDisconnected(ComponentName name)
  {
    player.cacheServiceBound = false;
    player.pendingTask = null;
  }
}
