/*
 * Finishes each save started by AudioCacheService and then starts any load that is waiting for it.
 * A SAVED, CANCELLED or ERROR broadcast counts only if its filename extra equals
 * service.savingFilename. Each accepted result notifies other components, clears the saving flag
 * and name, and, if requestLoad left a name in pendingFilename, loads that file. This completes
 * the save-then-load order that requestLoad sets up: the current map is written out first, and the
 * pending file is read afterwards whatever the outcome of the save.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service ) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action =intent.getAction();
        if ("com.CyleRia.AssalaNasri.AudioCacheSaver.broadcast.SAVED".equals(action))
        {
            // check that the filename is correct
            String filename1 = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            // A result for a save other than the current one is ignored, including a null
            // filename.
            if (filename1 != null && filename1.equals(service.savingFilename))
            {
                service.broadcastSaved(filename1);
                service.saving = false;
                // Cleared before loadCache runs, so a later save of the same file is not skipped
                // by the equality check in saveCache.
                service.savingFilename="";

                // load pending filename
                if (service.pendingFilename != null && service.pendingFilename.length() > 0)
                {
                    service.loadCache(service.pendingFilename);
                    // loadCache clears a matching pendingFilename itself, but it returns early
                    // when the map is null or the file is already loading, so the name is cleared
                    // here as well.
                    service.pendingFilename = "";
                }
            }
        }
        else if ("com.CyleRia.AssalaNasri.AudioCacheSaver.broadcast.CANCELLED".equals(action))
        {
            String filename1 = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (filename1 != null && filename1.equals(service.savingFilename))
            {
                service.broadcastCancelled(filename1);

                service.saving = false;
                service.savingFilename="";

                // load pending filename
                if (service.pendingFilename != null && service.pendingFilename.length() > 0)
                {
                    service.loadCache(service.pendingFilename);
                    service.pendingFilename = "";
                }
            }
        }
        else if ("com.CyleRia.AssalaNasri.AudioCacheSaver.broadcast.ERROR".equals(action))
        {
            String filename1 = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (filename1 != null && filename1.equals(service.savingFilename))
            {
                // The error broadcast carries an empty file extra, so listeners cannot tell which
                // save failed.
                service.broadcastError();
                service.saving = false;
                service.savingFilename="";

                // load pending filename
                if (service.pendingFilename != null && service.pendingFilename.length() > 0)
                {
                    service.loadCache(service.pendingFilename);
                    service.pendingFilename = "";
                }
            }
        }
    }
}
