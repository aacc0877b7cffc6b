/*
 * Each run makes currentTimeView visible when statusBarEnabled is true and invisible when it is
 * false, then flips the flag, so repeated runs make the view blink; a null view leaves both the
 * view and the flag unchanged.
 */
package com.CyleRia.AssalaNasri;

final class BlinkRunnable6 implements Runnable {
    final Audio97346 activity;

    BlinkRunnable6(Audio97346 audio) {
        this.activity = audio;
    }

    public final void run() {
        boolean next = false;
        if (this.activity.currentTimeView != null) {
            if (this.activity.statusBarEnabled) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            Audio97346 audio = this.activity;
            if (!this.activity.statusBarEnabled) {
                next = true;
            }
            // Writes the negation of the flag as it was read above, after the visibility has been
            // applied.
            audio.statusBarEnabled = next;
        }
    }
}
