/*
 * Shows currentTimeView (0) when loadingFlag is true and hides it (4, which keeps its layout
 * space) when false, then inverts the flag. With a null view the flag is left unchanged, and the
 * pace of the blink comes from whoever posts this.
 */
package com.CyleRia.AssalaNasri;

// Toggles the current time view's visibility so that it blinks.
final class RemoteBlinkIndicatorRunnable implements Runnable {
    final Audio97365 activity;

    RemoteBlinkIndicatorRunnable(Audio97365 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.currentTimeView != null) {
            if (activity.loadingFlag) {
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            activity.loadingFlag = !activity.loadingFlag;
        }
    }
}
