/*
 * Toggles the activity's current-time view between visible and invisible on each run, so running
 * it at a steady interval makes the time blink.
 */
package com.CyleRia.AssalaNasri;

final class BlinkRunnable2 implements Runnable {
   final Audio97235 activity;

   BlinkRunnable2(Audio97235 activity) {
      this.activity = activity;
   }

   public final void run() {
      // With no time view nothing happens, and blinkVisible does not flip either.
      if(this.activity.currentTimeView != null) {
         if(this.activity.blinkVisible) {
            this.activity.currentTimeView.setVisibility(0);
         } else {
            this.activity.currentTimeView.setVisibility(4);
         }

         boolean nextVisible;
         if(!this.activity.blinkVisible) {
            nextVisible = true;
         } else {
            nextVisible = false;
         }

         this.activity.blinkVisible = nextVisible;
      }

   }
}
