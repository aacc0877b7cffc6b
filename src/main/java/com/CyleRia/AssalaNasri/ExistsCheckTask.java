/*
 * Runs the file removal on an AsyncTask worker thread and hands the boolean result to the main
 * thread through onPostExecute.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;

import java.io.File;

/**
 * Removes a cached track's file off the main thread if it still exists, then tells its callback
 * on the main thread whether the file is gone.
 */
final class ExistsCheckTask extends AsyncTask<String, Void, Boolean> {
    private final CachedFileCallback callback;

    ExistsCheckTask(CachedFileCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        // Short-circuit: delete is tried only if the file exists, so the result is false only when
        // an existing file could not be deleted.
        return !file.exists() || file.delete();
    }

    @Override
    protected void onPostExecute(Boolean gone) {
        callback.onChecked(gone);
    }
}
