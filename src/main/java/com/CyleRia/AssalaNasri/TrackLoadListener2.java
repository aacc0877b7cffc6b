/*
 * Because onTrackLoaded follows an error too, an implementation can leave showing results to it
 * and use onError only to record the failure.
 */
package com.CyleRia.AssalaNasri;

/**
 * Receives a live stream's status as a {@link MetadataLoader} read it. When the status page
 * could not be had, {@link #onError} comes first with the stream's URL and one of the
 * loader's error codes, then {@link #onTrackLoaded} with {@link TrackMetadata3#empty()}.
 */
interface TrackLoadListener2 {

	void onTrackLoaded(TrackMetadata3 metadata);

	void onError(String source, int code);
}
