/*
 * Runs a list screen for one fixed playlist of tracks and keeps it in step with a bound playback
 * service, a bound download cache service and a playlist manager service. On create, the playlist
 * is either built at once from resource arrays or requested from the manager. The manager's
 * LOADED, NOT_LOADED and EXPANDED broadcasts then install it through PlaylistManagerReceiver; the
 * manager is handed playlists through its static current-playlist field rather than through intent
 * extras. Taps on the buttons, the list rows, the context menu and the options menu become intents
 * or direct calls to the playback or cache service. The playback service's broadcasts come back
 * through AudioServiceReceiver to drive the title, seek bar, time labels and play/pause buttons.
 * Binding and receiver registration are paired between onStart and onStop, and the repeat and
 * shuffle choices live in shared preferences under SETTINGS_NAME.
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
 * List screen for one fixed playlist; it drives the bound audio service and the playlist manager
 * service and mirrors their state in the controls.
 */
public class Audio97355 extends SherlockListActivity implements View.OnClickListener {

    private static boolean firstRun = true;
    /**
     * Shared by every instance of this screen; onCreate asks it whether the action bar should show
     * the home-as-up affordance, passing the "classic" style name.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * The same file name is passed by loadPlaylist, expandPlaylist and savePlaylist, so all three
     * manager actions address one saved copy of this screen's playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio97355_playlist.json";
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000; a saved playlist older than this
     * is not reused on load.
     */
    private static final long MAX_PLAYLIST_AGE = (1000L * 60L * 60L * 24L);

    /**
     * Ids given to showDialog and switched on in onCreateDialog and onPrepareDialog; they must
     * stay distinct from each other among this screen's managed dialogs.
     */
    private static final int ABOUT_DIALOG_ID = 0;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    /**
     * Showing this dialog is what starts a track info load: onPrepareDialog reads pendingItem and
     * launches the matching metadata task for it.
     */
    private static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;

    /**
     * Context menu actions are told apart by group id, while the item id carries the list row
     * position; group ids must therefore stay distinct from each other.
     */
    private static final int RINGTONE_CONTEXT_MENU = 1;
    private static final int NOTIFICATION_CONTEXT_MENU = 2;
    private static final int ALARM_CONTEXT_MENU = 3;
    private static final int SHARE_CONTEXT_MENU = 4;
    private static final int TRACK_INFO_CONTEXT_MENU = 6;
    /**
     * The playback group ids run from 14 to 17; the toggle entry is handled exactly like play,
     * both ending in playTrackAt with the chosen row.
     */
    private static final int PLAY_CONTEXT_MENU = 14;
    private static final int TOGGLE_PLAY_PAUSE_CONTEXT_MENU = 15;
    private static final int PAUSE_CURRENT_CONTEXT_MENU = 16;
    private static final int STOP_CURRENT_CONTEXT_MENU = 17;
    /**
     * Download-and-play, download and cancel use 11 to 13; onCreateContextMenu adds only one cache
     * entry per row (delete, cancel or download), picked from the item's cache state.
     */
    private static final int DOWNLOAD_AND_PLAY_CONTEXT_MENU = 11;
    private static final int DOWNLOAD_CONTEXT_MENU = 12;
    private static final int CANCEL_DOWNLOAD_CONTEXT_MENU = 13;
    private static final int MAKE_AVAILABLE_OFFLINE_CONTEXT_MENU = 18;
    private static final int DELETE_FROM_CACHE_CONTEXT_MENU = 19;

    /**
     * Shared preferences file that holds the repeat and shuffle modes, so both survive restarts
     * and are shared with anything else reading this name.
     */
    static final String SETTINGS_NAME = "com.CyleRia.AssalaNasri.AudioActivity";

    /**
     * A value of -1 means the theme has not been resolved; onCreate fills it once, and the same id
     * later themes the action bar and picks the app name used in share text.
     */
    int theme = -1;
    /**
     * Read again from the podcast preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast statusToast = null;
    /**
     * The last text handed to setTrackTitle; it is saved in the instance state and compared with
     * the no_track string to decide when a stopped track's title is blanked.
     */
    String statusText;
    /**
     * Content view of the track info dialog, inflated once in onCreateDialog; onPrepareDialog
     * fills its sections and onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Cached title view; playTrackAt and onStop set it back to null, which makes updateSeekBar
     * write the service's now-playing text into the view on its next run.
     */
    private TextView trackTitleView;
    /**
     * Holds the large background image view so onDestroy can release both of its drawables.
     */
    private ImageView backgroundImage;
    /**
     * Play and pause buttons are cached after their first lookup; updatePlayPauseButtons shows
     * exactly one of the two at a time.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * List view state written by onSaveInstanceState and read by onRestoreInstanceState; onResume
     * applies it once and then sets it back to null.
     */
    private Parcelable listState;
    /**
     * Added to every list row position to get a playlist index and subtracted when scrolling to
     * the service's index; nothing in this class assigns it, so it stays 0.
     */
    private int listOffset;
    /**
     * The item whose track info is being fetched; it is saved in the instance state while set, and
     * cleared by showTrackInfo, a failed asset open or onDestroy.
     */
    AudioItem pendingItem;
    /**
     * The running metadata load for the track info dialog, kept so onDestroy can cancel it;
     * showTrackInfo and a failed asset open clear it.
     */
    InfoTask playbackTask;
    /**
     * Whether the options menu keeps its refresh entry; it follows playlistExpandable and is
     * carried through the instance state.
     */
    private boolean needRefreshAction;
    /**
     * True when the playlist is expanded by the manager from resource arrays rather than built
     * directly; it decides whether onStop saves, onRestart reloads and the refresh entry appears.
     */
    private boolean playlistExpandable;
    /**
     * Set only while the refresh entry is present in the menu; showRefreshProgress and
     * hideRefreshProgress swap its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can apply
     * it once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * When true, the next refreshListAdapter with a playlist and a service may autoplay the first
     * track and then resets it; onCreate starts it as false.
     */
    boolean restoreOnConnect;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause, marking a configuration
     * change in progress.
     */
    private boolean retainingInstance;
    PendingTask pendingTask;
    /**
     * Set before each bindService call for the audio service and cleared in onStop, so onStart
     * does not start a second bind while one is pending.
     */
    private boolean bindRequested = false;
    /**
     * onStop unbinds the audio service only while this is true and then clears it, so
     * unbindService is not called for a connection that never completed.
     */
    boolean audioServiceBound = false;
    /**
     * The last stream URL whose track info failed to load; hasNewHtml skips it, it survives
     * rotation in the instance state, and volatile makes a write from another thread visible to
     * the UI thread.
     */
    volatile String errorPath;
    /**
     * The playlist this screen shows; the manager receiver replaces the whole object on every
     * LOADED or EXPANDED broadcast, so other references to an older playlist go stale.
     */
    Playlist playlist;
    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState and restored in
     * onCreate.
     */
    int scrollY;
    /**
     * Whether the track info dialog was showing; onPrepareDialog fills the dialog only when this
     * is true, and onCreate loads a fresh playlist with max age 0 when it is restored as true.
     */
    boolean infoDialogShown;
    /**
     * The info strings below hold the dialog text filled by updateDisplayAndControls and are saved
     * and restored with the instance state so a rotation keeps the dialog's contents.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoDescription;
    /**
     * Feature switches for the ringtone, notification, alarm and share entries; all start true and
     * nothing in this class turns them off.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean audioReady;
    /**
     * Null until the service connection supplies the service and null again after onDestroy; most
     * methods check it before use.
     */
    AudioService audioService;
    // The stream's status lines for the track info dialog's shoutcast section; "" for a file.
    String infoFolder;
    boolean refreshRequested = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * metadata callbacks run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation read once in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Both connection objects receive this screen; onStart binds with them and onStop unbinds with
     * them.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnectionB(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionB(this);
    /**
     * Each receiver field is null while unregistered; onStart creates and registers it, onStop
     * unregisters it and sets it back to null.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Set while the cache service is bound and cleared in onStop; the context menu offers cache
     * entries only when it is present.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    // Whether Audio97355BlinkRunnable's next step shows the elapsed time (it hides it otherwise).
    boolean blinkVisible;
    /**
     * Drives the blinking elapsed-time label while playback is paused; startTimeBlink and
     * stopTimeBlink start and stop it.
     */
    TimeBlinker timeBlinker = new TimeBlinker(new Audio97355BlinkRunnable(this));
    private TextView totalTimeView;
    /**
     * Looked up lazily by setCurrentTimeText; stopTimeBlink does nothing until this lookup has
     * happened.
     */
    TextView currentTimeView;
    /**
     * Cleared in onStop; updateSeekBar looks it up again on every call.
     */
    SeekBar seekBar;
    /**
     * The once-a-second position tick that updateSeekBar posts on the seek bar while the service
     * is playing.
     */
    Runnable seekUpdater = new Audio97355ProgressUpdateRunnable(this);

    /**
     * The screen's name as a log tag; the connections and the position tick call it and leave
     * the value unused.
     */
    static String getLogTag() {
        return "Audio97355";
    }

    /**
     * Delegates to TimeFormatter, the same formatter updateSeekBar and the position broadcast use
     * for the time labels.
     */
    static String getTimeString(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds "listening to" text like "Title (Artist, Album, Year)", leaving out the empty parts,
     * e.g. only album and year gives "Title (Album, Year)".
     */
    private String buildNowPlayingText(AudioItem item) {
        // The text starts empty and grows as the title, the bracketed details and the URL are
        // appended below.
        String nowPlayingText = "";

        // A null item still yields the formatted string with an empty argument, so callers always
        // get non-null text.
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Example: title "Song", artist "A", no album and year "1999" gives "Song (A,
                // 1999)"; a title with none of the three stays "Song" with no brackets.
                if (haveArtist || haveAlbum || haveYear) {
                    nowPlayingText += " (";
                    if (haveArtist) {
                        nowPlayingText += artist;
                        if (haveAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveAlbum) {
                        nowPlayingText += album;
                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                // The URL is appended after the title only when the item allows sharing it.
                if (item.showsUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUrl();
                }
            } else {
                // With no title, the URL stands in for it; with neither, the text is empty.
                String url = item.getUrl();
                if (url != null && url.length() > 0) {
                    nowPlayingText = item.getUrl();
                } else {
                    nowPlayingText = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Hands the chosen track to the ringtone service; every failure path shows a toast instead,
     * and nothing is set without mounted external storage.
     */
    private void setRingtoneFromItem(int position, int ringtoneType) {
        // The storage check comes first, so with unmounted storage none of the playlist, item or
        // telephony checks run.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null and leads to the could-not-get-item
                // toast rather than an exception.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams have no fixed file, so they cannot become a ringtone,
                    // notification or alarm sound.
                    if (item.getSource().isLiveStream()) {
                        // ringtoneTypeName accepts only the three RingtoneManager types, so only
                        // those may be passed into this method.
                        String msg = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        boolean canSetRingtone = true;
                        // Only the phone ringtone depends on the device having telephony;
                        // notification and alarm sounds are always allowed.
                        if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            canSetRingtone = canSetRingtone();
                        }
                        if (!canSetRingtone) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The service gets the item, the playlist's folder and the type as
                            // extras; SetRingtoneReceiver listens for its RINGTONE_SET and ERROR
                            // actions.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file; a max age of 0 rejects any saved
     * copy and so forces a fresh load. The result arrives as a broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The intent names the manager class explicitly, so the LOAD action goes to that service
        // alone.
        Intent msg = new Intent("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.action.LOAD", null, this, Audio97355_PlaylistManager.class);
        msg.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Callers pass MAX_PLAYLIST_AGE normally and 0 when a track info request has to be
        // restored.
        msg.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(msg);
    }
        
    /**
     * Binds the current playlist to the list, restores the saved scroll position, and on the first
     * refresh may start playback.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            // The adapter is created once and later only given the new playlist, so the list view
            // keeps its adapter across reloads.
            if (getListAdapter() == null) {
                // The adapter is given the screen's own row layout and the current playlist, which
                // may still be null at this point.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97355));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // The scroll position comes from the activity's own preferences written by
            // savePlaybackState; on a first run both keys default to 0, so the list starts at the
            // top.
            SharedPreferences localVars = getPreferences(MODE_PRIVATE);
            if (localVars != null) {
                int listIndex = localVars.getInt("listIndex", 0);
                int listTop = localVars.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Runs at most once per initial refresh: autoplay the first track only on the
            // service's first start, or when it is stopped on someone else's playlist.
            if (restoreOnConnect && playlist != null && audioService != null) {
                // Example: a service stopped on this playlist is left alone, while a service that
                // is idle, or stopped on another playlist, starts this playlist at track 0.
                boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !isOurPlaylist)) {
                    playTrackAt(0);
                }
                restoreOnConnect = false;
            }
        }
    }

    /**
     * Fills the track info dialog fields. Shoutcast status lines are added only for real metadata;
     * the empty marker is compared by identity.
     */
    void updateDisplayAndControls(AudioItem item, TrackMetadata3 metadata) {
        if (metadata != null && metadata != TrackMetadata3.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The stream's current song title goes under the item title, separated by a blank
                // line.
                infoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                infoTitle = item.getTitle();
            }
            // Example: status 0 puts the offline string first and any other status the online one;
            // then current and unique listeners, peak, maximum and bitrate follow, one per line.
            infoFolder = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            infoTitle = item.getTitle();
            infoFolder = "";
        }
        // Artist, album and year are always cleared, so the dialog hides those sections.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        // The description comes straight from the item and may be null; onPrepareDialog hides the
        // description section for null as well as empty text.
        infoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound and the cached file for this URL exists on disk;
     * an empty URL is never cached.
     */
    boolean isCachedLocally(String url) {
        // Short-circuiting keeps getCachePath from being called without a bound service or with a
        // null or empty URL.
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getCachePath(url)).exists();
    }
    
    /**
     * Called when loading finishes; it clears the pending state right away and posts the UI
     * update, so it may run off the main thread.
     */
    void showTrackInfo(AudioItem item, TrackMetadata3 trackMetadata) {
        playbackTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            // The item and metadata go to PlayTrackRunnableB, which runs on the UI thread through
            // uiHandler.
            uiHandler.post(new PlayTrackRunnableB(this, item, trackMetadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the shuffle-off icon.
     */
    void updateShuffleIndicator(PlayOrder order) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (order) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }
    
    /**
     * Sets the play order on both our playlist and the service's copy, updates the indicator and
     * saves the choice.
     */
    private void setShuffleMode(PlayOrder order, String toastMsg) {

        // Our playlist is shuffled again on every switch to SHUFFLE, even if it was already in
        // shuffle order.
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service may hold its own playlist object, so the order is applied to it separately
        // from ours.
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                boolean alreadyShuffled = false;
                if (playlist != null) {
                    // The service playlist is not shuffled again when it already shares our
                    // shuffled order, so the two stay in the same sequence.
                    alreadyShuffled = audioServicePlaylist.hasSameOrder(playlist);
                }
                if (!alreadyShuffled) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(order);

        // The order is stored by enum name and read back with valueOf in getPlaylistMode, so
        // renaming a PlayOrder constant makes older saved values fail to parse.
        SharedPreferences settings = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                // commit writes to disk before returning, so the next getPlaylistMode call already
                // sees the new value.
                editor.commit();
            }
        }

        // The options menu passes null, so only taps on the indicator boxes show a toast.
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }

    }

    /**
     * Each of the three modes has its own icon; any other value shows the repeat-off icon.
     */
    void updateRepeatIndicator(RepeatMode repMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Repeat mode is pushed to the service and our playlist, then saved so getRepeatMode reads it
     * back.
     */
    private void setRepeatMode(RepeatMode repMode, String toastMsg) {
        // The service takes the mode even while it plays another screen's playlist.
        if (audioService != null) {
            audioService.setRepeatMode(repMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repMode);
        }
        updateRepeatIndicator(repMode);
        SharedPreferences settings = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Written under the same file and key that getRepeatMode reads, by enum name.
                editor.putString("REPEAT_MODE", repMode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }

    }

    /**
     * Shows pause and hides play only when the caller says something is playing and the service
     * plays our playlist; otherwise the reverse.
     */
    void updatePlayPauseButtons(boolean onLastItemPlayed) {
        // Example: updateSeekBar passes audioService.isPlaying(); if the service is playing
        // another playlist, isPlayingOurPlaylist is false and the play button stays visible.
        boolean isCurrentItem = onLastItemPlayed;
        if (isCurrentItem) {
            isCurrentItem = isPlayingOurPlaylist();
        }
        // The lazy lookup lets this run whether or not onCreate has already cached the button.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isCurrentItem) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isCurrentItem) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false for null or for a URL equal to the last one that failed to load, so a known
     * bad page is not fetched again.
     */
    boolean hasNewHtml(String url) {
        // Example: after a failed page for URL u, errorPath is u and hasNewHtml(u) is false, so
        // onPrepareDialog shows empty metadata instead of fetching again.
        String newHtml = url;
        return (newHtml != null && !newHtml.equals(errorPath));
    }

    /**
     * Hands our playlist to the service and starts playback at the given index; it binds first
     * when not yet bound so the seek bar can follow.
     */
    void playTrackAt(int trackIndex) {
        // The index is stored in our playlist first, so the list highlight and a later play-button
        // press use the same current track.
        int playIndex = trackIndex;
        if (playlist != null) {
            playlist.setCurrentIndex(playIndex);
        }
        // The index goes to the adapter unchecked, so callers must pass a valid row position.
        AudioItem item = (AudioItem) getListAdapter().getItem(playIndex);
        if (item != null) {
            // Without a bound service nothing is played, although our playlist's current index has
            // already moved.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Autoplay is switched off so the explicit play intent alone decides which track
                // starts.
                audioService.setAutoPlay(false);
                // The play intent targets the service's own class with its play action, and the
                // same intent object is reused for binding below.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", playIndex);
                startService(intent);
                // Clearing the cached title view makes updateSeekBar set the title again from the
                // service.
                trackTitleView = null;
                // When not yet bound, the seek bar is not updated here; updateSeekBar runs
                // directly only on an existing binding.
                if (!audioServiceBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Moves the given playlist into the audio service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens unless both the service and the new playlist exist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // isEqualTo below compares with this.playlist, which both manager receivers set to
            // newPlaylist before calling, so the service list is compared with the incoming one.
            if (servicePlaylist != null) {
                // Preparation is required before the content and matching checks below.
                Playlist.prepare();
                // When the contents differ, the new playlist must still match the service's
                // playlist; otherwise the service keeps its own and nothing is replaced.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Example: the service at index 3 while playing item X, and X at index 5 in
                    // the new list, gives 5 through indexOf; a different object with the same URL
                    // is found by indexOfUri.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // If the service's index no longer points at its current item, the item is
                    // found in the new list by identity first and by URL second.
                    if (trackIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A -1 or out-of-range index leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The playback state is carried over so the new list shows the same playing or
                // paused state as the service.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // When the service had no playlist, the new one is installed without any index or
            // playback state carried over.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * One toast is reused so fast repeated messages replace each other instead of queuing.
     */
    private void showToast(String msg) {
        // Null or empty messages are dropped before any toast is created.
        if (msg != null && msg.length() > 0) {
            if (statusToast == null) {
                // The toast is created once with empty text; later calls only change its text and
                // show it again.
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(msg);
                statusToast.show();
            }
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name = null;

        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return name;
    }
    
    /**
     * The view is looked up once and cached; unlike the title view and seek bar, onStop does not
     * clear this cache.
     */
    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    final void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Builds an empty playlist with this screen's id and saved modes, then asks the manager to
     * fill it from the track arrays and save it; completion comes as PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        Intent msg = new Intent("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio97355_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setName("Audio97355/playlist_535462_499528_97355").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            // The playlist is passed through a static field on the manager, not the intent, so it
            // must be set before the service starts.
            Audio97355_PlaylistManager.setCurrentPlaylist(newPlaylist);
            msg.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97355_track_files);
            msg.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97355_track_titles);
            msg.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97355_track_descriptions);
            msg.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97355_track_types);
            msg.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            msg.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(msg);
            // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives
            // through the receiver, or until onStop hides it.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // On failure the list still refreshes with whatever playlist is already held.
            refreshListAdapter(getListView());
        }
    }

    final void setTrackTitle(String text) {
        // statusText is updated even when no title view is found, so the saved instance state
        // still holds the latest title.
        String title = text;
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The saved preference always wins. The fallback chain only runs if the settings object is
     * null; an unknown stored name makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repMode = null;
        SharedPreferences settings = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
        if (settings != null) {
            // Example: with nothing stored, the default OFF name is read back, so a fresh install
            // starts with repeat off.
            repMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repMode == null) {
            if (playlist != null) {
                repMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repMode = audioService.getRepeatMode();
            } else {
                repMode = RepeatMode.OFF;
            }
        }

        return repMode;
    }
    
    /**
     * Same rule as getRepeatMode: the stored order name wins, and the playlist or service order is
     * used only without settings.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;
        SharedPreferences settings = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
        if (settings != null) {
            // With nothing stored, SEQUENTIAL is read back, so a fresh install starts in order.
            order = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Saves the scroll position as the first visible row plus its pixel offset, along with the
     * playlist state and current track, for refreshListAdapter to restore.
     */
    private void savePlaybackState() {
        // The first visible position and its child's top form a pair that setSelectionFromTop
        // restores exactly; with no children, top stays 0.
        int index = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int top = 0;
        if (firstView != null) {
            top = firstView.getTop();
        }

        SharedPreferences playbackState = getPreferences(MODE_PRIVATE);
        if (playbackState != null) {
            SharedPreferences.Editor editor = playbackState.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The playback state is stored by enum name and the current index as it
                    // stands, -1 included.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and our playlist exist and the service's playlist matches
     * ours; most service-driven UI updates depend on this.
     */
    final boolean isPlayingOurPlaylist() {
        boolean isOurPlaylist = false;
        if (audioService != null && playlist != null) {
            if (playlist.matches(audioService.getPlaylist())) {
                isOurPlaylist = true;
            }
        }
        return isOurPlaylist;
    }

    /**
     * Does nothing until the current-time view has been looked up, so the indicator and time view
     * change together.
     */
    void stopTimeBlink() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (timeBlinker != null) {
            // Starting does not depend on the time view being looked up, unlike stopTimeBlink.
            timeBlinker.start();
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // The time label is reset to 0:00 even when no seek bar is found.
        setCurrentTimeText("0:00");
    }

    /**
     * A device with no phone radio cannot use a ringtone; a missing telephony service is treated
     * as capable.
     */
    private boolean canSetRingtone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes from the service's now-playing text when it has a track, otherwise from our
     * current item, and falls back to the app title.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        // Our playlist is the source only when the service is missing or has no track; a current
        // index of -1 leaves the text empty here.
        if (audioService == null || !audioService.hasTrack()) {
            if (playlist != null) {
                int currentTrack = playlist.getCurrentIndex();
                if (currentTrack != -1) {
                    shareText = buildNowPlayingText(playlist.getCurrentItem());
                }
            }
        }
        else {
            String title = audioService.getNowPlayingText();
            // The "no track" placeholder is never shared as a title.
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

        if (shareText.length() == 0) {
            // Example: with no track in the service or our playlist, the text becomes listening_to
            // applied to the app name.
            shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, theme));
        }

        // ACTION_SEND with text/plain lets any app that accepts shared text handle the intent.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return shareIntent;
    }

    /**
     * If the refresh action view is not created yet, the request is remembered and applied in
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // The action view replaces the refresh icon with an indeterminate progress layout.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            // Clearing the action view brings back the plain refresh icon.
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Updates the seek bar from the service and schedules a tick one second later while playing;
     * it is disabled when the service plays another playlist.
     */
    final void updateSeekBar() {
        // The seek bar is looked up on every call because onStop clears the cached field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null && isPlayingOurPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                // The max is the service's duration, so progress and position are in the same
                // units the service reports.
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means the service has none yet, shown as 0:00; a duration of -1
                // is handled the same way.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = audioService.getDuration();
                if (duration == -1) {
                    setTotalTimeText("0:00");
                } else {
                    setTotalTimeText(TimeFormatter.format(duration));
                }
                if (audioService.isPlaying()) {
                    // The next tick is scheduled only while playing, so paused or stopped playback
                    // schedules nothing from here.
                    seekBar.postDelayed(seekUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            // A new listener replaces the previous one on each call.
            seekBar.setOnSeekBarChangeListener(new SeekBarListenerB(this));
            updatePlayPauseButtons(audioService.isPlaying());
        } else if (seekBar != null) {
            // While another playlist is playing, the bar is disabled and its progress is left as
            // it was.
            seekBar.setEnabled(false);
        }
    }

    /**
     * Hands the current playlist to the manager through its static field and starts an
     * asynchronous save.
     */
    final void savePlaylist() {
        Intent msg = new Intent("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.action.SAVE", null, this, Audio97355_PlaylistManager.class);
        msg.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // setCurrentPlaylist must run before startService, the same order expandPlaylist keeps, so
        // the manager finds the playlist when it handles SAVE.
        Audio97355_PlaylistManager.setCurrentPlaylist(playlist);
        startService(msg);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default handling, which finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every control was given this listener in onCreate, and each is told apart here by view
        // id.
        View view = v;
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play moves the service onto our playlist every time, even when it was
                    // playing another one.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist, index 0 is sent.
                    intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE is 0 here, the same value onStart's bind intent carries.
                    intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it plays our list; otherwise only
                // our cursor moves and the list is redrawn.
                boolean currentTrackInService = isPlayingOurPlaylist();
                if (currentTrackInService) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    BaseAdapter listAdapter;
                    // Without the service on our playlist, previous only moves our cursor and
                    // redraws the rows; nothing starts playing.
                    playlist.previous();
                    listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                boolean currentTrackInService = isPlayingOurPlaylist();
                if (currentTrackInService) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    BaseAdapter listAdapter;
                    playlist.next(AdvanceReason.MANUAL);
                    listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggle reads the stored order, so any value other than SEQUENTIAL switches
                // back to SEQUENTIAL.
                PlayOrder playOrder = getPlaylistMode();
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each tap cycles the repeat mode OFF, then ONE_TRACK, then ALL_TRACKS, then back
                // to OFF.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        // The item id holds the row position; -1 means a menu item not added by
        // onCreateContextMenu.
        int position = item.getItemId();
        if (position != -1) {
            // listOffset turns the list row into a playlist index, matching onCreateContextMenu.
            position += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case PLAY_CONTEXT_MENU:
                    // The position already includes listOffset, so playTrackAt receives a playlist
                    // index.
                    playTrackAt(position);
                    break;
                case PAUSE_CURRENT_CONTEXT_MENU:
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean currentItem = playlist.matches(servicePlaylist);
                        // Pause and stop act only when the clicked row is the current track of the
                        // playlist the service is playing.
                        if (currentItem && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case STOP_CURRENT_CONTEXT_MENU:
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean currentItem = playlist.matches(servicePlaylist);
                        if (currentItem && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case DOWNLOAD_AND_PLAY_CONTEXT_MENU: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Items that are not cacheable, or are live streams, are ignored without a
                        // message.
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    // With the cache service bound the download starts directly;
                                    // otherwise an intent starts the service with the same
                                    // autoplay flag.
                                    audioCacheService.download(audioItem.getUrl(), false, true);
                                } else {
                                    Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
                                    intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case DOWNLOAD_CONTEXT_MENU: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUrl(), false, false);
                                } else {
                                    Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
                                    intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case CANCEL_DOWNLOAD_CONTEXT_MENU: {
                    // Unlike download and delete, cancel has no intent fallback, so it does
                    // nothing while the cache service is unbound.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                }
                case TOGGLE_PLAY_PAUSE_CONTEXT_MENU:
                    // The toggle entry replays the row through playTrackAt, the same as the play
                    // entry.
                    playTrackAt(position);
                    break;
                case TRACK_INFO_CONTEXT_MENU: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            pendingItem = audioItem;
                            // The progress dialog's preparation starts the metadata load for
                            // pendingItem.
                            showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                        }
                    }
                    break;
                }
                case MAKE_AVAILABLE_OFFLINE_CONTEXT_MENU: {
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean currentItem = playlist.matches(servicePlaylist);
                        boolean didIt;
                        // For the current track, playback is rewound to 0 before the cached copy
                        // gets top priority.
                        if (currentItem && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                String fromUri = playlist.getUri(position);
                                // Both branches give the row's URI priority 0 in the cache
                                // service.
                                audioCacheService.setPriority(fromUri, 0);
                            }
                            didIt = true;
                        } else if (audioCacheService != null) {
                            String fromUri = playlist.getUri(position);
                            audioCacheService.setPriority(fromUri, 0);
                            didIt = true;
                        } else {
                            // With no cache service and a row that is not the current track,
                            // nothing changes and the rows are not redrawn.
                            didIt = false;
                        }
                        if (didIt) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case DELETE_FROM_CACHE_CONTEXT_MENU: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Delete goes straight to the bound service, or otherwise starts
                                // the cache service with a DELETE intent carrying the same URL.
                                audioCacheService.deleteItem(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case RINGTONE_CONTEXT_MENU:
                    // Each ringtone-type entry checks its flag again here, matching the check that
                    // decided whether onCreateContextMenu added it.
                    if (ringtoneEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_CONTEXT_MENU:
                    if (notificationEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_CONTEXT_MENU:
                    if (alarmEnabled) {
                        setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_CONTEXT_MENU:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String shareText = buildNowPlayingText(audioItem);
                                // A track with no text falls back to the app title, so the share
                                // text is never empty.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, theme));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    // Group ids not listed return the superclass answer directly and never reach
                    // handled = true.
                    return super.onContextItemSelected(item);
            }
            // Any listed group counts as handled once its case has run, even when its checks let
            // it do nothing.
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The order below matters: layout, controls, theme and action bar come first, then the
        // instance state, and only then the playlist, whose load reads flags restored from that
        // state.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // The music controls come from a ViewStub, so the music_controls layout is inflated into
        // this screen here.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 keeps the ids inside the inflated layout, so the control lookups by id below
            // still work.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // An invalid color string is ignored and the title keeps its default
                        // color.
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (playButton != null) {
            // All clickable controls share this activity as their listener; onClick dispatches by
            // view id.
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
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
        View shuffleIndicatorBoxView = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBoxView != null) {
            shuffleIndicatorBoxView.setOnClickListener(this);
        }
        View repeatIndicatorBoxView = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBoxView != null) {
            repeatIndicatorBoxView.setOnClickListener(this);
        }

        // Set when a track info request was pending at save time; the playlist then loads with max
        // age 0.
        boolean retain = false;

        if (theme == -1) {
            // The theme is resolved only while it is still -1.
            theme = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, theme);
        }

        ListView listView = getListView();
        // Registering the list lets a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            // The background is loaded through ImageLoader here and released again in onDestroy.
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio97355_background_image);
        }

        if (savedInstanceState != null) {
            // The keys read here must match those written in onSaveInstanceState.
            infoDialogShown = savedInstanceState.getBoolean("ShowingTrackInfo");
            errorPath = savedInstanceState.getString("LastBad7Html");
            String debugText = "got mLastBad7Html: " + errorPath;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                retain = true;
            }
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoFolder = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored title goes back into the view at once, before any service broadcast
                // arrives.
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        restoreOnConnect = false;
        // While the manager service is running, its broadcast delivers the playlist, so no new
        // load or build is started here.
        boolean managerRunning = Audio97355_PlaylistManager.isLoadingOrExpanding(this);
        if (!managerRunning) {
            // A playlist that cannot be expanded is built straight from the resource arrays;
            // otherwise it is loaded from the saved file or expanded.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio97355_track_types, R.array.Audio97355_track_files);
            if (!playlistExpandable) {
                playlist = new PlaylistBuilder(this)
                    .setName("Audio97355/playlist_535462_499528_97355")
                    .setResources(this, R.array.Audio97355_track_files, R.array.Audio97355_track_titles, R.array.Audio97355_track_descriptions, R.array.Audio97355_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                // The built playlist is installed directly, and no manager broadcast follows in
                // this branch.
                refreshListAdapter(listView);

            } else {
                needRefreshAction = true;
                long maxAge = MAX_PLAYLIST_AGE;
                if (infoDialogShown || retain) {
                    maxAge = 0;
                }
                // Example: rotating while the info dialog is open gives maxAge 0, so no saved copy
                // is accepted and the playlist comes from a fresh load or expand.
                loadPlaylist(maxAge);
            }
        } else {
            // After a restart with no saved state, the refresh flag is worked out again, since it
            // was not restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio97355_track_types, R.array.Audio97355_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio97355_PlaylistManager.isExpanding(this)) {
                // The spinner is requested again while expanding; it appears as soon as the menu
                // exists.
                showRefreshProgress();
            }
        }

        // Hardware volume keys control music volume while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The rotation is read once here and kept in lastRotation.
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the context menu is registered on the list view.
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu items store the raw row position; the offset is added again when an item is chosen.
        int offsetPosition = contextMenuInfo.position + listOffset;
        // Rows outside the playlist's range get no menu entries at all.
        if (playlist != null && playlist.isValidIndex(offsetPosition)) {
            AudioItem item = playlist.getItem(offsetPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Item ids are the raw row position; onContextItemSelected adds listOffset back.
                menu.add(TRACK_INFO_CONTEXT_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry shows only on devices with telephony.
            if (ringtoneEnabled && canSetRingtone()) {
                menu.add(RINGTONE_CONTEXT_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(NOTIFICATION_CONTEXT_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(ALARM_CONTEXT_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_CONTEXT_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
            // Download for offline play, cancel it, or delete the offline copy.
            if (item != null && item.isCacheable() && audioCacheService != null) {
                if (audioCacheService.isCached(item.getUrl())) {
                    menu.add(DELETE_FROM_CACHE_CONTEXT_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_delete);
                } else if (audioCacheService.getItem(item.getUrl()).getState() == CacheState.DOWNLOADING) {
                    menu.add(CANCEL_DOWNLOAD_CONTEXT_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                } else {
                    menu.add(DOWNLOAD_CONTEXT_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_download);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater inflater;
        switch(id) {
            case ABOUT_DIALOG_ID:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG_ID:
                inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it each
                // time the dialog is shown.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                Dialog trackInfoDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio97355ClearPendingOnClick(this))
                    .setOnCancelListener(new Audio97355ClearPendingOnCancel(this))
                    .create();
                dialog = trackInfoDialog;
                break;
            case TRACK_INFO_PROGRESS_DIALOG_ID:
                ProgressDialog pdialog = new ProgressDialog(this);
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                // Backing out of the progress dialog is routed to Audio97355CancelTaskOnCancel
                // with this screen.
                pdialog.setOnCancelListener(new Audio97355CancelTaskOnCancel(this));
                dialog = pdialog;
                break;
            default:
                // Unknown ids fall through to the superclass, which returns null by default.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuItem shareMenuItem;

        MenuInflater inflater = getSupportMenuInflater();
        // Two menus are inflated into one: this screen's own menu first, then the shared default
        // menu.
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider;
                shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    // The provider keeps its share history under this file name.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, so it reflects the track
                    // playing at that moment.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh action exists only for expandable playlists; a progress request made before
        // the menu existed is applied now.
        if (needRefreshAction) {
            // The refresh item is looked up only when the refresh entry is kept, so
            // refreshMenuItem is null otherwise.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The helper and the superclass run first; the fields are cleared after them.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        // The service reference is cleared and pending metadata work cancelled, so no callback
        // updates a destroyed screen.
        AudioService tmpService = audioService;
        if (playbackTask != null) {
            playbackTask.cancel(true);
            playbackTask = null;
        }
        pendingItem = null;
        audioService = null;
        // Both drawables are released so the large background image is not held after destroy.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative positions, such as header rows, are ignored.
        int trackPosition = position + listOffset;
        if (trackPosition >= 0) {
            playTrackAt(trackPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Repeat entries act only when a playlist exists; without one, handled stays false and
            // the item passes on to ActionBarHelper.
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService tmpService = audioService;
                    // The list scrolls to the track the service plays from this playlist.
                    if (tmpService != null && tmpService.hasTrack() && playlist.matches(tmpService.getPlaylist())) {
                        // The list position is the service's playlist index minus listOffset, the
                        // reverse of the row-to-index mapping.
                        getListView().setSelection(tmpService.getPlaylist().getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                // This toast is always shown, whatever the playlist state.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so the list returns to it after the expanded
                // playlist arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stop sends the service's stop action, and the item counts as handled even
                    // with no service.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
        }

        if (!handled) {
            // Items not handled here go to ActionBarHelper first and then to the superclass.
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving the scroll position here lets refreshListAdapter restore it.
        savePlaybackState();
        // Cleared on every pause, so it is true only between onRetainNonConfigurationInstance and
        // the next pause.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            // Each section (artist, album, year, shoutcast, description) is shown only when its
            // text is non-empty, and its heading and divider follow it.
            if (infoDialogShown && trackInfoView != null) {
                // The title always shows something: the no-title string stands in for an empty or
                // null title.
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (infoTitle != null && infoTitle.length() > 0) {
                        titleText.setText(infoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(infoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }

                } else {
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
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(infoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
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
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(infoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoFolder != null && infoFolder.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(infoFolder);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(infoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll view is looked up only when a description exists and is
                        // shown.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog's layout has measured the
                            // new text.
                            scrollView.post(new Audio97355ScrollToEndRunnable(this, scrollView));
                        }
                    }
                } else {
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
        } else if (id == TRACK_INFO_PROGRESS_DIALOG_ID) {
            // Preparing the progress dialog starts the matching metadata loader; its callback
            // posts the result through showTrackInfo.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    // A stream page that already failed is not fetched again, and empty info is
                    // shown instead.
                    boolean needGetHtml = hasNewHtml(item.getUrl());
                    if (needGetHtml) {
                        // pendingItem stays set while the load runs, so onSaveInstanceState can
                        // store it if the screen is recreated.
                        pendingItem = item;
                        Audio97355PlaybackListener listener = new Audio97355PlaybackListener(this, item);
                        MetadataLoader loader = new MetadataLoader(listener);
                        playbackTask = loader;
                        // The loader is given the stream URL and reports to the playback listener
                        // for this item.
                        loader.execute(new String[]{item.getUrl()});
                    } else {
                        showTrackInfo(item, TrackMetadata3.empty());
                    }

                } else {
                    pendingItem = item;
                    Audio97355TrackDetailsListener listener = new Audio97355TrackDetailsListener(this, item);
                    // Asset items are opened from the app's assets; other items that are not
                    // streams go by URL to FileAsyncTask.
                    if (item.isAsset()) {
                        MetadataTask assetTask = new MetadataTask(listener);
                        playbackTask = assetTask;
                        try {
                            String url = item.getUrl();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if ((audioFolder != null) && !"".equals(audioFolder)) {
                                // Asset tracks sit under the playlist's audio folder when one is
                                // set.
                                url = audioFolder + "/" + url;
                            }
                            // openFd throws IOException when the asset cannot be opened, which
                            // leads to the catch path below.
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(url)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure, the pending state is cleared just as showTrackInfo
                            // clears it, and a runnable reports the item instead.
                            playbackTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio97355ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        FileAsyncTask streamTask = new FileAsyncTask(listener);
                        playbackTask = streamTask;
                        streamTask.execute(new String[]{item.getUrl()});
                    }
                }
            } else if (uiHandler != null) {
                // With no pending item, an error toast is posted instead of starting a load.
                uiHandler.post(new Audio97355ErrorToastRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuItem menuItem;

        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder playOrder = getPlaylistMode();
                // Any order other than SEQUENTIAL checks the shuffle-on item.
                int menuId = playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                menuItem = subMenu.findItem(menuId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                // The checked entry follows the stored repeat mode each time the menu is prepared.
                RepeatMode repeatMode = getRepeatMode();
                int menuId;
                switch (repeatMode) {
                    case OFF:
                        menuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuId = R.id.repeat_mode_off;
                }
                menuItem = subMenu.findItem(menuId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return, an expanded result is expanded again, while a saved one is reloaded under the
        // normal one-day age rule.
        if (playlistExpandable) {
            // The helper hears of the restart only for expandable playlists.
            LifecycleHelper.onRestart();
            // readStatus reports the manager's last result; statuses other than EXPANDED and SAVED
            // start nothing.
            PlaylistStatus status = Audio97355_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_PLAYLIST_AGE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is taken here; the other keys were already read in onCreate.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once after resume and then dropped, so a later resume does not jump back to
            // it.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change so teardown can tell it apart from a real stop.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, so onResume can apply it when the activity is
        // not recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // pendingItem is written only when set; onCreate reads a missing key as null.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        // errorPath may be null; putString stores the null and getString returns it unchanged.
        outState.putString("LastBad7Html", errorPath);
        outState.putBoolean("ShowingTrackInfo", infoDialogShown);
        if (infoDialogShown && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoFolder);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), theme);
        // The player type is read from preferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while the first connection is still pending.
        if (!audioServiceBound) {
            if (!bindRequested) {
                bindRequested = true;
                // The bind intent carries the START action and player type 0, the same type the
                // play button sends.
                Intent intent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // The cache service is bound on every start without a guard; onStop unbinds it on every
        // stop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is registered once per start and unregistered in onStop; the null checks
        // keep them paired.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // Runs on every start so the seek bar matches the service after returning to the screen.
        updateSeekBar();
    }

    @Override
    protected void onStop() {

        super.onStop();
        if (playlistExpandable) {
            // The playlist is saved on stop unless the manager is busy loading or expanding, so a
            // save does not race that work.
            if (!Audio97355_PlaylistManager.isLoadingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // Unbinding the cache service here pairs with the unguarded bind in onStart.
        unbindService(cacheServiceConnection);
        audioCacheService = null;
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            // Both flags are reset so the next onStart binds again.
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
        // Cached views are dropped so the next onStart and updateSeekBar look them up again.
        trackTitleView = null;
        seekBar = null;
        // The spinner is hidden on stop; onRestart's expand shows it again if one is needed.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService tmpService = audioService;
    }

    /**
     * Receives playback broadcasts from the audio service and updates the controls, but only while the
     * service plays this screen's playlist.
     */
    static final class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * The receiver holds the screen directly and is registered only between onStart and
         * onStop.
         */
        final Audio97355 audio;

        AudioServiceReceiver(Audio97355 audio) {
            this.audio = audio;
        }

        @Override
        public void onReceive(Context context, Intent playerIntent) {
            String action = playerIntent.getAction();

            // Broadcasts for another playlist are ignored entirely, error messages included.
            if (audio.isPlayingOurPlaylist()) {
                if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {

                    String stateString = playerIntent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
                    playerIntent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);

                    // A missing or unknown state name makes valueOf throw, so the service must always
                    // send a valid state.
                    switch (PlaybackState.valueOf(stateString)) {
                        case Preparing:
                            if (audio.audioService != null) {
                                // Preparing shows the pause button at once, before any playback
                                // position exists.
                                audio.setTrackTitle(audio.audioService.getNowPlayingText());
                            }
                            audio.updatePlayPauseButtons(true);
                            audio.stopTimeBlink();
                            if (audio.seekBar != null) {
                                audio.seekBar.setProgress(0);
                            }
                            audio.setCurrentTimeText("0:00");
                            break;
                        case Playing:
                            // Playing defers to updateSeekBar, which reads position and duration
                            // from the service and schedules the next tick.
                            audio.updateSeekBar();
                            audio.updatePlayPauseButtons(true);
                            audio.stopTimeBlink();
                            break;
                        case Stopped:
                            audio.resetSeekBar();
                            audio.updatePlayPauseButtons(false);
                            audio.stopTimeBlink();
                            // When stopped, the title is cleared unless it already shows the "no
                            // track" text.
                            if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                                audio.setTrackTitle("");
                            }
                            break;
                        case Paused:
                            audio.updatePlayPauseButtons(false);
                            // Paused starts the time blink instead of stopping it.
                            audio.startTimeBlink();
                            break;
                        default:
                            break;
                    }
                    // Rows are redrawn after every state change so the current row mark stays right.
                    BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
                    if (audio.seekBar != null) {
                        // The position defaults to 0 when the extra is missing.
                        int seekPosition = playerIntent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
                        audio.seekBar.setProgress(seekPosition);
                        audio.setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String title = playerIntent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
                    // Empty text shows "no track"; any new text is blanked while stopped, so a stale
                    // title does not come back.
                    if (title == null || title.length() == 0) {
                        // Example: empty text shows no_track; a new title arriving while stopped,
                        // with a real title on screen, is replaced by an empty string.
                        title = audio.getString(R.string.no_track);
                    } else if (audio.audioService != null && audio.audioService.getState() == PlaybackState.Stopped
                            && audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                        title = "";
                    }
                    audio.setTrackTitle(title);
                } else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
                    String errorText = playerIntent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
                    // A missing message leaves the title unchanged.
                    if (errorText != null) {
                        audio.setTrackTitle(errorText);
                    }
                }
            }
        }

    }

    /**
     * Takes load, expand and error results from the playlist manager and installs the new playlist in
     * the screen and the service.
     */
    static final class PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio97355 audio;

        PlaylistManagerReceiver(Audio97355 audio) {
            this.audio = audio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            action = intent.getAction();
            if ("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean needRestart = false;
                // Playback restarts when the service has no playlist or already plays ours.
                if (audio.audioService != null) {
                    // Checked before audio.playlist is replaced, so the match is made against the old
                    // playlist.
                    if ((audio.audioService.getPlaylist() == null) || (audio.audioService.getPlaylist().matches(audio.playlist))) {
                        needRestart = true;
                    }
                }
                // Modes are read from preferences first, so the loaded playlist takes the user's
                // current choices instead of its saved ones.
                RepeatMode repeatMode = audio.getRepeatMode();
                PlayOrder order = audio.getPlaylistMode();
                // The loaded playlist is read from the manager's static field, not from the
                // broadcast's extras.
                Playlist newPlaylist = Audio97355_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // It is assigned before syncServicePlaylist because that method compares the
                    // service's playlist with this.playlist.
                    audio.playlist = newPlaylist;
                    audio.playlist.setRepeatMode(repeatMode);
                    audio.playlist.setPlayOrder(order);
                    audio.syncServicePlaylist(audio.playlist);
                    audio.refreshListAdapter(audio.getListView());
                    // The indicators are refreshed from preferences, the same values the new
                    // playlist's modes were just set from.
                    audio.updateShuffleIndicator(audio.getPlaylistMode());
                    audio.updateRepeatIndicator(audio.getRepeatMode());
                    // The result is saved again right after installing it.
                    audio.savePlaylist();
                    if (needRestart) {
                        // Relies on needRestart being true only when the service exists.
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.refresh();
                    }
                    // updateSeekBar picks up the new playlist, and a paused service restarts the
                    // blink, which a freshly created screen would not have started.
                    audio.updateSeekBar();
                    if (audio.audioService != null && audio.isPlayingOurPlaylist()) {
                        if (audio.audioService.getState() == PlaybackState.Paused) {
                            audio.startTimeBlink();
                        }
                    }
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved copy, so the playlist is built afresh by expanding.
                audio.expandPlaylist();
            } else if ("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean needRestart = false;
                // Playback restarts when the service has no playlist or already plays ours.
                if (audio.audioService != null) {
                    // The same restart rule as for LOADED; this receiver does not save the
                    // expanded playlist itself.
                    if ((audio.audioService.getPlaylist() == null) || (audio.audioService.getPlaylist().matches(audio.playlist))) {
                        needRestart = true;
                    }
                }
                RepeatMode repeatMode = audio.getRepeatMode();
                PlayOrder order = audio.getPlaylistMode();
                Playlist newPlaylist = Audio97355_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    audio.playlist = newPlaylist;
                    audio.playlist.setRepeatMode(repeatMode);
                    audio.playlist.setPlayOrder(order);
                    audio.syncServicePlaylist(audio.playlist);
                    audio.refreshListAdapter(audio.getListView());
                    audio.updateShuffleIndicator(audio.getPlaylistMode());
                    audio.updateRepeatIndicator(audio.getRepeatMode());
                    if (needRestart) {
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.refresh();
                    }
                }
                // The refresh spinner is stopped even when no playlist came back.
                audio.hideRefreshProgress();
            } else if ("com.CyleRia.AssalaNasri.Audio97355.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString;
                statusString = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // An unknown status name makes valueOf throw.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    // Only ERROR_EXPANDING changes the screen, by stopping the spinner; other
                    // error statuses are ignored.
                    switch (status) {
                        case ERROR_EXPANDING:
                            audio.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Listens for ringtone results from SetRingtoneService; both the success and error actions are
     * checked, but neither changes the screen.
     */
    static final class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio97355 audio;

        SetRingtoneReceiver(Audio97355 audio) {
            this.audio = audio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = null;

            action = intent.getAction();
            if (!"com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action);
            }

        }

    }

}
