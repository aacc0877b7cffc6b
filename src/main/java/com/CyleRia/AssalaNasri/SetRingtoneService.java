/*
 * IntentService runs onHandleIntent on one worker thread, one intent after another. The cache
 * binding starts on the main thread in onCreate and is released in onDestroy. A worker that needs
 * a downloaded file waits on cacheBound, which onServiceConnected releases. openTrack supplies the
 * source stream and setSound copies and registers it. Any IOException or SecurityException becomes
 * an ERROR broadcast.
 */
package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Makes a track the default ringtone, notification or alarm sound, one intent at a time: it
 * copies the bundled file (or the file the cache downloaded) to the shared Ringtones,
 * Notifications or Alarms folder, registers it with the MediaStore and hands its uri to
 * RingtoneManager. The screens hear back through RINGTONE_SET or ERROR. It binds AudioCacheService
 * to find a downloaded track's file.
 */
public class SetRingtoneService extends IntentService implements ServiceConnection {
    /**
     * Extras read by onHandleIntent: a Parcelable AudioItem, the item's asset subfolder (may be
     * absent or empty), and a RingtoneManager type.
     */
    static final String EXTRA_AUDIO_ITEM = "com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE";
    /**
     * Sent with no extras; ERROR carries EXTRA_ERROR_MESSAGE, which is null when the exception had
     * no message.
     */
    static final String BROADCAST_RINGTONE_SET = "com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_ERROR = "com.CyleRia.AssalaNasri.SetRingtoneService.ERROR";
    static final String EXTRA_ERROR_MESSAGE = "com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE";

    /**
     * Counts down only once; a later reconnection cannot reset it, so any wait after the first
     * connection returns at once.
     */
    private final CountDownLatch cacheBound = new CountDownLatch(1);
    /**
     * Volatile because it is written on the main thread and read on the worker.
     */
    private volatile AudioCacheService cacheService;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Binding at creation gives the connection time to arrive before an intent needs it;
        // BIND_AUTO_CREATE starts AudioCacheService if needed.
        this.bindService(new Intent(this, AudioCacheService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Pairs with the bind in onCreate; IntentService stops itself once its queue is empty.
        this.unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast depends on AudioCacheService handing out a ServiceBinder; any other binder
        // would throw ClassCastException here.
        this.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.cacheBound.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.cacheService = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        // The type is a RingtoneManager type: 1 ringtone, 2 notification, 4 alarm.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // try-with-resources closes the source whether setSound succeeds or not; copy closes the
        // output streams itself.
        try (InputStream in = this.openTrack(item, intent.getStringExtra(EXTRA_AUDIO_FOLDER))) {
            this.setSound(in, item, type);
            this.sendBroadcast(new Intent(BROADCAST_RINGTONE_SET));
        }
        catch (IOException | SecurityException e) {
            Intent error = new Intent(BROADCAST_ERROR);
            // For example "Not downloaded: bell.mp3" from openTrack.
            error.putExtra(EXTRA_ERROR_MESSAGE, e.getMessage());
            this.sendBroadcast(error);
        }
    }

    /** The bundled file in the playlist's asset folder, or the file the cache downloaded. */
    private InputStream openTrack(AudioItem item, String folder) throws IOException {
        String file = item.getUrl();
        if (item.isAsset()) {
            // Asset paths are relative to the assets root: folder "tracks" with url "a.mp3" opens
            // "tracks/a.mp3", and a null or empty folder opens the url as it is.
            return this.getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + file : file);
        }
        // The connection arrives on the main thread while this worker waits for it.
        try {
            // The timeout result is ignored: if no connection arrived, cacheService is still null
            // and the next check reports it.
            this.cacheBound.await(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            // Becomes an IOException so that onHandleIntent reports it as an ERROR broadcast.
            throw new InterruptedIOException();
        }
        // Copied to a local so a disconnect between the check and the use cannot turn it null.
        AudioCacheService cache = this.cacheService;
        if (cache == null || !cache.isCached(file)) {
            throw new IOException("Not downloaded: " + file);
        }
        return new FileInputStream(cache.getCachePath(file));
    }

    private void setSound(InputStream in, AudioItem item, int type) throws IOException {
        // The name is the url's last path segment, so "sounds/bell.mp3" is saved as "bell.mp3".
        String name = Uri.parse(item.getUrl()).getLastPathSegment();
        // Any type other than notification or alarm, ringtone included, goes to the Ringtones
        // folder.
        String folder = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // An unknown or missing extension gives a null MIME type.
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        // For the three known types exactly one flag is true; for any other type all three are
        // false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        // Also tells the step after insert whether the copy still has to be made through the uri.
        boolean written = Build.VERSION.SDK_INT < 29;
        if (written) {
            // Before Android 10 the file is written to the shared folder and registered by path.
            File dir = Environment.getExternalStoragePublicDirectory(folder);
            // If the folder cannot be made, the FileOutputStream below throws and the intent ends
            // in ERROR.
            dir.mkdirs();
            // A file of the same name in that folder is overwritten.
            File copy = new File(dir, name);
            copy(in, new FileOutputStream(copy));
            values.put(MediaStore.MediaColumns.DATA, copy.getAbsolutePath());
        }
        else {
            // Since Android 10 the MediaStore places the file: it is registered, then written
            // through its uri.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        }
        Uri uri = this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // insert can return null instead of throwing; this turns that into an error the caller
        // reports.
        if (uri == null) {
            throw new IOException("The MediaStore did not take " + name);
        }
        if (!written) {
            copy(in, this.getContentResolver().openOutputStream(uri));
        }
        // Reached only after the copy succeeded on either path.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Takes ownership of out and closes it; in is left for the caller to close.
        try (OutputStream target = out) {
            byte[] buffer = new byte[8192];
            // For a non-empty buffer, read blocks until it has at least one byte, so the test
            // fails only at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                target.write(buffer, 0, n);
            }
        }
    }
}
