/*
 * A one-shot builder: its null-skipping setters fill a single TrackMetadata in place, and build
 * returns that object.
 */
package com.CyleRia.AssalaNasri;

/**
 * Builds the {@link TrackMetadata} of a track from the tags read from it; a tag that the track
 * lacks (null) stays an empty string.
 */
final class MetadataBuilder {

	/**
	 * build returns this same instance, not a copy, so calling a setter after build changes the
	 * object already handed out.
	 */
	private final TrackMetadata metadata = new TrackMetadata(this, (byte) 0);

	MetadataBuilder setTitle(String title) {
		// A null tag is ignored, so the field keeps its earlier value; each setter returns this
		// for chaining.
		if (title != null) {
			metadata.title = title;
		}
		return this;
	}

	MetadataBuilder setArtist(String artist) {
		if (artist != null) {
			metadata.artist = artist;
		}
		return this;
	}

	MetadataBuilder setAlbum(String album) {
		if (album != null) {
			metadata.album = album;
		}
		return this;
	}

	MetadataBuilder setYear(String year) {
		if (year != null) {
			metadata.year = year;
		}
		return this;
	}

	MetadataBuilder setDuration(String duration) {
		if (duration != null) {
			metadata.duration = duration;
		}
		return this;
	}

	MetadataBuilder setGenre(String genre) {
		if (genre != null) {
			metadata.genre = genre;
		}
		return this;
	}

	TrackMetadata build() {
		return metadata;
	}
}
