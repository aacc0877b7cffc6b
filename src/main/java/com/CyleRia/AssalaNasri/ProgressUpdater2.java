/*
 * Copies the service's position to the seek bar and time label, then reposts the activity's
 * progressUpdater after 1000 ms while the service is playing. The loop stops once playback stops
 * or the service or seek bar is missing.
 */
package com.CyleRia.AssalaNasri;

final class ProgressUpdater2 implements Runnable {
   final Audio97235 activity;

   ProgressUpdater2(Audio97235 activity) {
      this.activity = activity;
   }

   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 shows "0:00" instead of a formatted time.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               // The field is posted rather than this instance, so whatever runnable it holds runs
               // next.
               this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
               return;
            }
         } else {
            Audio97235.isDebugEnabled();
         }
      }

   }
}
