/*
 * Tests the Audio97344 screen, with ScreenHost running its audio and cache services and every
 * source reporting 90000 ms. The first test plays the second row, then pauses and watches the
 * elapsed time blink. The second test registers a year tag for the first bundled asset and opens
 * track info from the context menu. It then waits in real time for the dialog to show title, year
 * and description.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Screen Audio97344 as the launcher opens it, with the host running AudioService and AudioCacheService. */
@RunWith(RobolectricTestRunner.class)
public class Audio97344Test {
    private Application app;
    private AudioService audioService;
    private Audio97344 screen;
    private ScreenHost<Audio97344> host;

    @Before
    public void openFromTheLauncher() {
        this.app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        this.host = new ScreenHost<>(Audio97344.class);
        this.audioService = this.host.audioService;
        this.screen = this.host.screen;
    }

    private String text(int id) {
        return ((TextView) this.screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tapPlaysATrackAndPauseBlinksTheTime() {
        shadowOf(this.screen.getListView()).performItemClick(1);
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

    @Test
    public void trackInfoShowsTheTrackTags() throws Exception {
        // The screen opens its own descriptor of the asset: tags are looked up by the asset's offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        // Under the transform above, this DataSource is keyed only by the asset's start offset.
        // The year added below therefore matches the descriptor the screen opens later, even
        // though the test closes its own.
        AssetFileDescriptor afd = this.app.getAssets().openFd("Audio97344/track1.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2010");

        ContextMenuBuilder menu = new ContextMenuBuilder(this.screen);
        // Position 0 in the menu info ties the menu to the first row, so item 0 acts on the first
        // track, Morning song.
        this.screen.onCreateContextMenu(menu, this.screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        this.screen.onContextItemSelected(menu.getItem(0));
        // Polls for up to 100 rounds of 20 ms (about two seconds), idling the main looper each
        // round, until the latest dialog has a title_text view. getLatestDialog() is used on the
        // first pass without a null check, so selecting the item must already have shown a dialog.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Morning song", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("2010", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
        assertEquals("The first song of this list.",
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
