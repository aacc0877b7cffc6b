/*
 * Shows a list of audio tracks, drives playback through a bound AudioService, manages offline
 * copies through AudioCacheService and keeps the playlist on disk through
 * Audio97360_PlaylistManager. A fixed playlist is built in onCreate from resource arrays. An
 * expandable one is requested from the manager, and the PLAYLIST_LOADED or PLAYLIST_EXPANDED
 * broadcast installs it, hands it to the service and fills the list. The service's broadcasts
 * update the seek bar, times, buttons and title, but only while the service plays this activity's
 * playlist. Shuffle and repeat modes live in named preferences and the scroll position in the
 * activity's own preferences. A track-info request sets pendingItem, shows a progress dialog whose
 * preparation starts a metadata task, and ends in deliverTrackInfo posting the result to the
 * main-thread handler.
 */
package com.CyleRia.AssalaNasri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Lifecycle pairs keep resources balanced: onStart binds the audio and cache services and
 * registers three receivers, and onStop unbinds, unregisters and nulls them, so each later onStart
 * registers every receiver exactly once again. Package-private fields such as seekBar,
 * audioService, playlist and statusText are read and written both here and by the inner receiver
 * classes.
 */
public class Audio97360 extends SherlockListActivity implements View.OnClickListener
{
  /**
   * A <code>BroadcastReceiver</code> to receive broadcasts from an <code>AudioService</code>.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    /**
     * The receiver calls the activity's methods and touches its views directly, which works
     * because registerReceiver without a handler delivers broadcasts on the main thread.
     */
    final Audio97360 activity;

    public AudioServiceReceiver(Audio97360 activity)
    {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      final String action = intent.getAction();

      // If the playlist managed by this activity is no longer the current
      // playlist in the AudioService, we won't need to update our UI until
      // our playlist resumes being the current playlist.
      // 
      if (activity.isPlayingThisPlaylist())
      {
        // Check for state change event.
        // 
        if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action))
        {
          // Senders must put a PlaybackState constant name in this extra; PlaybackState.valueOf
          // throws for null or for any other string.
          final String stateName = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
          final int playerId = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);

          final PlaybackState state = PlaybackState.valueOf(stateName);

          switch (state)
          {
            // Preparing means a new track is loading: the title is taken from the service, the
            // pause button is shown, any blinking stops and the bar and time restart at zero.
            case Preparing:
            {
              if (activity.audioService != null)
              {
                activity.setTrackTitle(activity.audioService.getNowPlayingText());
              }

              // Passing true shows the pause button only while isPlayingThisPlaylist holds, which
              // the enclosing check has already ensured.
              activity.updatePlayPauseButtons(true);

              activity.showCurrentTime();

              if (activity.seekBar != null)
              {
                activity.seekBar.setProgress(0);
              }
              activity.setCurrentTime("0:00");

              break;
            }

            // updateSeekBar re-reads duration and position from the service and, while it reports
            // playing, posts progressRunnable one second later, so this broadcast restarts the
            // once-a-second updates.
            case Playing:
            {
              activity.updateSeekBar();

              activity.updatePlayPauseButtons(true);

              activity.showCurrentTime();

              break;
            }

            // Paused keeps the last position on the bar and makes the time blink through
            // timeBlinker until a Preparing, Playing or Stopped broadcast calls showCurrentTime.
            case Paused:
            {
              activity.updatePlayPauseButtons(false);
              
              activity.dontUpdateSeekBar();
              
              break;
            }

            // Stopped returns the bar to 0 and the time to 0:00, shows the play button and stops
            // any blinking.
            case Stopped:
            {
              activity.resetSeekBar();

              activity.updatePlayPauseButtons(false);
              
              activity.showCurrentTime();
              
              // The no-track message survives a stop, while any other title, such as the name of
              // the stopped track, is blanked; a null statusText leaves the title as it is.
              if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))
              {
                // Clear the track title.
                // 
                activity.setTrackTitle("");
              }

              break;
            }

            default:
            {
              break;
            }
          }

          // Every state change redraws the rows, so the per-track state the adapter draws follows
          // the service.
          final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }  // state changed
        else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action))
        {
          // A null seekBar means onStop has released the views; the position is dropped and
          // updateSeekBar fetches it afresh on the next onStart.
          if (activity.seekBar != null)
          {
            final int position = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);

            activity.seekBar.setProgress(position);

            // The extra uses the same units as the bar's max, which updateSeekBar takes from
            // audioService.getDuration(); a missing extra gives 0.
            activity.setCurrentTime(formatTime(position));
          }
        }  // position changed
        else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {          
          String nowPlayingText = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
          // A null or empty text shows the no-track message. Example: with the title showing "Song
          // A" and the service Stopped, an incoming text becomes "" and the title is blanked; with
          // the title showing the no-track message, the incoming text is shown unchanged.
          if (nowPlayingText == null || nowPlayingText.length() == 0)
          {
            nowPlayingText = activity.getString(R.string.no_track);
          }
          else
          {
            AudioService audio = activity.audioService;
            if (audio != null)
            {
              if (audio.getState() == PlaybackState.Stopped)
              {
                if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                  // Don't overwrite the no-track message with a
                  // "Stopped" message from the service.
                  //
                  nowPlayingText = "";
                }
              }
            }
          }
          // setTrackTitle also stores the text in statusText, which the checks above and
          // onSaveInstanceState use.
          activity.setTrackTitle(nowPlayingText);
        }  // now-playing text changed
        else if ("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action))
        {
        }
        else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action))
        {
          // An error message replaces the title; a broadcast without the message extra changes
          // nothing.
          String errorMessage = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
          if (errorMessage != null)
          {
            activity.setTrackTitle(errorMessage);
          }
        }
      }  // For the playlist managed by this activity.
    }  // onReceive
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    Audio97360 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
      final Audio97360 owner = activity;
    }
  }

  /**
   * A <code>BroadcastReceiver</code> to update this activity's UI when something happens in a
   * <code>SetRingtoneService</code>.
   */
  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    final Audio97360 activity;

    public SetRingtoneReceiver(Audio97360 activity)
    {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      final String action = intent.getAction();
      if (! "com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action))
      {
        "com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Handles the playlist manager's replies: a loaded or expanded playlist becomes the activity's
   * playlist, a failed load starts an expansion, and the refresh spinner is cleared when an
   * expansion reply or an ERROR_EXPANDING error arrives.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    final Audio97360 activity;

    public PlaylistManagerReceiver(Audio97360 activity)
    {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      final String action = intent.getAction();

      if ("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Computed before activity.playlist is replaced, so it compares the service's playlist
        // with the one being replaced; a service holding no playlist counts as current. Without a
        // bound service it is false, and the later setPlaylist is skipped.
        final boolean playlistWasCurrent = activity.audioService != null
            && (activity.audioService.getPlaylist() == null
                || activity.audioService.getPlaylist().matches(activity.playlist));

        // The stored preferences, not the saved file, decide repeat and shuffle, so a reloaded
        // playlist follows the user's latest choices.
        final RepeatMode repeatMode = activity.getRepeatMode();
        final PlayOrder shuffleMode = activity.getPlaylistMode();

        // The manager hands its result over through a static slot rather than the intent; a null
        // result leaves the activity's current playlist and list untouched.
        final Playlist playlist = Audio97360_PlaylistManager.getCurrentPlaylist();
        if (playlist != null)
        {
          activity.playlist = playlist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlayOrder(shuffleMode);

          // Carries the service's current track over into the new playlist when both describe the
          // same playlist; see replaceServicePlaylist.
          activity.replaceServicePlaylist(activity.playlist);

          // Installs or updates the list adapter with the new playlist and restores the saved
          // scroll position.
          activity.restoreListState(activity.getListView());

          // Set the initial state of the shuffle and repeat indicators.
          // 
          activity.updateIndicators();

          // Saves again so the file holds the repeat and shuffle modes just applied.
          activity.savePlaylist();

          // When the service was playing the replaced playlist, it is pointed at the new object
          // again and refreshed, even if replaceServicePlaylist returned early without doing so.
          if (playlistWasCurrent)
          {
            activity.audioService.setPlaylist(activity.playlist);

            activity.audioService.refresh();
          }

          // Restore the seekbar's max and progress values.
          // 
          activity.updateSeekBar();

          // After updateSeekBar has restored the bar, a paused service on this playlist gets the
          // same blinking time that a Paused broadcast would have started.
          if (activity.audioService != null
              && activity.isPlayingThisPlaylist()
              && activity.audioService.getState() == PlaybackState.Paused)
          {
            activity.dontUpdateSeekBar();
          }
        }
      }  // Playlist loaded.
      else if ("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // No saved playlist could be used, so the full playlist is built from the resource arrays
        // instead; the result arrives later as PLAYLIST_EXPANDED.
        activity.expandPlaylist();
      }
      else if ("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        // Same handover as for PLAYLIST_LOADED, without the extra save, because the expand request
        // already asks the manager to save, and without touching the seek bar.
        final boolean playlistWasCurrent = activity.audioService != null
            && (activity.audioService.getPlaylist() == null
                || activity.audioService.getPlaylist().matches(activity.playlist));

        final RepeatMode repeatMode = activity.getRepeatMode();
        final PlayOrder shuffleMode = activity.getPlaylistMode();

        final Playlist playlist = Audio97360_PlaylistManager.getCurrentPlaylist();
        if (playlist != null)
        {
          activity.playlist = playlist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlayOrder(shuffleMode);

          activity.replaceServicePlaylist(activity.playlist);

          activity.restoreListState(activity.getListView());

          // Set the initial state of the shuffle and repeat indicators.
          // 
          activity.updateIndicators();

          if (playlistWasCurrent)
          {
            activity.audioService.setPlaylist(activity.playlist);

            activity.audioService.refresh();
          }
        }

        // Runs even when no playlist came back, so the refresh spinner is removed after every
        // expansion reply.
        activity.hideProgressAction();
      }
      else if ("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
      }
      else if ("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.broadcast.ERROR".equals(action))
      {
        // The status extra carries a PlaylistStatus constant name, and valueOf throws for any
        // other non-null string; only ERROR_EXPANDING changes the UI.
        final String statusText = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
        if (statusText != null)
        {
          final PlaylistStatus status = PlaylistStatus.valueOf(statusText);

          switch (status)
          {
            case ERROR_EXPANDING:
            {
              activity.hideProgressAction();
              break;
            }

            default:
            {
              break;
            }
          }
        }  // There was a status.
      }  // Error.
    }  // onReceive
  }

  /**
   * Group ids of the items in the track context menu.
   */
  private static final class WhatToDo
  {
    /**
     * Each value is a menu group id in onCreateContextMenu, while each item id holds the tapped
     * row's list position; onContextItemSelected switches on the group to pick the action and adds
     * listOffset to the item id to find the track.
     */
    static final int SET_RINGTONE = 1;
    static final int SET_NOTIFICATION = 2;
    static final int SET_ALARM = 3;
    static final int SHARE_TRACK = 4;
    static final int SHOW_TRACK_INFO = 6;
    static final int QUEUE_TRACK_FETCH = 11;
    static final int QUEUE_FOR_BACKGROUND_CACHE_FETCH = 12;
    static final int CANCEL_DOWNLOAD = 13;
    static final int PLAY_TRACK = 14;
    static final int PAUSE_TRACK = 15;
    static final int PAUSE_PLAYING_TRACK = 16;
    static final int STOP_PLAYING_TRACK = 17;
    static final int PLAY_TRACK_NEXT = 18;
    static final int DELETE_FILE = 19;
  }

  /**
   * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog; preparing
   * DIALOG_GET_TRACK_INFO is what starts a metadata fetch.
   */
  static final int DIALOG_ABOUT_ID      = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GET_TRACK_INFO = 3;
  
  /**
   * Keys for the instance-state Bundle, except STATE_LIST_INDEX, STATE_LIST_TOP,
   * STATE_CURRENT_TRACK and STATE_PLAYER_STATE, which are keys in this activity's private
   * preferences written by saveListPosition.
   */
  private static final String STATE_LIST = "listState";
  private static final String STATE_LIST_INDEX = "listIndex";
  private static final String STATE_LIST_TOP = "listTop";
  private static final String STATE_CURRENT_TRACK = "currentTrack";
  private static final String STATE_PLAYER_STATE = "playerState";

  /**
   * Written in onSaveInstanceState and read back in onCreate; renaming one key loses that piece of
   * state across a restart.
   */
  private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String STATE_LAST_STREAM_METADATA_HTML = "LastBad7Html";
  private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
  private static final String STATE_SHOW_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
  private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
  private static final String STATE_STATUS_TEXT = "StatusText";
  
  /**
   * Named preferences shared by every instance of the activity, holding the shuffle and repeat
   * modes as enum names; they are separate from getPreferences, which holds the list position.
   */
  private static final String PREFERENCES_NAME = "com.CyleRia.AssalaNasri.AudioActivity";
  private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
  private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

  /**
   * One file name is sent with LOAD, SAVE and EXPAND requests, so all three work on the same saved
   * playlist.
   */
  private static final String PLAYLIST_FILENAME = "Audio97360_playlist.json";

  private static boolean autoLoad = true;
  /**
   * Static, so one helper decides the home-as-up setting for every instance.
   */
  private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
  
  /**
   * -1 means not yet looked up; onCreate fills it once from ActionBarHelper, and it is then used
   * for theming and for the app name in share text.
   */
  int themeId = -1;

  /**
   * Read from PodcastPreferences on each onStart.
   */
  private PlayerType     playerType = PlayerType.STREAM;
  /**
   * Added to a list row position to get a playlist index and subtracted to go back; for example,
   * with 2 here, row 3 is playlist track 5.
   */
  private int            listOffset;
  /**
   * Scroll state taken from the saved Bundle in onRestoreInstanceState, or kept from
   * onSaveInstanceState, and applied once in onResume, then cleared.
   */
  private Parcelable     listState;
  /**
   * Content of the track-info dialog, inflated in onCreateDialog and filled in onPrepareDialog;
   * null until that dialog is first created.
   */
  private View           trackInfoView;
  /**
   * The playlist shown in the list; it may be a different object from the one the service plays,
   * and isPlayingThisPlaylist compares the two with matches.
   */
  Playlist         playlist;
  AudioService           audioService;
  AudioCacheService      audioCacheService;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Item whose info the progress dialog is fetching. It is set by the context menu and saved in
   * the Bundle so that a restart can resume the fetch. deliverTrackInfo, a failed asset open and
   * onDestroy clear it.
   */
  AudioItem          pendingItem;
  boolean          showingTrackInfo;
  int              trackInfoScrollY;  
  /**
   * The track-info texts live in fields so that onSaveInstanceState can store them and a recreated
   * dialog shows the same data.
   */
  String           trackInfoTitle;
  String           trackInfoAlbum;
  String           trackInfoArtist;
  String           trackInfoYear;
  String           trackInfoShoutcast;
  String           trackInfoDescription;
  
  /**
   * Last text given to setTrackTitle; the receivers compare it with the no-track message, and it
   * is saved across restarts.
   */
  String           statusText;

  /**
   * Cancelled and dropped in onStop.
   */
  CacheSyncTaskAlt2 loadTask;
  /**
   * The running metadata task; cancelled in onDestroy and cleared when its result or an asset-open
   * failure is handled.
   */
  InfoTask       infoTask;

  // The stream whose metadata was fetched last.
  volatile String        lastHtml;
  
  /**
   * True when the resource arrays say the playlist must be expanded by the manager; the playlist
   * then comes from LOAD and EXPAND broadcasts instead of being built in onCreate.
   */
  private boolean        playlistExpandable;
  
  /**
   * When set, restoreListState starts track 0 if the service is idle, or paused on another
   * playlist, and then clears it.
   */
  boolean        needsRestore;
  
  private ImageView        backgroundImage;
  
  /**
   * The refresh action item; null until the options menu is created, and null when the menu leaves
   * refresh out.
   */
  private MenuItem refreshItem;
  /**
   * Set when a spinner was requested before refreshItem existed; onCreateOptionsMenu then shows
   * it.
   */
  private boolean progressPending;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item.
   */
  private boolean needRefreshAction;

  /**
   * The ringtone, notification, alarm and share switches are checked both when the context menu is
   * built and when an item is chosen; shareMenuEnabled only decides whether the options menu keeps
   * its share action.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true; // In context menu.
  private boolean shareMenuEnabled = true; // In main menu.

  // Controls.
  private ImageButton    playButton;
  /**
   * Play and pause share one place on screen: updatePlayPauseButtons makes exactly one of them
   * visible.
   */
  private ImageButton    pauseButton;
  /**
   * Looked up again by updateSeekBar and resetSeekBar and nulled in onStop, so position broadcasts
   * skip it while the views are released.
   */
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView       trackTitleView;

  /**
   * serviceBound and bindPending keep onStart from binding the audio service twice; onStop clears
   * both after unbinding.
   */
  boolean serviceReady;
  boolean serviceBound       = false;
  private boolean        bindPending     = false;

  /**
   * Created with the activity on its main thread, so runnables posted to it run there.
   */
  private final Handler  handler         = new Handler();

  boolean        inBackground    = false;
  // Whether BlinkRunnable9's next step shows the current time (it hides it otherwise).
  boolean        blinkOn;
  /**
   * Set in onRetainNonConfigurationInstance, which runs when the activity is recreated for a
   * configuration change, and reset in onPause.
   */
  private boolean        changingConfiguration;

  /**
   * -1 until onCreate reads the display rotation.
   */
  private int lastRotation = -1;

  private ServiceConnection serviceConnection = new AudioServiceConnection6(this);
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection12(this);

  // Makes the current time blink while playback is paused.
  TimeBlinker timeBlinker = new TimeBlinker(new BlinkRunnable9(this));

  // Updates the seek bar and the current time once a second.
  Runnable progressRunnable = new ProgressUpdateRunnable8(this);
  
  // The toast is reused for all messages.
  private Toast toast = null;

  /**
   * Delegates to TimeFormatter; the receiver uses it for the time text of POSITION_CHANGED
   * broadcasts.
   */
  static String formatTime(int time)
  {
    return TimeFormatter.format(time);
  }//formatTime
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
  }//onActivityResult
  
  @Override
  public void onBackPressed()
  {
    // The helper runs before the default back handling, which finishes the activity.
    LifecycleHelper.onBackPressed(this);
    
    super.onBackPressed();
  }
  
  /**
   * Called when something in the UI is clicked.
   * 
   * @param view
   *        The visual element that was clicked.
   */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int buttonId = view.getId();
      if (buttonId == R.id.play)
      {
        if (audioService != null)
        {
          // Play switches the service to this activity's playlist first, even when it was playing
          // another one, and then asks it to play the playlist's current index, or 0 when there is
          // no playlist.
          audioService.setPlaylist(playlist);
          audioService.refresh();
          
          Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          playIntent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          playIntent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
          startService(playIntent);
        }
      }
      else if (buttonId == R.id.pause)
      {
        if (audioService != null)
        {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      }
      else if (buttonId == R.id.stop)
      {
        if (audioService != null)
        {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      }
      else if (buttonId == R.id.prev)
      {
        // While the service plays this playlist, Prev and Next are sent to it; otherwise they only
        // move the playlist's current index, so the selected row changes without any playback.
        if (isPlayingThisPlaylist())
        {
          startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
        }
        else
        {
          final boolean hasPlaylist = playlist != null;
          if (hasPlaylist)
          {
            // Go to the prev track in the playlist but don't
            // play it.
            // 
            playlist.previous();
            
            // Update the list so the user can see the selected
            // track.
            // 
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (buttonId == R.id.next)
      {
        if (isPlayingThisPlaylist())
        {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        }
        else
        {
          final boolean hasPlaylist = playlist != null;
          if (hasPlaylist)
          {
            // Choose the next track in the playlist but don't
            // play it.
            // 
            playlist.next(AdvanceReason.MANUAL);
            
            // Update the list so the user can see the selected
            // track.
            // 
            BaseAdapter adapter= (BaseAdapter)getListAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (buttonId == R.id.indicator_shuffle_box)
      {
        // The tap toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL counts as
        // on and switches to SEQUENTIAL.
        final PlayOrder mode = getPlaylistMode();
        if (mode == PlayOrder.SEQUENTIAL)
        {
          setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else
        {
          setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (buttonId == R.id.indicator_repeat_box)
      {
        // Taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF, and each step shows a toast
        // naming the new mode.
        final RepeatMode repeat = getRepeatMode();
        switch (repeat)
        {
          case OFF:
          {
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            
            break;
          }

          case ONE_TRACK:
          {
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));

            break;
          }

          case ALL_TRACKS:
          {
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));

            break;
          }

          default:
          {
            break;
          }
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem theItem)
  {
    boolean retVal = true;
    final int itemId = theItem.getItemId();

    // Items built by onCreateContextMenu carry a list position as their id; an id of -1 goes
    // straight to the superclass.
    if (itemId != -1)
    {
      // Item ids hold the raw row position, so listOffset is added here just as
      // onCreateContextMenu added it when it checked the index.
      final int pos = listOffset + itemId;

      switch (theItem.getGroupId())
      {
        case WhatToDo.SET_RINGTONE:
        {
          if (ringtoneEnabled)
          {
            startSetRingtone(pos, RingtoneManager.TYPE_RINGTONE);
          }

          break;
        }
        
        case WhatToDo.SET_NOTIFICATION:
        {
          if (notificationEnabled)
          {
            startSetRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
          }

          break;
        }

        case WhatToDo.SET_ALARM:
        {
          if (alarmEnabled)
          {
            startSetRingtone(pos, RingtoneManager.TYPE_ALARM);
          }

          break;
        }

        case WhatToDo.SHARE_TRACK:
        {
          if (shareEnabled)
          {
            // Stays null when there is no playlist or item, so only the error toast is shown in
            // those cases.
            Intent sendIntent = null;
            if (playlist != null)
            {
              final AudioItem item = playlist.getItem(pos);
              if (item != null)
              {
                String shareText = describeItem(item);
                // An empty description falls back to the listening_to text with the app name for
                // the current theme.
                if (shareText.length() == 0)
                {
                  String localizedTheme = ActionBarHelper.getAppName(this, themeId);
                  shareText = getString(R.string.listening_to , localizedTheme);
                }
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
              }
              else
              {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            }
            else
            {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (sendIntent != null)
            {
              startActivity(sendIntent);
            }
          }
          break;
        }

        case WhatToDo.PLAY_TRACK:
        {
          playTrack(pos);
          break;
        }

        case WhatToDo.PAUSE_TRACK:
        {
          playTrack(pos);
          break;
        }

        case WhatToDo.STOP_PLAYING_TRACK:
        {
          // Stop and pause act only on the row that is the current index of the service's playlist
          // when that playlist matches this one; any other row does nothing. Autoplay is turned
          // off before the action is sent.
          if (audioService != null && playlist != null)
          {
            final boolean trackIsAudioServiceCurrent = playlist.matches(audioService.getPlaylist())
                && playlist.isCurrentIndex(pos);
            if (trackIsAudioServiceCurrent)
            {
              audioService.refresh();
              audioService.setAutoPlay(false);

              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
          }

          break;
        }

        case WhatToDo.PAUSE_PLAYING_TRACK:
        {
          if (audioService != null && playlist != null)
          {
            final boolean trackIsAudioServiceCurrent = playlist.matches(audioService.getPlaylist())
                && playlist.isCurrentIndex(pos);
            if (trackIsAudioServiceCurrent)
            {
              audioService.refresh();
              audioService.setAutoPlay(false);

              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
          }

          break;
        }

        case WhatToDo.PLAY_TRACK_NEXT:
        {
          // For the service's current track, playback is rewound to 0; for any row, a bound cache
          // service gives its URI priority 0. The rows are redrawn only when one of these
          // happened.
          final boolean hasAudioService = audioService != null;
          final boolean hasPlaylist = playlist != null;

          boolean needAdapterNotification = false;
          if (hasAudioService && hasPlaylist)
          {
            final boolean trackIsAudioServiceCurrent = playlist.matches(audioService.getPlaylist())
                && playlist.isCurrentIndex(pos);

            if (trackIsAudioServiceCurrent)
            {
              audioService.refresh();

              // Don't start playing at the end.
              //
              audioService.setAutoPlay(false);

              audioService.seekTo(0);

              if (audioCacheService != null)
              {
                audioCacheService.setPriority(playlist.getUri(pos), 0);
              }
              needAdapterNotification = true;
            }  // Track is current for audio service.
            else if (audioCacheService != null)
            {
              audioCacheService.setPriority(playlist.getUri(pos), 0);
              needAdapterNotification = true;
            }
          }  // Has audio service and playlist.

          if (needAdapterNotification)
          {
            final BaseAdapter adapter = ((BaseAdapter) getListAdapter());
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }

          break;
        }
        
        case WhatToDo.QUEUE_TRACK_FETCH:
        {
          if (playlist != null)
          {
            AudioItem item = playlist.getItem(pos);

            // Only cacheable items that are not live streams are downloaded. A bound cache service
            // is called directly; otherwise a DOWNLOAD intent starts the cache service with the
            // same URI.
            if (item != null && item.isCacheable())
            {
              if (! item.getSource().isLiveStream())
              {
                if (audioCacheService != null)
                {
                  // The third argument is true here and false for the background fetch below,
                  // matching the AUTOPLAY value that the intent path sends.
                  audioCacheService.download(item.getUrl(), false, true);
                }
                else
                {
                  final Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);

                  intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", item.getUrl());
                  intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);

                  startService(intent);
                }
              }
            }
          }

          break;
        }
        
        case WhatToDo.QUEUE_FOR_BACKGROUND_CACHE_FETCH:
        {
          if (playlist != null)
          {
            AudioItem item = playlist.getItem(pos);

            if (item != null && item.isCacheable())
            {
              if (! item.getSource().isLiveStream())
              {
                if (audioCacheService != null)
                {
                  audioCacheService.download(item.getUrl(), false, false);
                }
                else
                {
                  final Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);

                  intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", item.getUrl());
                  intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);

                  startService(intent);
                }
              }
            }
          }

          break;
        }
        
        case WhatToDo.CANCEL_DOWNLOAD:
        {
          // Cancelling needs a bound cache service; without one the choice is ignored.
          if (playlist != null && audioCacheService != null)
          {
            AudioItem item = playlist.getItem(pos);
            
            if (item != null)
            {
              audioCacheService.cancelDownload(item.getUrl());
            }
          }
          
          break;
        }
        
        case WhatToDo.DELETE_FILE:
        {
          if (playlist != null)
          {
            AudioItem item = playlist.getItem(pos);

            if (item != null)
            {
              // Deletes the cached copy directly when bound, or through a DELETE intent that
              // starts the cache service.
              if (audioCacheService != null)
              {
                audioCacheService.deleteItem(item.getUrl());
              }
              else
              {
                final Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);

                intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", item.getUrl());

                startService(intent);
              }
            }
          }

          break;
        }

        case WhatToDo.SHOW_TRACK_INFO:
        {
          if (playlist != null)
          {
            AudioItem item = playlist.getItem(pos);
            if (item != null)
            {
              item.getSource().isLiveStream();
              // The progress dialog's onPrepareDialog reads pendingItem and starts the fetch, so
              // pendingItem must be set before showDialog.
              pendingItem = item;
              showDialog(DIALOG_GET_TRACK_INFO);
            }
          }

          break;
        }

        default:
        {
          // Unknown groups return the superclass's answer directly instead of going through
          // retVal.
          return super.onContextItemSelected(theItem);
        }
      }
    }
    else
    {
      retVal = super.onContextItemSelected(theItem);
    }

    return retVal;
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.audio_list);

    ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
    if (viewStub != null)
    {
      // Set the layout XML to use here and make it available to the app.
      //
      viewStub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the inflated root's own layout id, so views inside it are still found by
      // findViewById.
      viewStub.setInflatedId(View.NO_ID);
  
      View xmlContent = viewStub.inflate();
      if (xmlContent == null)
      {
        // Nothing was inflated; hide the stub.
        // 
        viewStub.setVisibility(View.GONE);
      }
      else
      {
        // The layout is ready to use. Set the text color for the
        // track title.
        // 
        TextView trackTitleView = (TextView)xmlContent.findViewById(R.id.track_title);
        if (trackTitleView != null)
        {
          try
          {
            // A color string that ColorParser rejects leaves the default title color.
            int trackTitleColor = ColorParser.parse("#bebebe");
            trackTitleView.setTextColor(trackTitleColor);
          }
          catch (IllegalArgumentException e)
          {
          }
        }
      }
    }

    // Play and pause are kept in fields because updatePlayPauseButtons toggles them; the other
    // controls only need their click listener.
    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);  
    }
    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }
    
    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);  
    }
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }
    
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null)
    {
      prevButton.setOnClickListener(this);
    }
    
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null)
    {
      nextButton.setOnClickListener(this);
    }
    
    View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
    if (shuffleIndicator != null)
    {
      shuffleIndicator.setOnClickListener(this);
    }
    
    View repeatIndicator = findViewById(R.id.indicator_repeat_box);
    if (repeatIndicator != null)
    {
      repeatIndicator.setOnClickListener(this);
    }
    
    if (themeId == -1)
    {
      themeId = ActionBarHelper.getThemeId((Context) this);
    }
    
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }
    
    ListView listView = getListView();
    // Long-pressing a row opens the menu built in onCreateContextMenu.
    registerForContextMenu(listView);
    
    backgroundImage = (ImageView)findViewById(R.id.background_image);

    if (backgroundImage != null)
    {
      // Loads the background drawable into the image view; onDestroy releases it again.
      ImageLoader.load(backgroundImage, getResources(), R.drawable.audio97360_background_image);
    }

    // The restored state decides below whether a saved playlist may be reused.
    boolean restoredShowingTrackInfo = false;
    
    // Restore instance state if we have it.
    //
    if (bundle != null)
    {
      showingTrackInfo = bundle.getBoolean(STATE_SHOWING_TRACK_INFO);
      lastHtml = bundle.getString(STATE_LAST_STREAM_METADATA_HTML);
      String restoreMessage = "got mLastBad7Html: " + lastHtml;
      
      pendingItem = (AudioItem) bundle.getParcelable(STATE_GETTING_TRACK_INFO);
      // A fetch that was in progress counts as showing track info too.
      restoredShowingTrackInfo = (pendingItem != null ? true : showingTrackInfo);
      trackInfoTitle = bundle.getString(STATE_TRACK_INFO_TITLE);
      trackInfoAlbum = bundle.getString(STATE_TRACK_INFO_ALBUM);
      trackInfoArtist = bundle.getString(STATE_TRACK_INFO_ARTIST);
      trackInfoYear = bundle.getString(STATE_TRACK_INFO_YEAR);
      trackInfoShoutcast = bundle.getString(STATE_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = bundle.getString(STATE_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = bundle.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);

      // Puts back the title text that was showing before the restart, including the no-track
      // message or an error.
      statusText = bundle.getString(STATE_STATUS_TEXT);
      if (statusText != null)
      {
        setTrackTitle(statusText);
      }
      
      // Whether a spinner was requested and whether the refresh item is wanted survive restarts,
      // because the manager may still be working.
      progressPending = bundle.getBoolean(STATE_SHOW_PROGRESS_WHEN_ACTION_READY);
      needRefreshAction = bundle.getBoolean(STATE_NEED_REFRESH_ACTION);

      playlistExpandable = bundle.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
    }
    
    // Cleared on each creation, so restoreListState does not start track 0 unless the flag is set
    // again later.
    needsRestore = false;

    // When the manager is not already working on this playlist, the playlist is either requested
    // (if expandable) or built here; otherwise the broadcasts of the work already under way will
    // deliver it.
    if (! Audio97360_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this,
        R.array.Audio97360_track_types, R.array.Audio97360_track_files);
      if (playlistExpandable)
      {
        // Make sure something will happen to expand the playlist.
        // 
        needRefreshAction = true;

        // A saved playlist up to a day old is reused, unless track info
        // is being shown.
        //
        long maxAgeMillis = (showingTrackInfo || restoredShowingTrackInfo ? 0 : 24*60*60*1000L);
        // The manager reads the saved file; if it cannot be used, PLAYLIST_NOT_LOADED arrives and
        // the receiver starts an expansion instead.
        loadPlaylist(maxAgeMillis);
      }
      else
      {
        // Build the playlist from the fixed track list in the app.
        // 
        playlist = new PlaylistBuilder(this)
            .setName("Audio97360/playlist_535462_499528_97360")
            .setResources(this, R.array.Audio97360_track_files, R.array.Audio97360_track_titles,
                R.array.Audio97360_track_descriptions, R.array.Audio97360_track_types)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        // A fixed playlist is ready at once, so the adapter and scroll position are set now
        // instead of waiting for a broadcast.
        restoreListState(listView);
      }
    }
    else
    {
      // Only a fresh start recomputes these values; after a restart the Bundle values read above
      // stay.
      if (bundle == null)
      {
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Audio97360_track_types, R.array.Audio97360_track_files);
        
        needRefreshAction = playlistExpandable;
      }

      // An expansion is already in progress. Show the update indicator.
      if (Audio97360_PlaylistManager.isExpanding(this))
      {
        // The spinner is shown now, or is held in progressPending until the refresh item exists.
        showProgressAction();
      }
    }

    // The hardware volume keys then control music volume while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
    // Hands the content layout to LifecycleHelper, which is also called from each lifecycle method
    // of this activity.
    LifecycleHelper.onCreate(this, contentLayout);

    ScreenHelper.init(this);
    
    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
    {
      lastRotation = display.getRotation();
    }
  }//onCreate
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    // The cast holds because the menu is registered on the ListView, which supplies
    // AdapterContextMenuInfo.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    
    // Uses the same offset arithmetic as onContextItemSelected; a position outside the playlist
    // gets no menu items at all.
    int pos = info.position + listOffset;
    String label = null;
    AudioItem item = null;
    
    if (playlist != null && playlist.isValidIndex(pos))
    {
      // Fetch the track from the playlist using the position.
      // 
      item = playlist.getItem(pos);
      if (item != null)
      {
        label = item.getTitle();
        menu.setHeaderTitle(label);
        
        // Add a menu for showing track information (tag metadata)
        //
        menu.add(WhatToDo.SHOW_TRACK_INFO, info.position, 0,
            R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone item needs a phone radio; startSetRingtone checks again and refuses with a
      // toast.
      if (ringtoneEnabled && hasTelephony())
      {
        menu.add(WhatToDo.SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      
      if (notificationEnabled)
      {
        menu.add(WhatToDo.SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
      }

      if (alarmEnabled)
      {
        menu.add(WhatToDo.SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }

      if (shareEnabled)
      {
        menu.add(WhatToDo.SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
      }

      // Download a track for offline play, cancel the download, or delete the offline copy.
      if (item != null && item.isCacheable() && audioCacheService != null)
      {
        // A cached file offers delete, a running download offers cancel, and anything else offers
        // a background download, so exactly one of the three appears for a cacheable item.
        if (audioCacheService.isCached(item.getUrl()))
        {
          menu.add(WhatToDo.DELETE_FILE, info.position, 0, R.string.audio_context_menu_delete);
        }
        else if (audioCacheService.getItem(item.getUrl()).getState() == CacheState.DOWNLOADING)
        {
          menu.add(WhatToDo.CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
        }
        else
        {
          menu.add(WhatToDo.QUEUE_FOR_BACKGROUND_CACHE_FETCH, info.position, 0, R.string.audio_context_menu_download);
        }
      }
    }
  }//onCreateContextMenu
  
  @SuppressWarnings("deprecation")
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dlg = null;

    // Managed dialogs call this once per id; onPrepareDialog then fills the dialog each time it is
    // shown.
    switch (id)
    {
      case DIALOG_ABOUT_ID:
      {
        dlg = AboutDialog.createAboutDialog(this);
        break;
      }

      case DIALOG_TRACK_INFO:
      {
        final LayoutInflater factory = LayoutInflater.from(this);
        // Kept in a field because onPrepareDialog and onSaveInstanceState read the views inside
        // it.
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);

        dlg = new AlertDialog.Builder(Audio97360.this)
        
            .setTitle(R.string.track_info_dialog_title)
            
            .setView(trackInfoView)
            
            .setPositiveButton(android.R.string.ok, new DialogDismissClickListener(this))
            
            .setOnCancelListener(new DismissCancelListener3(this))
            
            .create();

        break;
      }

      case DIALOG_GET_TRACK_INFO:
      {
        // Indeterminate spinner shown while the metadata task runs; LoadCancelListener6 handles
        // its cancellation.
        dlg = new ProgressDialog(this);

        ((ProgressDialog) dlg).setMessage(getString(R.string.getting_track_info));
        ((ProgressDialog) dlg).setIndeterminate(true);
        ((ProgressDialog) dlg).setOnCancelListener(new LoadCancelListener6(this));
        
        break;
      }

      default:
      {
        dlg = super.onCreateDialog(id);
        break;
      }
    }

    return dlg;
  }//onCreateDialog
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    final MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareMenuEnabled)
    {
      final MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        // The action provider's share intent is built from the current track when the menu is
        // created; choosing R.id.share in onOptionsItemSelected builds a fresh one.
        final ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
        if (actionProvider != null)
        {
          // Share history file name.
          final String shareHistoryFileName = "share_history.xml";
          actionProvider.setShareHistoryFileName(shareHistoryFileName);

          // Create a share intent.
          final Intent shareIntent = createShareIntent();
          actionProvider.setShareIntent(shareIntent);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }

    // The default items are inflated after the activity's own menu, so they come after them.
    inflater.inflate(R.menu.default_options_menu, menu);

    // The refresh item is kept only when needRefreshAction is set; a spinner requested before the
    // menu existed is applied now.
    if (needRefreshAction)
    {
      refreshItem = menu.findItem(R.id.refresh);
      if (progressPending)
      {
        showProgressAction();
      }
    }
    else
    {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    
    return super.onCreateOptionsMenu(menu);
  }//onCreateOptionsMenu
  
  @Override
  protected void onDestroy()
  {
    LifecycleHelper.onDestroy(this);
    
    super.onDestroy();
    
    AudioService audio = audioService;
    
    // A running metadata task is cancelled with interruption allowed, and the pending item is
    // dropped with it.
    if (infoTask != null)
    {
      infoTask.cancel(true);
      infoTask = null;
    }
    pendingItem = null;
    
    audioService = null;
    
    // Releases both the image and the background drawable so the view no longer holds them.
    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);

      backgroundImage = null;
    }
  }//onDestroy
  
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    // Negative playlist indices are ignored; others go to playTrack.
    final int pos = listOffset + position;

    if (pos >= 0)
    {
      playTrack(pos);
    }

    super.onListItemClick(listView, view, position, id);
  }//onListItemClick

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;

    switch (item.getItemId())
    {
      case R.id.stop:
      {
        if (audioService != null)
        {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      }
      
      case R.id.refresh:
      {
        // The scroll position is saved first, so restoreListState can put the list back in place
        // once the expanded playlist arrives.
        saveListPosition();
        expandPlaylist();
        handled = true;
        break;
      }
      
      case R.id.share:
      {
        startActivity(createShareIntent());
        handled = true;
        break;
      }
      
      case R.id.shuffle_mode_on:
      {
        setPlaylistMode(PlayOrder.SHUFFLE, null);
        break;
      }
      
      case R.id.shuffle_mode_off:
      {
        setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        break;
      }
      
      case R.id.repeat_mode_off:
      {
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      }
      
      case R.id.repeat_mode_single:
      {
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      }
      
      case R.id.repeat_mode_all:
      {
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      }
      
      case R.id.goto_current_track:
      {
        // With no track of this playlist in the player, it falls through to the no-current-track toast.
        if (playlist != null)
        {
          AudioService audio = audioService;
          // The list scrolls to the track the service plays from this playlist.
          if (audio != null && audio.hasTrack() && playlist.matches(audio.getPlaylist()))
          {
            // Rows are list positions, so the service's current playlist index is shifted back by
            // listOffset; the break skips the no-current-track toast below.
            getListView().setSelection(audio.getPlaylist().getCurrentIndex() - listOffset);
            handled = true;
            break;
          }
        }

        // Tell the user that there is no current track.
        // 
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      }

      default:
      {
        break;
      }
    }

    // Items not handled above are offered to ActionBarHelper and then to the superclass; true is
    // returned if any of them handled the item.
    if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
    {
      return true;
    }
    else
    {
      return false;
    }
  }//onOptionsItemSelected
  
  @Override
  protected void onPause()
  {
    LifecycleHelper.onPause(this);
    
    super.onPause();
    
    // Save the current list position.
    // 
    saveListPosition();

    // Cleared on every pause; onRetainNonConfigurationInstance sets it again if a configuration
    // change follows.
    changingConfiguration = false;
  }//onPause
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    // For the info dialog, the views are filled from the trackInfo fields each time it is shown;
    // each section's heading, divider line and text are shown only when its value is non-empty,
    // and are hidden (GONE) otherwise.
    if (id == DIALOG_TRACK_INFO)
    {
      // Fill the track info in the dialog.

      if (showingTrackInfo && trackInfoView != null)
      {
        // Load the title into the view.
        // 
        TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);

        // An empty title shows a placeholder instead of hiding the row, unlike the other sections.
        if (titleTextView != null)
        {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0)
          {
            titleTextView.setText(trackInfoTitle);
          }
          else
          {
            titleTextView.setText(getString(R.string.track_has_no_title));
          }
        }

        // Load the artist into the view.
        // 
        View heading = trackInfoView.findViewById(R.id.artist_heading);
        View line = trackInfoView.findViewById(R.id.artist_line);
        TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if (heading != null)
          {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null)
          {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
          {
            heading.setVisibility(View.GONE);
          }
          if (line != null)
          {
            line.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }

        // Load the album into the view.
        // 
        heading = trackInfoView.findViewById(R.id.album_heading);
        line = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if (heading != null)
          {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null)
          {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
          {
            heading.setVisibility(View.GONE);
          }
          if (line != null)
          {
            line.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }

        // Load the year into the view.
        // 
        heading = trackInfoView.findViewById(R.id.year_heading);
        line = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if (heading != null)
          {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null)
          {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
          {
            heading.setVisibility(View.GONE);
          }
          if (line != null)
          {
            line.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }

        // Load the shoutcast metadata into the view.
        // 
        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        line = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if (heading != null)
          {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null)
          {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
          {
            heading.setVisibility(View.GONE);
          }
          if (line != null)
          {
            line.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }

        // Load the description into the view.
        // 
        heading = trackInfoView.findViewById(R.id.description_heading);
        line = trackInfoView.findViewById(R.id.description_line);
        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if (heading != null)
          {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null)
          {
            line.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            
            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (sv != null)
            {
              // Posting runs ScrollToRunnable2 after the pending layout pass, when the scroll view
              // has measured the new description.
              final ScrollToRunnable2 runable = new ScrollToRunnable2(this, sv);
              sv.post(runable);
            }
          }
        }
        else
        {
          if (heading != null)
          {
            heading.setVisibility(View.GONE);
          }
          if (line != null)
          {
            line.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }

      }
    }//if (id == DIALOG_TRACK_INFO)
    else if (id == DIALOG_GET_TRACK_INFO)
    {
      AudioItem item = pendingItem;
      if (item != null)
      {
        // Live streams use a MetadataLoader on the stream URL, unless it is the URL whose metadata
        // was fetched last, in which case empty metadata is delivered at once.
        if (item.getSource().isLiveStream())
        {
          // isDifferentFromLast compares the URL with lastHtml; a null URL counts as the same, so
          // it also gets empty metadata.
          if (isDifferentFromLast(item.getUrl()))
          {
            pendingItem = item;
            
            ItemErrorListener errorListener = new ItemErrorListener(this, item);
            MetadataLoader loader = new MetadataLoader(errorListener);
            infoTask = loader;
            
            // Live streams: request the stream metadata.
            // 
            loader.execute(new String[]{item.getUrl()});
          }
          else
          {
            deliverTrackInfo(item, TrackMetadata3.empty());
          }
        }
        else
        {
          pendingItem = item;

          final ItemInfoCallback infoCallback = new ItemInfoCallback(this, item);

          // Assets are opened through the AssetManager as folder/file: for example, folder "audio"
          // and file "a.mp3" give "audio/a.mp3", and a null or empty folder uses the file name
          // alone.
          if (item.isAsset())
          {
            MetadataTask metadataTask = new MetadataTask(infoCallback);
            infoTask = metadataTask;
            
            // Playlist item stored in assets: read the tags from the asset file.
            // 
            try
            {
              String fileName = item.getUrl();
              String path = playlist != null ? playlist.getFolder() : null;
              if (path == null || "".equals(path))
              {
                path = fileName;
              }
              else
              {
                StringBuilder sb = new StringBuilder();
                sb.append(path);
                sb.append("/");
                sb.append(fileName);
                path = sb.toString();
              }
              
              metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
            }
            catch (IOException e)
            {
              // When the asset cannot be opened, the fetch state is cleared and ItemLoadRunnable
              // is posted with the item, so the outcome is still handled on the main thread.
              e.printStackTrace();

              infoTask = null;
              pendingItem = null;
              
              if (handler != null)
              {
                handler.post(new ItemLoadRunnable(this, item));
              }
            }
          }
          else
          {
            // Every other item is read from its URL by FileAsyncTask.
            FileAsyncTask streamTask = new FileAsyncTask(infoCallback);
            infoTask = streamTask;
            
            streamTask.execute(new String[]{item.getUrl()});
          }
        }
      }
      else
      {
        // Without a pending item there is nothing to fetch, and InfoFailureRunnable is posted
        // instead.
        if (handler != null)
        {
          handler.post(new InfoFailureRunnable(this));
        }
      }
    }
  }//onPrepareDialog
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null)
    {
      SubMenu shuffleSubmenu = shuffleItem.getSubMenu();
      if (shuffleSubmenu != null)
      {
        // Runs each time the menu opens, checking the shuffle submenu item that matches the stored
        // mode.
        final int checkedId = (getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        MenuItem checkItem = shuffleSubmenu.findItem(checkedId);
        if (checkItem != null)
        {
          checkItem.setChecked(true);
        }
      }
    }

    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null)
    {
      SubMenu repeatSubmenu = repeatItem.getSubMenu();
      if (repeatSubmenu != null)
      {
        final RepeatMode repeatMode = getRepeatMode();
        int checkedId;
        // Any mode outside the three known ones checks the off item.
        switch (repeatMode)
        {
          case OFF:
          {
            checkedId = R.id.repeat_mode_off;
            break;
          }

          case ONE_TRACK:
          {
            checkedId = R.id.repeat_mode_single;
            break;
          }

          case ALL_TRACKS:
          {
            checkedId = R.id.repeat_mode_all;
            break;
          }

          default:
          {
            checkedId = R.id.repeat_mode_off;
            break;
          }
        }
        MenuItem checkItem = repeatSubmenu.findItem(checkedId);
        if (checkItem != null)
        {
          checkItem.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    
    // An expanded playlist is expanded again; a saved one is reloaded if
    // it is less than a day old.
    //
    if (playlistExpandable)
    {
      // Only expandable playlists are refreshed here; a fixed playlist built in onCreate is kept
      // as it is.
      LifecycleHelper.onRestart();
      // The manager's last recorded status picks the path: EXPANDED expands again from the
      // resources, SAVED reloads the file if it is under 86,400,000 ms (one day) old, and any
      // other status does nothing.
      PlaylistStatus status = Audio97360_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        final long maxAgeMillis = 24 * 60 * 60 * 1000;
        loadPlaylist(maxAgeMillis);
      }
    }
  }//onRestart

  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
    
    // Kept for onResume, which runs after this and applies it to the list once.
    listState = bundle.getParcelable(STATE_LIST);
  }//onRestoreInstanceState

  @Override
  protected void onResume()
  {
    super.onResume();

    // Restore the list's scroll state.
    // 
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    LifecycleHelper.onResume(this);
  }//onResume

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    changingConfiguration = true;

    return super.onRetainNonConfigurationInstance();
  }//onRetainNonConfigurationInstance
  
  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);

    // List of streams.
    // 
    listState = getListView().onSaveInstanceState();
    // The same value stays in listState, which onResume applies if the activity resumes without
    // being recreated.
    bundle.putParcelable(STATE_LIST, listState);

    // Pending.
    // 
    if (pendingItem != null)
    {
      // Saved only while a fetch is pending; onCreate treats the key's presence as showing track
      // info.
      bundle.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
    }
    
    bundle.putString(STATE_LAST_STREAM_METADATA_HTML, lastHtml);

    // Track info
    // 
    bundle.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
    // The scroll offset is saved only while the dialog view exists; otherwise the key is absent
    // and onCreate reads 0.
    if (showingTrackInfo && trackInfoView != null)
    {
      View view = trackInfoView.findViewById(R.id.scrollview);
      if (view != null)
      {
        trackInfoScrollY = view.getScrollY();

        bundle.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }
    bundle.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
    bundle.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
    bundle.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
    bundle.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
    bundle.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    bundle.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

    bundle.putBoolean(STATE_SHOW_PROGRESS_WHEN_ACTION_READY, progressPending);
    bundle.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
    bundle.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

    bundle.putString(STATE_STATUS_TEXT, statusText);
  }//onSaveInstanceState

  @Override
  protected void onStart()
  {
    super.onStart();
    
    LifecycleHelper.onStart(this);

    // Apply the UI theme.
    ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

    // Get the player type
    playerType = PodcastPreferences.getPlayerType(this);

    // Start the audio service or bind to it if it's already running.
    //
    if (! serviceBound && ! bindPending)
    {
      // Marked before binding, so no second bind is made while this one is outstanding.
      bindPending = true;

      Intent intent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
      // BIND_AUTO_CREATE creates the service if it is not running; the START action and player
      // type travel in the bind intent.
      bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound on every start and unbound on every stop, with no pending flag.
    bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    
    if (audioServiceReceiver == null)
    {
      // Each filter lists exactly the actions that its receiver's onReceive switches on.
      IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver(this);
      if (audioServiceReceiver != null)
      {
        registerReceiver(audioServiceReceiver, intentFilter);
      }
    }
    
    // Find out when a set-ringtone service is finished.
    // 
    if (setRingtoneReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null)
      {
        registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }

    // Register for the playlist manager's broadcasts.
    // 
    if (playlistManagerReceiver == null)
    {
      final IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null)
      {
        registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }

    // Brings the bar and times in line with the service at once; the bar stays disabled until the
    // service plays this playlist.
    updateSeekBar();
  }//onStart
  
  @Override
  protected void onStop()
  {
    super.onStop();

    // Save an expandable playlist unless the manager is already saving or
    // expanding it.
    // 
    if (playlistExpandable && ! Audio97360_PlaylistManager.isSavingOrExpanding(this))
    {
      savePlaylist();
    }
    
    if (loadTask != null)
    {
      // An unfinished cache sync is cancelled rather than left running after the activity stops.
      loadTask.cancel(true);
      loadTask = null;
    }
    unbindService(cacheServiceConnection);
    audioCacheService = null;
    
    if (serviceBound)
    {
      unbindService(serviceConnection);
      serviceBound = false;
      bindPending = false;
    }

    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    
    if (setRingtoneReceiver != null)
    {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    
    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // The views are dropped so that setTrackTitle and updateSeekBar look them up again after a
    // restart.
    trackTitleView = null;
    seekBar = null;

    // Clears both the spinner and any pending request, so onCreateOptionsMenu will not show it
    // again unless progress is requested anew.
    hideProgressAction();

    LifecycleHelper.onStop(this);
  }//onStop

  @Override
  protected void onUserLeaveHint()
  {
    AudioService audio = audioService;
  }//onUserLeaveHint
  
  private void showToast(String toastText)
  {
    if (toastText != null && toastText.length() > 0)
    {
      // One Toast is created lazily and reused, so each new message updates the same toast.
      if (toast == null)
      {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      
      if (toast != null)
      {
        toast.setText(toastText);
        toast.show();
      }
    }
  }//showToast
  
  /**
   * Builds "title (artist, year, album) URL" from whichever parts are non-empty and wraps it in
   * the listening_to string. Example: title "Song", no artist, year "1999" and album "Live" give
   * "Song (1999, Live)"; with showsUri the URL follows after a space. Without a title the URL
   * alone is used, and a null item leaves an empty string.
   */
  private String describeItem(AudioItem theItem)
  {
    String retVal = "";
    String title = "";
    
    // Add the track title.
    //
    if (theItem != null)
    {
      title = theItem.getTitle();
      if (title != null && title.length() > 0)
      {
        retVal = title;
        
        // Add the artist, year and comment when they are available.
        //
        String artist = theItem.getArtist();
        String year = theItem.getYear();
        String optionalExtra = theItem.getAlbum();
        
        final boolean hasArtist = (artist != null ? (artist.length() > 0) : false);
        final boolean hasYear = (year != null ? (year.length() > 0) : false);
        final boolean hasOptional = (optionalExtra != null ? (optionalExtra.length() > 0) : false);
        
        if (hasArtist || hasYear || hasOptional)
        {
          retVal += " ";
          retVal += "(";
          
          if (hasArtist)
          {
            retVal += artist;
            
            if (hasYear)
            {
              retVal += ", " + year;
            }
            
            if (hasOptional)
            {
              retVal += ", " + optionalExtra;
            }
          }
          else if (hasYear)
          {
            retVal += year;
            
            if (hasOptional)
            {
              retVal += ", " + optionalExtra;
            }
          }
          else if (hasOptional)
          {
            retVal += optionalExtra;
          }
          
          retVal += ")";
        }
        
        // Append the item's URI.
        // 
        if (theItem.showsUri())
        {
          if (retVal.length() > 0)
          {
            retVal += " ";
          }
          retVal += theItem.getUrl();
        }
      }
      else
      {
        // If there's no track title, use the track's URI.
        //
        title = theItem.getUrl();
        if (title != null && title.length() > 0)
        {
          retVal = theItem.getUrl();
        }
      }
    }
    
    // Every path, the empty one included, goes through the listening_to format string.
    retVal = getString(R.string.listening_to, retVal);
    
    return retVal;
  }//describeItem
  
  private void startSetRingtone(int pos, int resId)
  {
    // Setting a sound needs mounted external storage; otherwise a toast names the requested sound
    // type.
    final String state = Environment.getExternalStorageState();
    final boolean hasMemory = Environment.MEDIA_MOUNTED.equals(state);

    if (hasMemory)
    {
      final boolean hasList = playlist != null;
      if (hasList)
      {
        // Fetch the track from the playlist using the position.
        // 
        AudioItem item = null;
        if (playlist.isValidIndex(pos))
        {
          item = playlist.getItem(pos);
        }
        final boolean ok = (item != null);

        if (ok)
        {
          // Live streams cannot become sounds; the toast names the requested type.
          if (item.getSource().isLiveStream())
          {
            String toastText = getString(R.string.unable_to_set_live_stream, getTypeLabel(resId));
            
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
          }
          else
          {
            // Notification and alarm sounds work without telephony; only TYPE_RINGTONE needs it.
            if (hasTelephony() || resId != RingtoneManager.TYPE_RINGTONE)
            {
              final Intent intent = new Intent(this, SetRingtoneService.class);

              // The service gets the item, the playlist folder and the RingtoneManager type;
              // SetRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
              intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
              final String folder = playlist.getFolder();
              intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", folder);
              intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", resId);

              startService(intent);
            }
            else
            {
              // A ringtone needs a telephony device.
              //
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      String toastText = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(resId));
      
      Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
    }
  }//startSetRingtone
  
  private void loadPlaylist(long maxAgeMillis)
  {
    // Results come back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcasts, which only arrive
    // while PlaylistManagerReceiver is registered between onStart and onStop.
    Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.action.LOAD", null, this,
        Audio97360_PlaylistManager.class);
    intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }//loadPlaylist

  private void restoreListState(ListView view)
  {
    if (view != null)
    {
      // Set the list adapter.
      //
      if (getListAdapter() == null)
      {
        // The first call creates the adapter; later calls hand the existing adapter the current
        // playlist object instead of replacing the adapter.
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97360));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null)
        {
          adapter.setPlaylist(playlist);
        }
      }

      // Restore the saved list position.
      //
      final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null)
      {
        // Restores what saveListPosition stored: for example, index 7 and top -20 put row 7 twenty
        // pixels above the list's top edge. Missing keys give 0 and 0, the start of the list.
        final int listIndex = preferences.getInt(STATE_LIST_INDEX, 0);
        final int listTop = preferences.getInt(STATE_LIST_TOP, 0);

        getListView().setSelectionFromTop(listIndex, listTop);
      }

      if (needsRestore && playlist != null && audioService != null)
      {
        final boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
        // Read as isIdle() || (isPaused() && ! playingThisPlaylist): track 0 starts when nothing
        // is playing, or when the paused service holds another playlist.
        if (audioService.isIdle() || audioService.isPaused() && ! playingThisPlaylist)
        {
          playTrack(0);
        }

        needsRestore = false;
      }
    }
  }//restoreListState

  /**
   * Fill the track info fields from an item and the metadata of its stream.
   */
  void fillTrackInfo(AudioItem item, TrackMetadata3 metadata)
  {
    // TrackMetadata3.empty() is compared by identity, so only that exact object counts as no
    // metadata.
    if (metadata != null && metadata != TrackMetadata3.empty())
    {
      final String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0)
      {
        // A non-empty song title from the stream goes under the item title, after a blank line.
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      }
      else
      {
        trackInfoTitle = item.getTitle();
      }

      // Builds five lines: online when the status is non-zero (offline otherwise), current and
      // unique listeners, peak listeners, max listeners and bitrate.
      trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0
              ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline))
          .append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
          .toString();
    }
    else
    {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }

    // Artist, album and year are cleared, so onPrepareDialog hides those sections for items filled
    // here.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }//fillTrackInfo

  void deliverTrackInfo(final AudioItem item, final TrackMetadata3 meta)
  {
    // Clears the fetch state before posting, so a new fetch may start while TrackLoadRunnable3 is
    // still queued.
    infoTask = null;
    pendingItem = null;
    
    if (handler != null)
    {
      final Runnable listener = new TrackLoadRunnable3(this, item, meta);
      
      handler.post(listener);
    }
  }

  /**
   * Give the audio service a new playlist, keeping the service's place in
   * it when the service already plays the same playlist.
   */
  private void replaceServicePlaylist(Playlist newPlaylist)
  {
    // With no existing service playlist, newPlaylist is simply installed. If the existing one is
    // equal to the activity's playlist, it only copies the state and installs. If it does not
    // match, it returns and leaves the service alone. Otherwise it finds the service's track in
    // newPlaylist (by index, then by item, then by URI), makes it current, copies the state and
    // installs.
    if (audioService != null && newPlaylist != null)
    {
      final Playlist existingPlaylist = audioService.getPlaylist();
      if (existingPlaylist != null)
      {
        Playlist.prepare();
        // Compares with the field playlist; in the receiver's calls the field already holds
        // newPlaylist.
        if (! existingPlaylist.isEqualTo(playlist))
        {
          if (! existingPlaylist.matches(newPlaylist))
          {
            return;
          }

          // Try by index.
          int index = existingPlaylist.getCurrentIndex();
          // The old index is kept only if it still points at the item the service holds; -1 or a
          // mismatch triggers the searches by item and by URI.
          if (index == -1
              || ! AudioItem.isSame(existingPlaylist.getItem(index), audioService.getCurrentItem()))
          {
            AudioItem serviceItem = audioService.getCurrentItem();
            if (serviceItem != null)
            {
              // Try by item.
              // 
              index = newPlaylist.indexOf(serviceItem);
              if (index == -1)
              {
                // Try by file.
                // 
                index = newPlaylist.indexOfUri(serviceItem.getUrl());
              }
            }
            else
            {
              index = -1;
            }
          }
          // If isValidIndex rejects the index found, newPlaylist keeps its own current index.
          if (newPlaylist.isValidIndex(index))
          {
            newPlaylist.setCurrentIndex(index);
          }
        }

        // The new playlist takes the service's playback state in both the equal and the matching
        // case.
        newPlaylist.setPlaybackState(audioService.getState());
      }  // Existing playlist is not null.

      // Every setPlaylist call in this class is followed by refresh.
      audioService.setPlaylist(newPlaylist);

      audioService.refresh();
    }
  }//replaceServicePlaylist
  
  /**
   * Activate a given ordering for changing the current position in the
   * current playlist.
   * 
   * @param playlistMode
   *        The <code>PlayOrder</code> to switch to.
   *        
   * @param message
   *        The message to display when the mode has been changed. Passing
   *        <code>null</code> or an empty string results in no message being
   *        displayed.
   */
  private void setPlaylistMode(PlayOrder playlistMode, String message)
  {
    if (playlist != null)
    {
      // The activity's playlist is shuffled each time SHUFFLE is chosen, even if it was already
      // shuffled.
      playlist.setPlayOrder(playlistMode);
      if (playlistMode == PlayOrder.SHUFFLE)
      {
        playlist.shuffle();
      }
    }

    AudioService audio = audioService;
    Playlist playlistObject = null;
    if (audio != null)
    {
      playlistObject = audio.getPlaylist();
    }
    if (playlistObject != null)
    {
      playlistObject.setPlayOrder(playlistMode);
      if (playlistMode == PlayOrder.SHUFFLE)
      {
        boolean doMix = true;
        if (playlist != null)
        {
          // With no local playlist, the service's copy is always shuffled; otherwise it is
          // shuffled only when hasSameOrder reports an order different from the one just made
          // here.
          doMix = ! playlistObject.hasSameOrder(playlist);
        }
        
        if (doMix)
        {
          playlistObject.shuffle();
        }
      }
    }

    updateShuffleIndicator(playlistMode);
    
    // Save it so the next instance of the app can restore it.
    //
    SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        // Stored as the enum name; getPlaylistMode reads it back with PlayOrder.valueOf.
        editor.putString(PREF_PLAYLIST_MODE, playlistMode.name());
        // commit writes synchronously, so the mode is stored before the toast shows.
        editor.commit();
      }
    }

    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }//setPlaylistMode

  private void updateShuffleIndicator(PlayOrder playlistMode)
  {
    // Show the current shuffle indicator.
    // 
    ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null)
    {
      // Any order other than SHUFFLE shows the off icon.
      switch (playlistMode)
      {
        case SEQUENTIAL:
        {
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        }

        case SHUFFLE:
        {
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        }

        default:
        {
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        }
      }
    }
  }//updateShuffleIndicator

  /**
   * Activate a given type of repeat mode for changing the current track in
   * the current playlist.
   * 
   * @param repeatMode
   *        The <code>RepeatMode</code> to switch to.
   *        
   * @param message
   *        The message to display when the mode has been changed. Passing
   *        <code>null</code> or an empty string results in no message being
   *        displayed.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message)
  {
    if (audioService != null)
    {
      // The service takes the repeat mode directly, while the shuffle order is set on its
      // playlist.
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null)
    {
      playlist.setRepeatMode(repeatMode);
    }

    updateRepeatIndicator(repeatMode);

    // Save it so the next instance of the app can restore it.
    //
    SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        // Stored as the enum name for getRepeatMode to read back with RepeatMode.valueOf.
        editor.putString(PREF_REPEAT_MODE, repeatMode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }//setRepeatMode

  private void updateRepeatIndicator(RepeatMode repeatMode)
  {
    // Show the current repeat indicator.
    // 
    ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null)
    {
      switch (repeatMode)
      {
        case OFF:
        {
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        }
        
        case ONE_TRACK:
        {
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        }
        
        case ALL_TRACKS:
        {
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        }
        
        default:
        {
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        }
      }
    }
  }//updateRepeatIndicator

  void updateIndicators()
  {
    // Refreshes both icons from the stored preferences rather than from a playlist.
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
  }//updateIndicators

  private void updatePlayPauseButtons(boolean play)
  {
    // Example: an argument of true while the service plays another playlist gives play = false, so
    // the play button shows and the pause button hides.
    play = play && isPlayingThisPlaylist();

    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }

    if (playButton != null)
    {
      if (play)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (play)
      {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }//updatePlayPauseButtons

  /**
   * Whether the audio cache holds a file for the given URI.
   */
  boolean isCached(String uri)
  {
    // False without a cache service or with a null or empty URI; otherwise true when a file exists
    // at the path the cache service gives for the URI.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getCachePath(uri)).exists();
  }//isCached

  /**
   * Returns true when the URL differs from lastHtml; a null URL counts as not different, so no new
   * fetch starts for it.
   */
  boolean isDifferentFromLast(String filename)
  {
    // Compare the file name with the name of the stream whose information
    // we fetched last.
    //
    boolean isNew = (filename != null ? ! filename.equals(Audio97360.this.lastHtml) : false);
    
    return isNew;
  }//isDifferentFromLast

  private void playTrack(int pos)
  {
    // The current index is set even when no service is bound, so the playlist still records the
    // chosen track.
    if (playlist != null)
    {
      playlist.setCurrentIndex(pos);
    }

    // The item comes from the list adapter at the same position, so the adapter must already be
    // set, which restoreListState does.
    final AudioItem item = (AudioItem) getListAdapter().getItem(pos);
    if (item != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      // Autoplay is turned off before every play request sent from here.
      audioService.setAutoPlay(false);

      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", pos);
      startService(intent);

      // Clearing the cached title view makes updateSeekBar set the title again from the service's
      // now-playing text.
      trackTitleView = null;

      // Bind to the audio service if that hasn't happened yet.
      // 
      if (! serviceBound)
      {
        bindPending = true;
        
        // Binds with the play intent itself; BIND_AUTO_CREATE creates the service if it is not
        // running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        // When already bound, the bar and times are refreshed at once.
        updateSeekBar();
      }
    }
  }//playTrack

  /**
   * Same as choosing row 0 of the list.
   */
  void playFirstTrack()
  {
    playTrack(0);
  }//playFirstTrack
  
  final void savePlaylist()
  {
    // Have the playlist manager save the playlist in the background.
    // 
    Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.action.SAVE", null, this,
        Audio97360_PlaylistManager.class);
    intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    // The SAVE intent names only the file, so the playlist itself goes through the manager's
    // static slot, which is set before the service is started.
    Audio97360_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }//savePlaylist
  
  /**
   * Start an operation to re-expand the full playlist in the background.
   */
  final void expandPlaylist()
  {
    // The results are broadcast when the playlist manager is done.
    //
    Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97360.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio97360_PlaylistManager.class);
    
    // Only the name, source, modes and owner are set here; the tracks come from the resource ids
    // sent below.
    Playlist playlist = new PlaylistBuilder(this)
       .setName("Audio97360/playlist_535462_499528_97360")
       .setSource(PlaylistSource.AUTOMATIC)
       .setPlayOrder(getPlaylistMode())
       .setRepeatMode(getRepeatMode())
       .setOwner(getClass().getName())
       .build();
    if (playlist != null)
    {
      // Launch the intent to expand the playlist.
      //
      Audio97360_PlaylistManager.setCurrentPlaylist(playlist);

      intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97360_track_files);
      intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97360_track_titles);
      intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio97360_track_descriptions);
      intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97360_track_types);
      intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      // The manager is asked to save after expanding, so the EXPANDED handler does not save again.
      intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);

      // The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
      showProgressAction();
    }
    else
    {
      // Without a playlist, the list is set up again from whatever playlist the activity already
      // has.
      Toast.makeText(Audio97360.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      restoreListState(getListView());
    }
  }//expandPlaylist

  private boolean hasTelephony()
  {
    // Defaults to true when no TelephonyManager is available.
    boolean retVal = true;
    
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    
    if (telephonyManager != null)
    {
      int phoneType = telephonyManager.getPhoneType();
      // PHONE_TYPE_NONE means a device without a phone radio, such as a Wi-Fi-only tablet.
      retVal = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    return retVal;
  }//hasTelephony
  
  private Intent createShareIntent()
  {
    String text = "";
    // With a track in the service, the share text comes from the service; otherwise it comes from
    // the list's current item through describeItem. In either case an empty result falls back to
    // the app name.
    if (audioService != null && audioService.hasTrack())
    {
      // Add the now-playing text.
      //
      String nowPlaying = audioService.getNowPlayingText();
      // The no-track message is never shared as a title.
      if (nowPlaying != null && nowPlaying.length() > 0 && ! nowPlaying.equals(getString(R.string.no_track)))
      {
        text = getString(R.string.listening_to, nowPlaying);
      }
      
      // Append the item's URI.
      //
      AudioItem item = audioService.getCurrentItem();
      if (item != null)
      {
        if (item.showsUri())
        {
          if (text.length() > 0)
          {
            text += " ";
          }
          text += item.getUrl();
        }
      }
    }
    else
    {
      // Add information about the current track.
      //
      if (playlist != null && playlist.getCurrentIndex() != -1)
      {
        AudioItem item = playlist.getCurrentItem();
        text = describeItem(item);
      }
    }
    
    if (text.length() == 0)
    {
      //Get theme name.
      //
      String theme = ActionBarHelper.getAppName(this, themeId);
      
      text = getString(R.string.listening_to, theme);
    }
    
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
    
    return sendIntent;
  }//createShareIntent
  
  private void showProgressAction()
  {
    // With the refresh item present, the spinner replaces its icon at once; otherwise the request
    // is remembered for onCreateOptionsMenu.
    if (refreshItem != null)
    {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    }
    else
    {
      // Show it once the action item exists.
      //
      progressPending = true;
    }
  }//showProgressAction
  
  /**
   * Maps the three RingtoneManager types to labels for toasts; startSetRingtone passes only those
   * three, and any other value throws IllegalArgumentException.
   */
  private String getTypeLabel(int resId)
  {
    String retVal = null;
    
    switch (resId)
    {
      case RingtoneManager.TYPE_ALARM:
      {
        retVal = getString(R.string.alarm_sound);
        break;
      }
      case RingtoneManager.TYPE_NOTIFICATION:
      {
        retVal = getString(R.string.notification_sound);
        break;
      }
      case RingtoneManager.TYPE_RINGTONE:
      {
        retVal = getString(R.string.ringtone);
        break;
      }
      default:
      {
        throw new IllegalArgumentException("Invalid type: " + resId);
      }
    }
    
    return retVal;
  }//getTypeLabel
  
  final void hideProgressAction()
  {
    if (refreshItem != null)
    {
      refreshItem.setActionView(null);
    }
    
    // Cleared in both cases, so a spinner requested before the menu existed will not appear later.
    progressPending = false;
  }//hideProgressAction

  private void resetSeekBar()
  {
    if (seekBar == null)
    {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    
    if (seekBar != null)
    {
      seekBar.setProgress(0);
    }
    
    // The time text resets even when no seek bar is found.
    setCurrentTime("0:00");
  }//resetSeekBar
  
  final void updateSeekBar()
  {
    // Looked up on every call, since onStop nulls the field.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null)
    {
      // Only a service playing this playlist drives the bar; otherwise the bar is just disabled
      // and keeps its values.
      if (audioService != null && isPlayingThisPlaylist())
      {
        seekBar.setEnabled(true);

        if (audioService.hasTrack())
        {
          // Max and progress share the service's units, so 0 to max spans the track. A position of
          // -1 shows as 0 and 0:00, and a duration of -1 shows a total of 0:00.
          seekBar.setMax(audioService.getDuration());

          // Set the title text if it isn't shown yet.
          // 
          if (trackTitleView == null)
          {
            setTrackTitle(audioService.getNowPlayingText());
          }
          
          final int position = audioService.getPosition();
          if (position != -1)
          {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
    
          final int duration = audioService.getDuration();
          if (duration != -1)
          {
            setTotalTime(TimeFormatter.format(duration));
          }
          else
          {
            setTotalTime("0:00");
          }

          if (audioService.isPlaying())
          {
            // The first periodic update follows one second later, and only a playing service gets
            // it.
            seekBar.postDelayed(progressRunnable, 1000L);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
        
        // Establish the seek bar drag listener.
        // 
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener5(this));
        
        // Iff we're playing, mention that on the player buttons.
        // 
        final boolean isPlaying = audioService.isPlaying();
        updatePlayPauseButtons(isPlaying);
      }  // This activity's track is being played through the service.
      else
      {
        // Disable the seek bar.
        // 
        seekBar.setEnabled(false);
      }
    }
  }//updateSeekBar

  /**
   * Start blinking the current time.  Called when the audio is paused.
   */
  void dontUpdateSeekBar()
  {
    if (timeBlinker != null)
    {
      // Started on pause; showCurrentTime stops it again.
      timeBlinker.start();
    }
  }//dontUpdateSeekBar

  /**
   * Stop blinking the current time and show it.
   */
  private void showCurrentTime()
  {
    // Needs currentTimeView already found, because the blinker may have left it hidden; stopping
    // also forces it visible.
    if (timeBlinker != null && currentTimeView != null)
    {
      timeBlinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }//showCurrentTime
  
  final void setCurrentTime(String time)
  {
    if (currentTimeView == null)
    {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    
    if (currentTimeView != null)
    {
      currentTimeView.setText(time);
    }
  }//setCurrentTime
  
  private void setTotalTime(String time)
  {
    if (totalTimeView == null)
    {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    
    if (totalTimeView != null)
    {
      totalTimeView.setText(time);
    }
  }//setTotalTime

  final boolean isPlayingThisPlaylist()
  {
    boolean retVal = false;
    
    final boolean hasService = audioService != null;
    final boolean hasPlaylist = playlist != null; 
    if (hasService && hasPlaylist)
    {
      // False without a bound service or without a playlist.
      retVal = playlist.matches(audioService.getPlaylist());
    }
    
    return retVal;
  }//isPlayingThisPlaylist

  final void setTrackTitle(String statusText)
  {
    // Stored even when the view cannot be found yet, so later comparisons and onSaveInstanceState
    // see the text.
    this.statusText = statusText;
    
    if (trackTitleView == null)
    {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    
      if (trackTitleView != null)
      {
        trackTitleView.setText(statusText);
      }
  }//setTrackTitle
  
  final RepeatMode getRepeatMode()
  {
    RepeatMode repeatMode = null;
    
    // The stored preference wins; the playlist and then the service are consulted only when
    // preferences come back null, with OFF as the last default.
    SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (preferences != null)
    {
      String repeatModeStr = preferences.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());

      // Values are written by setRepeatMode with name(), so they round-trip through valueOf; any
      // other stored string would throw here.
      repeatMode = RepeatMode.valueOf(repeatModeStr);
    }
    
    if (repeatMode == null)
    {
      if (playlist != null)
      {
        repeatMode = playlist.getRepeatMode();
      }
      else
      {
        if (audioService != null)
        {
          repeatMode = audioService.getRepeatMode();
        }
        else
        {
          repeatMode = RepeatMode.OFF;
        }
      }
    }
    
    return repeatMode;
  }//getRepeatMode
  
  final PlayOrder getPlaylistMode()
  {
    PlayOrder shuffleMode = null;
    
    SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (preferences != null)
    {
      String shuffleModeStr = preferences.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());

      // Values are written by setPlaylistMode with name(), so they round-trip; SEQUENTIAL is used
      // when nothing is stored yet.
      shuffleMode = PlayOrder.valueOf(shuffleModeStr);
    }
    
    if (shuffleMode == null)
    {
      if (playlist != null)
      {
        shuffleMode = playlist.getPlayOrder();
      }
      else
      {
        if (audioService != null)
        {
          shuffleMode = audioService.getPlayOrder();
        }
        else
        {
          shuffleMode = PlayOrder.SEQUENTIAL;
        }
      }
    }
    
    return shuffleMode;
  }//getPlaylistMode
  
  /**
   * Save the list position in the preferences for the next instance of the
   * app to find out about.
   */
  private void saveListPosition()
  {
    // Stores the first visible row and its top offset in pixels: for example, row 7 scrolled 20
    // pixels up saves 7 and -20, and an empty list saves 0 and 0.
    int listIndex = getListView().getFirstVisiblePosition();  // Changes on scroll.

    View v = getListView().getChildAt(0);
    int listTop = (v == null ? 0 : v.getTop());

    // Save it so the next instance of the app can restore it.
    //
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putInt(STATE_LIST_INDEX, listIndex);
        editor.putInt(STATE_LIST_TOP, listTop);
        
        if (playlist != null)
        {
          // The playlist's playback state and current index are saved alongside, under their own
          // keys.
          editor.putString(STATE_PLAYER_STATE, playlist.getPlaybackState().name());
          editor.putInt(STATE_CURRENT_TRACK, playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }//saveListPosition

}//Audio97360
