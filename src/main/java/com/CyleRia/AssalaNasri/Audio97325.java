/*
 * A list screen that shows an audio playlist and drives an AudioService through intents and a
 * bound connection; it also lets the user set tracks as ringtones, share them, cache them and view
 * their metadata. The playlist is either built at once from resource arrays or, when those arrays
 * may point at folders, loaded or expanded by Audio97325_PlaylistManager, whose broadcasts come
 * back through the playlist manager receiver. onStart binds the audio and cache services and
 * registers three receivers, and onStop undoes all of it, so service references and receiver
 * effects hold only between those calls. The repeat and shuffle modes live in the AudioActivity
 * shared preferences and are copied into both the activity's playlist and the service's. Many view
 * fields are looked up lazily and cleared in onStop, so the helpers check them for null and look
 * them up again.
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

public class Audio97325 extends
        SherlockListActivity
        implements View.OnClickListener
{
    /**
     * These are dialog ids for showDialog and onCreateDialog. Preparing DIALOG_GET_TRACK_INFO, the
     * progress dialog, starts the metadata fetch, and DIALOG_TRACK_INFO holds the view that shows
     * the result.
     */
    private static final int DIALOG_ABOUT_ID = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    private static boolean initialized = true;
    /**
     * Shared by every instance of this activity; it is used only to decide whether the action bar
     * shows home-as-up.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * -1 means the theme is not resolved yet; onCreate asks ActionBarHelper for it only while the
     * value is still -1.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceConnected is package-visible so the audio connection object can set it. bindRequested
     * keeps onStart and playTrack from starting a second bind while one is pending.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * Feature switches that are checked both when the context menu is built and when its items are
     * handled; all of them start true and no code here changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean fallbackEnabled = false;
    /**
     * Created along with the activity on the UI thread, so the Runnables posted to it run on that
     * thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    SeekBar seekBar;
    /**
     * Posted on the seek bar one second after updateSeekBar finds that the service is playing.
     */
    Runnable positionUpdater = new PositionUpdater(this);
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    Playlist playlist;
    /**
     * Both connections hold this activity; onStart binds them and onStop unbinds them.
     */
    private ServiceConnection audioConnection = new Audio97325ServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio97325CacheConnection(this);
    InfoTask loadingTask;
    /**
     * Its callback holds this activity; the audio service receiver starts it on pause and stops it
     * on play, stop or prepare.
     */
    TimeBlinker timeBlinker = new TimeBlinker(new TimeBlinkCallback(this));
    /**
     * Copy of the text last passed to setTrackTitle. The receivers compare it with the no_track
     * string, and it is saved across recreation under the StatusText key.
     */
    String statusText;
    /**
     * Remembers a progress request made before the refresh menu item existed; onCreateOptionsMenu
     * replays that request.
     */
    private boolean startProgressWhenReady;
    /**
     * Set only for an expandable playlist; it decides whether the refresh item stays in the
     * options menu.
     */
    private boolean needRefreshAction;
    /**
     * Package-visible so other classes can set it; refreshList checks it once and then clears it.
     */
    boolean initialSyncPending;
    /**
     * Holds the list view state from onRestoreInstanceState until onResume applies it once.
     */
    private Parcelable listState;
    /**
     * Offset between adapter positions and playlist indexes. It is added when a row is clicked or
     * used in a context menu, and subtracted when the list scrolls to the current track.
     */
    private int listOffset;
    /**
     * Non-null only while the options menu holds the refresh item; showPlaylistProgress swaps this
     * item's action view for a spinner.
     */
    private MenuItem refreshMenuItem;
    private boolean playlistExpandable;
    /**
     * hasNewHtml compares a stream URL with this value to decide whether a new fetch is needed; it
     * is kept across recreation under the LastBad7Html key.
     */
    volatile String lastMetadataHtml;
    /**
     * Saved across recreation; onPrepareDialog fills the track info view only while this is true.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Text for the sections of the track info dialog; onPrepareDialog hides any section whose text
     * is null or empty.
     */
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Scroll offset of the info dialog, stored in onSaveInstanceState only while the dialog shows
     * and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The item whose metadata is being fetched. A non-null value marks a fetch in progress and is
     * saved, so a recreated activity can resume the fetch.
     */
    AudioItem gettingTrackItem;
    /**
     * The running metadata task; onDestroy cancels it and applyTrackInfo clears it once results
     * arrive.
     */
    InfoTask infoTask;
    private InfoTask metadataTask;
    private Audio97325$SetRingtoneReceiver setRingtoneReceiver;
    private Audio97325$AudioServiceReceiver audioServiceReceiver;
    private Audio97325$PlaylistManagerReceiver playlistManagerReceiver;
    boolean cacheReady;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;

    /**
     * Builds the share text for one item. With a title, it adds the non-empty artist, album and
     * year in parentheses, then the URL if showsUri is set; for example, title Song, artist A and
     * album B give "Song (A, B)". Without a title it uses the URL, and without an item the text is
     * empty; the result is always formatted into the listening_to string.
     */
    private String getNowPlayingText(AudioItem item)
    {
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                /* No track title specified; use the track URL instead. */
                String uriString = item.getUrl();
                if (uriString != null && uriString.length() > 0) {
                    nowPlayingText = item.getUrl();
                } else {
                    nowPlayingText = "";
                }
            } else {
                String artistName = item.getArtist();
                String albumName = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artistName != null && artistName.length() > 0;
                boolean haveAlbum = albumName != null && albumName.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveArtist || haveAlbum || haveYear) {
                    nowPlayingText += " (";
                    if (haveArtist) {
                        nowPlayingText += artistName;
                        if (haveAlbum) {
                            nowPlayingText += ", " + albumName;
                        }
                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveAlbum) {
                        nowPlayingText += albumName;
                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                if (item.showsUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Runs its checks in order: external storage is mounted, a playlist exists, the index is
     * valid, the item is not a live stream, and, for the ringtone type, the device has voice
     * telephony. Each failed check shows a long toast and stops. Only when all pass is
     * SetRingtoneService started with the item, the playlist folder and the type.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType)
    {
        final boolean haveSDCardWriteAccess =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!haveSDCardWriteAccess) {
            // ringtoneType must be one of the three RingtoneManager types, or getRingtoneTypeName
            // throws while this message is built.
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                              getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            /* Attempt to get the item that was clicked. */
            AudioItem item;
            if (playlist.isValidIndex(itemIndex)) {
                item = playlist.getItem(itemIndex);
            } else {
                item = null;
            }
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream,
                                      getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                } else if (!hasVoiceTelephony() &&
                           ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    // A Wi-Fi-only device can still set notification and alarm sounds; only the
                    // ringtone type is refused.
                    Toast.makeText(this,
                                   R.string.unable_to_set_ringtone_on_wifi,
                                   Toast.LENGTH_LONG).show();
                } else {
                    /* The ringtone is set by a separate service. */
                    Intent i = new Intent(this, SetRingtoneService.class);
                    i.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
                    i.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    i.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(i);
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
    }

    /**
     * Asks the playlist manager service to read the saved JSON copy and passes maxPlaylistAgeMs
     * through as the age limit: 24 hours from onRestart, and 0 or 24 hours from onCreate. The
     * playlist manager receiver handles the answers.
     */
    private void loadPlaylist(long maxPlaylistAgeMs)
    {
        /* Attempt to load the saved copy of the playlist. */
        final Intent i = new Intent("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.action.LOAD",
                                    null, this, Audio97325_PlaylistManager.class);
        i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                   "Audio97325_playlist.json");
        i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS",
                   maxPlaylistAgeMs);
        startService(i);
    }

    /**
     * Binds the playlist to the list. It creates the PlaylistAdapter on first use and otherwise
     * swaps the playlist into the existing adapter, then restores the scroll position that
     * savePlaybackPosition stored. A null list view skips everything, including the initial sync.
     */
    void refreshList(ListView list)
    {
        if (list != null) {
            if (this.getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97325));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            /* Go to the previous scroll position. */
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Both values default to 0, which scrolls to the top when nothing has been saved
                // yet.
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Runs at most once for each pending sync. Track 0 starts when the service is idle, or
            // when it is stopped while holding a different list; a stopped service that already
            // holds this list is left alone.
            if (initialSyncPending && playlist != null && audioService != null) {
                final boolean playingOurPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() ||
                    audioService.isStopped() && !playingOurPlaylist) {
                    this.playTrack(0);
                }
                initialSyncPending = false;
            }
        }
    }

    /**
     * Fills in the track info fields from the item and its stream metadata.
     */
    void setTrackInfo(AudioItem item, TrackMetadata3 metadata)
    {
        // TrackMetadata3.empty() is compared by reference, so only that shared instance counts as
        // no metadata.
        if (metadata != null && metadata != TrackMetadata3.empty()) {
            // With metadata, the stream's song title follows the item title after a blank line,
            // and the shoutcast text lists status, listeners, peak, maximum and bitrate, one per
            // line.
            final String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so those dialog sections stay hidden for
        // every item that passes through here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Marks the fetch as finished by clearing infoTask and gettingTrackItem, then posts the
     * display step to the handler so it runs on the handler's thread after this call returns.
     */
    void applyTrackInfo(AudioItem item, TrackMetadata3 recordSet)
    {
        infoTask = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new Audio97325ShowTrackInfoTask(this, item, recordSet));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon; nothing happens if the indicator view is
     * missing.
     */
    void updateShuffleIndicator(PlayOrder playOrder)
    {
        ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
        if (image != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and then to the service's playlist, updates the
     * indicator, stores the order name and toasts msg if it is non-empty. Switching to SHUFFLE
     * reshuffles the activity's list first. The service's list is reshuffled only when its order
     * differs from that freshly shuffled list, or when the activity has no list, so one shared
     * list is not shuffled twice.
     */
    private void setPlaylistMode(PlayOrder playOrder, String msg)
    {
        /* Set the mode for the current panel. */
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        /* Also set the mode for the service. */
        Playlist appPlaylist = null;
        if (audioService != null) {
            appPlaylist = audioService.getPlaylist();
        }
        if (appPlaylist != null) {
            appPlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                /* Only shuffle the service's playlist if its contents differ. */
                boolean shuffle = true;
                if (playlist != null)
                    shuffle = appPlaylist.hasSameOrder(playlist) == false;
                if (shuffle)
                    appPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        /* Store the mode. */
        final SharedPreferences prefs = 
                getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
                                     Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The enum name is stored so that getShuffleMode can turn it back into a PlayOrder
                // with valueOf.
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            this.showToast(msg);
        }
    }

    /**
     * Picks one of three icons; any other mode shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
        if (image != null) {
            switch (repeatMode) {
                case OFF:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike setPlaylistMode, this sets the mode on the service directly rather than through the
     * service's playlist, and it stores the mode name under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg)
    {
        /* Set the repeat mode for playing the current panel. */
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        /* Store the mode. */
        final SharedPreferences prefs =
                getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
                                     Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            this.showToast(msg);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the service is playing this
     * activity's playlist, so playback of another list still shows play. Each button is looked up
     * again whenever its field is null.
     */
    void updatePlayPauseButtons(boolean serviceInPlayingState)
    {
        boolean showingPause = 
                serviceInPlayingState && this.isPlayingOurPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the uri has a file in the audio cache.
     */
    boolean isCached(String uri)
    {
        // Checks the file system at the cache service's path for the URI. It returns false without
        // a bound cache service or for a null or empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0 &&
               new File(audioCacheService.getCachePath(uri)).exists();
    }

    /**
     * True only for a non-null value that differs from lastMetadataHtml. onPrepareDialog passes
     * the stream URL here, so a URL equal to the stored value skips the fetch.
     */
    boolean hasNewHtml(String newHtml)
    {
        if (newHtml != null) {
            if (newHtml.equals(lastMetadataHtml) == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes itemIndex current in the activity's playlist, hands the whole list to the service and
     * sends a play intent with TRACK_INDEX. The item comes from the adapter, so the adapter must
     * be set. A null item or a missing service leaves only the index change. When the service is
     * not connected, the same intent is also used to bind; otherwise the seek bar is refreshed at
     * once.
     */
    void playTrack(int itemIndex)
    {
        if (playlist != null)
            playlist.setCurrentIndex(itemIndex);
        AudioItem item = (AudioItem)(getListAdapter().getItem(itemIndex));
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            final Intent i =
                    new Intent(audioService.getPlayAction(),
                               null, this, audioService.getClass());
            i.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", itemIndex);
            startService(i);
            // Clearing the cached title view makes updateSeekBar fetch the now-playing text again
            // on its next run.
            trackTitleView = null;
            if (serviceConnected == false) {
                bindRequested = true;
                bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updateSeekBar();
            }
        }
    }

    /**
     * Reconciles the activity's list with the service's list. If isEqualTo fails but matches
     * succeeds, the current index comes from the service: first its list's current index, if that
     * item is the one playing, else the playing item found by identity and then by URL. A list
     * that fails both tests is left with the service and nothing is handed over. Otherwise the
     * playback state is copied and the activity's list replaces the service's, and a service with
     * no list gets it directly.
     */
    void syncPlaylist(Playlist ourPlaylist)
    {
        if (audioService != null && ourPlaylist != null) {
            Playlist appPlaylist = audioService.getPlaylist();
            if (appPlaylist != null) {
                Playlist.prepare();
                boolean allDone = appPlaylist.isEqualTo(playlist);
                if (!allDone) {
                    /* The playlists contain different content. */
                    if (appPlaylist.matches(ourPlaylist)) {
                        int newIndex = appPlaylist.getCurrentIndex();
                        // -1 means the service's list has no current item. In that case, or when
                        // that item is not the one the service plays, the index is looked up in
                        // the activity's list.
                        if (newIndex == -1 ||
                            !AudioItem.isSame(appPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                            AudioItem item = audioService.getCurrentItem();
                            if (item != null) {
                                /* Look the playing item up in our playlist,
                                   first as an item, then by its uri. */
                                newIndex = ourPlaylist.indexOf(item);
                                if (newIndex == -1) {
                                    newIndex = ourPlaylist.indexOfUri(item.getUrl());
                                }
                            } else {
                                newIndex = -1;
                            }
                        }
                        // A failed lookup yields -1, which leaves the current index unchanged.
                        if (ourPlaylist.isValidIndex(newIndex)) {
                            /* Set the current index in the real playlist to the value we found. */
                            ourPlaylist.setCurrentIndex(newIndex);
                        }
                    } else {
                        /* Leave the service's playlist alone. */
                        return;
                    }
                }
                ourPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(ourPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Reuses one Toast and updates its text instead of creating a new one for each message; a null
     * or empty message shows nothing.
     */
    private void showToast(String message)
    {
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
     * Maps the three RingtoneManager types to names for messages and throws
     * IllegalArgumentException for any other value.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid type: " + ringtoneType);
        }
        return name;
    }

    private void setTotalTime(String totalTime)
    {
        if (timeTotal == null) {
            timeTotal = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(totalTime);
        }
    }

    final void setCurrentTime(String currentTime)
    {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(currentTime);
        }
    }

    /**
     * Asks the playlist manager to expand the folders contained in the
     * built-in playlist.
     */
    final void expandPlaylist()
    {
        final Intent i =
                new Intent("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.action.EXPAND",
                           null, getApplicationContext(),
                           Audio97325_PlaylistManager.class);
        // The base list carries only the name, source, stored modes and owner; the track files,
        // titles, descriptions and types go to the manager as resource ids.
        final PlaylistBuilder expander = new PlaylistBuilder(this);
        Playlist basePlaylist =
                expander.setName("Audio97325/playlist_535462_499528_97325").
                setSource(PlaylistSource.AUTOMATIC).
                setPlayOrder(getShuffleMode()).
                setRepeatMode(getRepeatMode()).
                setOwner(getClass().getName()).
                build();
        if (basePlaylist != null) {
            /* The playlist is handed to the playlist manager through a
               static field rather than an extra. */
            Audio97325_PlaylistManager.setCurrentPlaylist(basePlaylist);
            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio97325_track_files);
            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio97325_track_titles);
            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio97325_track_descriptions);
            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio97325_track_types);
            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                       "Audio97325_playlist.json");
            /* Note that the following causes the file to be saved. */
            i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            // The spinner shows now, or when onCreateOptionsMenu runs if the menu is not built
            // yet.
            this.showPlaylistProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // When the build fails, the toast is shown and whatever playlist the activity already
            // holds is bound again.
            this.refreshList(getListView());
        }
    }

    /**
     * Stores msg in statusText even when the view is missing, so the text can be restored after
     * recreation.
     */
    final void setTrackTitle(String msg)
    {
        statusText = msg;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(msg);
        }
    }

    /**
     * Reads REPEAT_MODE with OFF as the default. getString returns that default for a missing key,
     * so the playlist and service fallbacks are reached only if getSharedPreferences returns null.
     * A stored name that is not a RepeatMode makes valueOf throw.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        final SharedPreferences prefs =
                getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
                                     Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            /* No stored repeat mode; fall back to the playlist's mode,
               then to the service's. */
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
     * Same scheme as getRepeatMode, using the PLAYLIST_MODE key and a SEQUENTIAL default.
     */
    final PlayOrder getShuffleMode()
    {
        PlayOrder shuffleMode = null;
        final SharedPreferences prefs =
                getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
                                     Context.MODE_PRIVATE);
        if (prefs != null) {
            shuffleMode = PlayOrder.valueOf(
                    prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            /* No stored shuffle mode; fall back to the playlist's mode,
               then to the service's. */
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Saves the scroll position as the first visible row and that row's top pixel offset, which
     * refreshList passes to setSelectionFromTop; row 5 scrolled 12 pixels above the top stores
     * listIndex 5 and listTop -12. When a playlist exists, its state and current index are saved
     * too. All of this goes to the activity's own getPreferences file, not to the shared
     * AudioActivity preferences.
     */
    private void savePlaybackPosition()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        final View listTopView = getListView().getChildAt(0);
        // An empty list has no child, which gives an offset of 0.
        final int listTop = listTopView == null ? 0 : listTopView.getTop();
        /* Save the scroll position for the next time this activity is created. */
        final SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);
                if (playlist != null) {
                    final String state = playlist.getPlaybackState().name();
                    ed.putString("playerState", state);
                    final int currentTrack = playlist.getCurrentIndex();
                    ed.putInt("currentTrack", currentTrack);
                }
                ed.commit();
            }
        }
    }

    /**
     * Identity is decided by Playlist.matches, not by reference.
     */
    final boolean isPlayingOurPlaylist()
    {
        // False whenever the service is unbound or no playlist exists, so a caller that gets true
        // may use audioService.
        return audioService != null && playlist != null &&
               playlist.matches(audioService.getPlaylist());
    }

    /**
     * Returns true if the device is a phone and false if it's a pure Wi-Fi device.
     */
    private boolean hasVoiceTelephony()
    {
        /* Without a TelephonyManager, assume voice telephony is possible. */
        boolean hasVoiceTelephony = true;
        final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // PHONE_TYPE_NONE is what devices without a voice radio, such as Wi-Fi-only tablets,
            // report.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasVoiceTelephony = false;
            }
        }
        return hasVoiceTelephony;
    }

    /**
     * Refreshes the seek bar, time texts and buttons from the service. The bar is disabled unless
     * the service plays this activity's playlist. With a track, the maximum is the duration and
     * the progress is the position, and a -1 from the service shows as 0:00. While the service
     * plays, positionUpdater is posted for one second later, and each call attaches a new seek
     * listener.
     */
    final void updateSeekBar()
    {
        // Looked up on every call rather than cached, because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && this.isPlayingOurPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    final int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is filled here only when the view has not been fetched yet;
                    // playTrack and onStop force this by clearing the field.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        final String currentStr = TimeFormatter.format(position);
                        setCurrentTime(currentStr);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        final String totalTimeStr = TimeFormatter.format(totalTime);
                        setTotalTime(totalTimeStr);
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio97325SeekListener(this));
                this.updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist()
    {
        /* The playlist is handed to the playlist manager through a
           static field rather than an extra. */
        final Intent i =
                new Intent("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.action.SAVE",
                           null, this, Audio97325_PlaylistManager.class);
        i.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
                   "Audio97325_playlist.json");
        // The static slot is set before startService, so the manager finds this playlist when it
        // handles SAVE.
        Audio97325_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * The text comes from the service's current track when it has one, else from the activity's
     * current item, else from a generic line with the app name. The service's text is skipped when
     * it equals the no_track string, and the item URL is added only when showsUri is set.
     */
    private Intent createShareIntent()
    {
        String msg = "";
        if (audioService != null && audioService.hasTrack()) {
            final String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                title.equals(getString(R.string.no_track)) == false) {
                msg = getString(R.string.listening_to, title);
            }
            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (msg.length() > 0)
                    msg += " ";
                msg += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            msg = getNowPlayingText(playlist.getCurrentItem());
        }
        /* If we don't have text to share at this point, provide a generic
           message. */
        if (msg.length() == 0) {
            msg = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        return shareIntent;
    }

    /**
     * If the refresh item does not exist yet, the request is stored in startProgressWhenReady and
     * replayed when the options menu is created.
     */
    private void showPlaylistProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the pending flag too, so a menu created later does not show the spinner.
     */
    final void hidePlaylistProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons. Play, pause and stop send intents to the service. Prev and
     * next go through the service only when it plays this activity's list; otherwise they move the
     * activity's current index and redraw the rows. The shuffle box toggles between the two
     * orders, and the repeat box cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service always gets this activity's list before play, so pressing play
                    // takes over from any other playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent i = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // Playback starts from the list's current index; without a playlist, index 0
                    // is sent.
                    final int startIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    i.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", startIndex);
                    i.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent i = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent i = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingOurPlaylist()) {
                    // A true result from isPlayingOurPlaylist means audioService is non-null here.
                    final Intent i = new Intent(audioService.getPrevAction(),
                            null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingOurPlaylist()) {
                    final Intent i = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder playOrder = getShuffleMode();
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(
                            PlayOrder.SHUFFLE,
                            this.getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                            PlayOrder.SEQUENTIAL,
                            this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                                RepeatMode.OFF,
                                this.getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The menu item id holds the list position and the group id selects the action; groups 1 to 4,
     * 6, 12, 13 and 19 come from onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean success = true;
        int itemIndex = item.getItemId();
        if (itemIndex != -1) {
            // Menu item ids are adapter positions, so adding listOffset turns them into playlist
            // indexes, just as onCreateContextMenu does.
            itemIndex += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // The share text comes from the selected item, not the playing track, and the
                    // chooser starts only if every check passes.
                    Intent i = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(itemIndex);
                            if (selectedItem != null) {
                                /* Block for "Share This ..." functionality. */
                                String msg = this.getNowPlayingText(selectedItem);
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                                }
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, msg);
                            } else { /* if (selectedItem == null) */
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else { /* if (playlist == null) */
                            Toast.makeText(this, R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }
                    }
                    if (i != null) {
                        this.startActivity(i);
                    }
                    break;
                // Only records the item and shows the progress dialog; preparing that dialog
                // starts the metadata fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null) {
                            boolean isStreamURL = selectedItem.getSource().isLiveStream();
                            gettingTrackItem = selectedItem;
                            this.showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in the autoplay flag. Without a bound cache
                // service, the download is requested by intent instead. Live streams and
                // uncacheable items are skipped without a message.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null) {
                            if (selectedItem.isCacheable() &&
                                selectedItem.getSource().isLiveStream() == false) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                            selectedItem.getUrl(), false, true);
                                } else {
                                    final Intent aci =
                                            new Intent(
                                                    "com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    this.getApplicationContext(),
                                                    AudioCacheService.class);
                                    aci.putExtra(
                                            "com.CyleRia.AssalaNasri.extra.FROM_URI",
                                            selectedItem.getUrl());
                                    aci.putExtra(
                                            "com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);
                                    this.startService(aci);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null) {
                            if (selectedItem.isCacheable() &&
                                selectedItem.getSource().isLiveStream() == false) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                            selectedItem.getUrl(), false, false);
                                } else {
                                    final Intent aci =
                                            new Intent(
                                                    "com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    this.getApplicationContext(),
                                                    AudioCacheService.class);
                                    aci.putExtra(
                                            "com.CyleRia.AssalaNasri.extra.FROM_URI",
                                            selectedItem.getUrl());
                                    aci.putExtra(
                                            "com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);
                                    this.startService(aci);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it the request is ignored.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(itemIndex);
                    break;
                case 15:
                    this.playTrack(itemIndex);
                    break;
                // Pause and stop act only when the service plays this list and the item is that
                // list's current one.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean playingOurList =
                                playlist.matches(audioService.getPlaylist());
                        boolean isActive = playlist.isCurrentIndex(itemIndex);
                        if (playingOurList && isActive) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean playingOurList =
                                playlist.matches(audioService.getPlaylist());
                        boolean isActive = playlist.isCurrentIndex(itemIndex);
                        if (playingOurList && isActive) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent svci = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(svci);
                        }
                    }
                    break;
                // Restarts the item from 0 when it is the one playing; otherwise it only sets the
                // item's cache priority to 0. Either way, the rows are redrawn.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean playerRefresh = false;
                        boolean cacheRefresh = false;
                        boolean playingOurList =
                                playlist.matches(audioService.getPlaylist());
                        boolean itemIsActive = playlist.isCurrentIndex(itemIndex);
                        if (playingOurList && itemIsActive) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setPriority(
                                        playlist.getUri(itemIndex), 0);
                            playerRefresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPriority(playlist.getUri(itemIndex), 0);
                            cacheRefresh = true;
                        }
                        if (playerRefresh || cacheRefresh) {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemIndex);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selectedItem.getUrl());
                            } else {
                                final Intent aci = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                aci.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", selectedItem.getUrl());
                                this.startService(aci);
                            }
                        }
                    }
                    break;
                // Unknown groups, and an item id of -1, are handed to the superclass.
                default:
                    success = super.onContextItemSelected(item);
                    break;
            }
        } else {
            success = super.onContextItemSelected(item);
        }
        return success;
    }

    /**
     * Inflates the controls, wires the buttons, restores saved fields and then chooses how to
     * obtain the playlist. If the playlist manager is idle, an expandable track list is loaded
     * from its saved copy, while a plain one is built right away from the resource arrays and
     * bound. If the manager is already busy, only the refresh flags are recomputed, and the
     * spinner is shown while it expands.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        final ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id given in its own layout.
            musicControlsStub.setInflatedId(-1);
            final View inflatedView = musicControlsStub.inflate();
            if (inflatedView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                final TextView titleTextView = 
                        (TextView)inflatedView.findViewById(R.id.track_title);
                if (titleTextView != null) {
                    try {
                        titleTextView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        /* An invalid color leaves the layout's color. */
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView lv = getListView();
        // A long press on a row opens the menu that onCreateContextMenu builds.
        this.registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage,
                          getResources(),
                          R.drawable.audio97325_background_image);
        }
        boolean restoreMetadataTask = false;
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean(
                        "ShowingTrackInfo");
            lastMetadataHtml =
                    savedInstanceState.getString("LastBad7Html");
            final String debugMessage = "got mLastBad7Html: " + lastMetadataHtml;
            gettingTrackItem =
                (AudioItem)
                    savedInstanceState.getParcelable("GettingTrackInfo");
            // Either a pending fetch or an open info dialog counts as metadata work to restore.
            restoreMetadataTask = gettingTrackItem != null ? true : showingTrackInfo;
            trackInfoTitle = 
                    savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = 
                    savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = 
                    savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
                    savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                    savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                    savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                    savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText =
                    savedInstanceState.getString("StatusText");
            // Shows the saved title before the services report anything.
            if (statusText != null)
                this.setTrackTitle(statusText);
            startProgressWhenReady =
                    savedInstanceState.getBoolean(
                        "StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        initialSyncPending = false;
        if (!Audio97325_PlaylistManager.isLoadingOrExpanding(this)) {
            /* The playlist manager is not already working on the playlist. */
            playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audio97325_track_types,
                        R.array.Audio97325_track_files);
            if (playlistExpandable) {
                /* This list of files might point to directories. */
                needRefreshAction = true;
                final boolean useDefaultInterval =
                        showingTrackInfo || restoreMetadataTask;
                // With info work to restore the age limit is 0; otherwise it is 24 × 60 × 60 ×
                // 1000 = 86,400,000 ms.
                final long maxPlaylistAge =
                        useDefaultInterval ?
                                0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxPlaylistAge);
            } else {
                final PlaylistBuilder expander = new PlaylistBuilder(this);
                // Built right away, so the list can be bound at once without the manager.
                playlist =
                    expander.setName("Audio97325/playlist_535462_499528_97325").
                        setResources(this,
                                R.array.Audio97325_track_files,
                                R.array.Audio97325_track_titles,
                                R.array.Audio97325_track_descriptions,
                                R.array.Audio97325_track_types).
                        setSource(PlaylistSource.AUTOMATIC).
                        setPlayOrder(getShuffleMode()).
                        setRepeatMode(getRepeatMode()).
                        setOwner(getClass().getName()).
                        build();
                refreshList(lv);
            }
        } else {
            /* The Audio97325_PlaylistManager service is already working on getting a playlist. */
            if (savedInstanceState == null) {
                // Computed only on a fresh start; after recreation the saved flags are kept.
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(
                            this,
                            R.array.Audio97325_track_types,
                            R.array.Audio97325_track_files);
            }
            if (Audio97325_PlaylistManager.isExpanding(this)) {
                showPlaylistProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final View content = findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, (LinearLayout)content);
        ScreenHelper.init(this);
        /* Record the current device orientation. */
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds items for the long-pressed row, each using the row's adapter position as its id and a
     * group id that names the action. Nothing is added for an index outside the playlist. The
     * ringtone item needs voice telephony, and the cache item offered depends on whether the file
     * is cached, downloading or neither.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int itemIndex = info.position + listOffset;
        boolean fileExists = playlist != null &&
                             playlist.isValidIndex(itemIndex);
        if (fileExists) {
            AudioItem selectedItem = playlist.getItem(itemIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (hasVoiceTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationSoundEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmSoundEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            // Groups 12, 13 and 19 download a track for offline play, cancel it and delete it.
            if (selectedItem != null && selectedItem.isCacheable() && audioCacheService != null) {
                if (audioCacheService.isCached(selectedItem.getUrl())) {
                    menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                } else if (audioCacheService.getItem(selectedItem.getUrl()).getState() == CacheState.DOWNLOADING) {
                    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                } else {
                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                }
            }
        }
    }

    /**
     * Creates each dialog once; onPrepareDialog fills or starts it each time it is shown. The
     * inflated info view is kept in trackInfoView so that onPrepareDialog and onSaveInstanceState
     * can reach it.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT_ID:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case DIALOG_GET_TRACK_INFO:
                {
                    final ProgressDialog pdialog = new ProgressDialog(this);
                    dialog = pdialog;
                    pdialog.setMessage(getString(R.string.getting_track_info));
                    pdialog.setIndeterminate(true);
                    pdialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
                }
                break;
            case DIALOG_TRACK_INFO:
                {
                    final LayoutInflater inflater =
                            LayoutInflater.from(this);
                    trackInfoView =
                            inflater.inflate(
                                        R.layout.audio_track_info,
                                        null);
                    dialog =
                        new AlertDialog.Builder(this).
                                setTitle(R.string.track_info_dialog_title).
                                setView(trackInfoView).
                                setPositiveButton(
                                        android.R.string.ok,
                                        new TrackInfoOkListener(this)).
                                setOnCancelListener(
                                        new TrackInfoCancelListener(this)).
                                create();
                }
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent when the menu is built, so the shared text reflects the
     * track at that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    final String shareHistoryFileName = "share_history.xml";
                    // The provider gets the history file name first and then
                    // the share intent.
                    shareProvider.setShareHistoryFileName(shareHistoryFileName);
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // Keeps the refresh item only for expandable playlists, and replays a progress request
        // made before the menu existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showPlaylistProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata fetch and drops the service and background image references.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService service = audioService;
        /* Cancel any metadata requests that haven't finished. */
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the row's track; a negative index after the offset is ignored.
     */
    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id)
    {
        final int itemIndex = position + listOffset;
        if (itemIndex >= 0) {
            playTrack(itemIndex);
        }
        super.onListItemClick(lv, v, position, id);
    }

    /**
     * Items this switch leaves unhandled are offered to ActionBarHelper and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false, success = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    final String action = audioService.getStopAction();
                    final Intent i = new Intent(action, null, this, audioService.getClass());
                    this.startService(i);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so refreshList can restore it once the
                // expanded list arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                this.startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                success = true;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                success = true;
                break;
            case R.id.repeat_mode_off:
                // Without a playlist the repeat items change nothing and pass on to the helper and
                // the superclass.
                if (playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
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
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService service = audioService;
                    // The list scrolls to the track the service plays from this playlist.
                    if (service != null && service.hasTrack() && playlist.matches(service.getPlaylist())) {
                        // The service's index is a playlist index, so listOffset is subtracted to
                        // get a list position.
                        getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                // Reached when there is no playlist, no track, or when the service plays another
                // list.
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        if (handled == false) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (handled) {
            success = true;
        } else {
            success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    /**
     * Saves the scroll position and playback state on every pause.
     */
    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        this.savePlaybackPosition();
        retainingConfig = false;
    }

    /**
     * For the info dialog, each section (title, artist, album, year, shoutcast and description)
     * shows only when its text is non-empty; otherwise its heading and rule are hidden too. For
     * the progress dialog, it starts the fetch for gettingTrackItem. A live stream with a new URL
     * goes to a MetadataLoader, and an unchanged URL goes straight to applyTrackInfo with empty
     * metadata. Assets are read through an asset file descriptor, and other files by URL.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                final TextView title =
                        (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null &&
                        trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        // An empty or null title shows the track_has_no_title string instead.
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View artistDivider =
                        trackInfoView.findViewById(R.id.artist_heading);
                final View artistHLine =
                        trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText =
                        (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null &&
                    trackInfoArtist.length() > 0) {
                    /* Hook up the artist text. */
                    if (artistDivider != null)
                        artistDivider.setVisibility(View.VISIBLE);
                    if (artistHLine != null)
                        artistHLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistDivider != null)
                        artistDivider.setVisibility(View.GONE);
                    if (artistHLine != null)
                        artistHLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                final View albumDivider =
                        trackInfoView.findViewById(R.id.album_heading);
                final View albumHLine =
                        trackInfoView.findViewById(R.id.album_line);
                final TextView albumText =
                        (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null &&
                    trackInfoAlbum.length() > 0) {
                    if (albumDivider != null)
                        albumDivider.setVisibility(View.VISIBLE);
                    if (albumHLine != null)
                        albumHLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumDivider != null)
                        albumDivider.setVisibility(View.GONE);
                    if (albumHLine != null)
                        albumHLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                final View yearDivider =
                        trackInfoView.findViewById(R.id.year_heading);
                final View yearHLine =
                        trackInfoView.findViewById(R.id.year_line);
                final TextView yearText =
                        (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null &&
                    trackInfoYear.length() > 0) {
                    if (yearDivider != null)
                        yearDivider.setVisibility(View.VISIBLE);
                    if (yearHLine != null)
                        yearHLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearDivider != null)
                        yearDivider.setVisibility(View.GONE);
                    if (yearHLine != null)
                        yearHLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                final View shoutcastDivider =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastHLine =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText =
                        (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                    trackInfoShoutcast.length() > 0) {
                    if (shoutcastDivider != null)
                        shoutcastDivider.setVisibility(View.VISIBLE);
                    if (shoutcastHLine != null)
                        shoutcastHLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastDivider != null)
                        shoutcastDivider.setVisibility(View.GONE);
                    if (shoutcastHLine != null)
                        shoutcastHLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                final View descriptionDivider =
                        trackInfoView.findViewById(R.id.description_heading);
                final View descriptionHLine =
                        trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText =
                        (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                    trackInfoDescription.length() > 0) {
                    if (descriptionDivider != null)
                        descriptionDivider.setVisibility(View.VISIBLE);
                    if (descriptionHLine != null)
                        descriptionHLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scroller =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            final ScrollView ftrScroller = scroller;
                            // Posted to the scroll view's queue, so it runs after this method
                            // returns.
                            scroller.post(
                                new ScrollRestoreRunnable(this, ftrScroller));
                        }
                    }
                } else {
                    if (descriptionDivider != null)
                        descriptionDivider.setVisibility(View.GONE);
                    if (descriptionHLine != null)
                        descriptionHLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            final AudioItem item = gettingTrackItem;
            if (item != null) {
                boolean isStreamURL =
                        item.getSource().isLiveStream();
                if (isStreamURL) {
                    final String uri = item.getUrl();
                    if (hasNewHtml(uri)) {
                        gettingTrackItem = item;
                        StreamMetadataCallback callback =
                            new StreamMetadataCallback(this, item);
                        MetadataLoader loader = new MetadataLoader(callback);
                        infoTask = loader;
                        loader.execute(new String[] {item.getUrl()});
                    } else {
                        applyTrackInfo(item, TrackMetadata3.empty());
                    }
                } else {
                    gettingTrackItem = item;
                    FileMetadataCallback callback =
                            new FileMetadataCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        infoTask = task;
                        try {
                            final String fileName = item.getUrl();
                            final String folderName = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when there is one;
                            // folder music and file x.mp3 give music/x.mp3.
                            final String filePath =
                                    folderName != null && !"".equals(folderName) ?
                                            folderName + "/" + fileName : fileName;
                            // openFd throws for a missing asset; the fetch state is then cleared
                            // and an error runnable is posted instead.
                            task.execute(new AssetFileDescriptor[] {getAssets().openFd(filePath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new MetadataErrorRunnable(this, item));
                            }
                        }
                    } else {
                        FileAsyncTask task = new FileAsyncTask(callback);
                        infoTask = task;
                        task.execute(new String[] {item.getUrl()});
                    }
                }
            } else {
                // With no item to look up, a runnable is posted that handles the missing track.
                if (handler != null) {
                    handler.post(new NoTrackInfoRunnable(this));
                }
            }
        }
    }

    /**
     * Each time the menu opens, this checks the submenu items that match the stored shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                PlayOrder playOrder = getShuffleMode();
                MenuItem shuffleModeItem = shuffleSubMenu.findItem(
                    playOrder == PlayOrder.SEQUENTIAL ?
                                 R.id.shuffle_mode_off :
                                 R.id.shuffle_mode_on);
                if (shuffleModeItem != null) {
                    shuffleModeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int modeId;
                switch (repeatMode) {
                    case OFF:
                        modeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                    default:
                        modeId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatItem = repeatSubMenu.findItem(modeId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: an expanded list is expanded again, and a saved list is
     * reloaded with a 24-hour maximum age.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable == true) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Audio97325_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long MAX_PLAYLIST_AGE = 24 * 60 * 60 * 1000;
                loadPlaylist(MAX_PLAYLIST_AGE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        final Parcelable ls = state.getParcelable("listState");
        listState = ls;
    }

    /**
     * Applies the list state saved in onSaveInstanceState once, then clears it so later resumes
     * keep the user's own scroll.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the fetch in progress, the info dialog's text and scroll, the progress
     * flags and the title; onCreate and onRestoreInstanceState read them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (gettingTrackItem != null)
            state.putParcelable("GettingTrackInfo", gettingTrackItem);
        state.putString("LastBad7Html", lastMetadataHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scroller =
                    trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                // TrackInfoScrollY is written only while the info dialog is showing.
                trackInfoScrollY = scroller.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is connected or a bind is pending, always binds the cache
     * service, registers each of the three receivers that is not yet registered, and refreshes the
     * seek bar. onStop undoes each of these steps.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);
        if (serviceConnected == false && bindRequested == false) {
            bindRequested = true;
            final Intent svci = new Intent("com.CyleRia.AssalaNasri.audio.action.START",
                        null, this, AudioService.class);
            svci.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
            bindService(svci, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache bind is unconditional, matching the unconditional unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio97325$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = 
                    new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio97325$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = 
                    new IntentFilter("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AssalaNasri.Audio97325.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio97325$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        this.updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is still saving or expanding it, unbinds the
     * services, unregisters the receivers and clears the cached views.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable &&
            !Audio97325_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        unbindService(cacheConnection);
        audioCacheService = null;
        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cleared so that updateSeekBar, setTrackTitle and the receivers look the views up again
        // after a restart.
        trackTitleView = null;
        seekBar = null;
        hidePlaylistProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        final AudioService service = audioService;
    }
}
