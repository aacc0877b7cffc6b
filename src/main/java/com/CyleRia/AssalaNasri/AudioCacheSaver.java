/*
 * Stores an AudioCacheMap in a screen's cache file off the main thread; IntentService runs the
 * requests one after another on one worker thread, so two writes to the same file never
 * interleave.
 */
package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache map that AudioCacheService hands it to a screen's cache file in the
 * app's files folder, on a worker thread, and reports SAVED or ERROR with the file's name.
 */
public class AudioCacheSaver extends IntentService {
    static final String BROADCAST_SAVED = "com.CyleRia.AssalaNasri.AudioCacheSaver.broadcast.SAVED";
    static final String BROADCAST_ERROR = "com.CyleRia.AssalaNasri.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        Intent result = new Intent(BROADCAST_SAVED);
        try {
            // MODE_PRIVATE replaces any earlier contents, so the file holds only this request's
            // map in the layout readFrom expects.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
            try {
                map.writeTo(out);
            } finally {
                // Closing flushes the buffered bytes; if that fails the outer catch sends ERROR
                // instead of SAVED.
                out.close();
            }
        } catch (IOException e) {
            result = new Intent(BROADCAST_ERROR);
            result.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.toString());
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(result);
    }
}
