/*
 * Scrolls the given view to trackInfoScrollY; the track-info paths reset that field to 0, so new
 * info opens at the top.
 */
package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
   final Audio97235 activity;
   final ScrollView scrollView;

   ScrollToPositionRunnable(Audio97235 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
