/*
 * Opens a MediaMetadataRetriever on the worker thread, lets MetadataTask turn it into
 * TrackMetadata, and always releases it. Back on the main thread, the listener gets the result
 * unless the task was cancelled.
 */
package com.CyleRia.AssalaNasri;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Background task that reads the tags of a track that is not bundled: it is executed with the
 * track's path or URL and hands the tags to its {@link TrackInfoCallback8}, or
 * {@link TrackMetadata#empty()} when they cannot be read.
 */
final class FileAsyncTask extends AsyncTask implements InfoTask {

	/**
	 * Cleared by onCancelled, so a cancelled task never calls back into its screen.
	 */
	private TrackInfoCallback8 listener;

	FileAsyncTask(TrackInfoCallback8 listener) {
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String uri = (String) params[0];
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			// A path names a file; a remote track is read through the URL overload.
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				// An empty header map: the request is sent with no extra headers.
				mmr.setDataSource(uri, new HashMap<String, String>());
			} else {
				mmr.setDataSource(uri);
			}
			// The finally block still releases the retriever after this value is chosen.
			return MetadataTask.readMetadata(mmr);
		} catch (RuntimeException e) {
			// The retriever refuses a file it cannot open or read.
			e.printStackTrace();
		} finally {
			try {
				mmr.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after a RuntimeException, so the listener always receives a non-null
		// result.
		return TrackMetadata.empty();
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Both checks are kept: the listener can be null after a cancel even if isCancelled is
		// read at another moment.
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded((TrackMetadata) result);
		}
	}
}
