/*
 * Runs downloads as an IntentService. onStartCommand, on the main thread, only watches for CANCEL,
 * while onHandleIntent fetches each queued request in turn on the single worker thread. The two
 * threads share the running URI and a cancel flag, both volatile so a write on one thread is seen
 * on the other. Each download sends DOWNLOADING before it connects, then exactly one of
 * DOWNLOADED, CANCELLED or ERROR, each carrying the source URI and target path extras.
 */
package com.CyleRia.AssalaNasri;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads one file over HTTP to the path it is given, one request at a time on a worker
 * thread, and reports DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR for the URI. A CANCEL
 * request is seen at once (not queued behind the download it stops): it stops the running
 * download of that URI, whose partial file is removed.
 */
public class FileDownloader extends IntentService {
    static final String ACTION_CANCEL = "com.CyleRia.AssalaNasri.FileDownloader.action.CANCEL";
    static final String BROADCAST_DOWNLOADING = "com.CyleRia.AssalaNasri.FileDownloader.broadcast.DOWNLOADING";
    static final String BROADCAST_DOWNLOADED = "com.CyleRia.AssalaNasri.FileDownloader.broadcast.DOWNLOADED";
    static final String BROADCAST_CANCELLED = "com.CyleRia.AssalaNasri.FileDownloader.broadcast.CANCELLED";
    static final String BROADCAST_ERROR = "com.CyleRia.AssalaNasri.FileDownloader.broadcast.ERROR";
    static final String EXTRA_ACCEPT_HEADER = "com.CyleRia.AssalaNasri.extra.ACCEPT_HEADER";
    static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.CyleRia.AssalaNasri.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * The URI of the download in progress, or null between downloads; a cancel takes effect only
     * when its URI equals this.
     */
    private volatile String currentUri;
    /**
     * Set from the main thread, cleared at the start of each download, and polled before every
     * read.
     */
    private volatile boolean cancelRequested;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel for a URI that is only queued, or not known, leaves the flag alone, so that
        // download still runs when its turn comes.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (uri != null && uri.equals(currentUri)) {
                cancelRequested = true;
            }
        }
        // The cancel request is queued too (and does nothing there), so the service stops
        // only once every request it was given has been handled.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel reaches this point only after the download it targeted has finished; it was
        // already acted on in onStartCommand.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
        String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);

        // The flag is cleared before currentUri names the new URI, so a cancel that matches this
        // URI cannot be undone by the reset.
        cancelRequested = false;
        currentUri = uri;
        broadcast(BROADCAST_DOWNLOADING, uri, path);
        File file = new File(path);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            // Both limits are 30 seconds; a timeout arrives as an IOException and ends in ERROR.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            // Any final status other than 200 becomes an IOException whose text is sent as the
            // error message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            if (type != null && refused != null) {
                // Parameters and letter case are dropped before the lookup: "Audio/MPEG;
                // charset=x" is compared as "audio/mpeg", so the refused list must hold lowercase
                // types.
                String mime = type.split(";")[0].trim().toLowerCase(Locale.US);
                if (refused.contains(mime)) {
                    throw new IOException("Unacceptable content type " + mime);
                }
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Cancel is checked before each read, so once it is set the copy stops after
                // writing at most the chunk already read.
                while (!cancelRequested && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancelled copy leaves a partial file, which is deleted before CANCELLED is sent.
            if (cancelRequested) {
                file.delete();
                broadcast(BROADCAST_CANCELLED, uri, path);
            } else {
                Intent done = newBroadcast(BROADCAST_DOWNLOADED, uri, path);
                done.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
                sendBroadcast(done);
            }
        } catch (IOException e) {
            file.delete();
            Intent error = newBroadcast(BROADCAST_ERROR, uri, path);
            // Some exceptions carry no message; the exception's string form is sent instead, so
            // the extra is never null.
            error.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.getMessage() != null ? e.getMessage() : e.toString());
            sendBroadcast(error);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared on every exit, so a late cancel for this URI no longer matches anything.
            currentUri = null;
        }
    }

    private Intent newBroadcast(String action, String uri, String path) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
        intent.putExtra(AudioCacheService.EXTRA_TO_PATH, path);
        return intent;
    }

    private void broadcast(String action, String uri, String path) {
        sendBroadcast(newBroadcast(action, uri, path));
    }
}
