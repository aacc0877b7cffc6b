/*
 * On dialog cancel, cancels the pending task with interruption, clears the pending task and item,
 * and removes dialog 3; with no pending task it does nothing.
 */
package com.CyleRia.AssalaNasri;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
   final Audio97235 activity;

   TaskCancelListener(Audio97235 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.activity.pendingTask != null) {
         this.activity.pendingTask.cancel(true);
         this.activity.pendingTask = null;
         this.activity.pendingItem = null;
         this.activity.removeDialog(3);
      }

   }
}
