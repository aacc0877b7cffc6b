/*
 * Acts on the results that the cache loader service reports back to AudioCacheService. Each
 * LOADED, CANCELLED or ERROR broadcast counts only when its filename extra equals
 * service.loadingFilename, so a result for a load the service is not waiting on is dropped. On
 * LOADED, the received map replaces service.cache and gets a new listener before other components
 * are told. Each accepted result then clears the loading flag and name, so a later loadCache for
 * that file is not skipped.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service )
    {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action =intent.getAction();

        if ("com.CyleRia.AssalaNasri.AudioCacheLoader.broadcast.LOADED".equals(action))
        {
            // check that the filename is correct
            String filename1 = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            // A null extra or any other name leaves the service unchanged.
            if (filename1 != null && filename1.equals(service.loadingFilename))
            {
                // set the latest filename loaded
                service.loadedFilename = filename1;
                // The map is replaced whole, so statuses set on the old map while the load ran are
                // not carried over.
                service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
                // A file queued by requestLoad is now loaded, so the queue is emptied and the
                // saver receiver will not load it again.
                if (filename1.equals(service.pendingFilename)) {
                    service.pendingFilename = "";
                }
                // assign a listener for the cache map.
                service.cache.setListener(new CacheMapListener(service));

                // notifying other components that the cache has been loaded.
                service.broadcastLoaded(filename1);

                service.loading = false;
                service.loadingFilename="";
            }
        }
        else if ("com.CyleRia.AssalaNasri.AudioCacheLoader.broadcast.CANCELLED".equals(action))
        {
            String filename1 = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (filename1 != null && filename1.equals(service.loadingFilename))
            {
                // A cancelled or failed load keeps the previous map and loadedFilename.
                service.broadcastCancelled(filename1);
                service.loading = false;
                service.loadingFilename="";
            }
        }
        else if ("com.CyleRia.AssalaNasri.AudioCacheLoader.broadcast.ERROR".equals(action))
        {
            String filename1 = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (filename1 != null && filename1.equals(service.loadingFilename))
            {
                service.broadcastError();
                service.loading = false;
                service.loadingFilename="";
            }
        }
    }
}
