package com.CyleRia.AssalaNasri;

import android.widget.ScrollView;

/** Scrolls the track info view to the saved position. */
final class ScrollToPosition implements Runnable
{
    /** Outer Audio instance. */
    final Audio97361 audio;

    /** ScrollView to modify. */
    final ScrollView view;

    /**
     * Creates the scroll runnable.
     *
     * @param audio The Audio activity.
     * @param view ScrollView to modify.
     */
    ScrollToPosition(final Audio97361 audio, final ScrollView view)
    {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run()
    {
        // Only the vertical offset is restored. It is posted so the scroll happens after the view
        // has been laid out.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}//end class
