/*
 * Immutable: every field is final and set once in the constructor, and there are no setters.
 * empty() returns one shared instance with every number zero and an empty title, so it reads as a
 * stream that is down with no listeners.
 */
package com.CyleRia.AssalaNasri;

/**
 * A live stream's status as its server's status page tells it: whether the stream is up, its
 * listeners, its bitrate and the song now playing.
 */
final class TrackMetadata3 {

	/** The one status that stands for "none": callers compare with it by identity. */
	private static final TrackMetadata3 EMPTY = new TrackMetadata3(0, 0, 0, 0, 0, 0, "");

	/**
	 * The four listener counts are kept apart exactly as given; nothing here adds them up or
	 * checks one against another.
	 */
	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	TrackMetadata3(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * Returns the same object on every call, so comparing with == tells the empty status apart
	 * from a real one whose numbers happen to be zero.
	 */
	static TrackMetadata3 empty() {
		return EMPTY;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	/** 1 while the server has a source (the stream is up), 0 when it has none. */
	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	/** In kbit/s. */
	int getBitrate() {
		return bitrate;
	}

	/**
	 * Empty for empty(); otherwise whatever the constructor was given.
	 */
	String getSongTitle() {
		return songTitle;
	}
}
