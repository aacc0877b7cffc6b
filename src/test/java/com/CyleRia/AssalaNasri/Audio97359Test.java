/*
 * Opens screen Audio97359 through ScreenHost and taps its second row during setup, so each test
 * starts with AudioService playing that track. One test checks the screen as it plays. The other
 * sends a state-change broadcast with a state name the screen does not use, and checks that the
 * title and the pause control stay as they were.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97359 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97359Test {
    private Application app;
    private AudioService audioService;
    private Audio97359 screen;
    private ScreenHost<Audio97359> host;

    @Before
    public void openFromTheLauncherAndTapATrack() {
        this.app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97359.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
        // The tap and the host's runStartedServices both run before every test, so the playing
        // state is already in place.
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.host.runStartedServices();
    }

    private String title() {
        return ((TextView) this.screen.findViewById(R.id.track_title)).getText().toString();
    }

    @Test
    public void playsTheTappedTrack() {
        assertEquals(this.screen.getString(R.string.Audio97359_title), this.screen.getTitle());
        assertEquals(2, this.screen.getListAdapter().getCount());
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Live two", this.title());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
    }

    /** This screen's receiver ignores a state it does not know (Audio97232's throws). */
    @Test
    public void unknownStateBroadcastLeavesTheControls() {
        // The state travels as a plain string extra under the app's STATE key, with the default
        // category added to the intent.
        this.app.sendBroadcast(new Intent("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.CyleRia.AssalaNasri.extra.STATE", "Rewinding"));
        // Idling delivers the broadcast before the controls are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Live two", this.title());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
    }
}
