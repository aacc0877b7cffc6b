/*
 * Turns a screen's saved cache file back into an AudioCacheMap off the main thread. IntentService
 * handles its intents one at a time on a single worker thread, so two loads never run at once, and
 * each ends in exactly one broadcast, LOADED or ERROR.
 */
package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a screen's cache file from the app's files folder on a worker thread and hands the map
 * back to AudioCacheService in a LOADED broadcast. A screen that has no cache file yet has
 * nothing cached, so it gets an empty map; a file that cannot be read is reported as ERROR.
 */
public class AudioCacheLoader extends IntentService {
    static final String BROADCAST_LOADED = "com.CyleRia.AssalaNasri.AudioCacheLoader.broadcast.LOADED";
    static final String BROADCAST_ERROR = "com.CyleRia.AssalaNasri.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        // Starts as LOADED and is replaced only when reading throws.
        Intent result = new Intent(BROADCAST_LOADED);
        try {
            AudioCacheMap map;
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
                try {
                    map = AudioCacheMap.readFrom(in);
                } finally {
                    // A failure while closing counts too: it reaches the outer catch and turns a
                    // finished read into ERROR.
                    in.close();
                }
            } catch (FileNotFoundException e) {
                map = new AudioCacheMap();
            }
            result.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, map);
        } catch (IOException e) {
            result = new Intent(BROADCAST_ERROR);
            result.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.toString());
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Both outcomes carry the file name, so each reply names the file it answers.
        result.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(result);
    }
}
