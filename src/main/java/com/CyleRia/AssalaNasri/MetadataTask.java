package com.CyleRia.AssalaNasri;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Background task for retrieving track metadata.
 *
 */
public final class MetadataTask extends AsyncTask implements
		MetadataSource {

	// ------------------------------------------------------------------------
	// instance variables
	// ------------------------------------------------------------------------

	/**
	 * The interested listener
	 */
	private TrackInfoCallback8 listener;

	// ------------------------------------------------------------------------
	// static methods
	// ------------------------------------------------------------------------

	/**
	 * Obtains metadata from the specified file.
	 *
	 * @param fds file descriptor from which to get track information
	 * @return a track info instance; never <code>null</code>, even in
	 *         error cases
	 */
	private static TrackMetadata2 extractMetadata(
			AssetFileDescriptor... fds) {
		// open the file and obtain metadata from it
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		// A null first descriptor skips extraction and falls through to the empty result; an empty
		// array throws here instead.
		if (fds[0] != null) {
			try {
				final AssetFileDescriptor fd = fds[0];
				// Offset and length restrict reading to this asset's slice of the shared file
				// descriptor.
				mmr.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
						fd.getLength());
				String title = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				String artist = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				// When no track artist is stored, the album artist is used in its place.
				if (artist == null) {
					artist = mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
				}
				String album = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				String year = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
				// The duration stays a string here; the builder receives it unparsed.
				String durationAsString = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				String genre = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

				return new MetadataBuilder().setTitle(title).setArtist(artist)
						.setAlbum(album).setYear(year).setDuration(durationAsString)
						.setGenre(genre).build();
			} catch (IllegalArgumentException e) {
				// A data source the retriever rejects ends up here, and the empty metadata is
				// returned below.
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				// The retriever is released on success as well as on failure, since finally runs
				// before the return takes effect.
				mmr.release();
			}
		}

		// Callers always get an object, never null, even when extraction failed.
		return TrackMetadata2.empty();
	}

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	/**
	 * Creates a new metadata task.
	 *
	 * @param cb callback
	 */
	public MetadataTask(TrackInfoCallback8 cb) {
		listener = cb;
	}

	// ------------------------------------------------------------------------
	// AsyncTask implementation
	// ------------------------------------------------------------------------

	/**
	 * Returns metadata for the specified media file.
	 *
	 * @param params first item is the media file descriptor
	 * @return metadata object
	 * @see android.os.AsyncTask#doInBackground(Object[])
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		// The executor must pass AssetFileDescriptor instances in an array of that type, or this
		// cast fails.
		return extractMetadata((AssetFileDescriptor[]) params);
	}

	/**
	 * Called when the task is cancelled.
	 *
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected final void onCancelled() {
		// Dropping the listener means a cancelled task never calls back, even if it finishes
		// later.
		listener = null;
	}

	/**
	 * Calls the listener to notify it that the metadata info is ready.
	 *
	 * @param result metadata object
	 */
	@Override
	protected final void onPostExecute(Object result) {
		TrackMetadata2 m = (TrackMetadata2) result;
		// Both checks are kept: cancellation after onCancelled cleared the listener, or a null
		// listener given at construction, each suppresses the callback.
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(m);
		}
	}
}
