/*
 * Fetches a stream server's status page on the worker thread, parses it into TrackMetadata3, and
 * reports back on the main thread. Failures are recorded in error inside doInBackground and read
 * in onPostExecute. A cancel drops the listener, so nothing is reported.
 */
package com.CyleRia.AssalaNasri;

import android.os.AsyncTask;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background task that reads a live stream's status page: the server's /7.html, whose body is
 * one line "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song
 * title". It is executed with the stream's URL and tells its {@link TrackLoadListener2}.
 */
final class MetadataLoader extends AsyncTask implements InfoTask {

	/** The status page could not be read: no connection, or an I/O error. */
	static final int ERROR_UNREACHABLE = -1;

	/** The server answered the status page with another HTTP status than OK. */
	static final int ERROR_HTTP_STATUS = -2;

	/** The page is not a status line. */
	static final int ERROR_BAD_PAGE = -3;

	/**
	 * Used for both the connect limit and the read limit: 15 seconds each.
	 */
	private static final int TIMEOUT_MS = 15000;

	private TrackLoadListener2 listener;

	private String source;

	/** 0, or the error code that the listener is told before the empty result. */
	private int error;

	MetadataLoader(TrackLoadListener2 listener) {
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Kept so onError can name the stream; it is set on the worker thread and read in
		// onPostExecute.
		source = (String) params[0];
		String page;
		try {
			URL stream = new URL(source);
			// Only the protocol, host and port are kept, and the path becomes /7.html; a URL
			// without a port passes -1, which means the protocol's default port.
			URL statusPage = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
			HttpURLConnection connection = (HttpURLConnection) statusPage.openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// The server sends the page to a browser and the stream itself to any other client.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					error = ERROR_HTTP_STATUS;
					// The finally block below still disconnects on this early return.
					return TrackMetadata3.empty();
				}
				page = read(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			error = ERROR_UNREACHABLE;
			return TrackMetadata3.empty();
		}

		TrackMetadata3 metadata = parse(page);
		if (metadata == null) {
			error = ERROR_BAD_PAGE;
			return TrackMetadata3.empty();
		}
		return metadata;
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (!isCancelled() && listener != null) {
			// On failure the listener gets two calls: onError with the code, then onTrackLoaded
			// with the empty result.
			if (error != 0) {
				listener.onError(source, error);
			}
			listener.onTrackLoaded((TrackMetadata3) result);
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// ISO-8859-1 maps every byte to one char, so decoding cannot fail on any body.
			return out.toString("ISO-8859-1");
		} finally {
			in.close();
		}
	}

	/**
	 * @return the status that the page's text tells, or null when it is not a status line
	 */
	private static TrackMetadata3 parse(String page) {
		// The song title is the last field and may itself hold commas.
		String[] fields = Html.fromHtml(page).toString().trim().split(",", 7);
		if (fields.length < 7) {
			return null;
		}
		try {
			// If any of the first six fields is not an integer, the whole page counts as bad.
			return new TrackMetadata3(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
