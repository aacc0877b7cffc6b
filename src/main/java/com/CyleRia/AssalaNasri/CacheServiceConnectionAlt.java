package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio97344 and loads that activity's own cache file.
 */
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
    player.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    player.cacheServiceBound = true;
    player.cacheService.requestLoad("Audio97344_cache.dat");
    Audio97344.access$4800();
  }
  
  public final void onServiceDisconnected(ComponentName name)
  {
    player.cacheServiceBound = false;
    // Bound flag cleared before the follow-up calls run.
    Audio97344.access$7800(player);
    Audio97344.access$4800();
  }
}
