/*
 * Opens screen Audio97363 through ScreenHost and checks that it is bound to AudioService on
 * opening, that a tap on the second row plays it, and that the length reads 1:30. It then pauses
 * and resumes with the click helper, which runs the host's started services after each click.
 * Advancing the main looper's clock in between shows the elapsed time hiding and coming back.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97363 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97363Test {
    private AudioService audioService;
    private Audio97363 screen;
    private ScreenHost<Audio97363> host;

    @Before
    public void openFromTheLauncher() {
        // Every source reports 90000 ms, so the total time reads 1:30.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97363.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        this.screen.findViewById(id).performClick();
        this.host.runStartedServices();
    }

    private String text(int id) {
        return ((TextView) this.screen.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAndPlaysATappedTrack() {
        assertEquals(this.screen.getString(R.string.Audio97363_title), this.screen.getTitle());
        assertEquals(2, this.screen.getListAdapter().getCount());
        // serviceBound is already true on opening, before any row is tapped.
        assertTrue(this.screen.serviceBound);
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.host.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Second track", this.text(R.id.track_title));
        assertEquals("1:30", this.text(R.id.time_total));
        // Paused, the elapsed time blinks; playing again, it stays.
        View time = this.screen.findViewById(R.id.time_current);
        this.click(R.id.pause);
        // Just after pause the elapsed time is invisible; after 500 ms of looper time it shows
        // again.
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        this.click(R.id.play);
        // 600 ms exceeds the 500 ms wait, so a blink still going would have hidden the time again;
        // it stays visible once playback resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
