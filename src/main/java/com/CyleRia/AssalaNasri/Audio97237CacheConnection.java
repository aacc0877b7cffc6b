/*
 * Binds the owner activity to the cache service: once connected it keeps the service from the
 * binder, sets cacheConnected and has the service load its own cache file; once disconnected it
 * resets the flag and clears listLoader.
 */
package com.CyleRia.AssalaNasri;

/**
 * Service connection handler for cache service
 */
final class Audio97237CacheConnection
  implements android.content.ServiceConnection
{
  private final Audio97237 owner;

  /** @noinspection AccessingNonPublicFieldOfAnotherObject*/
  Audio97237CacheConnection(final Audio97237 owner)
  {
    this.owner = owner;
  }

  public final void onServiceConnected(final android.content.ComponentName name,
                                       final android.os.IBinder service)
  {
    // The casts assume a ServiceBinder that holds an AudioCacheService; any other binder throws
    // ClassCastException.
    owner.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
    owner.cacheConnected = true;
    owner.cacheService.requestLoad("Audio97237_cache.dat");
    Audio97237.isDebugEnabled();
  }

  public final void onServiceDisconnected(final android.content.ComponentName name)
  {
    owner.cacheConnected = false;
    owner.listLoader = null;
    Audio97237.isDebugEnabled();
  }
}
