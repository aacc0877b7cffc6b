/*
 * Turns the audio service's broadcasts into changes on the Audio97352 screen by reading and
 * writing the owner's package-private fields and calling its UI helpers directly. onReceive()
 * first asks owner.isPlayingPlaylist(), so a broadcast sent while the service plays a different
 * list changes nothing on this screen. A state change sets the play and pause buttons, the seek
 * bar, the blinking time and the list rows. A position change moves the bar and the elapsed time,
 * while now-playing text and error broadcasts set the status line. The owner registers it in
 * onStart() and unregisters it in onStop().
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97352$AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * Activity whose fields (audioService, seekBar, statusText) and helpers this receiver uses; it
     * is fixed at construction and is never null in the owner's own use.
     */
    final Audio97352 owner;

    public Audio97352$AudioServiceReceiver(final Audio97352 owner) {
        super();
        this.owner = owner;
    }
    
    /**
     * Broadcasts from the audio service are ignored unless the service is playing this activity's
     * playlist.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // This check runs before the action is looked at, so position and error broadcasts are
        // also dropped while another list plays.
        if (!owner.isPlayingPlaylist()) {
            // We are not currently playing the list
        }
        else if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
            final String stateValue =
                    intent.getStringExtra(
                            "com.CyleRia.AssalaNasri.extra.STATE");
            intent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
            // valueOf() throws if the state extra is missing or unknown.
            final PlaybackState state = PlaybackState.valueOf(stateValue);
            
            // Every state case is followed by the adapter notification below, so the rows are
            // redrawn after any state change, including unknown ones that fall to default.
            switch (state) {
                // Preparing resets the display for a new track: the status comes from the service
                // if it is connected, the pause button shows, the time stops blinking, and the bar
                // and elapsed time go back to zero.
                case Preparing:
                    if (owner.audioService != null) {
                        owner.setStatusText(
                                owner.audioService.getNowPlayingText());
                    }
                    owner.setPlayingState(true);
                    owner.stopTimeBlink();
                    if (owner.seekBar != null) {
                        owner.seekBar.setProgress(0);
                    }
                    owner.setTimeText("0:00");
                    break;
                // resetSeekBar() also looks up the bar if onStop() cleared the field, so the
                // zeroing works even when the Preparing branch would have skipped it.
                case Stopped:
                    owner.resetSeekBar();
                    owner.setPlayingState(false);
                    owner.stopTimeBlink();
                    // The status is cleared on stop unless it already shows the "no track" text.
                    if (owner.statusText != null
                            && !owner.statusText
                                    .equals(owner.getString(
                                            R.string.no_track))) {
                        owner.setStatusText("");
                    }
                    break;
                case Playing:
                    // updateControls() runs first so the bar, times and progress updater are in
                    // place before the buttons are switched; it also posts the repeating update
                    // while the service plays.
                    owner.updateControls();
                    owner.setPlayingState(true);
                    owner.stopTimeBlink();
                    break;
                    
                // Paused leaves the bar where it is and starts the elapsed time blinking; a later
                // Preparing, Playing or Stopped state stops the blink again.
                case Paused:
                    owner.setPlayingState(false);
                    owner.startTimeBlink();
                    break;
                default:
                    break;
            }
            // The cast is needed because notifyDataSetChanged() belongs to BaseAdapter, not to the
            // ListAdapter interface.
            final BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
            // The position is applied only while the seek bar field is set; onStop() clears it and
            // updateControls() or resetSeekBar() looks it up again. A missing extra gives position
            // 0, shown as the formatted zero time.
            if (owner.seekBar != null) {
                int seekPosition =
                        intent.getIntExtra(
                                        "com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
                owner.seekBar.setProgress(seekPosition);
                owner.setTimeText(TimeFormatter.format(seekPosition));
            }
        }
        else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // An empty now-playing text becomes "no track". Non-empty text is blanked while
            // stopped, keeping the stopped display empty.
            String text = intent.getStringExtra(
                            "com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
            // Example: an empty extra shows the no_track string, while "Song" arriving when the
            // service is stopped and the status is not already no_track becomes an empty status.
            if (text == null || text.length() == 0) {
                text = owner.getString(R.string.no_track);
            }
            else {
                if (owner.audioService != null) {
                    if (owner.audioService.getState() == PlaybackState.Stopped
                            && owner.statusText != null
                            && !(owner.statusText.equals(owner.getString(
                                    R.string.no_track)))) {
                        text = "";
                    }
                }
            }
            owner.setStatusText(text);
        }
        else if ("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)) {
        }
        else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra(
                    "com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
            // A missing error message leaves the current status text unchanged rather than
            // clearing it.
            if (errorMessage != null) {
                owner.setStatusText(errorMessage);
            }
        }
    }
}
