/*
 * Applies seek-bar drags to Audio97235 playback: the service seeks only while playing the
 * activity's playlist, and the time label updates whenever a service is bound. The setProgress
 * calls from ProgressUpdater2 arrive with fromUser false and so never loop back into seekTo.
 */
package com.CyleRia.AssalaNasri;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
   final Audio97235 activity;

   ProgressSeekListener(Audio97235 activity) {
      this.activity = activity;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.activity.audioService != null) {
         if(this.activity.isPlayingPlaylist()) {
            this.activity.audioService.seekTo(progress);
         }

         // The label updates even when no seek happens, so it can differ from the actual playback
         // position.
         this.activity.setCurrentTime(TimeFormatter.format(progress));
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
