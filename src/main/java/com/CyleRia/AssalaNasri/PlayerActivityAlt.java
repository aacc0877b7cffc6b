/*
 * Shows one bundled playlist as a scrolling list with transport buttons, a seek bar and shuffle
 * and repeat indicators, and turns user actions into calls or intents for two services: the
 * playback service (play, pause, stop, next, previous, seek) and the cache service (download,
 * cancel, delete, priority). A fixed playlist is built at once from resource arrays. An expandable
 * one arrives later from the playlist manager, which loads or expands it and announces the result
 * by broadcast; PlaylistManagerReceiver then installs it, reconciles it with the service's
 * playlist and redraws the list. Service bindings and all three receivers follow onStart and
 * onStop, so most methods check the service fields for null first. Shuffle and repeat modes live
 * in named shared preferences, the scroll position in the activity's own preferences, and the
 * track-info dialog state in the saved instance bundle, so each survives recreation.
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
 * Screen 97337: the list of one bundled playlist. Binds to AudioService for playback and to
 * AudioCacheService for downloads, and listens for broadcasts from the audio service, the
 * ringtone service and its playlist manager (Audio97337_PlaylistManager).
 */
public class PlayerActivityAlt extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled = true;
    /**
     * The playlist the list shows. It stays null until onCreate builds it or
     * PlaylistManagerReceiver installs one from the manager, and each load or expansion replaces
     * the whole object, so refreshList and syncServicePlaylist must hand the new instance to the
     * adapter and to the service.
     */
    Playlist playlist;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private int rotation;
    /**
     * Started by showPausedState while playback is paused and stopped again by showCurrentTime; it
     * drives the elapsed-time view through BlinkTaskAlt.
     */
    TimeBlinker timeBlinker;
    // Whether BlinkTaskAlt's next step shows the elapsed time (it hides it otherwise).
    boolean blinkVisible;
    /**
     * Cancelled and cleared in onStop, so it never outlives the started state of the activity.
     */
    private CacheSyncTask2 syncTask;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Created on first use by showToast and then reused, so a new message replaces the text of the
     * toast already on screen.
     */
    private Toast toast;
    /**
     * Read by onStart and playTrack to decide whether to bind, and cleared in onStop right after
     * the player connection is unbound.
     */
    boolean serviceBound;
    /**
     * Marks a bind call that has been made, so onStart does not bind the player connection a
     * second time while the first is still pending; onStop clears it together with serviceBound.
     */
    private boolean bindRequested;
    /**
     * These five flags gate the ringtone, notification, alarm and share entries of the context
     * menu and the share action in the options menu. The constructor sets all of them to true, and
     * the class only reads them afterwards.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareActionEnabled;
    boolean cacheBound;
    /**
     * List view state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared again.
     */
    private Parcelable listState;
    /**
     * Added to a list row position to get a playlist index, and subtracted from a playlist index
     * to scroll to a row; context menu items and list clicks both rely on it.
     */
    private int listOffset;
    /**
     * Package-visible so the connection and receiver objects can use it. Most methods check it for
     * null first, because it is absent before the player connection delivers it and again after
     * onDestroy.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Cleared in onStop after the cache connection is unbound and by clearService; while it is
     * null, context menu cache entries are not offered and downloads and deletes fall back to
     * intents.
     */
    AudioCacheService audioCacheService;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Decided in onCreate through Playlist.isExpandable and carried in the saved bundle. When
     * true, onRestart expands or reloads and onStop asks the manager to save the playlist.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshList may start track 0 once and then clears it; onCreate and
     * restoreSelection also clear it.
     */
    boolean pendingRestore;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the activity;
     * the track-info results and error runnables go through it.
     */
    private final Handler handler;
    Runnable progressRunnable;
    /**
     * URI compared by hasNewHtml against a stream's URL before a metadata lookup; a matching URI
     * skips the network lookup. Being volatile, a write from any thread is seen by the thread that
     * reads it, and it is kept across recreation under LastError.
     */
    volatile String lastError;
    private boolean retainingConfig;
    /**
     * Elapsed-time label, looked up on first use by setElapsedTime; the blinker and
     * showCurrentTime toggle its visibility.
     */
    TextView blinkView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    SeekBar seekBar;
    private ServiceConnection playerConnection;
    private PlayerType playerType;
    private ServiceConnection cacheConnection;
    /**
     * Theme resource id used for the action bar and for the app name in share text; resolved in
     * onCreate while it is still -1.
     */
    int themeId;
    /**
     * One helper shared by every instance, created in the static block below.
     */
    private static HomeAsUpHelper homeAsUpHelper;
    private View trackInfoView;
    /**
     * The track strings are the contents of the info dialog. onPrepareDialog hides each row whose
     * string is null or empty, and onSaveInstanceState and onCreate carry all of them through the
     * bundle; trackItems holds the status and listener block built by applyTrackMetadata, and
     * trackOwner holds the item description.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackItems;
    String trackOwner;
    /**
     * The item whose info is being fetched. It is saved as GettingTrackInfo while set, and
     * onCreate treats a restored value as a pending info request that forces a fresh playlist
     * load.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata lookup, if any. postTrackInfo and the asset failure path clear it, and
     * onDestroy cancels it with interruption.
     */
    InfoTask infoTask;
    /**
     * True while the info dialog is open; onPrepareDialog fills the dialog only when it is set,
     * and it is saved as ShowingTrackInfo.
     */
    boolean dialogShown;
    /**
     * Scroll offset of the info dialog, saved while the dialog is showing and restored by a
     * runnable posted from onPrepareDialog.
     */
    int trackInfoScrollY;
    private ImageView backgroundImage;
    /**
     * The refresh action of the options menu, or null before the menu exists or when the playlist
     * is not expandable; the spinner is attached to it as an action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the expand spinner should show but had no menu item to attach to yet;
     * onCreateOptionsMenu applies it and it survives recreation in the bundle.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists in onCreate
     * and carried in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * The last text given to setTrackTitle, kept even when the title view is missing. It is saved
     * as StatusText and compared with the no_track string when playback stops or new now-playing
     * text arrives.
     */
    String statusText;
    boolean playOnServiceConnection;

    /**
     * themeId of -1 means no theme is resolved yet; onCreate resolves it only when it is still -1.
     */
    public PlayerActivityAlt() {
        this.themeId = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneEnabled = true;
        this.notificationEnabled = true;
        this.alarmEnabled = true;
        this.shareEnabled = true;
        this.shareActionEnabled = true;
        this.cacheBound = false;
        // The handler is built here rather than in a callback so that it belongs to the thread
        // constructing the activity.
        this.handler = new Handler();
        this.rotation = -1;
        // Each connection object is created once per activity, so the same instance is given to
        // bindService and later to unbindService, which must receive the object used to bind.
        this.playerConnection = new PlayerServiceConnection2(this);
        this.cacheConnection = new AudioCacheConnectionAlt(this);
        // The indicator blinks through BlinkTaskAlt, and progressRunnable refreshes the seek bar
        // while a track plays.
        this.timeBlinker = new TimeBlinker(new BlinkTaskAlt(this));
        this.progressRunnable = new ProgressUpdaterAlt(this);
    }

    static {
        debugEnabled = true;
        homeAsUpHelper = new HomeAsUpHelper();
    }

    // Static entry points used by the broadcast receivers and helper classes.

    static String formatTime(int millis) {
        // Converts milliseconds to display text with the same TimeFormatter that
        // updatePlaybackViews uses, so broadcast updates and direct reads look alike.
        return TimeFormatter.format(millis);
    }

    /**
     * Relay used by PlaylistManagerReceiver to redraw the list after it installs a new playlist.
     */
    static void refreshListOf(PlayerActivityAlt activity, ListView view) {
        activity.refreshList(view);
    }

    static void applyTrackMetadata(PlayerActivityAlt activity, AudioItem item, TrackMetadata3 metadata) {
        // TrackMetadata3.empty() is compared by identity, so only that exact object counts as no
        // metadata; any other instance is shown, even one whose fields are blank.
        if (metadata != null && metadata != TrackMetadata3.empty()) {
            // The platform line separator joins the title and each status figure, so the dialog's
            // text views break lines where the builder puts them.
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The current song goes below the item title after a blank line, for example
                // "Title", an empty line, then "Song".
                activity.trackTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                activity.trackTitle = item.getTitle();
            }
            // A status of 0 means offline and any other value means online; each listener and
            // bitrate figure goes on its own line.
            activity.trackItems = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            activity.trackTitle = item.getTitle();
            activity.trackItems = "";
        }
        // Artist, album and year are blanked so that onPrepareDialog hides those rows for metadata
        // taken from a stream.
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        // trackOwner takes the item description on both paths, so the dialog's description row
        // shows whenever the item has one.
        activity.trackOwner = item.getDescription();
    }

    static boolean isDebugEnabled() {
        return true;
    }

    /**
     * Whether the downloaded copy of uri is kept by CacheSyncTask2: the cache service is
     * connected and a file exists at the path the service gives for the URI.
     */
    final boolean isPinned(String uri) {
        // The checks are ordered so that getCachePath is reached only with a bound cache service
        // and a non-empty URI; the result is a plain file existence test at that path.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getCachePath(uri)).exists();
    }

    static void onTrackMetadata(PlayerActivityAlt activity, AudioItem item, TrackMetadata3 metadata) {
        // Entry for metadata callbacks. postTrackInfo clears the running task and pending item
        // before posting, so the lookup counts as finished by the time the posted runnable applies
        // the result.
        activity.postTrackInfo(item, metadata);
    }

    // Hands the loaded playlist to the service, keeping its current track selected where possible.
    static void syncServicePlaylist(PlayerActivityAlt activity, Playlist playlist) {
        // Nothing happens without both a bound service and a new playlist, so a load that
        // completes before the service connects leaves the service untouched here.
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service playlist does not contain ours and is not the same as the new
                // one, the method returns at once and the service keeps its own playlist.
                if (!servicePlaylist.isEqualTo(activity.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service's own index is trusted only when it still points at the item the
                    // service reports as current; otherwise the item is looked up again in the new
                    // playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Example: the service's stored index is 3, but its current item now
                            // sits at index 5 of the reloaded list; indexOf, or indexOfUri when
                            // the objects differ, gives 5 and that becomes the new playlist's
                            // current index.
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                // If the item is not found as an object, it is matched by URI,
                                // because the reloaded playlist may hold new AudioItem instances.
                                index = playlist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the new playlist leaves the new playlist's own
                    // current index as it was.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state, so the list rows show the
                // real play or pause state.
                playlist.setPlaybackState(activity.audioService.getState());
            }
            // This is reached whenever the service and the new playlist are both present,
            // including when the service has no playlist at all.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    /**
     * Relay used by the audio receiver; the pause button only shows when the service plays this
     * playlist.
     */
    static void updatePlayPauseButtonsOf(PlayerActivityAlt activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    static boolean isVerboseEnabled() {
        return false;
    }

    static boolean isInfoEnabled() {
        return true;
    }

    // The info dialog's views open at the top: onPrepareDialog posts the scroll to trackInfoScrollY.
    static void updateTrackViews(PlayerActivityAlt activity) {
        activity.trackInfoScrollY = 0;
    }

    static boolean isTraceEnabled() {
        return false;
    }

    static void clearTrackInfo(PlayerActivityAlt activity) {
        activity.trackInfoItem = null;
    }

    static void resetTrackState(PlayerActivityAlt activity) {
        activity.infoTask = null;
    }

    static void showCurrentTime(PlayerActivityAlt activity) {
        if (activity.timeBlinker != null && activity.blinkView != null) {
            activity.timeBlinker.stop();
            // The blinker may be stopped midway with the label hidden, so visibility 0 (VISIBLE)
            // is forced afterwards.
            activity.blinkView.setVisibility(0);
        }
    }

    static void resetProgress(PlayerActivityAlt activity) {
        // The seek bar is looked up again because onStop clears the cached reference; the label is
        // reset even when the layout has no seek bar.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setElapsedTime("0:00");
    }

    // While paused the elapsed time blinks.
    final void showPausedState() {
        if (this.timeBlinker != null) {
            this.timeBlinker.start();
        }
    }

    static void updateModeIndicators(PlayerActivityAlt activity) {
        // Both indicators are read from the saved preferences rather than from the playlist, so
        // they show the stored modes even before any playlist exists.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    // The connection's pending restore: playback starts again from the first track.
    final void restoreState() {
        this.playTrack(0);
    }

    final void restoreSelection() {
        // Clearing the flag keeps refreshList from starting track 0 on a later refresh.
        this.pendingRestore = false;
    }

    // Once the audio service is bound, the shuffle and repeat indicators show the modes in use.
    final void onAudioServiceConnected() {
        updateModeIndicators(this);
    }

    /**
     * The rows are drawn again with the current play and cache state; returns the playlist's
     * current index (-1 without a playlist), the track the connection hands to the service.
     */
    final int refreshPlaybackState() {
        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return this.playlist != null ? this.playlist.getCurrentIndex() : -1;
    }

    final void updateListView() {
        this.refreshList(this.getListView());
    }

    // Seeking goes to the service only while it holds a track of this screen's playlist.
    final boolean isSeekable() {
        // isPlayingPlaylist already requires a non-null audioService, so hasTrack is never reached
        // on a null service.
        return this.isPlayingPlaylist() && this.audioService.hasTrack();
    }

    static void startLoad(PlayerActivityAlt activity, String uri) {
        // The loading URI itself becomes the title text and is stored in statusText through
        // setTrackTitle.
        activity.setTrackTitle(uri);
    }

    static void clearService(PlayerActivityAlt activity) {
        // After this, context menu cache entries are no longer offered and download and delete
        // requests go out as intents instead of direct calls.
        activity.audioCacheService = null;
    }

    /**
     * Builds the "listening to" share text. For title T, artist A and year Y it gives "T (A, Y)".
     * Parts that are empty are left out, and the URI is added when the item shows it. With no
     * title the text is the URI alone, or empty.
     */
    private String buildTrackText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Song", no artist, album "LP" and year "1999" give "Song (LP,
                // 1999)"; with only a year it would be "Song (1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // This appends the URI only when a title was present; with no title the else
                // branch already uses the URI on its own.
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUrl();
                }
            } else {
                String uri = item.getUrl();
                if (uri != null && uri.length() > 0) {
                    text = item.getUrl();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // The text is always wrapped in the listening_to string, even when it is empty.
        return this.getString(R.string.listening_to, text);
    }

    /**
     * type uses ringtone type codes: 1 ringtone, 2 notification, 4 alarm. Any other value makes
     * getRingtoneTypeName throw.
     */
    private void setAsSound(int position, int type) {
        // Setting a sound needs mounted external storage; without it the method only shows a
        // toast.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), 1).show();
        }
        else {
            // An invalid position is treated like a missing item and reported with the same error
            // toast.
            if(this.playlist != null) {
                AudioItem item;
                if(this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                else {
                    item = null;
                }

                if(item != null) {
                    // A live stream has no fixed file, so it cannot be set as a sound.
                    if(item.getSource().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), 1).show();
                        return;
                    }

                    // A ringtone (type 1) is allowed only on a device with phone capability;
                    // notification and alarm sounds are always allowed.
                    if(this.isPhoneCapable() || type != 1) {
                        // The item, the playlist folder and the type travel as extras;
                        // SetRingtoneReceiver is registered for this service's RINGTONE_SET and
                        // ERROR actions.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                        return;
                    }

                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    return;
                }

                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                return;
            }

            Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
    }

    /**
     * maxAgeMillis is passed to the playlist manager; onCreate uses one day (86400000) normally
     * and 0 when track info is being shown or requested.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        // The reply comes asynchronously: PlaylistManagerReceiver installs the playlist on
        // PLAYLIST_LOADED and calls expandPlaylist on PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.action.LOAD", null, this, Audio97337_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97337_playlist.json");
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    private void refreshList(ListView view) {
        if(view != null) {
            // The adapter is created on the first refresh only; later refreshes swap the playlist
            // inside the same PlaylistAdapter, so the ListView keeps its adapter object.
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio97337));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // The saved list position is applied every time the list is refreshed, so a reload
            // keeps the user's scroll position.
            SharedPreferences preferences = this.getPreferences(0);
            if(preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }

            if(this.pendingRestore && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                // This is parsed as active OR (paused AND a different playlist). So an active
                // service restarts at track 0 even when it is already playing this playlist.
                if(this.audioService.isIdle() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }

                // The flag is cleared whether or not playback started, so the automatic restore is
                // tried at most once per request.
                this.pendingRestore = false;
            }
        }
    }

    /**
     * Clearing infoTask and trackInfoItem first marks the lookup as done, so onSaveInstanceState
     * stops saving GettingTrackInfo. The result is posted rather than applied directly, so
     * PlayTrackRunnable2 runs on the handler's thread.
     */
    private void postTrackInfo(AudioItem item, TrackMetadata3 metadata) {
        this.infoTask = null;
        this.trackInfoItem = null;
        if(this.handler != null) {
            this.handler.post(new PlayTrackRunnable2(this, item, metadata));
        }
    }

    private void updateShuffleIndicator(PlayOrder order) {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if(indicator != null) {
            // Any order other than SHUFFLE, including values added later, falls back to the off
            // icon.
            switch(order) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * In shuffle mode, both our copy and the service's playlist are reshuffled. The service copy
     * is skipped when it already matches ours, so the order stays the same between the two.
     */
    private void setPlaylistMode(PlayOrder order, String message) {
        if(this.playlist != null) {
            this.playlist.setPlayOrder(order);
            if(order == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }

        if(servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
            // When there is no local playlist, the service copy is always reshuffled.
            if(order == PlayOrder.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(order);
        // The mode is saved in named preferences so that getPlaylistMode and new playlist builds
        // read it back.
        SharedPreferences preferences = this.getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", 0);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                // commit writes to storage before returning, so the mode is stored before the
                // indicator or any toast is seen.
                editor.commit();
            }
        }

        // Menu selections pass null and get no toast; taps on the indicator box pass a message
        // that describes the new mode.
        if((message != null) && message.length() > 0) {
            this.showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if(indicator != null) {
            // Any other repeat mode falls back to the off icon, the same as OFF.
            switch(mode) {
                case OFF:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike the play order, repeat mode is set on the service itself rather than on the service's
     * playlist, and it is applied whether or not the service plays this playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        this.updateRepeatIndicator(mode);
        SharedPreferences preferences = this.getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", 0);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if((message != null) && message.length() > 0) {
            this.showToast(message);
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only while this activity's playlist is the one the service plays;
        // for any other playlist the play button stays visible.
        boolean showPause = playing && this.isPlayingPlaylist();
        if(this.playButton == null) {
            this.playButton = ((ImageButton)this.findViewById(R.id.play));
        }

        if(this.playButton != null) {
            if(showPause) {
                // After the call exactly one of the two buttons is visible; 8 is GONE and 0 is
                // VISIBLE.
                this.playButton.setVisibility(8);
            }
            else {
                this.playButton.setVisibility(0);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = ((ImageButton)this.findViewById(R.id.pause));
        }

        if(this.pauseButton != null) {
            if(showPause) {
                this.pauseButton.setVisibility(0);
                return;
            }

            this.pauseButton.setVisibility(8);
        }
    }

    /**
     * True for any non-null string different from lastError; while lastError is null, every
     * non-null URI counts as new and gets a lookup.
     */
    private boolean hasNewHtml(String html) {
        return html != null && !html.equals(this.lastError);
    }

    private void playTrack(int position) {
        if(this.playlist != null) {
            // The current index moves before the adapter check, so the highlighted row can change
            // even when nothing is sent to the service.
            this.playlist.setCurrentIndex(position);
        }

        // The item is checked through the adapter, so the adapter must be set; getListAdapter
        // returning null would throw here.
        if((AudioItem) this.getListAdapter().getItem(position) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            // The service's auto-advance is turned off for a track the user picked by hand.
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            // Only an index travels in the intent, so it refers to the playlist handed to the
            // service just above; that setPlaylist must stay ahead of startService.
            intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Clearing the title view makes updatePlaybackViews load the title again from the service.
            this.trackTitleView = null;
            if(!this.serviceBound) {
                this.bindRequested = true;
                // Binding with flag 1 (BIND_AUTO_CREATE) runs updatePlaybackViews later through the
                // connection callback; bindRequested stops onStart from binding a second time.
                this.bindService(intent, this.playerConnection, 1);
            }
            else {
                this.updatePlaybackViews();
            }
        }
    }

    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(this.toast == null) {
                // One Toast is reused so that quick mode toggles replace the text instead of
                // stacking toasts.
                this.toast = Toast.makeText(this, "", 0);
            }

            if(this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Maps the ringtone type codes used by setAsSound to their display names for the error toasts.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch(type) {
            case 1:
                name = this.getString(R.string.ringtone);
                break;
            case 2:
                name = this.getString(R.string.notification_sound);
                break;
            case 4:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * The total-time view is looked up once and cached; a layout without it makes this a no-op.
     */
    private void setTotalTime(String time) {
        if(this.totalTimeView == null) {
            this.totalTimeView = ((TextView)this.findViewById(R.id.time_total));
        }

        if(this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    /**
     * The same view reference is shared with the blinker and showCurrentTime, so looking it up
     * here also makes blinking possible.
     */
    final void setElapsedTime(String time) {
        if(this.blinkView == null) {
            this.blinkView = ((TextView)this.findViewById(R.id.time_current));
        }

        if(this.blinkView != null) {
            this.blinkView.setText(time);
        }
    }

    final void expandPlaylist() {
        Playlist expanded;
        // Expanding rebuilds the playlist from the resource arrays in the manager service. The
        // manager saves it to the same JSON file that requestPlaylistLoad reads.
        Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio97337_PlaylistManager.class);
        // The builder gets the name, source, saved modes and owner but no track resources; the
        // four resource arrays go to the manager as intent extras instead.
        expanded = new PlaylistBuilder(this).setName("Audio97337/playlist_535462_499528_97337").setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName())
                .build();
        if (expanded != null) {
            // The playlist is passed through a static field on the manager, not in the intent.
            Audio97337_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97337_track_files);
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97337_track_titles);
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97337_track_descriptions);
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97337_track_types);
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97337_playlist.json");
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            // The spinner stays until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR
            // whose status is ERROR_EXPANDING.
            this.showExpandProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            // On failure the list is still refreshed with the current playlist, so the adapter
            // exists and the saved scroll position is applied.
            this.refreshList(this.getListView());
        }
    }

    /**
     * statusText is updated even when the title view is missing, so the text still reaches the
     * saved state and the Stopped checks in the receiver.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if(this.trackTitleView == null) {
            this.trackTitleView = ((TextView)this.findViewById(R.id.track_title));
        }

        if(this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = this.getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", 0);
        if(preferences != null) {
            // RepeatMode.valueOf throws when the stored name is not a constant. Since the
            // preferences are not null, mode is never null and the fallback below does not run.
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if(mode == null) {
            if(this.playlist != null) {
                mode = this.playlist.getRepeatMode();
            }
            else if(this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            }
            else {
               mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;
        SharedPreferences preferences = this.getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", 0);
        if(preferences != null) {
            // As in getRepeatMode, valueOf throws on an unknown stored name and never returns
            // null.
            order = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if(order == null) {
            if(this.playlist != null) {
                order = this.playlist.getPlayOrder();
            }
            else if(this.audioService != null) {
                order = this.audioService.getPlayOrder();
            }
            else {
                order = PlayOrder.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Writes to the activity's own private preferences, which refreshList reads back; playerState
     * and currentTrack are written only when a playlist exists, and a current index of -1 is
     * stored as it is.
     */
    private void saveListPosition() {
        int firstVisible = this.getListView().getFirstVisiblePosition();
        View firstChild = this.getListView().getChildAt(0);
        // The pixel offset of the first visible row is saved with its index, so
        // setSelectionFromTop can bring back the exact scroll.
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = this.getPreferences(0);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);
                if(this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * The shared test for whether the service is working on this screen's playlist; buttons,
     * seeking, the seek bar and both receivers depend on it, and matches decides what counts as
     * the same playlist.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager = ((TelephonyManager)this.getSystemService("phone"));
        // With no TelephonyManager the device is treated as phone-capable; phone type 0 is
        // PHONE_TYPE_NONE.
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    private Intent createShareIntent() {
        String text = "";
        // A track held by the service is described first, even when the service plays a different
        // playlist than this screen.
        if(this.audioService != null && this.audioService.hasTrack()) {
            String title = this.audioService.getNowPlayingText();
            // The title the service uses for a missing track is not shared as a song title.
            if(title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, title);
            }

            AudioItem currentItem = this.audioService.getCurrentItem();
            if(currentItem != null && currentItem.showsUri()) {
                if(text.length() > 0) {
                    text += " ";
                }

                text += currentItem.getUrl();
            }
        }
        else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            // Without a service track, the local current item is described through buildTrackText;
            // a current index of -1 leaves the text empty so the app name is used below.
            text = this.buildTrackText(this.playlist.getCurrentItem());
        }

        // If nothing describes a track, the share text names the app.
        if(text.length() == 0) {
            text = this.getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
        }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    private void showExpandProgress() {
        // When the refresh item does not exist yet, the spinner is kept pending and is shown from
        // onCreateOptionsMenu.
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        }
        else {
            this.progressPending = true;
        }
    }

    /**
     * Clearing progressPending as well means a later onCreateOptionsMenu will not put back a
     * spinner that is no longer wanted.
     */
    final void hideExpandProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.progressPending = false;
    }

    /**
     * The seek bar is always looked up again, since onStop clears it. Nothing is updated when the
     * layout has no seek bar, and the bar is disabled when there is no service or the service
     * plays another playlist.
     */
    final void updatePlaybackViews() {
        this.seekBar = ((SeekBar)this.findViewById(R.id.seekbar));
        if(this.seekBar != null) {
            if(this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if(this.audioService.hasTrack()) {
                    // The seek bar range is the track duration in milliseconds, the same unit as
                    // getPosition.
                    this.seekBar.setMax(this.audioService.getDuration());
                    if(this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    // Example: a position of 65000 and a duration of 200000 put the bar at 65000
                    // of 200000 with both labels formatted by TimeFormatter; -1 from either call
                    // falls back to 0:00.
                    int position = this.audioService.getPosition();
                    if(position != -1) {
                        this.seekBar.setProgress(position);
                        this.setElapsedTime(TimeFormatter.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setElapsedTime("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    if(duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        this.setTotalTime("0:00");
                    }

                    if(this.audioService.isPlaying()) {
                        // The progress updater runs again about once a second, only while the
                        // service is playing.
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }

                // A new listener is attached on every call and replaces the previous one, so
                // repeated updates do not stack listeners.
                this.seekBar.setOnSeekBarChangeListener(new SeekProgressListener(this));
                // The buttons follow the service's isPlaying, not the playback state saved in the
                // playlist.
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.action.SAVE", null, this, Audio97337_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97337_playlist.json");
        // The playlist is handed to the manager through a static field before the SAVE intent is
        // started.
        Audio97337_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            // Play always hands this playlist to the service first, so pressing it moves the
            // service off any other playlist it was playing.
            if(id == R.id.play) {
                if(this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Play sends the playlist's current index, or 0 when there is no playlist.
                    intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            }
            else if(id == R.id.pause) {
                // Pause and stop are sent whatever playlist the service is playing, unlike prev
                // and next below.
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if(id == R.id.prev) {
                // Prev and next go to the service only while it plays this playlist; otherwise
                // they move the local current index and redraw the rows so the highlight follows.
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                }
                else if(this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if(id == R.id.next) {
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if(this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if(id == R.id.indicator_shuffle_box) {
                // The toggle reads the saved mode, so it stays correct after recreation even
                // without a playlist.
                if(this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = this.getRepeatMode();
                // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                switch(repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        // An item id of -1 carries no list position and goes straight to super.
        if(itemId != -1) {
            // Menu item ids hold list positions, so listOffset is added to turn them into playlist
            // indexes. Group ids pick the action.
            int position = this.listOffset + itemId;
            switch(item.getGroupId()) {
                // Groups 1 to 3 map to the ringtone type codes 1, 2 and 4; group 3 becomes 4, the
                // alarm code. Each is skipped when its enable flag is off.
                case 1:
                    if(this.ringtoneEnabled) {
                        this.setAsSound(position, 1);
                    }
                    break;
                case 2:
                    if(this.notificationEnabled) {
                        this.setAsSound(position, 2);
                    }
                    break;
                case 3:
                    if(this.alarmEnabled) {
                        this.setAsSound(position, 4);
                    }
                    break;
                case 4:
                    // The SEND intent is started directly, without a chooser; the text falls back
                    // to the app name as in createShareIntent.
                    if(this.shareEnabled) {
                        Intent intent;
                        if(this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if(audioItem != null) {
                                String text = this.buildTrackText(audioItem);
                                String shareText = text.length() == 0
                                        ? this.getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId))
                                        : text;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                                intent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                            intent = null;
                        }

                        if(intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Track info stores the item and shows dialog 3, whose onPrepareDialog starts
                    // the lookup; nothing happens when the position has no item.
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            this.trackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 take the same path except that 11 passes true where 12 passes
                // false, both as the third download argument and as the AUTOPLAY extra.
                case 11:
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        // Only cacheable items that are not live streams can be downloaded. With
                        // no bound cache service, the download goes through an intent to the
                        // service instead.
                        if(audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUrl(), false, true);
                                // With a bound cache service the call is made directly, and the
                                // break skips the intent fallback below.
                                break;
                            }

                            Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                    }
                    break;
                case 12:
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUrl(), false, false);
                                break;
                            }

                            Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; unlike download and delete there
                    // is no intent fallback.
                    if(this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row through playTrack.
                case 14:
                    this.playTrack(position);
                    break;
                case 15:
                    this.playTrack(position);
                    break;
                case 16:
                    // Pause and stop act only on the row the service is playing from this same
                    // playlist.
                    if(this.audioService != null && this.playlist != null
                            && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null
                            && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 18:
                    if(this.audioService != null && this.playlist != null) {
                        boolean changed;
                        // Restart seeks the active track to 0. Each path also sets the cache
                        // priority of the row's URI to 0.
                        if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if(this.audioCacheService != null) {
                                this.audioCacheService.setPriority(this.playlist.getUri(position), 0);
                            }
                            changed = true;
                        }
                        else if(this.audioCacheService != null) {
                            this.audioCacheService.setPriority(this.playlist.getUri(position), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }

                        // The rows are redrawn only when a seek or priority change was made, so
                        // their cache and play icons update.
                        if(changed) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete uses the bound service when there is one, otherwise a DELETE intent
                    // to the cache service.
                    if(this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if(audioItem != null) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(audioItem.getUrl());
                                break;
                            }

                            Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
                            this.startService(intent);
                        }
                    }
                    break;
                default:
                    // Unknown groups return super's result directly instead of being counted as
                    // handled.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The controls live in a ViewStub that is inflated here; when inflation yields null the
        // stub is hidden, and the control lookups below find nothing.
        this.setContentView(R.layout.audio_list);
        ViewStub stub = ((ViewStub)this.findViewById(R.id.music_controls));
        if(stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 (View.NO_ID) keeps the stub's own id off the inflated controls.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if(controls == null) {
                stub.setVisibility(8);
            }
            else {
                TextView titleView = ((TextView)controls.findViewById(R.id.track_title));
                if(titleView != null) {
                    try {
                        // A parse failure for this fixed color is swallowed, leaving the color
                        // from the layout.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch(IllegalArgumentException e) {
                    }
                }
            }
        }

        // The controls are found only after the stub is inflated; every listener is this activity,
        // and onClick dispatches on the view id.
        if(this.playButton == null) {
            this.playButton = ((ImageButton)this.findViewById(R.id.play));
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = ((ImageButton)this.findViewById(R.id.pause));
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = ((ImageButton)this.findViewById(R.id.prev));
        if(prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = ((ImageButton)this.findViewById(R.id.next));
        if(nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if(shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if(repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // A new instance always starts at -1, so the theme is resolved again on every creation.
        if(this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }

        ListView listView = this.getListView();
        // Registering the list is what makes a long press call onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = ((ImageView)this.findViewById(R.id.background_image));
        if(this.backgroundImage != null) {
            // The image set here is cleared again in onDestroy.
            ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.audio97337_background_image);
        }

        boolean trackInfoRequested;
        if(savedState != null) {
            // The keys read here must stay in step with those written by onSaveInstanceState.
            boolean showing = this.dialogShown = savedState.getBoolean("ShowingTrackInfo");
            this.lastError = savedState.getString("LastError");
            String message = "got lastError: " + this.lastError;
            this.trackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            // Track info counts as requested when a lookup was running or the dialog was open;
            // this forces a fresh playlist load below.
            trackInfoRequested = this.trackInfoItem != null ? true : showing;
            this.trackTitle = savedState.getString("TrackInfoTitle");
            this.trackAlbum = savedState.getString("TrackInfoAlbum");
            this.trackArtist = savedState.getString("TrackInfoArtist");
            this.trackYear = savedState.getString("TrackInfoYear");
            this.trackItems = savedState.getString("TrackInfoShoutcast");
            this.trackOwner = savedState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedState.getString("StatusText");
            if(this.statusText != null) {
                // A saved title is shown at once, before any service broadcast can replace it.
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = savedState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoRequested = false;
        }

        // Cleared on every creation, so no automatic restart of track 0 happens unless something
        // sets the flag later.
        this.pendingRestore = false;

        // When the manager is already running, the playlist comes later through its broadcasts,
        // and this only restores the expand flags and spinner.
        if(!Audio97337_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio97337_track_types, R.array.Audio97337_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                // A max age of 0 makes a reload happen when track info must come back; otherwise a
                // cached playlist up to a day old is used.
                this.requestPlaylistLoad(!this.dialogShown && !trackInfoRequested ? 86400000L : 0L);
            }
            else {
                // A fixed playlist is built synchronously from the four resource arrays with the
                // saved modes and drawn at once, with no manager round trip.
                this.playlist = new PlaylistBuilder(this).setName("Audio97337/playlist_535462_499528_97337")
                        .setResources(this, R.array.Audio97337_track_files, R.array.Audio97337_track_titles,
                                R.array.Audio97337_track_descriptions, R.array.Audio97337_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode())
                        .setOwner(this.getClass().getName()).build();
                this.refreshList(listView);
            }
        }
        else {
            if(savedState == null) {
                // Without saved state the expand flags are worked out here; with saved state they
                // were already restored from the bundle.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio97337_track_types, R.array.Audio97337_track_files);
            }

            if(Audio97337_PlaylistManager.isExpanding(this)) {
                this.showExpandProgress();
            }
        }

        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys control playback volume.
        this.setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, ((LinearLayout)this.findViewById(R.id.contentLayout)));
        ScreenHelper.init(this);
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if(display != null) {
            // rotation stays -1 when there is no default display.
            this.rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items are added with the raw list position; onContextItemSelected adds listOffset to it
        // again.
        int position = info.position + this.listOffset;
        // No entries are added for an index outside the playlist, so the menu shows nothing for
        // such a row.
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Every entry uses the raw info.position as its item id and an action code as its
                // group id; onContextItemSelected reads both back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone is offered only on phone-capable devices; setAsSound checks again before
            // starting the service.
            if(this.ringtoneEnabled && this.isPhoneCapable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }

            // Groups 12, 13 and 19 download a track for offline play, cancel it and delete it.
            if(item != null && item.isCacheable() && this.audioCacheService != null) {
                if(this.audioCacheService.isCached(item.getUrl())) {
                    menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                }
                else if(this.audioCacheService.getItem(item.getUrl()).getState() == CacheState.DOWNLOADING) {
                    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
                else {
                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            // Dialog ids: 0 is the about dialog, 2 the track info view, 3 the spinner for a
            // running lookup; other ids go to super.
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its rows and its scroll view.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickDismissListenerAlt(this))
                        .setOnCancelListener(new DismissFlagListenerAlt(this)).create();
                break;
            // Dialog 3 is the progress spinner shown while onPrepareDialog fetches the track info.
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListener2(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The provider's share intent is built once here, when the menu is created.
        if(this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if(provider != null) {
                    // The share provider keeps its history in share_history.xml and starts from
                    // the current share intent.
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(this.createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated into the same menu after the list menu, so the refresh
        // lookup below can find its item.
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists. Any pending spinner is applied
        // once the item is found.
        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.progressPending) {
                this.showExpandProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The result of super decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // LifecycleHelper runs before super. A running info lookup is cancelled with interruption,
        // and the pending item and service reference are dropped.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        // audioService is cleared here, but the binding itself is released in onStop.
        AudioService service = this.audioService;
        if(this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            // Both drawable slots are cleared so the view no longer holds the image.
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Example: with listOffset 0, tapping row 4 plays playlist index 4.
        int trackIndex = this.listOffset + position;
        // Negative indexes are ignored; playTrack also reads the adapter at this same index.
        if(trackIndex >= 0) {
            this.playTrack(trackIndex);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            case R.id.stop:
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so the refreshed list reopens at
                // the same row.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                // Sharing from the menu starts the SEND intent directly, with the same text the
                // share provider gets.
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlayOrder.SHUFFLE, null);
                // Shuffle choices return false, so ActionBarHelper and super still get to handle
                // the item.
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat choices need a playlist; without one they fall through as unhandled and
                // the mode is not changed.
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if(this.playlist != null) {
                    AudioService service = this.audioService;
                    // The list scrolls to the track the service plays from this playlist.
                    if(service != null && service.hasTrack() && this.playlist.matches(service.getPlaylist())) {
                        // The service's index is a playlist index, so listOffset is subtracted to
                        // get the list row to select.
                        this.getListView().setSelection(service.getPlaylist().getCurrentIndex() - this.listOffset);
                        handled = true;
                        break;
                    }
                }
                // When no matching track is playing a toast explains it, and the item still counts
                // as handled.
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        // An item that is not handled here goes to ActionBarHelper, then to super.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // LifecycleHelper runs before super here, as in onBackPressed and onDestroy.
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving in onPause keeps the list position even when the activity is later killed.
        this.saveListPosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            // Each info row and its heading and divider are shown only when the value is not
            // empty.
            if(this.dialogShown && (this.trackInfoView != null)) {
                // The title row is always shown, with track_has_no_title for a null or empty
                // title.
                TextView titleView = ((TextView)this.trackInfoView.findViewById(R.id.title_text));
                if(titleView != null) {
                    if((this.trackTitle != null) && (this.trackTitle.length() > 0)) {
                        titleView.setText(this.trackTitle);
                    }
                    else {
                        titleView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                // Each row is a heading, a divider line and a text view; all three share one
                // visibility so no stray heading or divider remains.
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = ((TextView)this.trackInfoView.findViewById(R.id.artist_text));
                if(this.trackArtist != null && this.trackArtist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(0);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(0);
                    }

                    if(artistText != null) {
                        artistText.setText(this.trackArtist);
                        artistText.setVisibility(0);
                    }
                }
                else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(8);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(8);
                    }

                    if(artistText != null) {
                        artistText.setVisibility(8);
                    }
                }

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = ((TextView)this.trackInfoView.findViewById(R.id.album_text));
                if(this.trackAlbum != null && this.trackAlbum.length() > 0) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(0);
                    }

                    if(albumLine != null) {
                        albumLine.setVisibility(0);
                    }

                    if(albumText != null) {
                        albumText.setText(this.trackAlbum);
                        albumText.setVisibility(0);
                    }
                }
                else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(8);
                    }

                    if(albumLine != null) {
                        albumLine.setVisibility(8);
                    }

                    if(albumText != null) {
                        albumText.setVisibility(8);
                    }
                }

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = ((TextView)this.trackInfoView.findViewById(R.id.year_text));
                if(this.trackYear != null && this.trackYear.length() > 0) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(0);
                    }

                    if(yearLine != null) {
                        yearLine.setVisibility(0);
                    }

                    if(yearText != null) {
                        yearText.setText(this.trackYear);
                        yearText.setVisibility(0);
                    }
                }
                else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(8);
                    }

                    if(yearLine != null) {
                        yearLine.setVisibility(8);
                    }

                    if(yearText != null) {
                        yearText.setVisibility(8);
                    }
                }

                // This row shows trackItems, the status and listener block that applyTrackMetadata
                // builds for streams.
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = ((TextView)this.trackInfoView.findViewById(R.id.shoutcast_text));
                if(this.trackItems != null && this.trackItems.length() > 0) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(0);
                    }

                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(0);
                    }

                    if(shoutcastText != null) {
                        shoutcastText.setText(this.trackItems);
                        shoutcastText.setVisibility(0);
                    }
                }
                else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(8);
                    }

                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(8);
                    }

                    if(shoutcastText != null) {
                        shoutcastText.setVisibility(8);
                    }
                }

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = ((TextView)this.trackInfoView.findViewById(R.id.description_text));
                // The scroll position is restored only in the description branch, so without a
                // description trackInfoScrollY is not applied.
                if(this.trackOwner != null && this.trackOwner.length() > 0) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(0);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(0);
                    }

                    if(descriptionText != null) {
                        descriptionText.setText(this.trackOwner);
                        descriptionText.setVisibility(0);
                        ScrollView scrollView = ((ScrollView)this.trackInfoView.findViewById(R.id.scrollview));
                        if(scrollView != null) {
                            // The scroll is posted so it runs after layout, putting back the saved
                            // trackInfoScrollY.
                            scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                        }
                    }
                }
                else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(8);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(8);
                    }

                    if(descriptionText != null) {
                        descriptionText.setVisibility(8);
                    }
                }
            }
        }
        else if(id == 3) {
            // The lookup matches the item's kind: stream metadata by URL, asset metadata through a
            // file descriptor, or file metadata by path; each task is stored in infoTask so it can
            // be cancelled.
            AudioItem item = this.trackInfoItem;
            if(item != null) {
                if(item.getSource().isLiveStream()) {
                    // A stream whose URI matches lastError skips the network lookup and shows the
                    // dialog with empty metadata.
                    if(this.hasNewHtml(item.getUrl())) {
                        this.trackInfoItem = item;
                        ItemResolveListenerAlt callback = new ItemResolveListenerAlt(this, item);
                        MetadataLoader task = new MetadataLoader(callback);
                        this.infoTask = task;
                        task.execute(new String[]{item.getUrl()});
                    }
                    else {
                        this.postTrackInfo(item, TrackMetadata3.empty());
                    }
                }
                else {
                    this.trackInfoItem = item;
                    TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);
                    // AssetManager.openFd throws IOException for a missing or compressed asset,
                    // which the catch below handles.
                    if(item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        this.infoTask = task;
                        try {
                            String file = item.getUrl();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when there is one.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + file : file;
                            task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        }
                        catch(IOException e) {
                            e.printStackTrace();
                            // On failure the task and item are cleared before posting, the same
                            // state postTrackInfo leaves.
                            this.infoTask = null;
                            this.trackInfoItem = null;
                            if(this.handler != null) {
                                this.handler.post(new ResetPlaybackRunnableAlt(this, item));
                            }
                        }
                    }
                    else {
                        FileAsyncTask task = new FileAsyncTask(callback);
                        this.infoTask = task;
                        task.execute(new String[]{item.getUrl()});
                    }
                }
            }
            else if(this.handler != null) {
                // With no item to look up, TrackInfoErrorToastAlt is posted instead.
                this.handler.post(new TrackInfoErrorToastAlt(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The submenu entries matching the saved modes are checked each time the menu is prepared;
        // a repeat mode outside the three known ones checks the off entry.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if(shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if(shuffleMenu != null) {
                MenuItem checkedItem = shuffleMenu.findItem(this.getPlaylistMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if(repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if(repeatMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int checkedId;
                switch(repeatMode) {
                    case OFF:
                        checkedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        checkedId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem checkedItem = repeatMenu.findItem(checkedId);
                if(checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, returning to the screen either expands again or reloads a
        // saved copy, based on the manager status.
        if(this.playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio97337_PlaylistManager.getStatus(this);
            // Any other status leaves the playlist as it is.
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if(status == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // The state is held until onResume and applied there rather than here.
        this.listState = savedState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.listState != null) {
            // Cleared after one use, so a later resume does not jump back to an old position.
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // This flag is set only during a configuration change and is cleared again in onPause.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, and written under listState for
        // onRestoreInstanceState.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        // GettingTrackInfo is written only while a lookup is pending; onCreate treats its presence
        // as a request for track info.
        if(this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putString("LastError", this.lastError);
        outState.putBoolean("ShowingTrackInfo", this.dialogShown);
        // The scroll offset is saved only while the info dialog is showing.
        if((this.dialogShown) && (this.trackInfoView != null)) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackTitle);
        outState.putString("TrackInfoAlbum", this.trackAlbum);
        outState.putString("TrackInfoArtist", this.trackArtist);
        outState.putString("TrackInfoYear", this.trackYear);
        outState.putString("TrackInfoShoutcast", this.trackItems);
        outState.putString("TrackInfoDescription", this.trackOwner);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind while the first connection is still pending.
        if(!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The service is bound through a START action with flag 1, BIND_AUTO_CREATE, so
            // binding creates it when needed.
            Intent intent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playerConnection, 1);
        }
        // The cache service is bound on every start with no flag check, and onStop unbinds it
        // every time, keeping the two calls paired.
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, 1);

        // The receivers are registered here and unregistered in onStop, so they are active only
        // while the activity is started.
        if(this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if(this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver(this);
            if(this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if(this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if(this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // With no service reference yet, this only disables the seek bar.
        this.updatePlaybackViews();
    }

    @Override
    protected void onStop() {
        // Teardown reverses onStart: save, cancel the sync task, unbind both services, unregister
        // the receivers and drop cached views.
        super.onStop();
        // The manager is asked to save only when it is not already saving.
        if(this.playlistExpandable && !Audio97337_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.syncTask != null) {
            this.syncTask.cancel(true);
            this.syncTask = null;
        }
        // Unconditional, matching the unconditional cache bind in onStart.
        this.unbindService(this.cacheConnection);
        this.audioCacheService = null;

        // bindRequested is reset only after a successful bind. A bind that never connected keeps
        // blocking a rebind in onStart.
        if(this.serviceBound) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if(this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Cached views are cleared so that onStart and updatePlaybackViews look them up again.
        this.trackTitleView = null;
        this.seekBar = null;
        // Hiding the spinner also clears progressPending, so the menu does not restore it after
        // the activity restarts.
        this.hideExpandProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    // Brings AudioService broadcasts (state, position, now playing text, error) to the screen.
        static final class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * The receiver holds its activity directly; onStop unregisters it and drops the reference.
         */
        final PlayerActivityAlt activity;

        AudioServiceReceiver(PlayerActivityAlt activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are acted on only while the service plays this activity's playlist.
            if(this.activity.isPlayingPlaylist()) {
                if("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
                    intent.getIntExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                    // valueOf throws when the STATE extra is missing or unknown.
                    switch(PlaybackState.valueOf(state)) {
                        // Preparing shows the pause button at once and resets progress to zero
                        // before any duration is known.
                        case Preparing:
                            if(this.activity.audioService != null) {
                                this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                            }
                            PlayerActivityAlt.updatePlayPauseButtonsOf(this.activity, true);
                            PlayerActivityAlt.showCurrentTime(this.activity);
                            if(this.activity.seekBar != null) {
                                this.activity.seekBar.setProgress(0);
                            }
                            this.activity.setElapsedTime("0:00");
                            break;
                        // Stopped resets the bar and label through resetProgress and shows the
                        // play button.
                        case Stopped:
                            PlayerActivityAlt.resetProgress(this.activity);
                            PlayerActivityAlt.updatePlayPauseButtonsOf(this.activity, false);
                            PlayerActivityAlt.showCurrentTime(this.activity);
                            // When playback stops, the title is cleared unless it already shows the
                            // no-track text.
                            if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                                this.activity.setTrackTitle("");
                            }
                            break;
                        // Playing reloads every playback view, which also posts the progress
                        // updater again.
                        case Playing:
                            PlayerActivityAlt.isDebugEnabled();
                            this.activity.updatePlaybackViews();
                            PlayerActivityAlt.updatePlayPauseButtonsOf(this.activity, true);
                            PlayerActivityAlt.showCurrentTime(this.activity);
                            break;
                        // Paused shows the play button and starts the elapsed time blinking.
                        case Paused:
                            PlayerActivityAlt.updatePlayPauseButtonsOf(this.activity, false);
                            this.activity.showPausedState();
                            break;
                        default:
                            break;
                    }

                    // Every state change redraws the rows, so the playing row's icon follows the
                    // new state.
                    BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates are dropped while the seek bar reference is null.
                    if(this.activity.seekBar != null) {
                        int position = intent.getIntExtra("com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(position);
                        this.activity.setElapsedTime(PlayerActivityAlt.formatTime(position));
                    }
                    else {
                        PlayerActivityAlt.isVerboseEnabled();
                    }
                }
                else if("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    PlayerActivityAlt.isInfoEnabled();
                    String text = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
                    if(text != null && text.length() != 0) {
                        // New now-playing text is blanked while the service is stopped and a real
                        // title is showing.
                        if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
                                && this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    else {
                        // Empty or missing text falls back to the no_track string.
                        text = this.activity.getString(R.string.no_track);
                    }

                    this.activity.setTrackTitle(text);
                }
                else if(!"com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)
                        && "com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
                    // Only ERROR reaches this branch; a non-null message replaces the title.
                    String message = intent.getStringExtra("com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
                    if(message != null) {
                        this.activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    // Brings the playlist manager's broadcasts (loaded, not loaded, expanded, error) to the screen.
        static final class PlaylistManagerReceiver extends BroadcastReceiver {
        final PlayerActivityAlt activity;

        PlaylistManagerReceiver(PlayerActivityAlt activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // updateService starts true and is cleared when the service is absent or plays a
            // different playlist, so the service is only pointed at the new playlist when that is
            // safe.
            boolean updateService = true;
            String action = intent.getAction();
            if("com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The service is pointed at the new playlist only when it has no playlist or already
                // plays this one. The check is made before activity.playlist is replaced.
                if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                        && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                    updateService = false;
                }

                RepeatMode repeatMode = this.activity.getRepeatMode();
                PlayOrder playOrder = this.activity.getPlaylistMode();
                // The new playlist is read from the manager's static field, not from the
                // broadcast.
                Playlist playlist = Audio97337_PlaylistManager.getCurrentPlaylist();
                if(playlist != null) {
                    // The saved modes are applied over whatever the loaded playlist carried, so
                    // the preferences win.
                    this.activity.playlist = playlist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlayOrder(playOrder);
                    // The service sync runs before the list refresh, so the current index it picks
                    // is the one the rows highlight.
                    PlayerActivityAlt.syncServicePlaylist(this.activity, this.activity.playlist);
                    PlayerActivityAlt.refreshListOf(this.activity, this.activity.getListView());
                    PlayerActivityAlt.updateModeIndicators(this.activity);
                    // A loaded playlist is saved back right away.
                    this.activity.savePlaylist();
                    if(updateService) {
                        // Here audioService is known to be non-null, because updateService stays true
                        // only when the service exists.
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }

                    PlayerActivityAlt.isDebugEnabled();
                    this.activity.updatePlaybackViews();
                    PlayerActivityAlt.isVerboseEnabled();
                    // When the service is paused on this playlist, the elapsed time starts
                    // blinking again after the reload.
                    if(this.activity.audioService != null && this.activity.isPlayingPlaylist()
                            && this.activity.audioService.getState() == PlaybackState.Paused) {
                        this.activity.showPausedState();
                    }

                    PlayerActivityAlt.isTraceEnabled();
                }
            }
            else if("com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing saved playlist leads to expansion from the resource arrays.
                this.activity.expandPlaylist();
            }
            else if("com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                        && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                    updateService = false;
                }

                RepeatMode repeatMode = this.activity.getRepeatMode();
                PlayOrder playOrder = this.activity.getPlaylistMode();
                Playlist playlist = Audio97337_PlaylistManager.getCurrentPlaylist();
                if(playlist != null) {
                    // Installed the same way as on LOADED, but without a save call, because the
                    // expand request itself set SAVE_AFTER_EXPANDING.
                    this.activity.playlist = playlist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlayOrder(playOrder);
                    PlayerActivityAlt.syncServicePlaylist(this.activity, this.activity.playlist);
                    PlayerActivityAlt.refreshListOf(this.activity, this.activity.getListView());
                    PlayerActivityAlt.updateModeIndicators(this.activity);
                    if(updateService) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }

                    PlayerActivityAlt.isTraceEnabled();
                }

                // The spinner is hidden even when the manager returned no playlist.
                this.activity.hideExpandProgress();
            }
            else if(!"com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.CyleRia.AssalaNasri.Audio97337.PlaylistManager.broadcast.ERROR".equals(action)) {
                // A missing STATUS extra leaves the spinner as it is.
                String status = intent.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
                if(status != null) {
                    // valueOf throws on an unknown status name; only ERROR_EXPANDING hides the
                    // spinner.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch(playlistStatus) {
                        case ERROR_EXPANDING:
                            this.activity.hideExpandProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Receives SetRingtoneService's results.
        static final class SetRingtoneReceiver extends BroadcastReceiver {
        final PlayerActivityAlt activity;

        SetRingtoneReceiver(PlayerActivityAlt activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both ringtone results are only matched against the action; nothing follows from either
            // one.
            String action = intent.getAction();
            if(!"com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
