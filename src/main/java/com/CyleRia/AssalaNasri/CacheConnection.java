/*
 * Binding the cache service stores it on the Audio97364 activity, sets autoPlay and asks the
 * service to load "Audio97364_cache.dat". Losing the connection clears autoPlay and the activity's
 * background task through static helpers on Audio97364.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// CacheConnection (onServiceConnected) — binds cache service and loads persisted data.
final class CacheConnection implements ServiceConnection {
    final Audio97364 activity;

    CacheConnection(Audio97364 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName n, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or either cast
        // throws ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.autoPlay = true;
        activity.audioCacheService.requestLoad("Audio97364_cache.dat");
        com.CyleRia.AssalaNasri.Audio97364.isDebugEnabled();
    }

    @Override
    public void onServiceDisconnected(ComponentName n) {
        activity.autoPlay = false;
        com.CyleRia.AssalaNasri.Audio97364.clearBackgroundTask(activity);
        com.CyleRia.AssalaNasri.Audio97364.isDebugEnabled();
    }
}
