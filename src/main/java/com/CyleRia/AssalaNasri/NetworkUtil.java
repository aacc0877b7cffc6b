/*
 * Keeps the application context in a static field and asks ConnectivityManager whether the active
 * network is connected.
 */
package com.CyleRia.AssalaNasri;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, for the cache's downloads. AudioCacheService
 * gives it the app's context when it is created.
 */
final class NetworkUtil {
    /**
     * Holds the application context rather than the caller's context, so no service or activity is
     * kept alive by it.
     */
    private static Context context;

    private NetworkUtil() {
    }

    static void init(Context c) {
        context = c.getApplicationContext();
    }

    static boolean isOnline() {
        // Before init has run, the answer is always false.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // False when there is no active network or it is not yet connected.
        return info != null && info.isConnected();
    }
}
