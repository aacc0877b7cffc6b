/*
 * Clears showingTrackInfo when a dialog button is clicked, so the activity no longer treats the
 * track-info dialog as open.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
   final Audio97235 activity;

   DialogClickListener2(Audio97235 activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
