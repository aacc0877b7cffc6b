/*
 * Tests the Audio97352 screen, with ScreenHost running its audio and cache services and every
 * source reporting 90000 ms, shown as 1:30. The test plays the second row, checks title, length
 * and pause button, then pauses and watches the elapsed time blink.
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

/** Screen Audio97352 as the launcher opens it, with the host running AudioService and AudioCacheService. */
@RunWith(RobolectricTestRunner.class)
public class Audio97352Test {
    private AudioService audioService;
    private Audio97352 screen;
    private ScreenHost<Audio97352> host;

    @Before
    public void openFromTheLauncher() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97352.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    private String text(int id) {
        return ((TextView) this.screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tapPlaysATrackAndPauseBlinksTheTime() {
        shadowOf(this.screen.getListView()).performItemClick(1);
        // The host has to run what the tap started before the state reads Playing.
        this.host.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Evening song", this.text(R.id.track_title));
        assertEquals("1:30", this.text(R.id.time_total));
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());

        this.screen.findViewById(R.id.pause).performClick();
        this.host.runStartedServices();
        View time = this.screen.findViewById(R.id.time_current);
        // Straight after the pause the elapsed time is hidden, and 500 ms of main-looper time
        // later it is shown again, so one blink phase lasts at most 500 ms.
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
