/*
 * Opens screen Audio97355 through ScreenHost and checks its title and its two-row list. It then
 * checks that tapping the second row leaves AudioService playing that track, with the pause
 * control visible. The screen and the AudioService both come from the host, and the host's
 * runStartedServices must run after the tap before the state is read.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97355 as the launcher opens it, with the host doing its part for AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Audio97355Test {
    private AudioService audioService;
    private Audio97355 screen;
    private ScreenHost<Audio97355> host;

    @Before
    public void openFromTheLauncher() {
        // Each source reports a 90000 ms duration and no preparation delay, set before the host
        // opens the screen.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97355.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    @Test
    public void opensWithItsTracksAndPlaysATappedOne() {
        assertEquals(this.screen.getString(R.string.Audio97355_title), this.screen.getTitle());
        assertEquals(2, this.screen.getListAdapter().getCount());

        shadowOf(this.screen.getListView()).performItemClick(1);
        this.host.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Second song", ((TextView) this.screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
    }
}
