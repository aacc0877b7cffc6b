package com.CyleRia.AssalaNasri;

import android.widget.Toast;

// ToastNotFoundRunnable — Shows "unable to get track info" toast on UI thread.
final class ToastNotFoundRunnable implements Runnable {
    final Audio97364 activity;

    ToastNotFoundRunnable(Audio97364 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; dialog 3 is removed first so it does not stay behind
        // the toast.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
