/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity no longer treats the
 * track-info dialog as open.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
   final Audio97235 activity;

   DialogCancelListener2(Audio97235 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
