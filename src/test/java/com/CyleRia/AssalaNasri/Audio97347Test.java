/*
 * Opens the Audio97347 screen through ScreenHost and checks its title and its two rows. It then
 * taps the second row and expects AudioService to be playing Ballad two, with the pause button
 * shown.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Screen Audio97347 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97347Test {
    @Test
    public void opensFromTheLauncherAndPlaysATappedTrack() {
        // Every source reports 90000 ms with no preparation delay, so the player is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        ScreenHost<Audio97347> host = new ScreenHost<>(Audio97347.class);
        AudioService audioService = host.audioService;
        Audio97347 screen = host.screen;
        assertEquals(screen.getString(R.string.Audio97347_title), screen.getTitle());
        assertEquals(2, screen.getListAdapter().getCount());

        // Index 1 is the last of the two rows; the host has to run the started service before the
        // state is read.
        shadowOf(screen.getListView()).performItemClick(1);
        host.runStartedServices();
        assertEquals(PlaybackState.Playing, audioService.getState());
        assertEquals("Ballad two", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }
}
