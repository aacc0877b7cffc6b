/*
 * Opens PlayerActivity through ScreenHost and taps the second of its two rows. It expects
 * AudioService to be playing and the track title view to name that row's track.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen 97330 (PlayerActivity) as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private AudioService audioService;
    private PlayerActivity screen;
    private ScreenHost<PlayerActivity> host;

    @Before
    public void openFromTheLauncher() {
        // One 90000 ms duration with no preparation delay for every source, so any track the
        // screen chooses can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(PlayerActivity.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    @Test
    public void tapOnATrackPlaysIt() {
        assertEquals(2, this.screen.getListAdapter().getCount());
        // Index 1 selects the second of the two rows counted just above.
        shadowOf(this.screen.getListView()).performItemClick(1);
        // runStartedServices comes between the tap and the state check; the state is never read
        // straight after the click.
        this.host.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Evening two", ((TextView) this.screen.findViewById(R.id.track_title)).getText().toString());
    }
}
