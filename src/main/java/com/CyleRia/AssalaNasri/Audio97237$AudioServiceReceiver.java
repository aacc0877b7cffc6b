/*
 * Turns playback broadcasts from the audio service into updates on the owning Audio97237 screen:
 * the title, the play and pause buttons, the seek bar, the elapsed time and the time blink. It
 * acts only while the screen's playlist matches the service's, so broadcasts about any other
 * playlist change nothing. State changes also make the list adapter redraw its rows, while
 * position, text and error broadcasts touch only their own widgets. The receiver holds no state of
 * its own beyond the screen passed to its constructor.
 */
package com.CyleRia.AssalaNasri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio97237$AudioServiceReceiver extends BroadcastReceiver {
   final Audio97237 activity;

   public Audio97237$AudioServiceReceiver(Audio97237 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // isPlayingPlaylist needs a non-null service and a screen playlist that matches the
      // service's playlist, and every branch below depends on it.
      if(this.activity.isPlayingPlaylist()) {
         if("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
            intent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
            // PlaybackState.valueOf throws if the STATE extra is missing or names no constant, so
            // any sender must always include a valid state name.
            switch(PlaybackState.valueOf(state)) {
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }

               this.activity.updatePlayPauseButtons(true);
               this.activity.stopTimeBlink();
               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               this.activity.setCurrentTime("0:00");
               break;
            case Stopped:
               this.activity.resetProgress();
               this.activity.updatePlayPauseButtons(false);
               this.activity.stopTimeBlink();
               // The title is cleared only when it doesn't already show the no-track text, so that
               // message survives a stop.
               if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            case Playing:
               this.activity.refreshControls();
               this.activity.updatePlayPauseButtons(true);
               this.activity.stopTimeBlink();
               break;
            case Paused:
               this.activity.updatePlayPauseButtons(false);
               // The time blink runs while playback is paused.
               this.activity.startTimeBlink();
               break;
            default:
               break;
            }

            // The list is redrawn after every state change, whatever the new state was.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               int position = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormatter.format(position));
            }
         } else if("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
            // Missing or empty text falls back to the no-track string. Non-empty text is blanked
            // instead while the service is stopped and the title shows something other than
            // no-track.
            if(text != null && text.length() != 0) {
               if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  text = "";
               }
            } else {
               text = this.activity.getString(R.string.no_track);
            }

            this.activity.setTrackTitle(text);
         } else if("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)) {
            // Track changes are shown through the state and text broadcasts.
         } else if("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
            // A null message leaves the title as it was.
            if(message != null) {
               this.activity.setTrackTitle(message);
            }
         }
      }

   }
}
