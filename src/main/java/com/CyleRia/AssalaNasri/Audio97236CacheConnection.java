/*
 * Connects the owner activity to the cache service: on connect it stores the service taken from
 * the binder, marks the connection live and asks the service to load its named cache file; on
 * disconnect it clears the flag and drops the owner's list loader.
 */
package com.CyleRia.AssalaNasri;

/**
 * Service connection handler for cache service
 */
final class Audio97236CacheConnection
  implements android.content.ServiceConnection
{
  private final Audio97236 owner;

  /** @noinspection AccessingNonPublicFieldOfAnotherObject*/
  Audio97236CacheConnection(final Audio97236 owner)
  {
    this.owner = owner;
  }

  public final void onServiceConnected(final android.content.ComponentName name,
                                       final android.os.IBinder service)
  {
    // The binder must be a ServiceBinder that holds an AudioCacheService, or these casts throw
    // ClassCastException.
    owner.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
    owner.cacheConnected = true;
    owner.cacheService.requestLoad("Audio97236_cache.dat");
    Audio97236.isDebugEnabled();
  }

  public final void onServiceDisconnected(final android.content.ComponentName name)
  {
    owner.cacheConnected = false;
    owner.listLoader = null;
    Audio97236.isDebugEnabled();
  }
}
