/*
 * Copies file downloader progress into the service's cache map and sends it on under the service's
 * own AudioCache actions. Each event is matched by its source URI extra and ignored when the URI
 * is null, empty or has no entry in service.cache. DOWNLOADING and DOWNLOADED update the entry's
 * status and forward the URI and target path; DOWNLOADED also marks the entry as downloaded.
 * CANCELLED only sets the status, and ERROR sets it and reports the downloader's message when
 * there is one.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service )
    {
        super();
        this.service = service;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action =intent.getAction();
        if ("com.CyleRia.AssalaNasri.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String nextUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (nextUri != null && nextUri.length() > 0) {
                if (service.cache.contains(nextUri)) {
                    String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                    // The status changes before listeners hear of it, so a listener that queries
                    // the service already sees DOWNLOADING.
                    service.cache.setStatus(nextUri,CacheState.DOWNLOADING);
                    service.broadcastDownloading(nextUri, path);
                }
            }
        }
        if ("com.CyleRia.AssalaNasri.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String nextUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (nextUri != null && nextUri.length() > 0) {
                if (service.cache.contains(nextUri)) {
                    String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                    // The downloaded flag is set before the status, so both are already updated
                    // when DOWNLOADED is broadcast.
                    service.cache.setDownloaded(nextUri,true);
                    service.cache.setStatus(nextUri,CacheState.DOWNLOADED);
                    // An absent autoplay extra counts as false, and the value goes to listeners
                    // unchanged.
                    boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY,false);
                    service.broadcastDownloaded(nextUri, path, autoplay);
                }
            }
        }
        else if ("com.CyleRia.AssalaNasri.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String nextUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (nextUri != null && nextUri.length() > 0) {
                if (service.cache.contains(nextUri)) {
                    // No broadcast is sent for a cancelled download, only the status changes.
                    service.cache.setStatus(nextUri, CacheState.CANCELLED);
                }
            }
        }
        else if ("com.CyleRia.AssalaNasri.FileDownloader.broadcast.ERROR".equals(action)) {
            String nextUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (nextUri != null && nextUri.length() > 0) {
                if (service.cache.contains(nextUri)) {
                    service.cache.setStatus(nextUri, CacheState.ERROR);
                    String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
                    // A null or empty message falls back to the generic error broadcast, which
                    // carries an empty file extra instead of the URI.
                    if (message != null && message.length() > 0) {
                        service.broadcastErrorMessage(nextUri, message);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }
}
