package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Screen Audio97232 as the launcher opens it, with the host doing its part for the services. */
@RunWith(RobolectricTestRunner.class)
public class Audio97232Test {
    private static final int TRACK_MILLIS = 90000;

    private Application app;
    private AudioService audioService;
    private ActivityController<Audio97232> controller;
    private Audio97232 screen;

    @Before
    public void openFromTheLauncher() {
        this.app = RuntimeEnvironment.getApplication();
        // The bundled tracks are silent stand-ins; the player takes each as a 1:30 track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        this.audioService = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(this.app).setComponentNameAndServiceForBindService(
                new ComponentName(this.app, AudioService.class), this.audioService.onBind(null));
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(
                Arrays.asList(launcher.getResources().getStringArray(R.array.launcher_entries)).indexOf("Audio97232"));
        this.controller = Robolectric.buildActivity(Audio97232.class, shadowOf(launcher).getNextStartedActivity()).setup();
        this.screen = this.controller.get();
        this.idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part: each service the screen started gets its intent. */
    private void runStartedServices() {
        for (Intent intent; (intent = shadowOf(this.app).getNextStartedService()) != null; ) {
            String service = intent.getComponent().getClassName();
            if (service.equals(AudioService.class.getName())) {
                this.audioService.onStartCommand(intent, 0, 1);
            }
            this.idle();
        }
    }

    private void click(int id) {
        this.screen.findViewById(id).performClick();
        this.runStartedServices();
    }

    private String text(int id) {
        return ((TextView) this.screen.findViewById(id)).getText().toString();
    }

    private int drawableOf(int id) {
        return shadowOf(((ImageView) this.screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithItsTracks() {
        assertEquals(this.screen.getString(R.string.Audio97232_title), this.screen.getTitle());
        assertEquals(3, this.screen.getListAdapter().getCount());
        assertEquals("Second song", ((AudioItem) this.screen.getListAdapter().getItem(1)).getTitle());
        assertTrue(this.screen.serviceBound);
    }

    @Test
    public void tapOnATrackPlaysIt() {
        shadowOf(this.screen.getListView()).performItemClick(1);
        this.runStartedServices();
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("Second song", this.text(R.id.track_title));
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.pause).getVisibility());
        assertEquals("1:30", this.text(R.id.time_total));
    }

    @Test
    public void buttonsPlayPauseStopAndMove() {
        this.click(R.id.play);
        assertEquals(PlaybackState.Playing, this.audioService.getState());
        assertEquals("First song", this.text(R.id.track_title));
        this.click(R.id.next);
        assertEquals("Second song", this.text(R.id.track_title));
        this.click(R.id.prev);
        assertEquals("First song", this.text(R.id.track_title));
        this.click(R.id.pause);
        assertEquals(PlaybackState.Paused, this.audioService.getState());
        assertEquals(View.VISIBLE, this.screen.findViewById(R.id.play).getVisibility());
        this.click(R.id.stop);
        assertEquals(PlaybackState.Stopped, this.audioService.getState());
        assertEquals("", this.text(R.id.track_title));
    }

    @Test
    public void seekBarMovesThePlayer() {
        this.click(R.id.play);
        SeekBar seekBar = (SeekBar) this.screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
        this.idle();
        assertEquals(65, this.audioService.getPosition() / 1000);
        assertEquals("1:05", this.text(R.id.time_current));
    }

    @Test
    public void indicatorBoxesToggleShuffleAndCycleRepeat() {
        this.click(R.id.indicator_shuffle_box);
        assertEquals(PlayOrder.SHUFFLE, this.screen.playlist.getPlayOrder());
        assertEquals(R.drawable.ic_indicator_shuffle_on, this.drawableOf(R.id.indicator_shuffle));
        assertEquals(this.screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        this.click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, this.screen.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, this.drawableOf(R.id.indicator_repeat));
        this.click(R.id.indicator_repeat_box);
        assertEquals(R.drawable.ic_indicator_repeat_all, this.drawableOf(R.id.indicator_repeat));
        assertEquals(this.screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
    }
}
