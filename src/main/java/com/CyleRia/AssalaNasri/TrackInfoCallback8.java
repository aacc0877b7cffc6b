/*
 * Has a single method, so an implementation may be a lambda.
 */
package com.CyleRia.AssalaNasri;

/**
 * Receives the tags that a {@link MetadataTask} or {@link FileAsyncTask} read from a track;
 * a track whose tags could not be read gives {@link TrackMetadata#empty()}.
 */
interface TrackInfoCallback8 {

	void onMetadataLoaded(TrackMetadata metadata);
}
