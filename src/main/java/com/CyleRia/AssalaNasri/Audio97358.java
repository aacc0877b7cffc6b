/*
 * List screen for a fixed audio playlist, with play, pause, stop, previous, next, shuffle and
 * repeat controls plus per-track context actions. Playback runs in a bound AudioService. The
 * activity builds the playlist, or loads and expands it through the playlist manager service, and
 * hands it to the service with play intents. Three broadcast receivers, registered in onStart and
 * removed in onStop, keep the controls in step with the service. Repeat and shuffle settings live
 * in shared preferences and are pushed to both the local playlist and the service's copy. A second
 * bound service caches tracks for offline play, and a progress dialog followed by an info dialog
 * shows metadata fetched by background tasks; many fields are package-visible because the
 * receivers read and write them directly.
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

public class Audio97358 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar's home button acts as up.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    private Audio97358$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and cleared in onStop when set.
     */
    private PlaybackCacheStateTask metadataTask;
    /**
     * Root of the track info dialog, inflated once in onCreateDialog and filled by onPrepareDialog
     * each time the dialog is shown.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text, saved across recreation and reapplied by a runnable
     * posted on the dialog's scroll view.
     */
    int scrollY;
    /**
     * The track info strings are filled by setTrackInfo, shown by onPrepareDialog and saved in the
     * instance state; a null or empty one hides its whole section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched, set before the progress dialog opens and cleared when the
     * result is shown; when it comes back from saved state, onCreate loads the playlist with age
     * 0.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task for the info dialog, cancelled in onDestroy.
     */
    InfoTask infoTask;
    /**
     * Volatile, so a write made on one thread is visible to the others; isNewTrack compares a
     * stream url against it.
     */
    volatile String lastHtml;
    /**
     * True when the resource track list must be expanded by the playlist manager; the playlist is
     * then loaded, saved and expanded through that service instead of built directly.
     */
    private boolean playlistExpandable;
    /**
     * Cleared in onCreate. When set, refreshList plays track 0 once if the service is idle, or
     * stopped on another list, and then clears the flag.
     */
    boolean needsSync;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Refresh action item; it exists only when needRefreshAction was true when the menu was
     * created, and a spinner is swapped into it while expanding.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the options menu existed, so onCreateOptionsMenu can
     * start the spinner later; it is also saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; it is true for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to every list position to get a playlist index, and subtracted again when scrolling to
     * the current track.
     */
    private int listOffset;
    /**
     * The list's own playlist. The service may hold a different one, and matches() decides whether
     * the two count as the same list.
     */
    Playlist playlist;
    InfoTask pendingLoad;
    /**
     * The seek bar and time views are looked up lazily, and onStop nulls some of them, so each
     * user finds them again when they are null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing and saved across
     * recreation.
     */
    String statusText;
    /**
     * Bound playback service; it is null until the connection supplies it and again after
     * onDestroy.
     */
    AudioService audioService;
    private Audio97358$AudioServiceReceiver audioReceiver;
    boolean serviceBound;
    /**
     * Cache service, present only while bound between onStart and onStop; when it is null, cache
     * actions are sent as intents instead.
     */
    AudioCacheService cacheService;
    private Audio97358$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Theme resource id, -1 until onCreate resolves it.
     */
    int themeStyle = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the text of the previous one
     * instead of queueing another toast.
     */
    private Toast toast = null;
    /**
     * serviceConnected and bindRequested together stop onStart and playTrack from binding twice;
     * onStop resets both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both the context menu entries and their handlers.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;
    boolean hasPendingTask = false;
    /**
     * Created on the thread that constructs the activity, so work posted through it runs on the
     * main thread.
     */
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;
    /**
     * serviceConnection binds the AudioService and playlistConnection binds the AudioCacheService.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection22(this);
    private ServiceConnection playlistConnection = new CacheServiceConnection22(this);
    /**
     * Blinks the current-time label while paused; the audio receiver starts and stops it.
     */
    TimeBlinker timeBlinker = new TimeBlinker(new PlaybackVisibilityToggler(this));
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable seekUpdater = new PlaybackProgressUpdater(this);

    // Static entry points used by the helper classes.

    static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Clears the activity's pending load and always returns null.
     */
    static InfoTask clearPendingLoad(Audio97358 activity) {
        activity.pendingLoad = null;
        return null;
    }

    /**
     * Builds the listening-to text for an item. The label is the title followed by artist, album
     * and year in parentheses joined by commas, then the url if the item shows it; with no title
     * the url alone is used, and a null item gives an empty label. Example: title T, no artist,
     * album B, year Y gives "T (B, Y)".
     */
    private String buildTitle(AudioItem item) {
        String title;
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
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
                    title = details + ")";
                }
                // The url is appended only here after a title; an item without a title already
                // shows the url alone.
                if (item.showsUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.getUrl();
                }
            } else {
                String uri = item.getUrl();
                if (uri != null && uri.length() > 0) {
                    title = item.getUrl();
                } else {
                    title = "";
                }
            }
        } else {
            title = "";
        }
        return getString(R.string.listening_to, new Object[]{title});
    }

    /**
     * Checks the chosen track and hands it with the playlist folder to SetRingtoneService, showing
     * a long toast for each refusal: external storage not mounted, no playlist, no item at the
     * index, a live stream, or a ringtone requested on a device without telephony. The type is one
     * of the three ringtoneTypeName accepts: 1 ringtone, 2 notification sound, 4 alarm sound.
     */
    private void setRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        // "mounted" is Environment.MEDIA_MOUNTED; any other storage state ends in the toast at the
        // bottom, which names the sound type.
        if ("mounted".equals(state)) {
            AudioItem item = null;
            if (this.playlist != null) {
                boolean haveIndex = this.playlist.isValidIndex(index);
                if (haveIndex) {
                    item = this.playlist.getItem(index);
                }
                if (item == null) {
                    // Toast duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                    return;
                }
                if (item.getSource().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{ringtoneTypeName(type)}), 1).show();
                    return;
                }
                if (!hasTelephony() && type == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    return;
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{ringtoneTypeName(type)}), 1).show();
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the given value as the
     * MAX_AGE_MILLISECS extra. onCreate passes 0 when track info must be restored and 86,400,000
     * ms (24 hours) otherwise. The receiver handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * reply.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.action.LOAD", null, this, Audio97358_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97358_playlist.json");
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and otherwise swaps the adapter's playlist, then
     * restores the scroll position saved by savePosition. A null list view does nothing. When
     * needsSync is set and the service is idle, or stopped while holding another list, track 0
     * starts, and needsSync is cleared whenever a playlist and service exist.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapt = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio97358);
                setListAdapter(adapt);
            } else {
                PlaylistAdapter adapt2 = (PlaylistAdapter) getListAdapter();
                if (adapt2 != null) {
                    adapt2.setPlaylist(this.playlist);
                }
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // The saved values are the index of the first visible row and its pixel offset;
                // both default to 0, the top of the list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (this.needsSync && this.playlist != null && this.audioService != null) {
                boolean playing = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isStopped() && !playing)) {
                    playTrack(0);
                }
                this.needsSync = false;
            }
        }
    }

    /**
     * Fills the track info strings. With live metadata, the title gets the song title after a
     * blank line, and the stream section lists online status, listener counts, peak and maximum
     * listeners and bitrate. Without metadata only the item title is used and the stream section
     * is empty. Artist, album and year are always blanked, so their dialog sections stay hidden.
     */
    void setTrackInfo(AudioItem item, TrackMetadata3 metadata) {
        // The empty marker is compared by reference, so only that exact instance counts as no
        // metadata.
        if (metadata != null && metadata != TrackMetadata3.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status reads as online.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Drops the fetch state and posts the display step to the main handler, so this can be called
     * from a background task's callback.
     */
    void showTrackInfo(AudioItem item, TrackMetadata3 metadata) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.mainHandler != null) {
            this.mainHandler.post(new TrackPlayRunnable2(this, item, metadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder playlistMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the play order to the local playlist and to the service's copy, shuffling when the
     * new order is SHUFFLE. It then updates the icon, stores the order's name under PLAYLIST_MODE
     * and toasts the message if there is one.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        SharedPreferences.Editor editor;
        if (this.playlist != null) {
            this.playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            // The service copy is reshuffled only when hasSameOrder reports an order different
            // from the local list, so a copy that already follows the freshly shuffled local list
            // keeps that order.
            if (mode == PlayOrder.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences preferences2 = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", 0);
        if (preferences2 != null && (editor = preferences2.edit()) != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            // commit writes at once, so a following getPlaylistMode reads the new value.
            editor.commit();
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unknown modes fall back to the repeat-off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and the local playlist, updates the icon, stores the
     * name under REPEAT_MODE and toasts a non-empty message. Unlike the play order, this goes
     * through the service's own setter rather than its playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Pause is shown and play hidden only when isPlaying is true and the service plays this
     * screen's list; otherwise play is shown. Visibility 8 is View.GONE and 0 is View.VISIBLE.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * True only when the cache service is bound and a file exists at its cache path for a
     * non-empty url.
     */
    boolean isCached(String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0
                && new File(this.cacheService.getCachePath(uri)).exists();
    }

    /**
     * A null value, or one equal to the last remembered value, counts as not new.
     */
    boolean isNewTrack(String html) {
        if (html == null || html.equals(this.lastHtml)) {
            return false;
        }
        return true;
    }

    /**
     * Marks the index as current, gives the service this playlist with auto-play off, and starts
     * it with a play intent carrying the index. If the service is not connected, the same intent
     * also binds it (flag 1 is BIND_AUTO_CREATE); otherwise the seek bar is refreshed at once. The
     * item is read through the list adapter, so the adapter must already exist.
     */
    void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", index);
            startService(intent);
            // Nulling the title view makes the next updateSeekBar call reload the title from the
            // service.
            this.titleView = null;
            if (!this.serviceConnected) {
                this.bindRequested = true;
                bindService(intent, this.serviceConnection, 1);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hands the new playlist to the service, keeping its current track when it plays the same list.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service holds a different list that still matches the new one, its
                // current track is carried over. The service's own index is used first; if that no
                // longer points at the item being played, the item is looked up in the new list by
                // identity and then by url. Example: the service index is 3, but its playing item
                // now sits at 5 in the new list, so the new list's current index becomes 5.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        // If the service's list does not match the new one, the method returns
                        // here and the service keeps its list.
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1, or one past the end, leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Whenever the service already had a list, the new list takes over the service's
                // playback state.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            // A service with no list yet receives the new one directly.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Reuses one toast; a null or empty message shows nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                // Duration 0 is Toast.LENGTH_SHORT.
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Maps 1, 2 and 4 to the names of their sounds; 3 or any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String ringtoneTypeName(int type) {
        String description;
        switch (type) {
            case 1:
                description = getString(R.string.ringtone);
                break;
            case 2:
                description = getString(R.string.notification_sound);
                break;
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case 4:
                description = getString(R.string.alarm_sound);
                break;
        }
        return description;
    }

    private void setTotalTime(String specifiedTime) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(specifiedTime);
        }
    }

    /**
     * Final and package-visible so the audio receiver can set the label; the view is looked up on
     * first use.
     */
    final void setCurrentTime(String specifiedTime) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(specifiedTime);
        }
    }

    /**
     * Builds a named playlist with the current order, repeat mode and owner and publishes it as
     * the manager's current playlist. It then asks the manager to fill the list from the four
     * resource arrays and save it to the JSON file, showing the refresh spinner meanwhile.
     * PLAYLIST_EXPANDED, or an ERROR with status ERROR_EXPANDING, hides the spinner later. If
     * building fails, a long toast appears and the list is redrawn with the old playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio97358_PlaylistManager.class);
        PlaylistBuilder expander = new PlaylistBuilder(this);
        Playlist newPlaylist = expander.setName("Audio97358/playlist_535462_499528_97358").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            // The receiver reads this static slot back when PLAYLIST_EXPANDED arrives.
            Audio97358_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97358_track_files);
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97358_track_titles);
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97358_track_descriptions);
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97358_track_types);
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97358_playlist.json");
            intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
        refreshList(getListView());
    }

    /**
     * statusText is updated first, so the text is kept and saved even when the title view is not
     * found.
     */
    final void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(trackTitle);
        }
    }

    /**
     * Reads the repeat mode stored under REPEAT_MODE, with OFF as the default. The playlist,
     * service and OFF fallbacks apply only when preferences are null, since valueOf never returns
     * null; a stored name that is not a constant makes it throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", 0);
        if (preferences != null) {
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (this.playlist != null) {
                return this.playlist.getRepeatMode();
            }
            if (this.audioService != null) {
                return this.audioService.getRepeatMode();
            }
            return RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Same scheme for the play order, stored under PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", 0);
        if (preferences != null) {
            mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (this.playlist != null) {
                return this.playlist.getPlayOrder();
            }
            if (this.audioService != null) {
                return this.audioService.getPlayOrder();
            }
            return PlayOrder.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset for refreshList, plus the playlist's
     * playback state and current track. A list with no child views gives offset 0.
     */
    private void savePosition() {
        int position = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when a service is bound, this screen has a playlist, and that playlist matches the one
     * the service plays; most control updates depend on this.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE, meaning no telephony; a missing manager is
     * treated as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService("phone");
        if (manager != null) {
            int phoneType = manager.getPhoneType();
            if (phoneType == 0) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Builds a plain-text SEND intent. It uses the service's now-playing text and url when the
     * service has a track, otherwise the list's current item through buildTitle, and as a last
     * resort a listening-to line with the app name.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String title = this.audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, new Object[]{title});
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                boolean hasTitle = shareText.length() > 0;
                if (hasTitle) {
                    shareText = shareText + " ";
                }
                shareText = shareText + item.getUrl();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            shareText = buildTitle(this.playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppName(this, this.themeStyle)});
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
        return shareIntent;
    }

    /**
     * Without a refresh item the request is remembered, and onCreateOptionsMenu replays it.
     */
    private void showProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * Also drops a pending request, so a spinner asked for before the menu existed does not start
     * later.
     */
    final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }

    /**
     * When the service plays this list, the seek bar's max becomes the duration and its progress
     * the position, or 0 when the position is -1. The labels are formatted by TimeFormatter, and
     * the progress runnable is scheduled one second ahead while playing. Otherwise the bar is
     * disabled. The seek listener is replaced on every enabled call.
     */
    final void updateSeekBar() {
        // Looked up on every call, unlike the other views, so a field nulled by onStop is filled
        // again.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.titleView == null) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int currentPosition = this.audioService.getPosition();
                    if (currentPosition != -1) {
                        this.seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.seekUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new SeekBarListener22(this));
                updatePlayButtons(this.audioService.isPlaying());
                return;
            }
            this.seekBar.setEnabled(false);
            return;
        }
    }

    /**
     * Publishes this playlist as the manager's current one and asks the manager to save it to the
     * JSON file; the receiver takes no action on PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.action.SAVE", null, this, Audio97358_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97358_playlist.json");
        Audio97358_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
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

    /**
     * Routes the control buttons. Play, pause and stop send the service's own actions and do
     * nothing before the service is bound. Previous and next go to the service only when it plays
     * this list; otherwise they just move the local current index and redraw. Shuffle toggles
     * between the two orders, and repeat cycles through OFF, ONE_TRACK and ALL_TRACKS.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    int trackIndex = 0;
                    // Play first hands the service this playlist, so pressing play switches the
                    // service to this screen's list. Playback resumes at the list's current index,
                    // or at 0 when there is no playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    if (this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    return;
                }
                return;
            }
            if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent2 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent2);
                    return;
                }
                return;
            }
            if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent3 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent3);
                    return;
                }
                return;
            }
            if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent4 = new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass());
                    startService(intent4);
                    return;
                }
                if (this.playlist != null) {
                    // Without service playback, previous only moves the list's current index;
                    // nothing is played.
                    this.playlist.previous();
                    BaseAdapter adapt = (BaseAdapter) getListAdapter();
                    if (adapt != null) {
                        adapt.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
                return;
            }
            if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent5 = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(intent5);
                    return;
                }
                if (this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapt2 = (BaseAdapter) getListAdapter();
                    if (adapt2 != null) {
                        adapt2.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
                return;
            }
            if (id == R.id.indicator_shuffle_box) {
                PlayOrder mode = getPlaylistMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    return;
                }
            }
            if (id == R.id.indicator_repeat_box) {
                RepeatMode mode2 = getRepeatMode();
                // Each tap moves one step around the cycle, stores the new mode and toasts its
                // name.
                switch (mode2) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Menu item ids hold list positions, so listOffset is added to get playlist indices, and the
     * group id picks the action. Ids of -1 and unknown groups go to the superclass. Groups 1 to 3
     * set sounds, 4 shares, 6 opens track info, 11 and 12 download, 13 cancels, 14 and 15 play, 16
     * to 18 pause, stop or rewind, and 19 deletes the cached file.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        int index2 = this.listOffset + index;
        switch (item.getGroupId()) {
            case 1:
                // The flags are checked again here, so a disabled action does nothing even when
                // its item is chosen.
                if (this.ringtoneEnabled) {
                    setRingtone(index2, 1);
                }
                handled = true;
                break;
            case 2:
                if (this.notificationEnabled) {
                    setRingtone(index2, 2);
                }
                handled = true;
                break;
            case 3:
                if (this.alarmEnabled) {
                    // The alarm group passes sound type 4, not its group number.
                    setRingtone(index2, 4);
                }
                handled = true;
                break;
            case 4:
                if (this.shareEnabled) {
                    Intent intent = null;
                    // Shares only the chosen track's label; a missing playlist or item shows a
                    // long toast and nothing is shared.
                    if (this.playlist != null) {
                        AudioItem item2 = this.playlist.getItem(index2);
                        if (item2 != null) {
                            String msg = buildTitle(item2);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppName(this, this.themeStyle)});
                            }
                            Intent intent2 = new Intent("android.intent.action.SEND");
                            intent2.setType("text/plain");
                            intent2.putExtra("android.intent.extra.TEXT", msg);
                            intent = intent2;
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                handled = true;
                break;
            case 6:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index2);
                    if (audioItem != null) {
                        audioItem.getSource().isLiveStream();
                        this.pendingItem = audioItem;
                        // Dialog 3 is the progress dialog, and its onPrepareDialog starts fetching
                        // info for pendingItem.
                        showDialog(3);
                        handled = true;
                        break;
                    }
                    handled = true;
                    break;
                }
                handled = true;
                break;
            case 11:
                if (this.playlist != null) {
                    AudioItem audioItem2 = this.playlist.getItem(index2);
                    if (audioItem2 != null && audioItem2.isCacheable() && !audioItem2.getSource().isLiveStream()) {
                        if (this.cacheService != null) {
                            // A bound cache service downloads directly; otherwise a DOWNLOAD
                            // intent carries the url with AUTOPLAY set true.
                            this.cacheService.download(audioItem2.getUrl(), false, true);
                        } else {
                            Intent intent3 = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem2.getUrl());
                            intent3.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);
                            startService(intent3);
                        }
                    }
                }
                handled = true;
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem audioItem3 = this.playlist.getItem(index2);
                    if (audioItem3 != null && audioItem3.isCacheable() && !audioItem3.getSource().isLiveStream()) {
                        if (this.cacheService != null) {
                            this.cacheService.download(audioItem3.getUrl(), false, false);
                        } else {
                            Intent intent4 = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem3.getUrl());
                            intent4.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);
                            startService(intent4);
                        }
                    }
                }
                handled = true;
                break;
            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem audioItem4 = this.playlist.getItem(index2);
                    if (audioItem4 != null) {
                        this.cacheService.cancelDownload(audioItem4.getUrl());
                    }
                }
                handled = true;
                break;
            case 14:
                playTrack(index2);
                handled = true;
                break;
            case 15:
                playTrack(index2);
                handled = true;
                break;
            case 16:
                if (this.audioService != null && this.playlist != null) {
                    // Pause, stop and rewind act only when the service plays this list and the
                    // chosen row is its current track.
                    boolean handled2 = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index2);
                    if (handled2) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        Intent intent5 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(intent5);
                    }
                }
                handled = true;
                break;
            case 17:
                if (this.audioService != null && this.playlist != null) {
                    boolean handled3 = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index2);
                    if (handled3) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        Intent intent6 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(intent6);
                    }
                }
                handled = true;
                break;
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean changed;
                    boolean handled4 = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index2);
                    if (handled4) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        // Rewinding also resets the track's cache priority to 0. For any other row
                        // only the priority is reset, and that needs the cache service. The list
                        // is redrawn whenever something changed.
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setPriority(this.playlist.getUri(index2), 0);
                        }
                        changed = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setPriority(this.playlist.getUri(index2), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            case 19:
                if (this.playlist != null) {
                    AudioItem audioItem5 = this.playlist.getItem(index2);
                    if (audioItem5 != null) {
                        if (this.cacheService != null) {
                            // Delete falls back to a DELETE intent when the cache service is not
                            // bound.
                            this.cacheService.deleteItem(audioItem5.getUrl());
                        } else {
                            Intent intent7 = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent7.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem5.getUrl());
                            startService(intent7);
                        }
                    }
                }
                handled = true;
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the controls into their stub, wires the buttons, applies the theme and background,
     * and restores dialog and progress state from a saved bundle. It then obtains the playlist.
     * While the manager is already loading or expanding, nothing new is requested. An expandable
     * track list is loaded from the saved JSON, and any other is built directly from the resource
     * arrays and shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(8);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // The default text color stays.
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // Resolved only once; a theme already set is kept.
        if (this.themeStyle == -1) {
            this.themeStyle = ActionBarHelper.getThemeId(this);
        }
        // Whether home acts as up comes from themeHelper, and the resolved theme is applied to the
        // bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeStyle);
        }
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        this.backgroundView = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundView != null) {
            ImageLoader.load(this.backgroundView, getResources(), R.drawable.audio97358_background_image);
        }
        boolean createShowRestored = false;
        if (savedInstanceState != null) {
            // Restores the info dialog state and texts saved by onSaveInstanceState; a saved
            // pendingItem means a fetch was under way.
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            String state = "got mLastBad7Html: " + this.lastHtml;
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            createShowRestored = this.pendingItem != null;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            // The spinner and refresh flags come back, so a spinner pending before recreation
            // reappears with the new menu.
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Reset on every creation, so an auto-play request never survives recreation.
        this.needsSync = false;
        // Skipped while the manager is busy; the playlist receiver then picks up the list when the
        // manager broadcasts.
        if (!Audio97358_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio97358_track_types, R.array.Audio97358_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Age 0 is used when track info is being shown or fetched, otherwise 86,400,000
                // ms, which is 24 hours.
                long maxAge = (this.showingTrackInfo || createShowRestored) ? 0 : 86400000;
                loadPlaylist(maxAge);
            } else {
                PlaylistBuilder expander = new PlaylistBuilder(this);
                this.playlist = expander.setName("Audio97358/playlist_535462_499528_97358").setResources(this, R.array.Audio97358_track_files, R.array.Audio97358_track_titles, R.array.Audio97358_track_descriptions, R.array.Audio97358_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio97358_track_types, R.array.Audio97358_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // Shows the spinner again when the manager reports an expansion in progress.
            if (Audio97358_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this
        // screen.
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        WindowManager windowManager = (WindowManager) getSystemService("window");
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the menu for a long-pressed row. Each item's id is the row position and its group is
     * the action that onContextItemSelected runs. Track info appears only for a real item, and the
     * ringtone entry only with telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = this.listOffset + acmi.position;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && hasTelephony()) {
                menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
            }
            // Groups 12, 13 and 19 download a track for offline play, cancel it and delete it.
            if (item != null && item.isCacheable() && this.cacheService != null) {
                // Exactly one cache entry is offered, chosen by the track's state in the cache
                // service.
                if (this.cacheService.isCached(item.getUrl())) {
                    menu.add(19, acmi.position, 0, R.string.audio_context_menu_delete);
                } else if (this.cacheService.getItem(item.getUrl()).getState() == CacheState.DOWNLOADING) {
                    menu.add(13, acmi.position, 0, R.string.audio_context_menu_cancel_download);
                } else {
                    menu.add(12, acmi.position, 0, R.string.audio_context_menu_download);
                }
            }
        }
    }

    /**
     * Dialog 0 is the about dialog, 2 the track info alert, and 3 the indeterminate progress shown
     * while info is fetched; any other id, including 1, goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case 1:
            default:
                dialog = super.onCreateDialog(id);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields.
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new PlaybackDialogClickListener(this));
                builder.setOnCancelListener(new PlaybackLoadCancelListener(this));
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new PlaybackTaskCancelListener(this));
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu and then the default menu. The share provider receives a share intent
     * built now, and the refresh item is kept only when needRefreshAction is set, replaying a
     * pending spinner.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (!this.shareVisible) {
            menu.removeItem(R.id.share);
        } else {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The intent is built when the menu is created, so it shows the track that was
                    // current at that time.
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (!this.needRefreshAction) {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        } else {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                showProgress();
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task with interruption, drops the pending item and service reference,
     * and clears the background view's drawables before releasing it.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundView != null) {
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Any non-negative playlist index starts that track.
        int index = this.listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position and expands the playlist again. Shuffle items are applied
     * but left unhandled, and repeat items need a playlist, so both can still reach
     * ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                    // The list scrolls to the track the service plays from this playlist.
                    if (service != null && service.hasTrack() && this.playlist.matches(service.getPlaylist())) {
                        // The playlist index is turned back into a list position by subtracting
                        // listOffset.
                        getListView().setSelection(service.getPlaylist().getCurrentIndex() - this.listOffset);
                        handled = true;
                        break;
                    }
                }
                // Reached when there is no playlist or no track, or the service plays another
                // list.
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the scroll and playback position each time the screen leaves the foreground.
        savePosition();
        this.retainingInstance = false;
    }

    /**
     * For dialog 2, copies the stored track info into the view and posts a scroll restore for the
     * description. For dialog 3, starts fetching info for pendingItem. Live streams with a new url
     * go through MetadataLoader, and other streams get empty metadata at once. Files use
     * FileAsyncTask, and assets use MetadataTask on a descriptor opened under the playlist folder.
     * With no pending item, an error notifier is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        boolean hasTitle = false;
        if (id == 2) {
            // Nothing is filled unless the dialog is marked as showing and its view exists.
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }
            TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    hasTitle = true;
                    titleText.setText(this.trackInfoTitle);
                }
                if (!hasTitle) {
                    titleText.setText(getString(R.string.track_has_no_title));
                }
            }
            View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            // Every section follows one rule: its heading, line and text are hidden (View.GONE)
            // when its string is null or empty, and shown with the text otherwise.
            if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(8);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(8);
                }
                if (artistText != null) {
                    artistText.setVisibility(8);
                }
            } else {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(0);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(0);
                }
                if (artistText != null) {
                    artistText.setText(this.trackInfoArtist);
                    artistText.setVisibility(0);
                }
            }
            View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                if (albumHeadingView != null) {
                    albumHeadingView.setVisibility(8);
                }
                if (albumLineView != null) {
                    albumLineView.setVisibility(8);
                }
                if (albumText != null) {
                    albumText.setVisibility(8);
                }
            } else {
                if (albumHeadingView != null) {
                    albumHeadingView.setVisibility(0);
                }
                if (albumLineView != null) {
                    albumLineView.setVisibility(0);
                }
                if (albumText != null) {
                    albumText.setText(this.trackInfoAlbum);
                    albumText.setVisibility(0);
                }
            }
            View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                if (yearHeadingView != null) {
                    yearHeadingView.setVisibility(8);
                }
                if (yearLineView != null) {
                    yearLineView.setVisibility(8);
                }
                if (yearText != null) {
                    yearText.setVisibility(8);
                }
            } else {
                if (yearHeadingView != null) {
                    yearHeadingView.setVisibility(0);
                }
                if (yearLineView != null) {
                    yearLineView.setVisibility(0);
                }
                if (yearText != null) {
                    yearText.setText(this.trackInfoYear);
                    yearText.setVisibility(0);
                }
            }
            View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                if (shoutcastHeadingView != null) {
                    shoutcastHeadingView.setVisibility(8);
                }
                if (shoutcastLineView != null) {
                    shoutcastLineView.setVisibility(8);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(8);
                }
            } else {
                if (shoutcastHeadingView != null) {
                    shoutcastHeadingView.setVisibility(0);
                }
                if (shoutcastLineView != null) {
                    shoutcastLineView.setVisibility(0);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(this.trackInfoShoutcast);
                    shoutcastText.setVisibility(0);
                }
            }
            View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(8);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(8);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(8);
                    return;
                }
                return;
            }
            if (descriptionHeadingView != null) {
                descriptionHeadingView.setVisibility(0);
            }
            if (descriptionLineView != null) {
                descriptionLineView.setVisibility(0);
            }
            if (descriptionText != null) {
                descriptionText.setText(this.trackInfoDescription);
                descriptionText.setVisibility(0);
                ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // Posting defers the scroll until the new text has been laid out.
                    scrollView.post(new PlaybackScrollRunnable(this, scrollView));
                    return;
                }
                return;
            }
            return;
        }
        if (id == 3) {
            AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    String url = item.getUrl();
                    // A url equal to lastHtml is not fetched again; the info is shown with empty
                    // metadata instead.
                    if (isNewTrack(url)) {
                        this.pendingItem = item;
                        String url2 = item.getUrl();
                        PlaybackTrackListener listener = new PlaybackTrackListener(this, item);
                        MetadataLoader fileTask = new MetadataLoader(listener);
                        this.infoTask = fileTask;
                        fileTask.execute(new String[]{url2});
                        return;
                    }
                    showTrackInfo(item, TrackMetadata3.empty());
                    return;
                }
                this.pendingItem = item;
                PlaybackInfoCallback callback = new PlaybackInfoCallback(this, item);
                if (!item.isAsset()) {
                    FileAsyncTask fileTask2 = new FileAsyncTask(callback);
                    this.infoTask = fileTask2;
                    fileTask2.execute(new String[]{item.getUrl()});
                    return;
                }
                MetadataTask assetTask = new MetadataTask(callback);
                this.infoTask = assetTask;
                try {
                    String currentFullPath = item.getUrl();
                    String folder = this.playlist != null ? this.playlist.getFolder() : null;
                    // Asset paths are relative to the playlist folder when one is set; for
                    // example, folder a and url b.mp3 open a/b.mp3.
                    if (folder != null && !"".equals(folder)) {
                        currentFullPath = folder + "/" + currentFullPath;
                    }
                    AssetFileDescriptor afd = getAssets().openFd(currentFullPath);
                    assetTask.execute(new AssetFileDescriptor[]{afd});
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    this.infoTask = null;
                    this.pendingItem = null;
                    if (this.mainHandler != null) {
                        this.mainHandler.post(new PlaybackTrackLoader(this, item));
                        return;
                    }
                    return;
                }
            }
            if (this.mainHandler != null) {
                this.mainHandler.post(new PlaybackInfoErrorNotifier(this));
            }
        }
    }

    /**
     * Each time the menu opens, checks the shuffle and repeat submenu entries that match the
     * stored modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                PlayOrder mode = getPlaylistMode();
                MenuItem modeItem = shuffleMenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode mode2 = getRepeatMode();
                int repeatMode = R.id.repeat_mode_off;
                switch (mode2) {
                    case OFF:
                        repeatMode = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatMode = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatMode = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatMode = R.id.repeat_mode_off;
                        break;
                }
                MenuItem modeItem2 = repeatMenu.findItem(repeatMode);
                if (modeItem2 != null) {
                    modeItem2.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, acts on the manager's last status: EXPANDED expands again,
        // SAVED reloads with a 24-hour age, and any other status does nothing.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio97358_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held here and applied to the list in onResume.
        this.listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the info fetch and dialog texts, the spinner and refresh flags, and
     * the title, under the keys onCreate reads back. The info scroll is captured only while the
     * dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        this.listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            state.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        state.putString("LastBad7Html", this.lastHtml);
        state.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.scrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", this.scrollY);
            }
        }
        state.putString("TrackInfoTitle", this.trackInfoTitle);
        state.putString("TrackInfoAlbum", this.trackInfoAlbum);
        state.putString("TrackInfoArtist", this.trackInfoArtist);
        state.putString("TrackInfoYear", this.trackInfoYear);
        state.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        state.putString("TrackInfoDescription", this.trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", this.progressPending);
        state.putBoolean("NeedRefreshAction", this.needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        state.putString("StatusText", this.statusText);
    }

    /**
     * Binds the playback service unless it is already connected or requested, always binds the
     * cache service, registers any missing receivers and refreshes the seek bar. onStop
     * unregisters the receivers and nulls their fields, so each start registers new ones.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), this.themeStyle);
        // Read on every start, so a changed preference applies the next time the screen shows.
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
            // Binding with flag 1, BIND_AUTO_CREATE, creates the service if it is not running.
            bindService(intent, this.serviceConnection, 1);
        }
        // Bound on every start because onStop always unbinds it.
        bindService(new Intent(this, AudioCacheService.class), this.playlistConnection, 1);
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Audio97358$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
            filter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio97358$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter2);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.CyleRia.AssalaNasri.Audio97358.PlaylistManager.broadcast.ERROR");
            filter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audio97358$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, filter3);
            }
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the metadata task, unbinds both services, unregisters the receivers and drops cached
     * views so they are looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio97358_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        // Unbound every time, matching the bind made on every onStart.
        unbindService(this.playlistConnection);
        this.cacheService = null;
        if (this.serviceConnected) {
            // The playback service is unbound only when connected, and both flags are reset so the
            // next onStart binds again.
            unbindService(this.serviceConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }
        if (this.audioReceiver != null) {
            unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Nulled views make updateSeekBar and setTrackTitle look them up again after a restart.
        this.titleView = null;
        this.seekBar = null;
        hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
