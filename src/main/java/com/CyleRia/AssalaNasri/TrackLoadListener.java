/*
 * Forwards loaded track metadata to Audio97363.onTrackInfoLoaded. On error, only status codes -3
 * and -1 keep the error text, in lastMetadataHtml; other codes are ignored.
 */
package com.CyleRia.AssalaNasri;

final class TrackLoadListener implements TrackLoadListener2 {
	
	TrackLoadListener(Audio97363 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	final Audio97363 activity;
	final AudioItem item;
	
	@Override
	public final void onTrackLoaded(TrackMetadata3 info) {
		
		Audio97363.onTrackInfoLoaded(activity, item, info);
	}
	
	@Override
	public final void onError(String error, int statusCode) {
		String message = "onError: " + statusCode + " for: " + error;
		
		switch (statusCode) {
			case -3:
			case -1:
				activity.lastMetadataHtml = error;
				
				break;
		}
		
	}
	
}
