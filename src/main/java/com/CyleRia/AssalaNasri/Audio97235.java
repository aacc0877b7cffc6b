/*
 * Shows one audio playlist as a list and drives playback through a bound AudioService, with extra
 * per-track actions: set as ringtone, notification or alarm sound, share, cache for offline play,
 * and show track info. onStart binds the player and cache services and registers three broadcast
 * receivers. onStop saves the playlist, unbinds both services and unregisters the receivers. The
 * playlist is either built straight from resource arrays or, when expandable, loaded or expanded
 * by Audio97235_PlaylistManager; the result comes back as a broadcast and is picked up through
 * that manager's static getter. Shuffle and repeat choices are stored in shared preferences and
 * applied to both the local playlist and the service's playlist.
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
 * Also the click listener for the transport buttons and the shuffle and repeat indicator boxes;
 * onCreate attaches this activity to each of those views it finds.
 */
public class Audio97235 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up
	 * affordance for the "classic" style.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	private static boolean debugFlagTrue;

	static {
		debugFlagTrue = true;
	}

	/**
	 * Returns the flag set in the static initializer above.
	 */
	static boolean isDebugEnabled() {
		return debugFlagTrue;
	}

	/**
	 * -1 means the theme has not been resolved yet. onCreate resolves it once, and the value then
	 * feeds the action bar theme and the app name used in share text.
	 */
	int themeId = -1;

	/**
	 * Scroll offset of the track info dialog. onSaveInstanceState captures it only while that
	 * dialog is showing, and onCreate restores it with a default of 0.
	 */
	int trackInfoScrollY;

	/**
	 * This and the next five strings are the track info dialog's content. fillTrackInfo fills
	 * them, onPrepareDialog shows each one, and it hides a section whose string is null or empty.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Content view of dialog 2. It stays null until onCreateDialog inflates it, so readers check
	 * for null first.
	 */
	private View trackInfoView;

	/**
	 * Replaced on every onStart with the value from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Item whose track info is being fetched. Context menu group 6 sets it before showing dialog
	 * 3, postTrackInfo clears it, and it survives recreation under "GettingTrackInfo".
	 */
	AudioItem pendingItem;

	/**
	 * Background task that loads metadata for pendingItem; onDestroy cancels it.
	 */
	InfoTask pendingTask;

	/**
	 * Playlist backing the list adapter. It is null until it is built from resources or delivered
	 * by the playlist manager, which is why nearly every user is guarded.
	 */
	Playlist playlist;

	/**
	 * The play and pause buttons are found lazily; updatePlayPauseButtons keeps exactly one of the
	 * two visible.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	PendingTask resultTask;

	/**
	 * Declared volatile so that a value written on another thread is seen by hasNewHtml on the UI
	 * thread. It is saved and restored under the key "LastBad7Html".
	 */
	volatile String lastPageHtml;

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * True when the resource arrays describe a playlist that must be expanded. The playlist then
	 * comes from the playlist manager, onRestart reloads it and onStop saves it.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, the next refreshList that has both a playlist and the service may start track 0
	 * and then clears the flag.
	 */
	boolean listRefreshPending;

	/**
	 * Set when a configuration change retains the instance and cleared again in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * List view scroll state carried from onRestoreInstanceState to onResume, where it is applied
	 * once and then dropped.
	 */
	private Parcelable listState;

	/**
	 * Refresh menu item whose action view shows the indeterminate spinner; null when the menu has
	 * not been built or the refresh action is removed.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can show
	 * the spinner once refreshMenuItem is available.
	 */
	private boolean progressWhenReady;

	/**
	 * Keeps the refresh item in the options menu. onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction;

	private ImageView backgroundImage;

	/**
	 * A single Toast reused by showToast, so a new message replaces the text of the one already
	 * showing.
	 */
	private Toast toast = null;

	/**
	 * Bound player service. onDestroy clears it, and callers test it for null before use.
	 */
	AudioService audioService;

	/**
	 * bindingRequested stops onStart from issuing a second bindService while a bind is still
	 * pending; onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;

	private boolean bindingRequested = false;

	private AudioServiceReceiver audioServiceReceiver;

	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Bound cache service, cleared in onStop. When it is null, cache actions fall back to start
	 * intents sent to AudioCacheService.
	 */
	AudioCacheService audioCacheService;

	boolean cacheServiceBound;

	private TextView totalTimeView;

	SeekBar seekBar;

	TextView currentTimeView;

	private TextView trackTitleView;

	/**
	 * Cancelled and cleared in onStop if it is still running.
	 */
	private CacheSyncTask currentTask;

	/**
	 * Added to list row positions to get playlist indexes, and subtracted when scrolling the list
	 * to a playlist index.
	 */
	private int listOffset;

	/**
	 * This and the next four flags gate the ringtone, notification, alarm and share context-menu
	 * entries and the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	/**
	 * True while the track info dialog is meant to be on screen. It is saved with the instance
	 * state and shapes the reload age that onCreate passes to loadPlaylistFile.
	 */
	boolean showingTrackInfo;

	boolean playRequested = false;

	/**
	 * Created on the thread that constructs the activity, which is the main thread, so the
	 * runnables posted here run on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Last text passed to setTrackTitle. It is saved and restored, and the service receiver
	 * compares it with the no_track string.
	 */
	String statusText;

	/**
	 * Display rotation recorded in onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	private ServiceConnection playerConnection = new MainServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection2(
			this);

	// Whether BlinkRunnable2's next step shows the elapsed time (it hides it otherwise).
	boolean blinkVisible;

	/**
	 * Blinks the elapsed time while playback is paused. Stopping it goes through stopTimeBlink,
	 * which also makes the time visible again.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(new BlinkRunnable2(this));

	/**
	 * Posted on the seek bar one second after updatePlayerUi runs while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater2(this);

	/**
	 * Builds the share text in order of preference: the service's now-playing text when it has a
	 * track (skipped if it is empty or equals no_track), followed by the URL when the current item
	 * shows its URI; otherwise the local playlist's current item through describeItem; otherwise
	 * listening_to with the app name. For example, text "Song A" plus URL u gives
	 * listening_to("Song A"), a space, then u.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			String text = audioService.getNowPlayingText();
			if ((text != null) && (text.length() > 0)
					&& !text.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, text);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (nowPlaying.length() > 0)
					nowPlaying = nowPlaying + " ";
				nowPlaying = nowPlaying + item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem current = playlist.getCurrentItem();
			nowPlaying = describeItem(current);
		}
		// Reached with an empty string when nothing above applied, for instance when the service
		// has a track with no text and its item hides its URI.
		if (nowPlaying.length() == 0) {
			String appName = ActionBarHelper.getAppName(this, themeId);
			nowPlaying = getString(R.string.listening_to, appName);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * Asks the playlist manager service to expand a freshly built playlist that carries the saved
	 * play order and repeat mode. The local playlist shadows the field, and the field is replaced
	 * only when the PLAYLIST_EXPANDED broadcast arrives. The spinner stays on until that broadcast
	 * or an ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio97235_PlaylistManager.class);

		String folderAndFile = "Audio97235/playlist_535462_499528_97235";
		PlaylistBuilder builder = new PlaylistBuilder(this)
				.setName(folderAndFile)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName());

		Playlist playlist = builder.build();
		if (playlist != null) {
			// The playlist is handed over through a static setter, not an intent extra, and it
			// must be in place before startService so the manager can find it.
			Audio97235_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio97235_track_files);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio97235_track_titles);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio97235_track_descriptions);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio97235_track_types);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97235_playlist.json");
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Reads the saved repeat mode, defaulting to OFF when the key is missing. valueOf never yields
	 * null; it throws on an unknown name, so the fallback chain below runs only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			String storedValue = null;
			String defaultValue = RepeatMode.OFF.name();
			storedValue = prefs.getString("REPEAT_MODE", defaultValue);
			result = RepeatMode.valueOf(storedValue);
		}
		if (result == null) {
			if (playlist != null)
				result = playlist.getRepeatMode();
			else if (audioService != null)
				result = audioService.getRepeatMode();
			else
				result = RepeatMode.OFF;
		}
		return result;
	}

	/**
	 * Same pattern as getRepeatMode for the play order, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			String storedValue = null;
			String defaultValue = PlayOrder.SEQUENTIAL.name();
			storedValue = prefs.getString("PLAYLIST_MODE", defaultValue);
			// valueOf throws for a stored string that is not a PlayOrder name. A missing key
			// yields SEQUENTIAL through the default.
			result = PlayOrder.valueOf(storedValue);
		}
		// Reached only when getSharedPreferences returns null; the local playlist is consulted
		// first, then the service, then SEQUENTIAL.
		if (result == null) {
			if (playlist != null)
				result = playlist.getPlayOrder();
			else if (audioService != null)
				result = audioService.getPlayOrder();
			else
				result = PlayOrder.SEQUENTIAL;
		}
		return result;
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing the caller's maximum age
	 * in milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
	 * second one makes the receiver expand the playlist.
	 */
	private void loadPlaylistFile(long maxAgeMillisecs) {
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.action.LOAD", null, this,
				Audio97235_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97235_playlist.json");
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards just swaps in the current playlist, then
	 * restores the scroll position that saveListPosition stored.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97235));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// The index is the first visible row and top is that row's pixel offset, so the
				// list reopens exactly where it was left; both default to 0.
				getListView().setSelectionFromTop(index, top);
			}
			if (listRefreshPending && playlist != null && audioService != null) {
				boolean isPlaying = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 starts when the service is idle, or when it
				// is stopped and not holding this playlist.
				if (audioService.isIdle() || audioService.isStopped() && !isPlaying) {
					playTrack(0);
				}
				// Cleared only once both the playlist and the service exist, so the autostart
				// waits until both are available.
				listRefreshPending = false;
			}
		}
	}

	/**
	 * Prepares the dialog strings for one item. With metadata, a non-empty song title is added
	 * after a blank line ("Radio X", newline, newline, "Tune"), and the shoutcast block lists
	 * status, listeners, peak, max and bitrate on separate lines. Artist, album and year are
	 * always cleared, so those sections are hidden.
	 */
	void fillTrackInfo(AudioItem item, TrackMetadata3 metadata) {
		// TrackMetadata3.empty() is compared by identity as the "no metadata" marker.
		if (metadata != null && metadata != TrackMetadata3.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts. Other values throw, and callers
	 * here pass only the three constants.
	 */
	private String ringtoneTypeName(int ringtoneType) {

		String rtName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			rtName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			rtName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			rtName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return rtName;
	}

	/**
	 * Returns false for null. Otherwise it returns true whenever the argument differs from
	 * lastPageHtml, including when nothing has been stored yet.
	 */
	boolean hasNewHtml(String html) {
		if (html == null)
			return false;
		String lastHtml = lastPageHtml;
		return !html.equals(lastHtml);
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and the file at the
	 * service's cache path for it exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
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
	 * An unrecognised mode shows the off icon, the same as OFF.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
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
	 * Both indicators are taken from the stored preferences, not from the playlist, so they follow
	 * the last saved choice.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Applies the mode to the service and to the local playlist, updates the indicator and
	 * persists it. commit writes synchronously, so getRepeatMode reads the new value straight
	 * away. Menu callers pass null text to skip the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	/**
	 * Sets the order on the local playlist, shuffling it for SHUFFLE, then on the service's
	 * playlist. It persists the choice and shows the toast only for non-empty text.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			// The service copy is reshuffled only when hasSameOrder reports a difference from the
			// local playlist, or when there is no local playlist.
			if (mode == PlayOrder.SHUFFLE)
				if (playlist != null) {
					if (!servicePlaylist.hasSameOrder(playlist))
						servicePlaylist.shuffle();
				} else {
					servicePlaylist.shuffle();
				}
		}
		updateShuffleIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	/**
	 * Starts playback of one playlist index. It needs the list adapter already set, because the
	 * item is read from it. It does nothing unless the service is known and the adapter returns an
	 * item for that position.
	 */
	void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				String action = audioService.getPlayAction();
				Intent intent = new Intent(action, null, this,
						audioService.getClass());
				intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", position);
				startService(intent);
				// Dropping the cached view makes updatePlayerUi fetch the title view again and set
				// the new track's title.
				trackTitleView = null;
				// Binding here lets the connection callback finish the UI update later; when
				// already bound, the UI is refreshed at once.
				if (!serviceBound) {
					bindingRequested = true;
					bindService(intent, playerConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updatePlayerUi();
				}
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service while keeping the service's current track. If
	 * the service holds some other playlist that does not match the new one, the method returns
	 * and the service is left untouched. Otherwise the current index is kept if it still points at
	 * the playing item, or is found again by item and then by URL, and is applied only when valid.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The static prepare() call runs before the isEqualTo and matches comparisons
				// below.
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUrl());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state so its rows can reflect
				// what is playing.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// With no service playlist at all, the new playlist is handed over directly.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	@Override
	public void onClick(View source) {
		if (source != null) {
			int id = source.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					String action = audioService.getPlayAction();
					Intent intent = new Intent(action, null, this,
							audioService.getClass());
					// Play resumes at the playlist's current index, or 0 when there is no
					// playlist.
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					String action = audioService.getPauseAction();
					Intent intent = new Intent(action, null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					String action = audioService.getStopAction();
					Intent intent = new Intent(action, null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					String action = audioService.getPrevAction();
					Intent intent = new Intent(action, null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					String action = audioService.getNextAction();
					Intent intent = new Intent(action, null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between its two states; any mode other than SEQUENTIAL switches
				// back to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					String str = getString(R.string.audio_shuffle_is_on);
					setPlaylistMode(PlayOrder.SHUFFLE, str);
				} else {
					String str = getString(R.string.audio_shuffle_is_off);
					setPlaylistMode(PlayOrder.SEQUENTIAL, str);
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, announcing
				// each new mode in a toast.
				switch (mode) {
				case OFF:
					String str = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, str);
					break;
				case ONE_TRACK:
					str = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, str);
					break;
				case ALL_TRACKS:
					str = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, str);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The pause button is shown only when the argument is true and the service holds this
	 * playlist; in every other case the play button is shown.
	 */
	private void updatePlayPauseButtons(boolean hideNonActive) {
		boolean showPause = false;
		if (hideNonActive && isPlayingPlaylist()) {
			showPause = true;
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores the first visible row and the pixel top of its view, or 0 if no child exists, for
	 * refreshList. It also stores the playback state and current track when there is a playlist.
	 * commit writes before the method returns.
	 */
	private void saveListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				ListView listView = getListView();
				int index = listView.getFirstVisiblePosition();
				View topView = listView.getChildAt(0);
				int top = topView == null ? 0 : topView.getTop();
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					String playerState = playlist.getPlaybackState().name();
					editor.putString("playerState", playerState);
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service's playlist matches this one. It does not check whether audio is
	 * actually playing.
	 */
	final boolean isPlayingPlaylist() {
		boolean value = false;
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			value = playlist.matches(servicePlaylist);
		}
		return value;
	}

	/**
	 * Counts as having a phone when no TelephonyManager is returned or its phone type is anything
	 * but NONE. The ringtone menu entry and ringtone requests depend on this.
	 */
	private boolean hasPhoneService() {
		boolean result = false;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		result = (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return result;
	}

	/**
	 * If the menu item does not exist yet, only the request is remembered; onCreateOptionsMenu
	 * applies it later.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Always clears the pending request as well, so a later menu rebuild does not bring the
	 * spinner back.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Restores the time view's visibility because the blinker may have stopped while the time was
	 * hidden.
	 */
	private void stopTimeBlink() {
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Also looks up the seek bar when onStop has cleared it.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Refreshes the seek bar and time labels from the service. Controls are enabled only when the
	 * service holds this playlist, and the seek bar is looked up again each time because onStop
	 * clears it. A position or duration of -1 is shown as 0:00.
	 */
	final void updatePlayerUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Schedules the periodic updater only while audio is playing, with its
						// first run one second later.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on every refresh while the service holds this
				// playlist.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the current playlist through the manager's static setter and then asks it to write
	 * the playlist to the JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.action.SAVE", null, this,
				Audio97235_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97235_playlist.json");
		Audio97235_PlaylistManager.setCurrentPlaylist(playlist);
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != -1) {
			result = true;
			position += listOffset;
			int contextMenuId = item.getGroupId();
			switch (contextMenuId) {
			case 1:
				if (ringtoneEnabled) {
					setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setItemAsSound(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setItemAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// Shares the chosen item's description, falling back to the app name when it is
				// empty; toasts explain a missing item or playlist.
				Intent intent = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null) {
							String nowPlaying = describeItem(item1);
							if (nowPlaying.length() == 0) {
								String appName = ActionBarHelper.getAppName(this,
										themeId);
								nowPlaying = getString(R.string.listening_to,
										appName);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
				if (intent != null)
					startActivity(intent);
				break;
			case 6:
				// Remembers the item and shows the progress dialog; onPrepareDialog for dialog 3
				// then starts the metadata fetch.
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						item1.getSource().isLiveStream();
						pendingItem = item1;
						showDialog(3);
					}
				}
				break;
			case 11:
				// Downloads a cacheable, non-stream item with autoplay on, through the bound cache
				// service if present and otherwise through a DOWNLOAD start intent.
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						if (item1.isCacheable()) {
							boolean stream = item1.getSource().isLiveStream();
							if (!stream) {
								if (audioCacheService != null) {
									boolean allowOverwrite = false;
									boolean autoStart = true;
									String cacheUrl = item1.getUrl();
									audioCacheService.download(cacheUrl, allowOverwrite,
											autoStart);
								} else {
									String action = "com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD";
									Context context = getApplicationContext();
									Intent intent1 = new Intent(action, null,
											context, AudioCacheService.class);
									String uri = item1.getUrl();
									intent1.putExtra(
											"com.CyleRia.AssalaNasri.extra.FROM_URI",
											uri);
									intent1.putExtra(
											"com.CyleRia.AssalaNasri.extra.AUTOPLAY",
											true);
									startService(intent1);
								}
							}
						}
					}
				}
				break;
			case 12:
				// Same as the previous case, except that the download does not start playback.
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						if (item1.isCacheable()) {
							boolean stream = item1.getSource().isLiveStream();
							if (!stream) {
								if (audioCacheService != null) {
									boolean allowOverwrite = false;
									boolean autoStart = false;
									String cacheUrl = item1.getUrl();
									audioCacheService.download(cacheUrl, allowOverwrite,
											autoStart);
								} else {
									String action = "com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD";
									Context context = getApplicationContext();
									Intent intent1 = new Intent(action, null,
											context, AudioCacheService.class);
									String uri = item1.getUrl();
									intent1.putExtra(
											"com.CyleRia.AssalaNasri.extra.FROM_URI",
											uri);
									intent1.putExtra(
											"com.CyleRia.AssalaNasri.extra.AUTOPLAY",
											false);
									startService(intent1);
								}
							}
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						String uri = item1.getUrl();
						audioCacheService.cancelDownload(uri);
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				// Pauses only when the service holds this playlist and the chosen row is its
				// current track.
				if (audioService != null) {
					if (playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean isPlaylist = playlist.matches(servicePlaylist);
						if (isPlaylist) {
							if (playlist.isCurrentIndex(position)) {
								audioService.refresh();
								audioService.setAutoPlay(false);
								String action = audioService.getPauseAction();
								Intent intent1 = new Intent(action, null,
										this, audioService.getClass());
								startService(intent1);
							}
						}
					}
				}
				break;
			case 17:
				// Stops under the same conditions as the pause case above.
				if (audioService != null) {
					if (playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean isPlaylist = playlist.matches(servicePlaylist);
						if (isPlaylist) {
							if (playlist.isCurrentIndex(position)) {
								audioService.refresh();
								audioService.setAutoPlay(false);
								String action = audioService.getStopAction();
								Intent intent1 = new Intent(action, null,
										this, audioService.getClass());
								startService(intent1);
							}
						}
					}
				}
				break;
			case 18:
				// For the current track of the playing playlist this seeks to the start; in either
				// branch it sets the item's cache priority to 0 when the cache service is bound.
				// The list is redrawn only when something changed.
				if (audioService != null && playlist != null) {
					boolean isChanged;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPriority(playlist.getUri(position), 0);
						}
						isChanged = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPriority(playlist.getUri(position), 0);
						isChanged = true;
					} else {
						isChanged = false;
					}
					if (isChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Deletes the cached copy through the bound service or, failing that, through a
				// DELETE start intent.
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						if (audioCacheService != null) {
							String url = item1.getUrl();
							audioCacheService.deleteItem(url);
						} else {
							String url = item1.getUrl();
							String action = "com.CyleRia.AssalaNasri.AudioCache.action.DELETE";
							Context context = getApplicationContext();
							Intent intent1 = new Intent(action, null,
									context, AudioCacheService.class);
							intent1.putExtra(
									"com.CyleRia.AssalaNasri.extra.FROM_URI",
									url);
							startService(intent1);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * statusText is updated even when the view cannot be found, so the title is still saved with
	 * the instance state.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	/**
	 * Setting a sound requires mounted external storage and a valid, non-stream item. A ringtone
	 * also requires phone service. SetRingtoneService receives the item, its folder and the type,
	 * and reports back to SetRingtoneReceiver.
	 */
	private void setItemAsSound(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		boolean isExternalAvailable = Environment.MEDIA_MOUNTED
				.equals(state);
		if (isExternalAvailable) {
			AudioItem item = null;
			if (playlist != null) {
				boolean hasMedia = playlist.isValidIndex(position);
				if (hasMedia) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					boolean isStream = item.getSource().isLiveStream();
					if (isStream) {
						String typeName = ringtoneTypeName(ringtoneType);
						String message = getString(
								R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, message, Toast.LENGTH_LONG)
								.show();
					} else {
						if (!hasPhoneService()
								&& (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							String message = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, message, Toast.LENGTH_LONG)
									.show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							String arg = "com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM";
							intent.putExtra(arg, item);
							String arg2 = "com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER";
							String folder = playlist.getFolder();
							intent.putExtra(arg2, folder);
							String arg3 = "com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE";
							intent.putExtra(arg3, ringtoneType);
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
			String typeName = ringtoneTypeName(ringtoneType);
			String message = getString(
					R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Always returns the text wrapped in listening_to. A titled item gets a bracket with whichever
	 * of artist, album and year are non-empty, joined by commas: title "Song", artist "A", album
	 * "B" gives "Song (A, B)". A URL is added when the item shows it. An untitled item uses its
	 * URL, or an empty string if there is none.
	 */
	private String describeItem(AudioItem item) {
		String description;
		if (item != null) {
			description = item.getTitle();
			if ((description != null) && (description.length() > 0)) {
				String artistText = item.getArtist();
				String albumText = item.getAlbum();
				String yearText = item.getYear();
				boolean hasArtist = (artistText != null)
						&& (artistText.length() > 0);
				boolean hasAlbum = (albumText != null)
						&& (albumText.length() > 0);
				boolean hasYear = (yearText != null) && (yearText.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					description = description + " (";
					if (hasArtist) {
						description = description + artistText;
						if (hasAlbum) {
							description = description + ", " + albumText;
						}
						if (hasYear) {
							description = description + ", " + yearText;
						}
					} else {
						if (hasAlbum) {
							description = description + albumText;
							if (hasYear) {
								description = description + ", " + yearText;
							}
						} else {
							if (hasYear) {
								description = description + yearText;
							}
						}
					}
					description = description + ")";
				}
				if (item.showsUri())
					if (description.length() > 0)
						description = description + " " + item.getUrl();
					else
						description = item.getUrl();
			} else {
				String url = item.getUrl();
				if ((url != null) && (url.length() > 0)) {
					description = item.getUrl();
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}
		String listeningTo = getString(R.string.listening_to, description);
		return listeningTo;
	}

	/**
	 * Clears the pending fetch state and posts the result to the main-thread handler, so a
	 * background callback can apply it without touching views from its own thread.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata3 metadata) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable(this, item, metadata));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id that the inflated layout declares, so lookups such as
			// R.id.track_title still work.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the layout's text colour
					}
				}
			}
		}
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
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio97235_background_image);
		}
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastPageHtml = savedInstanceState.getString("LastBad7Html");
			String restoredText = "got mLastBad7Html: " + lastPageHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as pending when an item was mid-fetch or the dialog was open;
			// either case changes the load age passed below.
			trackInfoPending = pendingItem != null ? true : showing;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		listRefreshPending = false;
		if (!Audio97235_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio97235_track_types,
					R.array.Audio97235_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// a saved playlist may be up to one day old
				loadPlaylistFile(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this).setName("Audio97235/playlist_535462_499528_97235")
						.setResources(this, R.array.Audio97235_track_files,
								R.array.Audio97235_track_titles,
								R.array.Audio97235_track_descriptions,
								R.array.Audio97235_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// Without saved state the expandable flag has not been restored, so it is computed
				// here and also decides whether the refresh action is shown.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio97235_track_types, R.array.Audio97235_track_files);
			}
			if (Audio97235_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			// Groups 12, 13 and 19 download a track for offline play, cancel it and delete it.
			if (item != null && item.isCacheable() && audioCacheService != null) {
				if (audioCacheService.isCached(item.getUrl())) {
					menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
				} else if (audioCacheService.getItem(item.getUrl()).getState() == CacheState.DOWNLOADING) {
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				} else {
					menu.add(12, info.position, 0, R.string.audio_context_menu_download);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
					.setOnCancelListener(new DialogCancelListener2(this)).create();
			break;
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener(this));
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
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshList can restore it after the expansion
			// finishes.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// The list scrolls to the track the service plays from this playlist.
				if (service != null && service.hasTrack() && playlist.matches(service.getPlaylist())) {
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			// Otherwise there is no current track to go to.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position every time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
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
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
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
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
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
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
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
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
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
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					if (hasNewHtml(item.getUrl())) {
						pendingItem = item;
						TrackInfoCallbackImpl callback = new TrackInfoCallbackImpl(this, item);
						MetadataLoader task = new MetadataLoader(callback);
						pendingTask = task;
						task.execute(new String[] { item.getUrl() });
					} else {
						postTrackInfo(item, TrackMetadata3.empty());
					}
				} else {
					pendingItem = item;
					MetadataCallbackImpl callback = new MetadataCallbackImpl(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						pendingTask = task;
						try {
							String fileName = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset path is folder/file when the playlist has a non-empty folder:
							// folder "Audio97235" and file "a.mp3" give "Audio97235/a.mp3".
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							// A failed open clears the pending state and posts an update for the
							// item, so the spinner is not left waiting.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdateRunnable(this, item));
							}
						}
					} else {
						FileAsyncTask task = new FileAsyncTask(callback);
						pendingTask = task;
						task.execute(new String[] { item.getUrl() });
					}
				}
			} else if (handler != null) {
				handler.post(new TrackInfoErrorRunnable2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode) {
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
				MenuItem checkedItem = subMenu.findItem(itemId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio97235_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastPageHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindingRequested) {
			bindingRequested = true;
			Intent intent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updatePlayerUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio97235_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		unbindService(cacheConnection);
		audioCacheService = null;
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingRequested = false;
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
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio97235 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Updates the activity's controls from player broadcasts, and only while the service holds
	 * this activity's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio97235 activity;

		public AudioServiceReceiver(Audio97235 audio) {
			activity = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingPlaylist()) {
				if ("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent
							.getStringExtra("com.CyleRia.AssalaNasri.extra.STATE");
					int playerTypeId = intent.getIntExtra(
							"com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
					// valueOf throws if the state extra is missing or names no PlaybackState
					// constant.
					PlaybackState state = PlaybackState.valueOf(stateName);
					switch (state) {
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						// Stopped resets progress and clears the title unless it already shows the
						// no-track text.
						activity.stopTimeBlink();
						if ((activity.statusText != null)
								&& (!activity.statusText
										.equals(activity.getString(R.string.no_track)))) {
							activity.setTrackTitle("");
						}
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.timeBlinker != null) {
							activity.timeBlinker.start();
						}
						break;

					// Preparing shows the new title, switches to the pause button and resets
					// progress to 0:00.
					case Preparing:
						if (activity.audioService != null) {
							String title = activity.audioService.getNowPlayingText();
							activity.setTrackTitle(title);
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;

					case Playing:
						activity.updatePlayerUi();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;

					default:
						break;
					}
					// The list is redrawn after every state change so row markers follow the
					// playback state.
					BaseAdapter adapter = (BaseAdapter) activity
							.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED"
						.equals(action)) {
					if (activity.seekBar != null) {
						int seekPosition = intent.getIntExtra(
								"com.CyleRia.AssalaNasri.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						String time = TimeFormatter.format(seekPosition);
						activity.setCurrentTime(time);
					}
				} else if ("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String mediaName = intent.getStringExtra(
							"com.CyleRia.AssalaNasri.extra.NOW_PLAYING_TEXT");
					// An empty text becomes the no-track string. Non-empty text is blanked while
					// the service is stopped and the title is not already the no-track string.
					if ((mediaName == null) || (mediaName.length() == 0)) {
						mediaName = activity.getString(R.string.no_track);
					} else {
						if (activity.audioService != null) {
							PlaybackState ps = activity.audioService.getState();
							if (ps == PlaybackState.Stopped) {
								if ((activity.statusText != null)
										&& (!activity.statusText.equals(activity
												.getString(R.string.no_track)))) {
									mediaName = "";
								}
							}
						}
					}
					activity.setTrackTitle(mediaName);
				} else if ("com.CyleRia.AssalaNasri.broadcast.ERROR".equals(action)) {
					String statusString = intent.getStringExtra(
							"com.CyleRia.AssalaNasri.extra.ERROR_MESSAGE");
					if (statusString != null) {
						activity.setTrackTitle(statusString);
					}
				}
			}
		}
	}

	/**
	 * Applies the playlist manager's results to the activity. Load and expand both swap in the
	 * manager's playlist with the stored modes, sync it to the service and redraw.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio97235 activity;

		public PlaylistManagerReceiver(Audio97235 audio) {
			activity = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the field is replaced: true when the service has no playlist or
				// holds one matching the old playlist, so the service can be moved onto the new
				// one below.
				boolean wasPlaying = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
								|| activity.audioService.getPlaylist().matches(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playlistMode = activity.getPlaylistMode();
				Playlist playlist = Audio97235_PlaylistManager
						.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.updateIndicators();
					// A loaded playlist is written back at once; the expanded branch below does
					// not save.
					activity.savePlaylist();
					if (wasPlaying) {
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.updatePlayerUi();
					// A paused track keeps blinking its time after the reload.
					if (activity.audioService != null
							&& activity.isPlayingPlaylist()
							&& activity.audioService.getState() == PlaybackState.Paused) {
						activity.startTimeBlink();
					}
				}
			} else if ("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No usable saved file, so the playlist is expanded from scratch.
				activity.expandPlaylist();
			} else if ("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean wasPlaying = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
								|| activity.audioService.getPlaylist().matches(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playlistMode = activity.getPlaylistMode();
				Playlist playlist = Audio97235_PlaylistManager
						.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.updateIndicators();
					if (wasPlaying) {
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				// The spinner is hidden even when the manager returns no playlist.
				activity.hideProgressAction();
			} else if ("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.CyleRia.AssalaNasri.Audio97235.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent
						.getStringExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws on an unknown status name; only ERROR_EXPANDING hides the
					// spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					if (status == PlaylistStatus.ERROR_EXPANDING)
						activity.hideProgressAction();
				}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio97235 activity;

		public SetRingtoneReceiver(Audio97235 audio) {
			activity = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

}
