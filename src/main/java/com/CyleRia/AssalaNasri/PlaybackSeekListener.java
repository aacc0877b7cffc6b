/*
 * Applies seek-bar drags to Audio97236 playback. A user change seeks the service only while it
 * plays the activity's playlist, but the time label follows the thumb whenever a service is bound.
 * Changes made in code with setProgress report fromUser false and are ignored.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
   final Audio97236 activity;

   PlaybackSeekListener(Audio97236 activity) {
      this.activity = activity;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.activity.audioService != null) {
         if(this.activity.isPlayingPlaylist()) {
            // The progress value is passed straight to seekTo and formatted for the label, so bar
            // and service share one position unit.
            this.activity.audioService.seekTo(progress);
         }

         this.activity.setCurrentTime(TimeFormatter.format(progress));
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
