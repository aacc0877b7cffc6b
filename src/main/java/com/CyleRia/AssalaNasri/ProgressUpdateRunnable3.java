/*
 * Sets the seek bar and time text from the playback position and reposts itself each second while
 * playing; it needs both the service and the seek bar.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdateRunnable3 implements Runnable {
	
	final Audio97345 owner;
	
	ProgressUpdateRunnable3(Audio97345 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if (owner.audioService != null) {
			if (owner.seekBar != null) 
			{
				int audio_position = owner.audioService.getPosition();
				if (audio_position != -1) {
					owner.seekBar.setProgress(audio_position);
					owner.setCurrentTime(TimeFormatter.format(audio_position));
				} else {
					// A position of -1 goes to the seek bar as is, while the time text shows 0:00.
					owner.seekBar.setProgress(audio_position);
					owner.setCurrentTime("0:00");
				}
				// Keep updating once a second while playing
				if (owner.audioService.isPlaying()) {
					owner.seekBar.postDelayed(owner.progressRunnable, 1000);
				}
			}
		}
	}
}
