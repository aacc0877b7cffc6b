/*
 * Closes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.CyleRia.AssalaNasri;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
   final Audio97235 activity;

   TrackInfoErrorRunnable2(Audio97235 activity) {
      this.activity = activity;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
   }
}
