/*
 * Presents one bundled audio playlist as a list with play, pause, seek, shuffle and repeat
 * controls, and keeps it in step with a separate playback service, a download cache service and a
 * playlist-manager service. onCreate either builds the playlist straight from resource arrays or
 * asks the manager to load or expand it. PlaylistManagerReceiver later installs the result, hands
 * it to the playback service and refreshes the list. Clicks and menu choices mostly become intents
 * started on those services, and AudioServiceReceiver turns the service's broadcasts back into
 * title, seek bar and button updates. Services are bound and receivers registered in onStart and
 * released in onStop, while the shuffle and repeat modes and the list scroll position persist in
 * shared preferences.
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
import android.text.format.DateUtils;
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
 * List activity for one bundled audio playlist. It binds to AudioService for playback, to
 * AudioCacheService for downloads, and drives Audio97363_PlaylistManager to load, expand and save
 * the playlist as "Audio97363_playlist.json".
 */
public class Audio97363 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Looked up on first use by setTimeCurrentText and then cached. stopTimeBlink forces it back
     * to VISIBLE after stopping the blinker, because a blink may have left it hidden. If this is
     * still null, stopTimeBlink does nothing at all.
     */
    TextView timeCurrentView;
    /**
     * Both views are found lazily and cached. playTrack and onStop reset trackTitleView to null,
     * which is the signal updateSeekBar uses to pull a fresh title from the service.
     */
    private TextView totalTimeView, trackTitleView;

    /**
     * updatePlayPauseButtons keeps exactly one of these two visible. The other is set to GONE so
     * they can share the same slot in the controls layout.
     */
    private ImageButton playButton, pauseButton;
    /**
     * Filled in onCreate through ImageLoader. onDestroy strips both its drawable and its
     * background and then drops the reference.
     */
    private ImageView backgroundImage;

    /**
     * Added to adapter positions to get playlist indices. It is never assigned here, so it stays 0
     * and list position equals playlist index.
     */
    private int listOffset;

    /**
     * Holds the display rotation read at the end of onCreate. It keeps its -1 default when the
     * window manager returns no default display.
     */
    private int lastRotation = -1;

    /**
     * updateSeekBar re-finds this view every time, and onStop clears it. The broadcast handlers
     * check it for null, so position updates that arrive while it is cleared are dropped rather
     * than applied to a stale view.
     */
    SeekBar seekBar;

    /**
     * Volatile because it can be read off the main thread. A URI equal to this value is treated as
     * having no fresh metadata. It survives recreation under the key "LastBad7Html".
     */
    volatile String lastMetadataHtml;

    /**
     * These three receivers are non-null only between onStart and onStop. The null checks in
     * onStart and the unregister-and-clear steps in onStop depend on that pairing.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Mirrors the last text passed to setTrackTitle, even when the title view is missing. It is
     * saved as "StatusText", restored into the view in onCreate, and compared with the no_track
     * string by the stop handling in AudioServiceReceiver.
     */
    String statusText;

    /**
     * onPrepareDialog fills dialog 2 only while this is true. It is saved across recreation, and
     * when it comes back true, onCreate asks the manager for the playlist with a maximum age of 0
     * instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * progressPending means the refresh spinner was requested before the menu item existed.
     * needRefresh decides whether the refresh menu item is kept at all.
     */
    private boolean progressPending, retainingConfig, needRefresh;
    /**
     * Non-null only when onCreateOptionsMenu kept the refresh item, which happens when needRefresh
     * is set. showProgressIndicator swaps its action view for a spinner and hideProgressIndicator
     * removes it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Inflated once when dialog 2 is created. onPrepareDialog writes the metadata sections into
     * it, and onSaveInstanceState reads its scroll view's offset.
     */
    private View trackInfoView;
    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Records whether the bundled arrays describe a playlist that must be expanded by the manager.
     * onCreate computes or restores it, and it decides whether onStop saves the playlist and
     * whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * Created as a field, so it is bound to the thread that builds the activity, the main thread.
     * Results from track-info loaders are posted through it so they touch views on that thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Created on the first call to showToast and reused afterwards, so each new message replaces
     * the text of the one on screen.
     */
    private Toast toast = null;

    /**
     * When pendingSync is set, the next updateListView may restart playback at track 0. onCreate
     * always clears it.
     */
    boolean pendingSync, cacheConnected;
    boolean autoscrollEnabled = false;

    /**
     * The bound playback service, or null when none is connected. onDestroy clears it. Almost
     * every playback path checks it first and skips its work, or falls back to the local playlist,
     * when it is null.
     */
    AudioService audioService;

    /**
     * The bound cache service. onStop sets it to null right after unbinding. The context-menu
     * download and delete actions fall back to starting AudioCacheService with an intent while it
     * is null.
     */
    AudioCacheService cacheService;

    /**
     * The item whose track info is being fetched for dialog 3. It is written to the saved state as
     * "GettingTrackInfo" and cleared once a result is posted or the asset open fails.
     */
    AudioItem pendingItem;

    /**
     * The loader currently fetching track info. onDestroy cancels it, and the IOException path in
     * onPrepareDialog clears it.
     */
    InfoTask trackInfoLoader;
    /**
     * Holds the ListView's own saved state between onRestoreInstanceState and the next onResume,
     * which applies it and clears it.
     */
    private Parcelable listState;

    /**
     * These four flags gate the ringtone, notification, alarm and share context-menu entries both
     * when the menu is built and when an entry is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    /**
     * Chooses whether the options menu keeps the share action provider or removes the share item.
     */
    private boolean shareMenuEnabled = true;

    /**
     * -1 means not yet computed. onCreate fills it from ActionBarHelper, and onStart, the share
     * fallback text and the options-menu helper all use it.
     */
    int themeMode = -1;

    InfoTask pendingLoadTask;
    private static boolean defaultFlag = true;

    // variables to keep state for onRestoreInstanceState
    int trackInfoScrollY;
    /**
     * Filled by applyTrackInfo and drawn into dialog 2 by onPrepareDialog. Each is saved and
     * restored by name, so an open info dialog comes back with the same text after recreation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
            trackInfoShoutcast, trackInfoDescription;

    // instance of Playlist that is saved to disk.
    Playlist playlist;
    /**
     * Cancelled and cleared in onStop whenever it is set.
     */
    private AltCacheSyncTask metadataTask;
    /**
     * Shared by every instance of the activity. onCreate asks it whether the action bar should
     * show home-as-up.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    /**
     * serviceBound is set by the connection callback. serviceBindRequested stops a second
     * bindService while the first bind is still pending. onStop resets both, but only when
     * serviceBound is true.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * The same connection object is passed to bindService in onStart and playTrack and to
     * unbindService in onStop. Android matches an unbind to its bind by this instance.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection7(
            this);

    /**
     * Bound on every onStart and unbound on every onStop without a flag check, so each start is
     * paired with exactly one stop.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection14(
            this);

    // Whether VisibilityToggler's next step shows the current time (it hides it otherwise).
    boolean stopRequested;

    /**
     * Toggles the current-time view on and off while playback is paused. The receiver starts it on
     * Paused and stops it on Preparing, Stopped and Playing.
     */
    TimeBlinker timeBlinker = new TimeBlinker(
            new VisibilityToggler(this));

    /**
     * Posted on the seek bar one second after updateSeekBar whenever the service reports it is
     * playing.
     */
    Runnable seekUpdater = new ProgressUpdater5(this);

    /**
     * Static bridge to TimeFormatter, used by the POSITION_CHANGED handler to format the new
     * position for the time label.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds "Title (Artist, Album, Year)" and leaves out any empty parts plus their commas. For
     * example, artist "A" with year "1999" and no album gives "Title (A, 1999)". With no title it
     * falls back to the URI alone. A null item still yields the listening_to text with an empty
     * argument, so the result is never empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";

        if (item != null) {
            String itemTitle = item.getTitle();

            if (itemTitle != null && itemTitle.length() > 0) {
                nowPlaying = itemTitle;
                String itemArtist = item.getArtist();
                String itemAlbum = item.getAlbum();
                String itemYear = item.getYear();

                boolean haveArtist = itemArtist != null
                        && itemArtist.length() > 0;
                boolean haveAlbum = itemAlbum != null && itemAlbum.length() > 0;
                boolean haveYear = itemYear != null && itemYear.length() > 0;

                if (haveArtist || haveAlbum || haveYear) {
                    nowPlaying += " (";

                    if (haveArtist) {
                        nowPlaying += itemArtist;

                        if (haveAlbum) {
                            nowPlaying += ", " + itemAlbum;
                        }

                        if (haveYear) {
                            nowPlaying += ", " + itemYear;
                        }
                    } else {
                        if (haveAlbum) {
                            nowPlaying += itemAlbum;

                            if (haveYear) {
                                nowPlaying += ", " + itemYear;
                            }
                        } else if (haveYear) {
                            nowPlaying += itemYear;
                        }
                    }

                    nowPlaying += ")";
                }

                // The URI is added after the bracketed details, separated by one space, only when
                // the item marks it visible.
                if (item.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }

                    nowPlaying += item.getUrl();
                }
            } else {
                // Without a title, the URI is used whether or not showsUri is set, so an untitled
                // stream still gets a non-empty argument when it has a URL.
                String itemUri = item.getUrl();

                if (itemUri != null && itemUri.length() > 0) {
                    nowPlaying += item.getUrl();
                }
            }
        }

        return this.getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Static bridges like this one let the nested receiver classes reach the activity's private
     * methods.
     */
    static void refreshListView(Audio97363 activity, ListView listView) {
        activity.updateListView(listView);
    }

    /**
     * Fills the track-info dialog fields. The metadata block is built only for a non-null result
     * other than the shared empty instance. The identity check means an empty-looking object that
     * is not TrackMetadata3.empty() still gets formatted. Artist, album and year are always
     * cleared, so those dialog sections stay hidden.
     */
    final void applyTrackInfo(AudioItem item, TrackMetadata3 metadata) {
        if (metadata != null && metadata != TrackMetadata3.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            // For a station titled "Radio" whose stream reports the song "Tune", the dialog title
            // becomes "Radio", a blank line, then "Tune". With no song title, only the item's
            // title is shown.
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + lineSeparator
                        + lineSeparator + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }

            // A status of 0 counts as offline and any other value as online.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(),
                            metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate,
                            metadata.getBitrate()))
                    .toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }

        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    static boolean canUpdateSeekBar() {
        return true;
    }

    /**
     * True only when a cache service is bound, the URI is non-empty, and the path the service
     * returns exists on disk.
     */
    static boolean isCacheInUse(Audio97363 activity, String uri) {
        return activity.cacheService != null && uri != null
                && uri.length() > 0
                && new File(activity.cacheService.getCachePath(uri)).exists();
    }

    static void onTrackInfoLoaded(Audio97363 activity, AudioItem item,
                                  TrackMetadata3 metadata) {
        activity.showTrackInfo(item, metadata);
    }

    // hands the freshly loaded playlist to the service, keeping its current track
    static void syncServicePlaylist(Audio97363 activity, Playlist newList) {
        if (activity.audioService != null && newList != null) {
            // This is the service's copy before replacement. Only its current index and identity
            // matter here, since newList is what the service ends up holding.
            Playlist serviceList = activity.audioService.getPlaylist();

            if (serviceList != null) {
                // Playlist.prepare() is called before the comparison, and it runs whenever the
                // service already holds a playlist.
                Playlist.prepare();

                // When the service already holds a list equal to the activity's previous playlist,
                // the index merge is skipped and newList keeps whatever current index it was
                // loaded with.
                if (!serviceList.isEqualTo(activity.playlist)) {
                    // A service list that neither equals the old playlist nor matches the new one
                    // belongs to some other playlist. The method returns early and leaves the
                    // service untouched.
                    if (!serviceList.matches(newList)) {
                        return;
                    }

                    int currentIndex = serviceList.getCurrentIndex();

                    // The service's stored index is kept only if the item at that index is still
                    // the one playing. Otherwise it looks for the playing item in newList, first
                    // by identity and then by URI. -1 means not found.
                    if (currentIndex == -1
                            || !AudioItem.isSame(
                                    serviceList.getItem(currentIndex),
                                    activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();

                        if (currentItem != null) {
                            currentIndex = newList.indexOf(currentItem);

                            if (currentIndex == -1) {
                                currentIndex = newList.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // An index that is not found, or out of range, leaves newList's own current
                    // index alone.
                    if (newList.isValidIndex(currentIndex)) {
                        newList.setCurrentIndex(currentIndex);
                    }
                }

                // The state is copied from the service so newList carries the same Preparing,
                // Playing, Paused or Stopped state that the service reports.
                newList.setPlaybackState(activity.audioService.getState());
            }

            // Reached both when the service had no playlist and after a successful merge. The
            // service is always reset afterwards.
            activity.audioService.setPlaylist(newList);
            activity.audioService.refresh();
        }
    }

    static void setPlayPauseButtons(Audio97363 activity, boolean isProgressing) {
        activity.updatePlayPauseButtons(isProgressing);
    }

    static boolean isDebugEnabled() {
        return false;
    }

    static boolean checkNewMetadata(Audio97363 activity, String html) {
        return activity.hasNewMetadata(html);
    }

    static boolean canUpdateTitle() {
        return true;
    }

    static int resetTrackInfoScrollY(Audio97363 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isCacheDebugEnabled() {
        return false;
    }

    static AudioItem clearPendingItem(Audio97363 activity) {
        activity.pendingItem = null;
        return null;
    }

    static InfoTask clearTrackInfoTask(Audio97363 activity) {
        activity.trackInfoLoader = null;
        return null;
    }

    /**
     * Stops the blink and forces the time label visible, since a toggle step may have hidden it.
     * If either the blinker or the label is null, nothing happens.
     */
    static void stopTimeBlink(Audio97363 activity) {
        if (activity.timeBlinker != null && activity.timeCurrentView != null) {
            activity.timeBlinker.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-finds the seek bar if onStop cleared it, then zeroes both the bar and the current-time
     * label. The Stopped broadcast uses this.
     */
    static void resetSeekBar(Audio97363 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }

        activity.setTimeCurrentText("0:00");
    }

    /**
     * Starts the paused-time blink. The Paused broadcast and a freshly loaded playlist whose
     * service is paused both call this.
     */
    static void startTimeBlink(Audio97363 activity) {
        if (activity.timeBlinker != null) {
            activity.timeBlinker.start();
        }
    }

    /**
     * Both indicators are driven from getPlaylistMode and getRepeatMode, so the stored preferences
     * decide what they show, not the modes carried by the loaded playlist.
     */
    static void updateModeIndicators(Audio97363 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * Starts playback of the first row through playTrack, which also makes it the playlist's
     * current index.
     */
    static void playFirstTrack(Audio97363 activity) {
        activity.playTrack(0);
    }

    static boolean clearPendingSync(Audio97363 activity) {
        activity.pendingSync = false;
        return false;
    }

    static InfoTask clearCacheState(Audio97363 activity) {
        activity.pendingLoadTask = null;
        return null;
    }

    /**
     * Maps a RingtoneManager type to its label. Any other type throws IllegalArgumentException, so
     * callers must pass only RINGTONE, NOTIFICATION or ALARM.
     */
    private String getTypeLabel(int ringtoneType) {
        String typeLabel;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = this.getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = this.getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeLabel = this.getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }

        return typeLabel;
    }

    /**
     * Does nothing when the layout has no time_total view. The view is looked up once and then
     * reused.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Also used by the receivers to write "0:00" when a track is preparing or stopped.
     */
    final void setTimeCurrentText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Order of checks: external storage mounted, playlist present, valid index, not a live stream,
     * then, for ringtones only, a voice-capable phone. Each failure shows a toast. Only when all
     * pass is SetRingtoneService started with the item, the playlist folder and the type.
     */
    private void setAsRingtone(int currentPosition, int ringtoneType) {
        String extStorageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(currentPosition) ? playlist
                        .getItem(currentPosition) : null;

                if (item != null) {
                    // Live streams are rejected before the ringtone-type check, so a Wi-Fi-only
                    // device choosing a live stream sees the live-stream message instead of the
                    // Wi-Fi one.
                    boolean isLive = item.getSource().isLiveStream();

                    if (isLive) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getTypeLabel(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!isVoicePhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);

                            // AudioItem is Parcelable, since the saved-state bundle also stores
                            // it, so the whole item travels in this extra.
                            intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
                            // The playlist folder goes along with the item so the service can use
                            // the same folder the activity uses to resolve bundled assets.
                            intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON. A cached copy older than the given age is
     * expected to be refused, and 0 forces a fresh expansion. The result comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long cacheDurationMillisecs) {
        Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.action.LOAD",
                null, this, Audio97363_PlaylistManager.class);

        // The same file name is used by savePlaylist and expandPlaylist, so a load reads what the
        // last save or expansion-with-save wrote.
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                "Audio97363_playlist.json");
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                cacheDurationMillisecs);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist. It then restores
     * the scroll position saved by savePlaylistState, which defaults to the top.
     */
    private void updateListView(ListView listView) {
        if (listView != null) {
            // The adapter is created only once. Later playlists are pushed into the existing
            // adapter with setPlaylist, so the ListView keeps one adapter for its lifetime.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio97363));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();

                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // restore scroll position
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                // With nothing saved, both values default to 0, so the first display starts at the
                // top. savePlaylistState writes these two keys.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView lv = getListView();

                lv.setSelectionFromTop(index, top);
            }

            if (pendingSync && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist
                        .matches(audioService.getPlaylist());

                // && binds tighter than ||. So this restarts at track 0 whenever the service is
                // preparing, or when it is playing a different playlist.
                if (audioService.isIdle() || audioService.isPlaying()
                        && !isSamePlaylist) {
                    playTrack(0);
                }

                // The flag is cleared after one check, so a single request can restart playback at
                // most once.
                pendingSync = false;
            }
        }
    }

    /**
     * Clears the pending request before posting, so a later onSaveInstanceState will not save the
     * item to re-request. The UI update runs on the main thread through mainHandler.
     */
    private void showTrackInfo(AudioItem item, TrackMetadata3 metadata) {
        trackInfoLoader = null;
        pendingItem = null;

        if (mainHandler != null) {
            mainHandler.post(new TrackLoadedRunnable2(this, item, metadata));
        }
    }

    /**
     * Reuses one Toast so rapid messages replace each other instead of queuing. Null or empty
     * messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Also clears progressPending, so a later onCreateOptionsMenu does not bring the spinner back
     * after the work has finished.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Share text order: first the service's track name plus a visible URI when it is active, then
     * the current playlist item, then a generic "listening to" plus the activity name. The
     * placeholder no_track title is never shared.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";

        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0) {
                // The no_track placeholder is skipped, but a visible URI can still be appended
                // below, so the text may be just the URL.
                if (!title.equals(getString(R.string.no_track))) {
                    nowPlaying = getString(R.string.listening_to, title);
                }
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }

                nowPlaying += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeMode));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }


    /**
     * Sets the playlist's current index before reading the adapter. getListAdapter() must be
     * non-null here, or this throws. It hands the whole playlist to the service and then starts
     * playback by index.
     */
    private void playTrack(int currentPosition) {
        if (playlist != null) {
            playlist.setCurrentIndex(currentPosition);
        }

        // The adapter, not the playlist, supplies the item checked for null. A null item or a
        // missing service leaves only the index change from the step above.
        AudioItem item = (AudioItem) this.getListAdapter().getItem(
                currentPosition);

        if (item != null && audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    audioService.setAutoPlay(false);

                    // The intent names the service's own play action and runtime class. The same
                    // intent is reused for bindService below when no binding exists yet.
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());

                    intent.putExtra(
                            "com.CyleRia.AssalaNasri.extra.TRACK_INDEX",
                            currentPosition);
                    startService(intent);
                    // Cleared so the next updateSeekBar re-finds the view and refreshes the title
                    // from the service.
                    trackTitleView = null;

                    // If the service is not bound yet, the seek bar is updated later, after the
                    // connection callback.
                    if (!serviceBound) {

                        serviceBindRequested = true;
                        // Marks the bind as requested so onStart does not issue a second bind
                        // before the connection callback arrives.
                        bindService(intent, serviceConnection,
                                Context.BIND_AUTO_CREATE);
                    } else {
                        updateSeekBar();
                    }
        }
    }

    /**
     * A missing TelephonyManager is treated as a voice phone. Only PHONE_TYPE_NONE, typically
     * Wi-Fi-only devices, returns false.
     */
    private boolean isVoicePhone() {
        TelephonyManager manager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        return (manager == null
            || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Always looks the seek bar up again. Positions and durations are in the service's units and
     * are formatted by TimeFormatter. A value of -1 from the service means unknown and is shown as
     * "0:00".
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // The seek bar's maximum is the duration, so progress values from getPosition
                    // and POSITION_CHANGED broadcasts fall in the same range.
                    int iDuration = audioService.getDuration();

                    seekBar.setMax(iDuration);

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentTime = audioService.getPosition();

                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setTimeCurrentText(TimeFormatter.format(currentTime));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrentText("0:00");
                    }

                    int totalTime = audioService.getDuration();

                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Schedules the periodic position updater 1 second ahead, but only while
                    // playback is progressing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on every update, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
                // The buttons follow isPlaying even when the service has no track loaded, which
                // shows the play button in that case.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * False whenever the service or the playlist is null. Many UI updates are gated on this.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.matches(audioService
                        .getPlaylist());
    }

    /**
     * The pause button shows only when playback is progressing and on this playlist. Otherwise the
     * play button shows.
     */
    private void updatePlayPauseButtons(boolean isProgressing) {
        boolean showPauseButton = isProgressing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for null or for the URI that last produced an error, so that URI is not fetched again.
     */
    private boolean hasNewMetadata(String html) {
        return !(html == null || html.equals(lastMetadataHtml));
    }

    /**
     * The playlist is handed over through a static on the manager, not as an intent extra. The
     * manager must read it before another call replaces it.
     */
    final void savePlaylist() {
        // The manager receives only the action and the file name here. The playlist itself comes
        // from the static set just before startService.
        Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.action.SAVE", null, this,
                Audio97363_PlaylistManager.class);

        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                "Audio97363_playlist.json");
        Audio97363_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds an empty keyed playlist with the current modes and asks the manager to fill it from
     * the R.array resources and then save it. The spinner is shown until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING broadcast arrives. If the build fails, it shows a toast and refreshes the
     * list with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio97363_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName("Audio97363/playlist_535462_499528_97363")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();

        if (newPlaylist != null) {
            Audio97363_PlaylistManager.setPlaylist(newPlaylist);

            // Only resource ids are passed, and the manager reads the four arrays itself to fill
            // the empty playlist.
            intent.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio97363_track_files);

            intent.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio97363_track_titles);

            intent.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio97363_track_descriptions);

            intent.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio97363_track_types);

            intent.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                    "Audio97363_playlist.json");
            // With this extra set, a successful expansion is also written to the JSON file, and
            // the next one-day-limited load can reuse it.
            intent.putExtra(
                    "com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);
            // The spinner is shown immediately, or deferred through progressPending if the options
            // menu has not been built yet.
            this.showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // The list still gets the previous playlist, or an empty adapter on first use, so the
            // screen is not left without an adapter.
            updateListView(getListView());
        }
    }

    /**
     * Only SHUFFLE shows the "on" drawable. SEQUENTIAL and any other order show "off". Does
     * nothing if the layout lacks the indicator.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);

        if (imageView != null) {
            switch (playOrder) {
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;

                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Each repeat mode maps to its own drawable, and any unexpected value falls back to the "off"
     * image. Does nothing if the indicator view is absent.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

        if (imageView != null) {
            switch (repeatMode) {
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;

                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;

                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the service and the local playlist, then stores it in shared prefs.
     * There it takes precedence over both in getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = this
                .getSharedPreferences(
                        "com.CyleRia.AssalaNasri.AudioActivity",
                        MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes the change before it returns, so a getRepeatMode call right after
                // this, such as in onPrepareOptionsMenu, reads the new mode.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The local playlist is always reshuffled when shuffle is chosen. The service's copy is
     * reshuffled only when its content differs, so the shared content is not shuffled twice.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);

            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = audioService != null ? audioService
                .getPlaylist() : null;

        if (serviceList != null) {
            serviceList.setPlayOrder(playOrder);

            if (playOrder == PlayOrder.SHUFFLE) {
                boolean isSameContent = playlist != null && serviceList
                        .hasSameOrder(playlist);

                if (!isSameContent) {
                    serviceList.shuffle();
                }
            }
        }

        updateShuffleIndicator(playOrder);

        SharedPreferences prefs = this
                .getSharedPreferences(
                        "com.CyleRia.AssalaNasri.AudioActivity",
                        MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // Stored by enum name. getPlaylistMode turns it back with valueOf, so renaming a
                // PlayOrder constant would make old stored values throw.
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * statusText is updated before the view check, so the saved state and the stop logic see the
     * new title even when the title view is missing.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Prefs always exist in practice, so the stored or default OFF value wins and the fallbacks
     * are rarely reached. An unknown stored name makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = this
                .getSharedPreferences(
                        "com.CyleRia.AssalaNasri.AudioActivity",
                        MODE_PRIVATE);

        if (prefs != null) {
            // With no stored key, the default name "OFF" is parsed. A stored "ONE_TRACK" comes
            // back as ONE_TRACK. The fallback branch below runs only if prefs is null.
            repeatMode = RepeatMode.valueOf(prefs.getString(
                    "REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same precedence as getRepeatMode, with SEQUENTIAL as the default. An unknown stored name
     * throws.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = this
                .getSharedPreferences(
                        "com.CyleRia.AssalaNasri.AudioActivity",
                        MODE_PRIVATE);

        if (prefs != null) {
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }

        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Saves the first visible row and its pixel offset so updateListView can restore the exact
     * scroll. The playback state and current index are saved only when a playlist exists.
     */
    private void savePlaylistState() {
        int i = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        // getTop is the first visible row's pixel offset from the list's top, and it is negative
        // when that row is partly scrolled off. For example, row 5 pushed up 12 pixels saves index
        // 5 and top -12.
        int top = (v == null) ? 0 : v.getTop();

        // save scroll position
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // The state is stored by name, so getPlaybackState must be non-null whenever a
                    // playlist exists.
                    editor.putString("playerState", playlist.getPlaybackState()
                            .name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            // The indeterminate-progress layout replaces the refresh icon until
            // hideProgressIndicator sets the action view back to null.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            // have to wait for menu item to be created before
            // showing progress indicator
            progressPending = true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here. Results only reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the superclass, which finishes the activity, so it still sees a
        // live activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Pressing play always hands this activity's playlist to the service
                        // first, so play switches the service over even if it was on another list.
                        audioService.setPlaylist(playlist);
                        audioService.refresh();

                        Intent intent = new Intent(
                                audioService.getPlayAction(), null, this,
                                audioService.getClass());

                        // With no playlist, playback starts from index 0. A playlist with no
                        // current track passes -1 through unchanged.
                        int startIndex = 0;

                        if (playlist != null) {
                            startIndex = playlist.getCurrentIndex();
                        }

                        intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX",
                                startIndex);
                        // The same PLAYER_TYPE value of 0 that onStart sends with its START bind
                        // intent.
                        intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE",
                                0);
                        startService(intent);
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        // Pause and stop are sent with no playlist check, so they act on whatever
                        // the service is currently playing.
                        Intent intent = new Intent(
                                audioService.getPauseAction(), null, this,
                                audioService.getClass());

                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(
                                audioService.getStopAction(), null, this,
                                audioService.getClass());

                        startService(intent);
                    }
                    break;

                // Prev and next go through the service only when it is on this playlist. Otherwise
                // they move the local selection without starting playback.
                case R.id.prev:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(
                                audioService.getPrevAction(), null, this,
                                audioService.getClass());

                        startService(intent);
                    } else if (playlist != null) {
                        // Only the local current index moves. notifyDataSetChanged makes the rows
                        // redraw from the changed playlist without starting playback.
                        playlist.previous();

                        // BaseAdapter implements ListAdapter
                        BaseAdapter adapter = ((BaseAdapter) getListAdapter());

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(
                                audioService.getNextAction(), null, this,
                                audioService.getClass());

                        startService(intent);
                    } else if (playlist != null) {
                        // Next is marked MANUAL so the playlist can tell a user skip apart from
                        // other reasons for advancing.
                        playlist.next(AdvanceReason.MANUAL);

                        // BaseAdapter implements ListAdapter
                        BaseAdapter adapter = ((BaseAdapter) getListAdapter());

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                // Anything other than SEQUENTIAL toggles back to SEQUENTIAL.
                case R.id.indicator_shuffle_box:
                    PlayOrder playOrder = getPlaylistMode();

                    if (playOrder == PlayOrder.SEQUENTIAL) {
                        setPlaylistMode(PlayOrder.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlayOrder.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:
                    RepeatMode repeatMode = getRepeatMode();

                    // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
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
                    // do nothing;
                    break;
            }
        }
    }


    /**
     * The context menu stores the list position as the item id and the action in the group id. Ids
     * of -1 go to the superclass. Groups 11–19 are handled here, although onCreateContextMenu adds
     * only groups 1–4 and 6.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean status = false;
        int index = item.getItemId();

        if (index != -1) {
            // listOffset is added back to turn the stored row position into a playlist index,
            // mirroring onCreateContextMenu.
            int position = listOffset + index;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Sharing from the context menu describes the chosen row, not the track the
                    // service is playing as buildShareIntent does.
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem selectedItem = playlist
                                    .getItem(position);

                            if (selectedItem != null) {
                                String nowPlaying = buildNowPlayingText(selectedItem);

                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getAppName(
                                                    this, this.themeMode));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {
                            selectedItem.getSource().isLiveStream();
                            // Stored in pendingItem so onPrepareDialog for dialog 3 can find the
                            // item. It is also saved across recreation.
                            pendingItem = selectedItem;

                            // Dialog 3 is the progress dialog. Its onPrepareDialog starts the
                            // metadata fetch for pendingItem.
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist
                                .getItem(position);

                        if (selectedItem != null && selectedItem.isCacheable()
                                && !selectedItem.getSource().isLiveStream()) {
                            // When the cache service is bound, the download is started directly.
                            // Otherwise an intent starts AudioCacheService. Group 11 asks for
                            // autoplay after download and group 12 does not.
                            if (cacheService != null) {
                                cacheService.download(
                                        selectedItem.getUrl(),
                                        false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD",
                                        null, this
                                                .getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra(
                                        "com.CyleRia.AssalaNasri.extra.FROM_URI",
                                        selectedItem.getUrl());
                                intent.putExtra(
                                        "com.CyleRia.AssalaNasri.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist
                                .getItem(position);

                        if (selectedItem != null && selectedItem.isCacheable()
                                && !selectedItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(
                                        selectedItem.getUrl(),
                                        false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD",
                                        null, this
                                                .getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra(
                                        "com.CyleRia.AssalaNasri.extra.FROM_URI",
                                        selectedItem.getUrl());
                                intent.putExtra(
                                        "com.CyleRia.AssalaNasri.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs a bound cache service. Without one, or without a playlist,
                    // the choice does nothing.
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist
                                .getItem(position);

                        if (selectedItem != null) {
                            cacheService
                                    .cancelDownload(selectedItem.getUrl());
                        }
                    }
                    break;

                case 14:
                    // Groups 14 and 15 both start the chosen row through playTrack, which also
                    // sets it as the playlist's current index.
                    playTrack(position);
                    break;

                case 15:
                    playTrack(position);
                    break;

                // Pause and stop apply only when the chosen row is the track the service is
                // currently on.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist
                                .matches(audioService.getPlaylist()) && playlist
                                .isCurrentIndex(position);

                        if (isPlaying) {
                            // The service is refreshed and auto-play turned off before the pause
                            // intent is sent, the same sequence playTrack uses before playing.
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            Intent pauseIntent = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());

                            startService(pauseIntent);
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist
                                .matches(audioService.getPlaylist()) && playlist
                                .isCurrentIndex(position);

                        if (isPlaying) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            Intent stopIntent = new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass());

                            startService(stopIntent);
                        }
                    }
                    break;

                // Rewinds the current track to 0 if it is the one playing. In either branch it
                // resets the row's cache priority to 0, which needs a bound cache service, and
                // then refreshes the rows.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean playlistNeedsUpdate = false;
                        boolean isPlaying = playlist.matches(
                                audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);

                        if (isPlaying) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            // Rewinding goes through a direct seekTo on the bound service rather
                            // than through an intent.
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setPriority(playlist
                                        .getUri(position), 0);
                            }

                            playlistNeedsUpdate = true;
                        } else if (cacheService != null) {
                            cacheService.setPriority(playlist
                                    .getUri(position), 0);
                            playlistNeedsUpdate = true;
                        }

                        if (playlistNeedsUpdate) {
                            BaseAdapter adapter = ((BaseAdapter) getListAdapter());

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist
                                .getItem(position);

                        if (selectedItem != null) {
                            if (cacheService != null) {
                                // Deletion works like download: it calls the bound cache service
                                // directly, or otherwise starts AudioCacheService with a DELETE
                                // intent for the URI.
                                cacheService.deleteItem(selectedItem
                                        .getUrl());
                            } else {
                                Intent intent = new Intent(
                                        "com.CyleRia.AssalaNasri.AudioCache.action.DELETE",
                                        null, this.getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI",
                                        selectedItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // An unrecognised group is passed to the superclass and its answer is returned
                    // as is, skipping the status assignment below.
                    return super.onContextItemSelected(item);
            }

            // Every handled group reports true, even when a null check or an enable flag skipped
            // the action.
            status = true;
        } else {
            status = super.onContextItemSelected(item);
        }

        return status;
    }

    /**
     * Uses saved state when recreating. If the manager is not busy and the playlist needs
     * expanding, it loads the cached JSON. If no expansion is needed, it builds the playlist
     * straight from resources. If the manager is already busy, it waits for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);

        // The controls live in a stub and must be inflated before the button lookups below,
        // because findViewById cannot see a stub's content until inflation.
        ViewStub musicControlsStub = (ViewStub) this
                .findViewById(R.id.music_controls);

        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own ids, so lookups such as R.id.play still work.
            musicControlsStub.setInflatedId(View.NO_ID);

            View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView) musicControls
                        .findViewById(R.id.track_title);

                if (titleText != null) {
                    // The colour parse is guarded, and a bad value keeps the layout's default
                    // colour.
                    try {
                        titleText.setTextColor(ColorParser
                                .parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Play and pause are kept in fields for updatePlayPauseButtons. Prev, next and the mode
        // boxes only need this activity as their click listener.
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

        View shuffleModeBox = findViewById(R.id.indicator_shuffle_box);

        if (shuffleModeBox != null) {
            shuffleModeBox.setOnClickListener(this);
        }

        View repeatModeBox = findViewById(R.id.indicator_repeat_box);

        if (repeatModeBox != null) {
            repeatModeBox.setOnClickListener(this);
        }

        // Computed once. A value set earlier survives later onCreate calls on the same instance.
        if (themeMode == -1) {
            themeMode = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            boolean useHomeAsUp = themeHelper.shouldUseHomeAsUp(this, "classic");
            ActionBarHelper.configure(actionBar, false, useHomeAsUp);
            ActionBarHelper.applyTheme(this, actionBar, themeMode);
        }

        ListView listView = this.getListView();

        // Long-pressing a row opens the per-track menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        this.backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (this.backgroundImage != null) {
            ImageLoader.load(
                    this.backgroundImage,
                    this.getResources(),
                    R.drawable.audio97363_background_image);
        }

        // Set when a track-info fetch was in progress at save time. Together with
        // showingTrackInfo, it forces a fresh playlist load below.
        boolean gotInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = savedInstanceState
                    .getString("LastBad7Html");

            String log = "got mLastBad7Html: " + lastMetadataHtml;

            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                gotInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            // Defaults to 0 when the dialog was not open at save time, because onSaveInstanceState
            // writes this key only in that case.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");

            // Restoring the title here shows it immediately instead of waiting for the next
            // NOW_PLAYING_TEXT_CHANGED broadcast.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            // Restored so onCreateOptionsMenu can show the spinner for an expansion that was still
            // running when the activity was recreated.
            progressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // No playback restart is requested at creation, whatever the earlier instance was doing.
        pendingSync = false;

        if (!Audio97363_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist
                    .isExpandable(
                            this,
                            R.array.Audio97363_track_types,
                            R.array.Audio97363_track_files);

            if (playlistExpandable) {
                needRefresh = true;

                // a cached playlist up to a day old is accepted unless track info is involved
                long maxAgeMilliseconds = (!showingTrackInfo && !gotInfo) ? (DateUtils.DAY_IN_MILLIS)
                        : 0;

                loadPlaylist(maxAgeMilliseconds);
            } else {
                // The non-expandable case is built synchronously from all four arrays, with modes
                // from preferences, so no manager broadcast is needed.
                playlist = new PlaylistBuilder(this)
                        .setName("Audio97363/playlist_535462_499528_97363")
                        .setResources(
                                this,
                                R.array.Audio97363_track_files,
                                R.array.Audio97363_track_titles,
                                R.array.Audio97363_track_descriptions,
                                R.array.Audio97363_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(this.getPlaylistMode())
                        .setRepeatMode(this.getRepeatMode())
                        .setOwner(this.getClass().getName()).build();

                // In this path the adapter is created right away. In the load path it is created
                // when PLAYLIST_LOADED arrives.
                updateListView(listView);
            }
        } else {
            // On first launch while the manager is busy, it still works out whether a refresh
            // action is needed. After recreation the saved value is kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist
                        .isExpandable(
                                this,
                                R.array.Audio97363_track_types,
                                R.array.Audio97363_track_files);

                needRefresh = playlistExpandable;
            }

            // The spinner is shown only for an expansion. A plain load in progress gives no visual
            // hint.
            if (Audio97363_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);

        ScreenHelper.init(this);

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // The rotation is recorded at creation, and lastRotation stays -1 if there is no display.
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Items use the raw list position as id, and onContextItemSelected adds listOffset back. The
     * ringtone entry appears only on voice-capable phones, matching the check in setAsRingtone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast assumes the menu comes from the ListView registered in onCreate, whose menu
        // info is an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Every item uses order 0, so entries appear in the order they are added below.
        int order = 0;
        int position = info.position + listOffset;

        // Positions outside the playlist get a menu with no entries and no header.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);

            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position,
                        order,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isVoicePhone()) {
                menu.add(1, info.position,
                        order,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position,
                        order,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, order,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, order,
                        R.string.audio_context_menu_share);
            }

            // Groups 12, 13 and 19 download a track for offline play, cancel it and delete it.
            if (selectedItem != null && selectedItem.isCacheable() && cacheService != null) {
                // isCached is checked first, so a cached track offers delete even if a download
                // entry also exists. Only the no-autoplay download, group 12, is offered here.
                if (cacheService.isCached(selectedItem.getUrl())) {
                    menu.add(19, info.position, order, R.string.audio_context_menu_delete);
                } else if (cacheService.getItem(selectedItem.getUrl()).getState() == CacheState.DOWNLOADING) {
                    menu.add(13, info.position, order, R.string.audio_context_menu_cancel_download);
                } else {
                    menu.add(12, info.position, order, R.string.audio_context_menu_download);
                }
            }
        }
    }

    /**
     * Dialog ids: 0 is about, 2 is track info, 3 is the progress shown while fetching track info.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;

            case 2:
                // Managed dialogs are created once per id, so the inflated view is kept for
                // onPrepareDialog, which refills it on every showing.
                this.trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogOkListener(this))
                        .setOnCancelListener(
                                new DialogDismissListener(this)).create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this
                        .getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by LoadCancelListener7, which is built
                // with this activity.
                progressDialog.setOnCancelListener(new LoadCancelListener7(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Only the first share intent built here is handed to the provider. The provider is not
        // updated from here when the track changes.
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
                        .getActionProvider();

                if (shareActionProvider != null) {
                    // Share targets are ranked from this history file by the provider.
                    shareActionProvider
                            .setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, when the menu is created, from the service
                    // and playlist state at that moment.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The shared default menu is added after the audio menu, and it contains the refresh item
        // handled below.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when the playlist can be expanded. A spinner requested
        // earlier is applied now that the item exists.
        if (needRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The superclass result is returned, so the menu is shown whenever it allows.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The bound service reference is dropped here. Unbinding happens in onStop.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService audioService = this.audioService;

        if (this.trackInfoLoader != null) {
            // A track-info fetch still running is cancelled and forgotten, so none outlives the
            // activity.
            this.trackInfoLoader.cancel(true);
            this.trackInfoLoader = null;
        }

        this.pendingItem = null;
        this.audioService = null;

        if (this.backgroundImage != null) {
            // Both the image and background drawables are removed so the view no longer references
            // the bitmap after destruction.
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position,
                                   long id) {
        int currentPosition = listOffset + position;

        // Guards against negative positions from header rows.
        if (currentPosition >= 0) {
            playTrack(currentPosition);
        }

        // The superclass still receives every click, including ones skipped by the position check.
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                }
                status = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so the list reopens at the same row when the
                // expanded playlist arrives and updateListView restores it.
                savePlaylistState();
                expandPlaylist();
                status = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                status = true;
                break;

            case R.id.shuffle_mode_on:
                // The shuffle items leave status false, so after changing the mode they also pass
                // through ActionBarHelper and the superclass.
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat changes from the menu require a playlist. Without one, status stays false
                // and the item falls through.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    status = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    status = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    status = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    // The list scrolls to the track the service plays from this playlist.
                    if (service != null && service.hasTrack() && playlist.matches(service.getPlaylist())) {
                        // The service's index is turned back into a row. With listOffset 0,
                        // service index 7 selects row 7.
                        getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                        status = true;
                        break;
                    }
                }

                // Reached when there is no playlist, no service, no track, or the service is
                // playing a different list.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                status = true;
                break;

            default:
                break;
        }

        // Unhandled ids fall through to ActionBarHelper and then to the superclass.
        return status || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The helper runs before the superclass pause, the reverse of onResume's order.
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause so it can be restored when the list is
        // rebuilt.
        savePlaylistState();
        // Reset on every pause. Only onRetainNonConfigurationInstance sets it back to true.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 only fills its fields when showingTrackInfo is set. Each section is hidden when
        // its field is empty.
        if (id == 2) {
            // if dialog is shown, must prepare it with the metadata we have
            if (this.showingTrackInfo && this.trackInfoView != null) {
                // The title section is always shown. An empty or null title becomes the
                // track_has_no_title text.
                TextView tv = (TextView) this.trackInfoView
                        .findViewById(R.id.title_text);

                if (tv != null) {
                    if (this.trackInfoTitle != null
                            && this.trackInfoTitle.length() > 0) {
                        tv.setText(this.trackInfoTitle);
                    } else {
                        tv.setText(this
                                .getString(R.string.track_has_no_title));
                    }
                }

                // artist metadata

                View heading = this.trackInfoView
                        .findViewById(R.id.artist_heading);

                // Each section below has a heading, a divider line and a text view, which are
                // shown or hidden together based on one field.
                View line = this.trackInfoView
                        .findViewById(R.id.artist_line);

                tv = (TextView) this.trackInfoView
                        .findViewById(R.id.artist_text);

                if (this.trackInfoArtist != null
                        && this.trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                // album metadata

                heading = this.trackInfoView.findViewById(R.id.album_heading);

                line = this.trackInfoView.findViewById(R.id.album_line);

                tv = (TextView) this.trackInfoView
                        .findViewById(R.id.album_text);

                if (this.trackInfoAlbum != null
                        && this.trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                // year metadata

                heading = this.trackInfoView.findViewById(R.id.year_heading);

                line = this.trackInfoView.findViewById(R.id.year_line);

                tv = (TextView) this.trackInfoView.findViewById(R.id.year_text);

                if (this.trackInfoYear != null
                        && this.trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                // Shoutcast metadata

                heading = this.trackInfoView
                        .findViewById(R.id.shoutcast_heading);

                line = this.trackInfoView
                        .findViewById(R.id.shoutcast_line);

                tv = (TextView) this.trackInfoView
                        .findViewById(R.id.shoutcast_text);

                if (this.trackInfoShoutcast != null
                        && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                // general description metadata

                heading = this.trackInfoView
                        .findViewById(R.id.description_heading);

                line = this.trackInfoView
                        .findViewById(R.id.description_line);

                tv = (TextView) this.trackInfoView
                        .findViewById(R.id.description_text);

                if (this.trackInfoDescription != null
                        && this.trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(this.trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // The restored scroll offset applies only when there is a description,
                        // because that is the only time the scroll is posted.
                        ScrollView sv = (ScrollView) this.trackInfoView
                                .findViewById(R.id.scrollview);

                        if (sv != null) {
                            // The scroll is posted so it runs after layout. Restoring before
                            // layout would have no content height to scroll in.
                            sv.post(new ScrollToRunnable3(this, sv));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams get station metadata unless their URI last failed, and in that case
            // they show the dialog with empty metadata. Bundled assets are read through an
            // AssetFileDescriptor under the playlist folder. Anything else is read as a file URI.
            final AudioItem item = this.pendingItem;

            if (item != null) {
                boolean isLive = item.getSource().isLiveStream();

                if (isLive) {
                    // The URI is checked against lastMetadataHtml. A URI that matches is not
                    // fetched again, and the dialog gets empty metadata.
                    if (hasNewMetadata(item.getUrl())) {
                        this.pendingItem = item;

                        TrackLoadListener callback = new TrackLoadListener(
                                this, item);
                        // The loader is given the stream URL and reports through
                        // TrackLoadListener, which carries this activity and the item.
                        MetadataLoader loader = new MetadataLoader(callback);
                        this.trackInfoLoader = loader;
                        loader.execute(item.getUrl());
                    } else {
                        this.showTrackInfo(item, TrackMetadata3.empty());
                    }
                } else {
                    this.pendingItem = item;

                    // Both the asset and the file paths report through this one listener, which is
                    // bound to the same item.
                    InfoLoadListener resolveHandler = new InfoLoadListener(
                            this, item);
                    boolean isAsset = item.isAsset();

                    if (isAsset) {
                        MetadataTask task = new MetadataTask(resolveHandler);
                        this.trackInfoLoader = task;

                        try {
                            String assetItem = item.getUrl();
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            // A null or empty folder means the URI is already the asset path.
                            // Otherwise it becomes "folder/uri".
                            String assetFullPath = (assetFolder != null && !""
                                    .equals(assetFolder)) ? (assetFolder + "/" + assetItem)
                                    : assetItem;
                            // openFd throws IOException when the path is missing or the asset is
                            // stored compressed, which lands in the catch below.
                            AssetFileDescriptor afd = this.getAssets()
                                    .openFd(assetFullPath);

                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();

                            // Both are cleared so onSaveInstanceState does not save the item to
                            // fetch again.
                            this.trackInfoLoader = null;
                            this.pendingItem = null;

                            if (mainHandler != null) {
                                mainHandler.post(new ShowInfoRunnable(this, item));
                            }
                        }
                    } else {
                        FileAsyncTask task = new FileAsyncTask(resolveHandler);
                        this.trackInfoLoader = task;

                        // For non-asset items, the URL string itself is handed to the file task.
                        task.execute(item.getUrl());
                    }
                }
            } else {
                if (mainHandler != null) {
                    // With no pending item, for example a restore without one, the failure
                    // runnable is posted instead of starting a fetch.
                    mainHandler.post(new InfoFailedRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs before each display of the menu, so the checkmarks follow modes changed from
        // the on-screen indicators as well.
        MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleModeMenuItem != null) {
            SubMenu shuffleModeSubMenu = shuffleModeMenuItem.getSubMenu();

            if (shuffleModeSubMenu != null) {
                PlayOrder playOrder = getPlaylistMode();
                // Only SEQUENTIAL checks shuffle_mode_off. Every other order checks
                // shuffle_mode_on.
                int menuItemId = (playOrder == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;

                MenuItem checkedItem = shuffleModeSubMenu
                        .findItem(menuItemId);

                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);

        if (repeatModeMenuItem != null) {
            SubMenu repeatModeSubMenu = repeatModeMenuItem.getSubMenu();

            if (repeatModeSubMenu != null) {
                int menuItemId = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();

                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;

                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;

                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;

                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem checkedItem = repeatModeSubMenu
                        .findItem(menuItemId);

                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * After the activity returns to the foreground, the playlist is reloaded according to what the
     * manager last did. After EXPANDED it is expanded again, and after SAVED it reloads the JSON
     * with a one-day cache limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            // The helper's restart hook runs only for expandable playlists.
            LifecycleHelper.onRestart();
            final PlaylistStatus newStatus = Audio97363_PlaylistManager
                    .getStatus(this);

            // The reload follows what the manager last reported. Any status other than EXPANDED or
            // SAVED leaves the current list as it is.
            if (newStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (newStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the ListView's state is read here. Every other saved field is restored in onCreate.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Cleared after one use so later resumes do not jump back to an old scroll position.
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being rebuilt for a configuration change. onPause clears the
        // flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state goes into the bundle here and is applied again in onResume, after
        // onRestoreInstanceState reads it back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Saved only while a fetch is pending. Its presence on restore makes onCreate request a
        // fresh playlist with max age 0.
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", this.lastMetadataHtml);

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        // The dialog's scroll offset is read only while it is showing. Otherwise the key is left
        // out and restores as 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView
                    .findViewById(R.id.scrollview);

            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast",
                this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                this.trackInfoDescription);

        // progressPending, needRefresh and playlistExpandable are restored in onCreate before the
        // manager's busy state is checked.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar actionBar = this.getSupportActionBar();

        ActionBarHelper.updateTheme(actionBar, this.themeMode);

        // Re-read on every start, so a preference change made elsewhere applies when the activity
        // returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // The START intent binds with BIND_AUTO_CREATE, so the service exists while the activity
        // is started.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;

            Intent i = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, this,
                    AudioService.class);
            i.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
            this.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start. onStop unbinds it on every stop, keeping the
        // pair balanced.
        this.bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // The null checks keep each receiver from being registered twice. onStop unregisters them
        // and sets them back to null.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
            // Each filter adds the default category alongside its actions.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new AudioServiceReceiver(this);

            if (this.audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.setRingtoneReceiver = new SetRingtoneReceiver(this);

            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistManagerReceiver = new PlaylistManagerReceiver(this);

            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // This runs before the service connection callback on a fresh start. In that case the seek
        // bar is disabled until the service is bound.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (this.playlistExpandable
                && !Audio97363_PlaylistManager.isSavingOrExpanding(this)) {
            // Saving on stop keeps the JSON current, so the next creation within a day can load it
            // without expanding again.
            savePlaylist();
        }

        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        // The cache connection is released before the playback connection, and the cache reference
        // is cleared straight away so menu actions fall back to intents.
        this.unbindService(cacheConnection);
        this.cacheService = null;

        if (serviceBound) {
            this.unbindService(serviceConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // The cached views are cleared so the next start looks them up again.
        this.trackTitleView = null;
        this.seekBar = null;
        // This also clears progressPending, so a spinner that was pending is not remembered past
        // this stop.
        this.hideProgressIndicator();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /**
     * Cache-service broadcast receiver. Its activity field is never assigned here.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio97363 activity;

            @Override
            public void onReceive (Context context, Intent intent) {
                Audio97363 activity = this.activity;
                Audio97363.isCacheDebugEnabled ();
            }
    }

    /**
     * Turns AudioService broadcasts into title, seek bar, button and time-blink updates on the
     * activity it was built with.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio97363 activity;

        public AudioServiceReceiver (Audio97363 activity) {
            super ();
            this.activity = activity;
        }

        @Override
        public void onReceive (Context context, Intent intent) {
            String action = intent.getAction ();

            // All service broadcasts are ignored unless the service is playing this activity's
            // playlist.
            if (this.activity.isPlayingPlaylist ()) {
                if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra ("com.CyleRia.AssalaNasri.extra.STATE");
                    intent.getIntExtra ("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                    // An unknown or missing state name makes valueOf throw.
                    PlaybackState state = PlaybackState.valueOf (stateName);

                    switch (state) {
                        // Preparing shows the pause button and zeroes the time, because the new
                        // track has not reported a position yet.
                        case Preparing:

                            if (activity.audioService != null) {
                                activity.setTrackTitle (activity.audioService.getNowPlayingText ());
                            }

                            Audio97363.setPlayPauseButtons (activity, true);
                            Audio97363.stopTimeBlink (activity);

                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress (0);
                            }

                            activity.setTimeCurrentText ("0:00");
                            break;

                        case Stopped:
                            // Stopped zeroes the bar and label, shows the play button and stops
                            // any blink left over from a pause.
                            Audio97363.resetSeekBar (activity);
                            Audio97363.setPlayPauseButtons (activity, false);
                            Audio97363.stopTimeBlink (activity);

                            // After a stop, the real track title is cleared. A null title or the
                            // no_track placeholder is left as it is.
                            if (activity.statusText == null || activity.statusText.equals (activity.getString (R.string.no_track))) {

                            } else {

                                activity.setTrackTitle ("");
                            }

                            break;

                        case Playing:
                            Audio97363.canUpdateSeekBar ();
                            // updateSeekBar also schedules the one-second position updater while
                            // the service is playing.
                            activity.updateSeekBar ();
                            Audio97363.setPlayPauseButtons (activity, true);
                            Audio97363.stopTimeBlink (activity);
                            break;

                        case Paused:
                            Audio97363.setPlayPauseButtons (activity, false);
                            // While paused, the current time blinks, and the play button is shown
                            // so the user can resume.
                            Audio97363.startTimeBlink (activity);
                            break;

                        default:
                            // do nothing
                            break;
                    }

                    // Every state change redraws the rows, whichever state arrived.
                    BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter ();

                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged ();
                    }
                } else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // A missing extra reads as position 0, which moves the bar back to the
                        // start.
                        int currentPosition = intent.getIntExtra ("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);

                        activity.seekBar.setProgress (currentPosition);
                        activity.setTimeCurrentText (Audio97363.formatTime (currentPosition));
                    } else {
                        Audio97363.isDebugEnabled ();
                    }
                } else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    Audio97363.canUpdateTitle ();
                    String title = intent.getStringExtra ("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");

                    // An empty title becomes no_track. While stopped, a real title is blanked unless
                    // the no_track placeholder is already shown.
                    if (title == null || (title.length () == 0)) {
                        title = activity.getString (R.string.no_track);
                    } else {
                        if (activity.audioService != null
                            && activity.audioService.getState () == PlaybackState.Stopped) {
                            if (activity.statusText == null
                                || activity.statusText.equals (activity.getString (R.string.no_track))) {
                            } else {
                                title = "";
                            }
                        }
                    }

                    activity.setTrackTitle (title);
                } else if ("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)) {
                    // nothing to do
                } else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra ("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");

                    if (errorMessage != null) {
                        // The error message takes the title slot until the next title update
                        // replaces it.
                        activity.setTrackTitle (errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Receives playlist-manager broadcasts and installs the loaded or expanded playlist.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio97363 activity;

        public PlaylistManagerReceiver (Audio97363 activity) {
            super ();
            this.activity = activity;
        }

        @Override
        public void onReceive (Context context, Intent intent) {
            String action = intent.getAction ();
            Playlist newList;

            if ("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist is replaced, because after the swap the comparison
                // would be against the new list. It is true when the service has no playlist or
                // already has this one.
                boolean samePlaylist = activity.audioService != null
                                       && (activity.audioService.getPlaylist () == null
                                       || activity.audioService.getPlaylist().matches (
                                       activity.playlist));

                RepeatMode repeatMode = activity.getRepeatMode ();
                PlayOrder playOrder = activity.getPlaylistMode ();

                // The playlist comes through the manager's static slot, not through the intent, so
                // it must be read while this broadcast is handled.
                newList = Audio97363_PlaylistManager.getPlaylist ();

                if (newList != null) {
                    // Stored modes are reapplied because the loaded list may carry others.
                    activity.playlist = newList;
                    activity.playlist.setRepeatMode (repeatMode);
                    activity.playlist.setPlayOrder (playOrder);

                    // The service gets the new list, keeping its current track when it still
                    // matches, before the list view is refreshed with it.
                    Audio97363.syncServicePlaylist (activity, activity.playlist);
                    Audio97363.refreshListView (activity, activity.getListView ());
                    Audio97363.updateModeIndicators (activity);

                    // save backup cache
                    activity.savePlaylist ();

                    if (samePlaylist) {
                        // samePlaylist is true only when audioService was non-null, so this
                        // dereference has a connected service.
                        activity.audioService.setPlaylist (activity.playlist);
                        activity.audioService.refresh ();
                    }

                    Audio97363.canUpdateSeekBar ();
                    // The seek bar is refreshed against the new playlist, since isPlayingPlaylist
                    // compares with it.
                    activity.updateSeekBar ();
                    Audio97363.isDebugEnabled ();

                    // A service that is paused on this playlist gets the time blinking again,
                    // because the newly built view starts steady.
                    if (activity.audioService != null
                        && activity.isPlayingPlaylist ()
                        && activity.audioService.getState () == PlaybackState.Paused) {
                        Audio97363.startTimeBlink (activity);
                    }

                    Audio97363.isCacheDebugEnabled ();
                }
            } else if ("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to a full expansion.
                activity.expandPlaylist ();
            } else if ("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The same pre-swap comparison as for PLAYLIST_LOADED, taken before
                // activity.playlist is replaced.
                boolean samePlaylist = activity.audioService != null
                                       && (activity.audioService.getPlaylist () == null
                                       || activity.audioService.getPlaylist().matches (
                                       activity.playlist));

                RepeatMode repeatMode = activity.getRepeatMode ();
                PlayOrder playOrder = activity.getPlaylistMode ();

                newList = Audio97363_PlaylistManager.getPlaylist ();

                if (newList != null) {
                    activity.playlist = newList;
                    activity.playlist.setRepeatMode (repeatMode);
                    activity.playlist.setPlayOrder (playOrder);

                    Audio97363.syncServicePlaylist (activity, activity.playlist);
                    Audio97363.refreshListView (activity, activity.getListView ());
                    Audio97363.updateModeIndicators (activity);

                    // Unlike a load, the expanded list is not saved again here, since
                    // SAVE_AFTER_EXPANDING already asked the manager to save it.
                    if (samePlaylist) {
                        activity.audioService.setPlaylist (activity.playlist);
                        activity.audioService.refresh ();
                    }

                    Audio97363.isCacheDebugEnabled ();
                }
                // The spinner is hidden even when no playlist was produced.
                activity.hideProgressIndicator ();
            } else if ("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            } else if ("com.CyleRia.AssalaNasri.Audio97363.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only the ERROR_EXPANDING status is acted on, by hiding the spinner that
                // expandPlaylist started. Other statuses are ignored.
                String statusText = intent.getStringExtra ("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");

                if (statusText != null) {
                    // An unknown status name makes valueOf throw.
                    PlaylistStatus status = PlaylistStatus.valueOf (statusText);

                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideProgressIndicator ();
                            break;

                        default:
                            // do nothing
                            break;
                    }
                }
            }
        }
    }

    /**
     * Listens for ringtone-service results but takes no action on them.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio97363 activity;

        public SetRingtoneReceiver (Audio97363 activity) {
            super ();
            this.activity = activity;
        }

        @Override
        public void onReceive (Context context, Intent intent) {
            String action = intent.getAction ();

            if (!"com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
