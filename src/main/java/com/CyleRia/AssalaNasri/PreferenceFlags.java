/*
 * The storage check asks for the external storage state on every call, so it follows mounts and
 * unmounts. Only MEDIA_MOUNTED counts, so a read-only mount reports false. Auto download is a
 * compile-time constant.
 */
package com.CyleRia.AssalaNasri;

import android.os.Environment;

/**
 * The cache settings that the screens' cache sync tasks read: whether downloaded tracks can be
 * kept (external storage is mounted), and whether queued downloads start by themselves.
 */
final class PreferenceFlags {
    /** The build's setting: a queued download starts as soon as a sync pass finds it. */
    private static final boolean AUTO_DOWNLOAD = true;

    private PreferenceFlags() {
    }

    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isAutoDownloadEnabled() {
        return AUTO_DOWNLOAD;
    }
}
