package com.CyleRia.AssalaNasri;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Arrays;

/**
 * Background task for retrieving track metadata.
 *
 */
public final class MetadataTask extends AsyncTask implements
		InfoTask {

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
	 * Reads the tags of the retriever's data source.
	 *
	 * @param mmr retriever whose data source is set
	 * @return the track's metadata
	 */
	static TrackMetadata readMetadata(MediaMetadataRetriever mmr) {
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
	}

	/**
	 * Obtains metadata from the specified file.
	 *
	 * @param fds file descriptor from which to get track information
	 * @return a track info instance; never <code>null</code>, even in
	 *         error cases
	 */
	private static TrackMetadata extractMetadata(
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
				return readMetadata(mmr);
			} catch (IllegalArgumentException e) {
				// A data source the retriever rejects ends up here, and the empty metadata is
				// returned below.
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				// The retriever is released on success as well as on failure, since finally runs
				// before the return takes effect.
				try {
					mmr.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Callers always get an object, never null, even when extraction failed.
		return TrackMetadata.empty();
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
		// Callers pass an AssetFileDescriptor array or a single descriptor (then params is an
		// Object array): either way the descriptors are copied into an array of that type.
		return extractMetadata(Arrays.copyOf(params, params.length, AssetFileDescriptor[].class));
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
		TrackMetadata m = (TrackMetadata) result;
		// Both checks are kept: cancellation after onCancelled cleared the listener, or a null
		// listener given at construction, each suppresses the callback.
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(m);
		}
	}
}
