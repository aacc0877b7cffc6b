/*
 * Drives the Audio97325 list screen through ScreenHost, which builds the screen and hands back its
 * AudioService. One test taps the second of the two rows and checks playback, title and length.
 * The other selects the track info item and checks the dialog that item fills in.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97325 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97325Test {
    private AudioService audioService;
    private Audio97325 screen;
    private ScreenHost<Audio97325> host;

    @Before
    public void openFromTheLauncher() {
        // MediaInfo(90000, 0) gives every source a length of 90000 ms with no preparation delay,
        // so the 90 s shows as 1:30.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97325.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    @Test
    public void tapOnATrackPlaysIt() {
        assertEquals(2, this.screen.getListAdapter().getCount());
        // Rows count from zero, so 1 is the last of the two rows. The state is read only after the
        // host has run what the tap started.
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.host.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Song two", ((TextView) this.screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals("1:30", ((TextView) this.screen.findViewById(R.id.time_total)).getText().toString());
    }

    @Test
    public void trackInfoShowsTheBundledTrack() throws Exception {
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        this.screen.onContextItemSelected(trackInfo);
        ((AsyncTask) this.screen.infoTask).get();
        // get() above waits for the task's background work; idling the main looper then runs what
        // the task posted back, and that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Song one", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The first bundled song of this list.",
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
    }
}
