/*
 * Runs the track list screen for one theme: it builds or loads the playlist, binds the audio and
 * cache services, and turns row taps, context menu choices, control buttons and menu items into
 * service intents or direct service calls. The playlist comes from resources or through
 * Audio97352_PlaylistManager, whose broadcasts return to playlistManagerReceiver, while
 * audioServiceReceiver feeds service state back into the controls. Both services and the three
 * receivers are attached in onStart() and released in onStop(), so audioService and cacheService
 * may be null at many points and most methods test them first. Repeat mode and play order live in
 * a shared preferences file, and the list scroll position lives in the activity's own preferences.
 */
package com.CyleRia.AssalaNasri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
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
 * Activity that lists this theme's tracks and drives playback through the bound audio service. The
 * list shows the activity's own playlist, while the service may be playing a different one. Most
 * controls first check isPlayingPlaylist(), so they only touch the service when both playlists
 * match.
 */
public class Audio97352 extends SherlockListActivity implements View.OnClickListener {
    
    /**
     * Shared by all instances; onCreate() asks it whether the action bar should use home-as-up for
     * the "classic" style.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    
    private static boolean defaultFlag = true;
    
    /**
     * Dialog IDs passed to showDialog() and switched on in onCreateDialog() and onPrepareDialog().
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * File name given to the playlist manager for loading, for saving and for the file written
     * after expanding.
     */
    private static final String PLAYLIST_FILENAME = "Audio97352_playlist.json";
    /**
     * Shared preferences file that holds the play order and repeat mode under the two keys below;
     * the scroll position goes to getPreferences() instead.
     */
    private static final String PREFS_FILENAME =
            "com.CyleRia.AssalaNasri.AudioActivity";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * 86,400,000 ms is the maximum age of a saved playlist before the manager reloads it; 0 forces
     * a reload.
     */
    private static final int MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;

    /**
     * -1 until onCreate() reads it from ActionBarHelper; later used to theme the action bar and to
     * name the app in share text.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Last text passed to setStatusText(); the receivers compare it with the no_track string, and
     * it is saved across recreation.
     */
    String statusText;
    private Toast toast = null;
    /**
     * Inflated in onCreateDialog() for the track info dialog and null until then;
     * onPrepareDialog() and onSaveInstanceState() read it only while dialogShowing is true.
     */
    private View trackInfoView;
    /**
     * URI of the last live stream whose metadata page failed. isNewHtml() skips a second fetch for
     * that same URI.
     */
    volatile String errorFilename;
    /**
     * The following fields keep a copy of displayed track info so we can
     * restore when the activity is restarted.
     */
    String trackName;
    String albumName;
    String artistName;
    // The following strings are cached for configuration changes
    String yearText;
    String ownerText;
    String detailText;
    /**
     * Vertical scroll of the info dialog's description, saved in onSaveInstanceState() and
     * restored by the runnable posted in onPrepareDialog().
     */
    int scrollPosition;
    
    private ImageView backgroundImage;
    
    /**
     * One connection object is used for every bind and unbind of the audio service, which
     * unbindService() needs in order to match the earlier bind.
     */
    private ServiceConnection audioConnection = new AudioServiceConnectionAlt2(this);
    private Audio97352$AudioServiceReceiver audioServiceReceiver;
    private Audio97352$SetRingtoneReceiver setRingtoneReceiver;
    private Audio97352$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Feature switches for the context menu entries and the share menu item; all start true and
     * this class never changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Bound on every onStart() and unbound on every onStop(), always with this same object.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);
    /**
     * Offset between a list row position and a playlist index. It is added to both the row
     * position and the context menu item ID, so it must stay the same for the whole time a menu is
     * open.
     */
    private int listOffset;
    /**
     * Set to true only when a first refresh of the list may start playback of item 0.
     * refreshListAdapter() clears it after one use.
     */
    boolean pendingRestore;
    /**
     * Checked by playItem() before binding and by onStop() before unbinding; onStop() clears it
     * together with bindRequested.
     */
    boolean serviceBound = false;
    /**
     * Tracks a bind that is pending but not yet connected, so onStart() does not call
     * bindService() a second time.
     */
    private boolean bindRequested = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private MenuItem refreshItem;
    /**
     * The list's own playlist, set by onCreate() or by the playlist receiver; it may differ from
     * the service's playlist.
     */
    Playlist playlist;
    /**
     * List view state read in onRestoreInstanceState() and applied once in onResume(), then
     * cleared.
     */
    private Parcelable listState;
    /**
     * Set in onRetainNonConfigurationInstance() and cleared in onPause().
     */
    private boolean configChanging;
    /**
     * Set when showProgress() runs before the refresh menu item exists. onCreateOptionsMenu() then
     * shows the progress.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the track arrays can be expanded; it chooses load or direct build in onCreate() and
     * gates the save in onStop() and the reload in onRestart().
     */
    private boolean playlistExpandable;
    /**
     * Whether onCreateOptionsMenu() keeps the refresh item; set to true whenever the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    InfoTask pendingTask;
    /**
     * Null until a connection supplies it and again after onDestroy(), so callers test it before
     * use.
     */
    AudioService audioService;
    /**
     * Cleared in onStop() right after unbinding, so context menu download and delete actions fall
     * back to service intents while unbound.
     */
    AudioCacheService cacheService;
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Item whose info is being fetched; saved across recreation so onCreate() accepts any saved
     * playlist, and cleared when the task posts its result.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task; cancelled in onDestroy(), and cleared when it posts its result or fails
     * to open an asset.
     */
    InfoTask loadTask;
    /**
     * Whether the track info dialog is open; saved across recreation and required by
     * onPrepareDialog() before it fills the view.
     */
    boolean dialogShowing;
    boolean cacheServiceBound;
    
    boolean trackLoading = false;
    /**
     * Bundle keys for state written in onSaveInstanceState() and read back in onCreate().
     */
    private static final String TRACK_TITLE = "TrackInfoTitle";
    private static final String TRACK_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_ARTIST = "TrackInfoArtist";
    private static final String TRACK_YEAR = "TrackInfoYear";
    private static final String TRACK_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_DESCRIPTION = "TrackInfoDescription";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String START_PROGRESS_WHEN_READY =
            "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    private static final String BAD_HTML = "LastBad7Html";
    
    /**
     * Created on the main thread, so runnables posted to it run there; used to move task results
     * onto the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Elapsed time view, looked up lazily by setTimeText() and toggled by the blinker.
     */
    TextView blinkView;
    private TextView timeTotal;
    /**
     * Looked up again by updateControls() and resetSeekBar(), because onStop() sets it to null.
     */
    SeekBar seekBar;
    private TextView trackTitleView;
    /**
     * Display rotation read at the end of onCreate(); -1 until then.
     */
    private int lastRotation = -1;
    // Whether ViewBlinkRunnableAlt's next step shows the elapsed time (it hides it otherwise).
    boolean blinkVisible;
    /**
     * Starts and stops the blinking of the elapsed time for the paused state, stepping through
     * ViewBlinkRunnableAlt.
     */
    TimeBlinker timeBlinker =
            new TimeBlinker(new ViewBlinkRunnableAlt(this));
    /**
     * Posted on the seek bar with a one second delay by updateControls() while the service is
     * playing.
     */
    Runnable progressUpdater = new Audio97352ProgressUpdateRunnable(this);
    /**
     * Keys for the list state bundle entry and for the values saveViewState() writes to the
     * activity preferences.
     */
    private static final String LIST_STATE = "listState";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String PLAYER_STATE = "playerState";
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";

    /**
     * Builds the "listening to" text as "Title (Artist, Album, Year)", leaving out any empty
     * parts. Streams get their URI appended. With no title, the URI is used instead. With a null
     * item, the text is empty.
     */
    private String getListeningText(final AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            // Without a title the artist, album and year are skipped, and only the URI, or
            // nothing, is used.
            if (text == null || text.length() <= 0) {
                final String uriString = item.getUrl();
                if (uriString != null && uriString.length() > 0) {
                    text = item.getUrl();
                }
                else {
                    text = "";
                }
            }
            else {
                final String artistString = item.getArtist();
                final String albumString = item.getAlbum();
                final String yearString = item.getYear();
                boolean hasArtist = (artistString != null && artistString.length() > 0);
                boolean hasAlbum = (albumString != null && albumString.length() > 0);
                boolean hasYear = (yearString != null && yearString.length() > 0);
                // Example: title "Song", artist "A", no album and year "1999" give "Song (A,
                // 1999)"; with only an album "B" the result is "Song (B)".
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artistString;
                        if (hasAlbum) {
                            text += ", " + albumString;
                        }
                        if (hasYear) {
                            text += ", " + yearString;
                        }
                    }
                    else if (hasAlbum) {
                        text += albumString;
                        if (hasYear) {
                            text += ", " + yearString;
                        }
                    }
                    else if (hasYear) {
                        text += yearString;
                    }
                    text += ")";
                }
                // A stream that shows its URI gets a space and then the URI after the bracket
                // part, so "Song (A)" becomes "Song (A)" plus a space and the address.
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUrl();
                }
            }
        }
        final String s = getString(R.string.listening_to, text);
        return s;
    }
    
    /**
     * Asks SetRingtoneService to set the item at listIndex as the given sound type. It refuses
     * live streams, refuses ringtones on devices with no phone radio, and refuses when external
     * storage is not mounted. Every refusal is shown as a toast.
     */
    private void setRingtone(final int listIndex, final int type) {
        final String state = Environment.getExternalStorageState();
        // Storage is checked first, so without mounted storage no playlist or item lookup takes
        // place.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            final Playlist list = playlist;
            if (list != null) {
                AudioItem item = null;
                // The index is checked before getItem(), so a bad index ends in the "could not get
                // selected item" toast instead of a failed lookup.
                if (list.isValidIndex(listIndex)) {
                    item = list.getItem(listIndex);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    }
                    else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The item, the playlist folder and the sound type go to the service as
                        // extras; startService() returns at once and the work happens in the
                        // service.
                        final Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER",
                                list.getFolder());
                        i.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    }
                }
                else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved playlist file. If the file is older than
     * maxAgeMillis, the manager is expected to report PLAYLIST_NOT_LOADED, and that broadcast
     * triggers an expand.
     */
    private void requestLoadPlaylist(final long maxAgeMillis) {
        // The explicit component sends the LOAD action only to Audio97352_PlaylistManager; its
        // answer is handled by the LOADED and NOT_LOADED branches of playlistManagerReceiver.
        Intent i = new Intent("com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.action.LOAD", null, this,
                Audio97352_PlaylistManager.class);
        i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }
    
    /**
     * The adapter is created once and then only given the new playlist. This keeps the list's
     * position state in place.
     */
    void refreshListAdapter(final ListView list) {
        // With a null list view nothing happens here, including the pending restore check.
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio97352));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore the saved list position
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Restores the position saved by saveViewState(). With nothing saved, the list
                // goes to the top.
                final int i = prefs.getInt(LIST_INDEX, 0);
                final int top = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(i, top);
            }
            // pendingRestore is cleared only when the playlist and the service are both present,
            // so otherwise the autoplay check waits for a later refresh.
            if (pendingRestore && playlist != null && audioService != null) {
                boolean playlistIsCurrent =
                        playlist.matches(audioService.getPlaylist());
                // Starts item 0 when the service waits to autoplay, or when it is paused on some other
                // playlist.
                if (audioService.isIdle() ||
                        (audioService.isPaused() && !playlistIsCurrent)) {
                    playItem(0);
                }
                pendingRestore = false;
            }
        }
    }
    
    /**
     * Fills the cached track info fields shown in the dialog. With shoutcast metadata, the current
     * song is added under the title and the listener stats are built. Artist, album and year are
     * always cleared here.
     */
    void setTrackInfo(final AudioItem item, final TrackMetadata3 trackInfo) {
        // This is an identity check against the shared empty instance, not a field comparison.
        if (trackInfo != null && trackInfo != TrackMetadata3.empty()) {
            final String newline = System.getProperty("line.separator");
            // Example: item title "Radio" with song title "Tune" gives "Radio", two line breaks
            // and then "Tune"; an empty song title leaves just "Radio".
            if (trackInfo.getSongTitle().length() > 0) {
                trackName = item.getTitle() + newline + newline + trackInfo.getSongTitle();
            }
            else {
                trackName = item.getTitle();
            }
            // Any nonzero status counts as online; the status and four listener and bitrate lines
            // are joined with the platform line separator.
            ownerText = new StringBuilder()
                    .append(trackInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(trackInfo.getCurrentListeners()),
                            Integer.valueOf(trackInfo.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(trackInfo.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(trackInfo.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(trackInfo.getBitrate()))).toString();
        }
        else {
            // Without metadata the stats text is empty, so onPrepareDialog() hides that section
            // and shows only the title and description.
            trackName = item.getTitle();
            ownerText = "";
        }
        artistName = "";
        albumName = "";
        yearText = "";
        // The description always comes from the item, so the dialog can show it even when the
        // metadata fetch failed.
        detailText = item.getDescription();
    }
    
    /**
     * Runs on the task's thread. Clearing the fields first lets a new request start, and the
     * result is then handled on the UI thread through the handler.
     */
    void postTrackInfo(final AudioItem item, final TrackMetadata3 trackInfo) {
        // Clear the finished task and post the result to the UI thread
        loadTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackDialogRunnableAlt(this, item, trackInfo));
        }
    }
    
    /**
     * Shows the shuffle-on image only for SHUFFLE and the off image for any other order; nothing
     * happens if the layout has no shuffle indicator.
     */
    private void updateShuffleIndicator(final PlayOrder order) {
        final ImageView shuffleIndicator =
                (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            final Resources res = getResources();
            switch (order) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(
                        res.getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(
                        res.getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIndicator.setImageDrawable(
                        res.getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
            
        }
    }
    
    /**
     * Applies the order to both the list playlist and the service playlist, and persists it. The
     * service playlist is not reshuffled when it contains this list, so the order of the playing
     * queue is not disturbed.
     */
    private void setPlayOrder(final PlayOrder order, final String message) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            // The list is shuffled on every call with SHUFFLE, even when the order was already
            // SHUFFLE, so each call gives a new order.
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    boolean currentPlaylist = servicePlaylist.hasSameOrder(playlist);
                    if (!currentPlaylist) {
                        servicePlaylist.shuffle();
                    }
                }
                else {
                    // With no list playlist to compare against, the service playlist is always
                    // shuffled.
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(order);
        // Saved in the shared prefs file, so getPlayOrder() reads it back on every call.
        final SharedPreferences prefs = getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name, which getPlayOrder() turns back into a value with
                // valueOf().
                editor.putString(PLAYLIST_MODE, order.name());
                // commit() writes synchronously, so a getPlayOrder() call right after this already
                // sees the new order.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their images, with the off image for anything else;
     * silent when the layout has no repeat indicator.
     */
    private void updateRepeatIndicator(final RepeatMode mode) {
        final ImageView repeatIndicator =
                (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            final Resources res = getResources();
            switch (mode) {
            case OFF:
                repeatIndicator.setImageDrawable(
                        res.getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(
                        res.getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(
                        res.getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIndicator.setImageDrawable(
                        res.getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
            
        }
    }
    
    /**
     * Applies the repeat mode to the service and to the playlist, then persists it. A null or
     * empty message shows no toast.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
        // Unlike setPlayOrder(), the mode is given to the service itself rather than to the
        // service's playlist object.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        final SharedPreferences prefs = getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Pause is shown only while this activity's playlist is the one playing. In every other case
     * play is shown.
     */
    void setPlayingState(final boolean isPlaying) {
        // Example: isPlaying true while the service is on another list gives play shown and pause
        // hidden.
        boolean currentPlaylist = (isPlaying && isPlayingPlaylist());
        // Both buttons are looked up lazily, so a layout without them makes this method skip them
        // instead of failing.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (currentPlaylist) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            // Set the visibility of the pause button here
            if (currentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True only if the cache service is bound and the cache file for the URI exists on disk.
     */
    boolean isCached(final String uri) {
        // The string checks run before getCachePath(), so a null or empty URI never reaches the
        // cache service.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCachePath(uri)).exists();
    }
    
    /**
     * True for any non-null URI other than errorFilename; a null URI is never new, so no fetch
     * starts for it. Example: after a failed fetch for URI X, isNewHtml(X) stays false until
     * errorFilename changes.
     */
    boolean isNewHtml(final String uri) {
        boolean newHtml = (uri != null && !(uri.equals(errorFilename)));
        return newHtml; 
    }

    /**
     * Selects index in the list playlist, hands that playlist to the service, and starts playback
     * with a play intent. If the service is not yet connected, the same intent is used to bind it.
     * The item is read from the adapter, so index must be a valid adapter position.
     */
    void playItem(final int index) {
        if (playlist != null) {
            // The list's index is set even with no service, so the row selection moves although
            // nothing plays.
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                final Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                // The index sent belongs to the playlist handed to the service just above, so both
                // sides refer to the same row.
                intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", index);
                startService(intent);
                // Cleared so the title view is looked up again on the next status update.
                trackTitleView = null;
                // bindRequested set here stops onStart() from issuing a second bind while this one
                // is still pending.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }
                else {
                    // The controls are synced here only when already bound.
                    updateControls();
                }
            }
        }
    }
    
    /**
     * Hands a freshly loaded playlist to the service. If the service is on the same list, or on a
     * matching list, the current track and the player state carry over. If the service is on an
     * unrelated list, nothing changes.
     */
    void applyPlaylist(final Playlist listPlaylist) {
        if (audioService != null && listPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // The IDs restart before the index search below.
                Playlist.prepare();
                int servicePlaylistIndex = -1;
                // If the service plays a matching list, keep its current
                // track selected in the new list
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // The service is on an unrelated list, so it is left alone.
                    if (!servicePlaylist.matches(listPlaylist)) {
                        return;
                    }
                    boolean keepCurrent = false;
                    servicePlaylistIndex =
                            servicePlaylist.getCurrentIndex();
                    // keepCurrent is true only when the service list's current item is the same
                    // item the service is actually playing.
                    if (servicePlaylistIndex != -1) {
                        AudioItem servicePlaylistItem =
                                servicePlaylist.getItem(servicePlaylistIndex);
                        AudioItem currentItem =
                                audioService.getCurrentItem();
                        keepCurrent = AudioItem.isSame(servicePlaylistItem, currentItem);
                    }
                    if (!keepCurrent) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // The match is by item first and then by URI, since a reloaded list
                            // holds new item objects.
                            servicePlaylistIndex =
                                    listPlaylist.indexOf(item);
                            if (servicePlaylistIndex == -1) {
                                final String uri = item.getUrl();
                                servicePlaylistIndex =
                                        listPlaylist.indexOfUri(uri);
                            }
                        }
                        else {
                            servicePlaylistIndex = -1;
                        }
                    }
                    // A -1 from the search leaves the new list's current index as loaded.
                    if (listPlaylist.isValidIndex(servicePlaylistIndex)) {
                        listPlaylist.setCurrentIndex(servicePlaylistIndex);
                    }
                }
                // Carry over the service's player state
                listPlaylist.setPlaybackState(audioService.getState());
            }
            // Now switch to the saved list
            audioService.setPlaylist(listPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * One toast is reused, so a new message replaces the one on screen instead of queueing behind
     * it.
     */
    private void showToast(final String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                // One toast is reused for all messages
                toast =
                        Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }
    
    /**
     * Throws for any type other than ringtone, notification or alarm.
     */
    private String getTypeName(int type) {
        String name = null;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Looks up the total-time view lazily and does nothing if the layout lacks it.
     */
    private void setTotalTime(final String text) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(text);
        }
    }

    /**
     * Writes to the same view that the blinker toggles, looking it up lazily on first use.
     */
    final void setTimeText(final String text) {
        if (blinkView == null) {
            blinkView = (TextView) findViewById(R.id.time_current);
        }
        if (blinkView != null) {
            blinkView.setText(text);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays in the playlist manager service, which saves
     * it after expanding. On success, the refresh progress stays shown until PLAYLIST_EXPANDED or
     * ERROR arrives.
     */
    final void expandPlaylist() {
        final Intent i = new Intent("com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio97352_PlaylistManager.class);
        // Unlike the build in onCreate(), this builder gets no track resources; the four resource
        // array IDs go to the manager in the intent instead.
        Playlist newPlaylist = null;
        final PlaylistBuilder expander = new PlaylistBuilder(this);
        // The ID must match the one used in onCreate(), so the saved and the rebuilt playlists are
        // recognised as the same list.
        newPlaylist =
                expander.setName("Audio97352/playlist_535462_499528_97352")
                        .setSource(PlaylistSource.AUTOMATIC)
                            .setPlayOrder(getPlayOrder())
                            .setRepeatMode(getRepeatMode())
                            .setOwner(getClass().getName())
                            .build();
        if (newPlaylist != null) {
            // Stored in the manager's static field before the service starts, as requestSave()
            // also does.
            Audio97352_PlaylistManager.setCurrentPlaylist(newPlaylist);
            i.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio97352_track_files);
            i.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio97352_track_titles);
            i.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio97352_track_descriptions);
            i.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio97352_track_types);
            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showProgress();
        }
        else {
            // If build() gives null, no expand starts and the list is refreshed with the existing
            // playlist.
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * The text is stored even when the title view is missing, so it can still be saved and
     * compared by the receivers.
     */
    final void setStatusText(final String text) {
        statusText = text; 
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * The saved preference wins, and it defaults to OFF. valueOf() throws on an unknown stored
     * name. The fallback is used only if the prefs object is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        final SharedPreferences prefs = getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString(
                    REPEAT_MODE, RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * The saved preference wins, and it defaults to SEQUENTIAL. valueOf() throws on an unknown
     * stored name.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder order = null;
        final SharedPreferences prefs = getSharedPreferences(
                PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String orderString = prefs.getString(
                    PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
            order = PlayOrder.valueOf(orderString);
        }
        // Same fallback order as getRepeatMode(): the list playlist, then the service, then
        // SEQUENTIAL.
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                order = audioService.getPlayOrder();
            }
            else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Stores the first visible row and its pixel offset. refreshListAdapter() restores the list to
     * exactly that scroll position.
     */
    private void saveViewState() {
        // preserve scroll position
        int index = getListView().getFirstVisiblePosition();
        // getChildAt(0) is the first visible row; with no rows, top stays 0.
        View anchor = getListView().getChildAt(0);
        int top = 0;
        if (anchor != null) {
            top = anchor.getTop();
        }
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, top);
                // Save the player state and the current track
                if (playlist != null) {
                    editor.putString(PLAYER_STATE,
                            playlist.getPlaybackState().name());
                    editor.putInt(CURRENT_TRACK,
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both playlists exist and match. Most playback UI updates depend on this.
     */
    final boolean isPlayingPlaylist() {
        boolean playingPlaylist = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            playingPlaylist = playlist.matches(servicePlaylist);
        }
        return playingPlaylist;
    }

    /**
     * Stops the blinker and forces the time visible, in case the blink was stopped while hidden.
     * It needs blinkView already looked up, so it does nothing before the first setTimeText().
     */
    void stopTimeBlink() {
        if (timeBlinker != null && blinkView != null) {
            timeBlinker.stop();
            blinkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treated as a phone unless the telephony service reports PHONE_TYPE_NONE. A missing manager
     * therefore counts as a phone.
     */
    private boolean hasPhoneService() {
        boolean phone = true;
        final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            phone = false;
        }
        return phone;
    }

    /**
     * Creates an intent for content 
     * @return intent for content 
     */
    private Intent createShareIntent() {
        // The fallback order is: the service's current title plus stream URI, then the list's
        // current item, then the theme label.
        String shareText = "";
        // The service path is taken whenever the service has a track, even one from another
        // playlist.
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            // The placeholder "no track" title is not shared.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUrl();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = getListeningText(playlist.getCurrentItem());
        }
        // Both earlier paths can leave the text empty, for example when the service title is only
        // the no_track string and its item shows no URI.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeId));
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }
    
    /**
     * If the menu is not created yet, the request is deferred through startProgressWhenReady.
     */
    private void showProgress() {
        if (refreshItem != null) {
            // The refresh item's action view becomes a spinner layout, which hideProgress()
            // removes by setting the view back to null.
            refreshItem.setActionView(com.CyleRia.AssalaNasri.R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }
    
    /**
     * Zeroes the bar and the elapsed time, looking the bar up again because onStop() clears the
     * field.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }
    
    /**
     * Also drops any deferred request, so a later onCreateOptionsMenu() does not start the spinner
     * again.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }
    
    /**
     * Syncs the seek bar, the times and the buttons from the service. While the service is
     * playing, it posts progressUpdater to repeat every 1000 ms. The bar is disabled when another
     * playlist is playing.
     */
    final void updateControls() {
        // Looked up every time, because onStop() clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The status is set here only when the title view is not cached; playItem()
                    // and onStop() clear that field so the next sync refreshes the status.
                    if (trackTitleView == null) {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    // -1 means the position or duration is unknown, shown as 0:00.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener object replaces the previous one on every sync.
                seekBar.setOnSeekBarChangeListener(
                        new ProgressSeekListenerAlt2(this));
                setPlayingState(audioService.isPlaying());
            }
            else {
                // With no service, or with another list playing, the bar is disabled so the user
                // cannot seek another list's track.
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * The playlist is passed through a static field of the manager rather than in the intent.
     */
    final void requestSave() {
        Intent i = new Intent("com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.action.SAVE", null, this,
                Audio97352_PlaylistManager.class);
        i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The playlist is stored before startService(), so it is already in the manager's static
        // field when the SAVE action runs.
        Audio97352_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Redraws both indicators from the saved preferences, not from the playlist objects.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlayOrder());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * LifecycleHelper runs before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(final View view) {
        if (view != null) {
            switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // Play always hands this list to the service first, replacing whatever list it
                    // was playing.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // The list's current index is sent, so play starts at the selected row; with
                    // no list, index 0 is sent.
                    intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // Player type 0 is the same value sent when binding in onStart().
                    intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    // Pause and stop go to the service whatever list it is playing, with no
                    // isPlayingPlaylist() check.
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                break;
            case R.id.prev:
                // While the service plays this list, prev/next go to the service. Otherwise only
                // the list selection moves.
                if (isPlayingPlaylist()) {
                    startService(
                            new Intent(audioService.getPrevAction(),
                                    null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.next:
                if (isPlayingPlaylist()) {
                    startService(
                            new Intent(audioService.getNextAction(),
                                    null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.indicator_shuffle_box:
                PlayOrder order = getPlayOrder();
                // Any order other than SEQUENTIAL is switched to SEQUENTIAL, so the tap always
                // toggles between the two.
                if (order == PlayOrder.SEQUENTIAL) {
                    order = PlayOrder.SHUFFLE;
                    setPlayOrder(order,
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    order = PlayOrder.SEQUENTIAL;
                    setPlayOrder(order,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat_box:
                final RepeatMode repeatMode = getRepeatMode();
                // Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The group ID tells which action was chosen; the item ID is the list position
        boolean result = false;
        // -1 marks items that were not added by onCreateContextMenu().
        final int id = item.getItemId();
        if (id == -1) {
            result = super.onContextItemSelected(item);
        }
        else {
            result = true;
            // The item ID holds the row position, so listOffset is added again here, as in
            // onCreateContextMenu().
            final int listIndex = id + listOffset;
            final int groupId = item.getGroupId();
            switch (groupId) {
            case 1:
                // The enabled flags are checked again here as well as when the menu was built.
                if (ringtoneEnabled) {
                    setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setRingtone(listIndex,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                Intent intent = null;
                if (shareEnabled) {
                    // Share the selected item 
                    Playlist list = this.playlist;
                    if (list != null) {
                        // The index is not range-checked here. It depends on getItem() handling an
                        // index outside the list.
                        final AudioItem audioItem = list.getItem(listIndex);
                        if (audioItem != null) {
                            String listeningText = getListeningText(audioItem);
                            if (listeningText.length() == 0) {
                                listeningText = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, listeningText);
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(listIndex);
                    if (selectedItem != null) {
                        trackInfoItem = selectedItem;
                        // showDialog() calls onPrepareDialog(), which starts the info task for
                        // trackInfoItem.
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                        // The rest is handled by onPrepareDialog()
                    }
                }
                break;
            
            case 11:
                // Download, then play
                if (playlist != null) { 
                    AudioItem selectedItem = playlist.getItem(listIndex);
                    // Only cacheable, non-live items are downloaded; any other item is ignored
                    // without a message.
                    if (selectedItem != null && selectedItem.isCacheable() &&
                            !selectedItem.getSource().isLiveStream()) {
                        if (cacheService != null) {
                            // If the cache service is bound it is called directly. Otherwise the
                            // same request goes through a service intent.
                            cacheService.download(
                                    selectedItem.getUrl(), false, true);
                        }
                        else {
                            // The intent fallback carries the same URI and the same autoplay flag
                            // as the direct call above.
                            final Intent i = new Intent(
                                    "com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            i.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI",
                                    selectedItem.getUrl());
                            i.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);
                            startService(i);
                        }
                    }
                }
                break;
            case 12:
                // Download without playing
                if (playlist != null) { 
                    AudioItem selectedItem = playlist.getItem(listIndex);
                    if (selectedItem != null && selectedItem.isCacheable() &&
                            !selectedItem.getSource().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(
                                    selectedItem.getUrl(), false, false);
                        }
                        else {
                            final Intent i = new Intent(
                                    "com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            i.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI",
                                    selectedItem.getUrl());
                            i.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);
                            startService(i);
                        }
                    }
                }
                break; 
            case 13:
                // Cancel the download
                if (playlist != null && cacheService != null) { 
                    AudioItem selectedItem = playlist.getItem(listIndex);
                    if (selectedItem != null) {
                        cacheService.cancelDownload(
                                selectedItem.getUrl());
                    }
                }
                break; 
            case 14:
                // Play
                playItem(listIndex);
                break; 
            case 15:
                // Play Now
                playItem(listIndex);
                break; 
            case 16:
                // Pause
                boolean itemIsPlaying = false;
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist =
                            audioService.getPlaylist();
                    // Pause applies only when this row is the current item of the list the service
                    // is playing; any other row is ignored.
                    itemIsPlaying =
                            (playlist.matches(servicePlaylist) &&
                                    playlist.isCurrentIndex(listIndex));
                }
                if (itemIsPlaying) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
                break;
            case 17:
                // Stop
                itemIsPlaying = false;
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist =
                            audioService.getPlaylist();
                    // Stop uses the same row check as pause, so stopping another row does nothing.
                    itemIsPlaying =
                            (playlist.matches(servicePlaylist) &&
                                    playlist.isCurrentIndex(listIndex));
                }
                if (itemIsPlaying) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                break;
            case 18:
                // Reset
                if (audioService != null && playlist != null) {
                    boolean updateList = false;
                    itemIsPlaying = false;
                    Playlist servicePlaylist =
                            audioService.getPlaylist();
                    itemIsPlaying =
                            (playlist.matches(servicePlaylist) &&
                                    playlist.isCurrentIndex(listIndex));
                    if (itemIsPlaying) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        // Seek to beginning
                        audioService.seekTo(0);
                        // The row's cache priority is reset to 0 in both branches when the cache
                        // service is bound.
                        if (cacheService != null) {
                            cacheService.setPriority(
                                    playlist.getUri(listIndex), 0);
                        }
                        updateList = true;
                    }
                    else {
                        // For any other row, the list is redrawn only if the cache service could
                        // reset the priority.
                        if (cacheService != null) {
                            cacheService.setPriority(
                                    playlist.getUri(listIndex), 0);
                            updateList = true;
                        }
                    }
                    if (updateList) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Delete
                if (playlist != null) { 
                    AudioItem selectedItem = playlist.getItem(listIndex);
                    if (selectedItem != null) {
                        // Delete uses the bound service directly, or otherwise a DELETE intent
                        // with the same URI.
                        if (cacheService != null) {
                            cacheService.deleteItem(selectedItem.getUrl());
                        }
                        else {
                            final Intent i = new Intent(
                                    "com.CyleRia.AssalaNasri.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            i.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI",
                                    selectedItem.getUrl());
                            startService(i);
                        }
                    }
                }
                break;
            // Unknown groups fall back to the default handling and its result.
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        }
        return result;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
            // Builds the controls, the theme and the playlist. If the playlist manager is idle,
            // the playlist is either loaded (when tracks are expandable) or built right away from
            // resources.
            setContentView(R.layout.audio_list);
            // The controls layout is set into the stub at runtime, so the same list layout can
            // host it.
            ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
            if (controlsStub != null) {
                controlsStub.setLayoutResource(R.layout.music_controls);
                // -1 keeps the stub's own ID on the inflated view.
                controlsStub.setInflatedId(-1);
                View controlsView = controlsStub.inflate();
                if (controlsView != null) {
                    TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                    if (titleView != null) {
                        try {
                            // A bad color is ignored and the default text color stays.
                            final int trackTitleTextColor = ColorParser.parse("#bebebe");
                            titleView.setTextColor(trackTitleTextColor);
                        }
                        catch (IllegalArgumentException e) {
                            // Ignore an invalid color value
                        }
                    }
                }
                else {
                    // If inflation gives no view, the stub is hidden so it takes no space.
                    controlsStub.setVisibility(View.GONE);
                }
            }
            // The buttons are looked up only if not cached yet, and this activity handles all
            // their clicks in onClick().
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setOnClickListener(this);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setOnClickListener(this);
            }
            
            ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
            if (prevButton != null) {
                prevButton.setOnClickListener(this);
            }
            
            ImageButton nextButton = (ImageButton) findViewById(R.id.next);
            if (nextButton != null) {
                nextButton.setOnClickListener(this);
            }
            View playModeIndicator = findViewById(R.id.indicator_shuffle_box);
            if (playModeIndicator != null) {
                playModeIndicator.setOnClickListener(this);
            }
            View repeatIndicator = findViewById(R.id.indicator_repeat_box);
            if (repeatIndicator != null) {
                repeatIndicator.setOnClickListener(this);
            }
            // themeId keeps any value it already has.
            if (themeId == -1) {
                themeId = ActionBarHelper.getThemeId(this);
            }
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                ActionBarHelper.configure(actionBar, false,
                        homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
                ActionBarHelper.applyTheme(this, actionBar, themeId);
            }
            final ListView list = getListView();
            // A long press on a row opens the menu built in onCreateContextMenu().
            registerForContextMenu(list);
            
            backgroundImage
                    = (ImageView) findViewById(R.id.background_image);
            if (backgroundImage != null) {
                ImageLoader.load(backgroundImage, getResources(),
                                R.drawable.audio97352_background_image);
            }
            // Restores the dialog and status state written by onSaveInstanceState().
            if (savedInstanceState != null) {
                dialogShowing = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
                errorFilename = savedInstanceState.getString(BAD_HTML);
                trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
                trackName = savedInstanceState.getString(TRACK_TITLE);
                albumName = savedInstanceState.getString(TRACK_ALBUM);
                artistName = savedInstanceState.getString(TRACK_ARTIST);
                // The following are cached only to preserve display state
                // for configuration changes 
                yearText = savedInstanceState.getString(TRACK_YEAR);
                ownerText = savedInstanceState.getString(TRACK_SHOUTCAST);
                detailText = savedInstanceState.getString(TRACK_DESCRIPTION);
                // Written only while the dialog was showing, so a missing key gives 0.
                scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);
                statusText = savedInstanceState.getString(STATUS_TEXT);
                if (statusText != null) {
                    setStatusText(statusText);
                }
                startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
                needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
                playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
            }
            // Cleared here, so refreshListAdapter() below cannot start playback unless the flag is
            // set again.
            pendingRestore = false;
            if (!Audio97352_PlaylistManager.isLoadingOrExpanding(this)) {
                // Load the saved playlist if the tracks can be expanded;
                // otherwise build the playlist from resources. While track
                // info is being shown, accept any saved copy.
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Audio97352_track_types,
                                R.array.Audio97352_track_files);
                if (playlistExpandable) {
                    needRefreshAction = true;
                    // With track info showing, a max age of 0 accepts any saved copy, so the
                    // dialog's item stays reachable.
                    requestLoadPlaylist(
                            (dialogShowing || trackInfoItem != null) ? 0 :
                                MILLISECS_PER_DAY);
                }
                else {
                    // Create a playlist from resources
                    final PlaylistBuilder expander =
                            new PlaylistBuilder(this);
                    // Uses the same name as expandPlaylist(), but this builder also receives the
                    // four track arrays.
                    playlist = expander
                            .setName("Audio97352/playlist_535462_499528_97352")
                            .setResources(this,
                                    R.array.Audio97352_track_files,
                                    R.array.Audio97352_track_titles,
                                    R.array.Audio97352_track_descriptions,
                                    R.array.Audio97352_track_types)
                                .setSource(PlaylistSource.AUTOMATIC)
                                .setPlayOrder(getPlayOrder())
                                .setRepeatMode(getRepeatMode())
                                .setOwner(getClass().getName())
                                .build();
                    // The adapter is created right away, since no manager broadcast will follow on
                    // this path.
                    refreshListAdapter(list);
                }
            }
            else {
                // If the manager is already busy, the result arrives later by broadcast. Only
                // flags are set here.
                if (savedInstanceState == null) {
                    // After recreation the flags come from the bundle instead, so they are only
                    // computed for a fresh start.
                    playlistExpandable =
                            Playlist.isExpandable(this, R.array.Audio97352_track_types,
                                    R.array.Audio97352_track_files);
                    needRefreshAction = playlistExpandable;
                }
                // Show progress while the playlist is being expanded
                if (Audio97352_PlaylistManager.isExpanding(this)) {
                    showProgress();
                }
            }
            // Set the volume control
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
          LifecycleHelper.onCreate(this,
                    (LinearLayout) findViewById(R.id.contentLayout));
            ScreenHelper.init(this);
            // The rotation is read once, at creation.
            final Display display =
                    ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                lastRotation = display.getRotation();
            }
        
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is registered only on the list view, so menuInfo is an AdapterContextMenuInfo.
        final AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The offset must match the one used in onContextItemSelected(). The group ID picks the
        // action and the row position becomes the item ID.
        int listIndex = info.position + listOffset;
        // The group IDs identify the action in onContextItemSelected()
        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem selectedItem = playlist.getItem(listIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                // A null item still gets the sound and share entries; their handlers report the
                // missing item with a toast.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is only offered on devices with a phone.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
            // Groups 12, 13 and 19 download a track for offline play, cancel it and delete it.
            if (selectedItem != null && selectedItem.isCacheable() && cacheService != null) {
                // A cached item offers delete, an item being downloaded offers cancel, and any
                // other item offers download.
                if (cacheService.isCached(selectedItem.getUrl())) {
                    menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                }
                else if (cacheService.getItem(selectedItem.getUrl()).getState() == CacheState.DOWNLOADING) {
                    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
                else {
                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                }
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
        case ABOUT_DIALOG:
            dialog = AboutDialog.createAboutDialog(this);
            break;
        case TRACK_INFO_DIALOG:
            // The fields are filled in onPrepareDialog()
            final LayoutInflater factory = LayoutInflater.from(this);
            // This view is kept in a field so onPrepareDialog() and onSaveInstanceState() can read
            // its widgets.
            trackInfoView =
                    factory.inflate(R.layout.audio_track_info, null);
            dialog =
                    new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                    new Audio97352DialogClickListener(this))
                    .setOnCancelListener(new Audio97352DialogCancelListener(this))
                    .create();
            break;
        case GETTING_TRACK_INFO_DIALOG:
            // An indeterminate spinner shown while onPrepareDialog() runs the info task; its
            // cancel listener is given the activity.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog
                    .setOnCancelListener(new Audio97352LoadCancelListener(this));
            break;
        default:
            // Other IDs go to the default Activity handling.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // With sharing off, the share item is removed from the inflated menu.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    // Sets the history file and the intent. The share intent reflects the state at
                    // the time the menu was created.
                    shareProvider.setShareHistoryFileName(
                            "share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the share setup, so R.id.refresh only exists after
        // this call.
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only when the playlist is expandable. A deferred progress
        // request is applied once it exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgress();
            }
        }
        else {
            // refreshItem is set to null so showProgress() defers instead of changing a removed
            // item.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        // Cancels any running info task and drops the background drawable so the image can be
        // freed.
        super.onDestroy();
        AudioService theService = audioService;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Fields are cleared after super.onDestroy(); the audio service is not unbound here
        // because onStop() has already done that.
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        // Example: with an offset of 0, tapping row 3 plays playlist index 3.
        final int index = position + listOffset;
        // A negative index can only come from a negative offset and is ignored.
        if (index >= 0) {
            playItem(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(
                        new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass()));
            }
            break;
        case R.id.refresh:
            // Save the list position and reload the playlist
            saveViewState();
            expandPlaylist();
            break;
        case R.id.share:
            // The share intent is built fresh from the current state when chosen here, unlike the
            // provider intent set when the menu was created.
            startActivity(createShareIntent());
            break;
        // Returning false still passes the item to ActionBarHelper and super, for example to
        // update checked state.
        case R.id.shuffle_mode_on:
            // The shuffle items still go on to the default handling
            setPlayOrder(PlayOrder.SHUFFLE, null);
            result = false;
            break;
        case R.id.shuffle_mode_off:
            setPlayOrder(PlayOrder.SEQUENTIAL, null);
            result = false;
            break;
        case R.id.repeat_mode_single:
            // The repeat items need a playlist; without one they go on to the default handling
            // like unknown items.
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            else {
                result = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            else {
                result = false;
            }
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            }
            else {
                result = false;
            }
            break;
        case R.id.goto_current_track:
            // The list scrolls to the track the service plays from this playlist.
            if (playlist != null && audioService != null && audioService.hasTrack()
                    && playlist.matches(audioService.getPlaylist())) {
                // Turns the service's playlist index back into a row by subtracting listOffset.
                getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
                // Breaks here so the no_current_track toast is skipped.
                break;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        default:
            result = false;
            break;
        }
        // Items not handled above, including the shuffle items, go to ActionBarHelper first and
        // then to super.
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item)
                    || super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the scroll position on every pause, so refreshListAdapter() can restore it.
        saveViewState();
        configChanging = false;
    }
    
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // Refresh the values in the custom view
            if (dialogShowing && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackName != null && trackName.length() > 0) {
                        titleText.setText(trackName);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading =
                        trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText =
                        (TextView) trackInfoView.findViewById(R.id.artist_text);
                // setTrackInfo() empties the artist, album and year fields, so after a fetch these
                // three sections are hidden.
                if (artistName != null && artistName.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artistName);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText =
                        (TextView) trackInfoView.findViewById(R.id.album_text);
                if (albumName != null && albumName.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(albumName);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView =
                        (TextView) trackInfoView.findViewById(R.id.year_text);
                if (yearText != null && yearText.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(yearText);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText =
                        (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                // ownerText holds the stream status and listener lines built in setTrackInfo().
                if (ownerText != null && ownerText.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(ownerText);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading =
                        trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                        trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText =
                        (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (detailText != null && detailText.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(detailText);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView =
                                (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Restores the saved scrollPosition once layout is done.
                            scrollView.post(new Audio97352ScrollToRunnable(this,
                                    scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Start the task that reads the selected track's info
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams fetch metadata from their URI. Assets open a descriptor relative to
                // the playlist folder. Other items are read as files.
                if (item.getSource().isLiveStream()) {
                    // Example: after a failed fetch for a stream URI, a second request for the
                    // same URI skips the network and shows empty metadata.
                    if (isNewHtml(item.getUrl())) {
                        trackInfoItem = item;
                        Audio97352TrackLoadCallback listener =
                                new Audio97352TrackLoadCallback(this, item);
                        MetadataLoader loader = new MetadataLoader(listener);
                        loadTask = loader;
                        loader.execute(item.getUrl());
                    }
                    else {
                        // This URI already returned a bad page
                        postTrackInfo(item, TrackMetadata3.empty());
                    }
                }
                else {
                    trackInfoItem = item;
                    Audio97352TrackInfoCallback listener =
                            new Audio97352TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetFileDescriptor fd = null;
                        MetadataTask metadataTask = new MetadataTask(listener);
                        loadTask = metadataTask;
                        try {
                            String filename = item.getUrl();
                            // Example: folder "tracks" and URI "a.mp3" open the asset
                            // "tracks/a.mp3"; with no folder, "a.mp3" is opened as it is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // An empty or null folder means the URI is used as the asset path.
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            fd = getAssets().openFd(filename);
                            metadataTask.execute(fd);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            // If opening the asset fails, the fields are cleared so a later
                            // request can run, and the failure is reported on the UI thread.
                            loadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio97352ShowTrackInfoRunnable(this, item));
                            }
                        }
                    }
                    else {
                        // Non-asset items are read by their URI through the file task.
                        FileAsyncTask fileTask = new FileAsyncTask(listener);
                        loadTask = fileTask;
                        fileTask.execute(item.getUrl());
                    }
                }
            }
            else {
                // With no item, an error runnable is posted instead of starting any task.
                if (handler != null) {
                    handler.post(new Audio97352TrackInfoErrorRunnable(this));
                }
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Menu items are added in onCreateOptionsMenu
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int itemId = R.id.shuffle_mode_on;
                PlayOrder playOrder = getPlayOrder();
                // Any order other than SEQUENTIAL checks the "on" item.
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                }
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int itemId = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();
                // Unknown modes check the off item, the same as the default.
                switch (repeatMode) {
                case OFF:
                    itemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;
                default:
                    itemId = R.id.repeat_mode_off;
                    break;
                }
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Pick up work the playlist manager finished while we were stopped
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            // EXPANDED starts a fresh expand and SAVED a reload with the one-day limit; any other
            // status needs nothing here.
            PlaylistStatus playlistStatus =
                    Audio97352_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                requestLoadPlaylist(MILLISECS_PER_DAY);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume(), which runs after this and applies it once.
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause() resets this flag after each configuration change.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, so onResume() restores it within the same
        // instance.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);
        // trackInfoItem is saved only while set, so onCreate() reads null otherwise.
        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putString(BAD_HTML, errorFilename);
        outState.putBoolean(SHOWING_TRACK_INFO, dialogShowing);
        if (dialogShowing && trackInfoView != null) {
            // Get the scroll position
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll is read only while the dialog shows; otherwise the key is left out
                // and onCreate() falls back to 0.
                scrollPosition = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollPosition);
            }
        }
        outState.putString(TRACK_TITLE, trackName);
        outState.putString(TRACK_ALBUM, albumName);
        outState.putString(TRACK_ARTIST, artistName);
        outState.putString(TRACK_YEAR, yearText);
        outState.putString(TRACK_SHOUTCAST, ownerText);
        outState.putString(TRACK_DESCRIPTION, detailText);
        outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        // What player type are we using
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind again after unbindService() in onStop()
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, paired with the unconditional unbind in
        // onStop().
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // Receivers are created only when onStop() has cleared them, so one start never registers
        // the same receiver twice.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
            // CATEGORY_DEFAULT is added so broadcasts that carry that category still match the
            // filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio97352$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            // Register to set ringtones
            final IntentFilter filter =
                    new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver =
                    new Audio97352$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter(
                            "com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97352.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver =
                    new Audio97352$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // The seek bar must sync after binding starts. If the service is not connected yet, this
        // only disables the bar.
        updateControls();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Save the playlist unless the manager is already writing it
        if (playlistExpandable && !Audio97352_PlaylistManager.isSavingOrExpanding(this)) {
            requestSave();
        }
        // Unbinding is unconditional here, matching the bind on every onStart().
        unbindService(cacheConnection);
        cacheService = null;
        if (serviceBound) {
            // Only a connection marked bound is unbound; clearing both flags lets the next
            // onStart() bind again.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so the next updates look them up again.
        trackTitleView = null;
        seekBar = null;
        // Also cancels any deferred progress request.
        hideProgress();
        LifecycleHelper.onStop(this);
        
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService theService = audioService;
    }
    
}
