/*
 * Drives the Audio97338 screen through ScreenHost, with every media source reporting a length of
 * 90000 ms. One test taps the second row and checks the title. The other checks that the
 * elapsed-time view is hidden straight after a pause and stays shown once playback resumes.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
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

/** Screen Audio97338 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97338Test {
    private AudioService audioService;
    private Audio97338 screen;
    private ScreenHost<Audio97338> host;

    @Before
    public void openFromTheLauncher() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97338.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    @Test
    public void tapOnATrackPlaysIt() {
        assertEquals(2, this.screen.getListAdapter().getCount());
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.host.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Favourite two", ((TextView) this.screen.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void elapsedTimeBlinksOnlyWhilePaused() {
        View elapsed = this.screen.findViewById(R.id.time_current);
        // Each click is followed by runStartedServices, so the service has handled it before the
        // next step. The state checks below read the service, not the buttons.
        this.screen.findViewById(R.id.play).performClick();
        this.host.runStartedServices();
        this.screen.findViewById(R.id.pause).performClick();
        this.host.runStartedServices();
        assertEquals(PlaybackState.Paused, this.audioService.getState());
        assertEquals(View.INVISIBLE, elapsed.getVisibility());

        this.screen.findViewById(R.id.play).performClick();
        this.host.runStartedServices();
        // Two seconds of main-looper time let any pending blink callbacks run. The view must still
        // be visible after them, so resuming playback leaves it steadily shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals(View.VISIBLE, elapsed.getVisibility());
    }
}
