/*
 * A list screen that plays a bundled playlist through a bound audio service. onStart binds the
 * audio and cache services and registers three broadcast receivers, which feed state, position and
 * playlist events back into this activity's fields and views; onStop undoes all of it. The
 * playlist is either built directly from resource arrays or, when expandable, loaded from or
 * expanded into a JSON file by a playlist manager service whose broadcasts replace it. Shuffle and
 * repeat modes are stored in shared preferences and applied to both the local and the service
 * playlist. Context menu groups set sounds, share, show track info and manage offline copies.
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

public class Audio97348 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Read through isDefaultEnabled; no code in this class changes it.
	 */
	private static boolean defaultEnabled = true;

	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int LOAD_TRACK_INFO_DIALOG = 3;

	/**
	 * Preferences file holding the shuffle and repeat modes as enum names under the two keys
	 * below; the list scroll position is kept in the activity's own preferences instead.
	 */
	private static final String PLAYLIST_PREFERENCES = "com.CyleRia.AssalaNasri.AudioActivity";
	private static final String ANDROID_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String ANDROID_REPEAT_MODE = "REPEAT_MODE";

	private Audio97348$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask3 trackInfoTask;
	/**
	 * Inflated with the track info dialog; onPrepareDialog fills it and onSaveInstanceState reads
	 * its scroll offset.
	 */
	private View trackInfoView;

	// Track info
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose information is being looked up; saved in the instance state, and a restored
	 * non-null value marks track info as pending in onCreate.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata task; cancelled in onDestroy and cleared when its result is shown.
	 */
	InfoTask infoTask;
	/**
	 * URL that isNewTrack compares against; it survives recreation under the LastBad7Html key.
	 */
	volatile String lastHtml;

	/**
	 * True when the track resources need the playlist manager; it decides whether the playlist is
	 * loaded, saved on stop and rebuilt on restart.
	 */
	private boolean playlistExpandable;
	/**
	 * Asks updateList to start track 0 once both playlist and service exist; onCreate resets it.
	 */
	boolean pendingAutoPlay;

	// List position
	private Parcelable listState;

	/**
	 * Refresh action item, or null when the menu has not been built or has no refresh action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was requested before the refresh item existed; onCreateOptionsMenu shows
	 * it then.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh item; true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes; nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int listOffset;

	/**
	 * Playlist shown in the list; replaced by the playlist manager receiver and compared with the
	 * service's list through matches.
	 */
	Playlist playlist;
	PendingTask playlistTask;

	// Elapsed time display.
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;

	private TextView trackTitleView;
	private ImageView backgroundImage;

	// Main controls.
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no-track string before
	 * blanking the title.
	 */
	String statusText;
	/**
	 * Bound audio service set by the connection object; null before binding and after onDestroy.
	 */
	AudioService audioService;
	private Audio97348$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Whether the cache service connection has completed.
	 */
	boolean cacheServiceBound;
	/**
	 * Null while the cache service is not bound; context menu actions then fall back to start
	 * intents.
	 */
	AudioCacheService audioCacheService;
	private Audio97348$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * -1 means not yet read; onCreate fills it from the action bar helper.
	 */
	int themeId = -1;
	/**
	 * Player type read from preferences in onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast reused so a new message replaces the shown text instead of queuing another.
	 */
	private Toast toast = null;

	/**
	 * True once the audio service connection completes; onStop unbinds only in that case.
	 */
	boolean serviceBound = false;
	/**
	 * Set while a bind request is in flight so onStart does not issue a second one.
	 */
	private boolean serviceBinding = false;

	/**
	 * Gate both the context menu entries and their handlers; no code in this class changes them.
	 */
	private boolean enableRingtone = true;
	private boolean enableNotificationSound = true;
	private boolean enableAlarmSound = true;
	private boolean enableShare = true;
	private boolean enableShareProvider = true;

	boolean pendingResume = false;

	/**
	 * Main-thread handler used to post track info results after the current callback returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation recorded in onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Connections created with this activity; the audio one is used for both bindService and
	 * unbindService, so the same object must be passed to each.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

	/**
	 * Returns the static flag above.
	 */
	static boolean isDefaultEnabled() {
		return defaultEnabled;
	}

	/**
	 * Delegates to TimeFormatter, as updateSeekBar does directly.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/*
	 * Builds the "listening to" text for an item, used when sharing it.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// With title "Song", artist "T", no album and year "1999" this builds "Song (T, 1999)";
		// with none of the three it is just "Song". An item that shows its address then gets a
		// space and its URL appended. A null item, or one with neither title nor URL, yields an
		// empty string that is still passed through listening_to.
		String artistTitle = "";

		if (item != null) {
			String fullAudioFilename = item.getTitle();

			if (fullAudioFilename != null && fullAudioFilename.length() > 0) {
				// The parenthesis lists the item's artist, album and year getters in that order,
				// joined by ", "; for example no artist, album "Live" and year "1999" give "Song
				// (Live, 1999)".
				String title = item.getArtist();
				String artist = item.getAlbum();
				String year = item.getYear();

				boolean hasTitle = title != null && title.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// if any components of the title are set
				if (hasTitle || hasArtist || hasYear) {
					artistTitle = fullAudioFilename + " (";

					if (hasTitle) {
						artistTitle = artistTitle + title;
						if (hasArtist) {
							artistTitle = artistTitle + ", " + artist;
						}
						if (hasYear) {
							artistTitle = artistTitle + ", " + year;
						}
					} else { // no title
						if (hasArtist) {
							artistTitle = artistTitle + artist; 
							if (hasYear) {
								artistTitle = artistTitle + ", " + year;
							}
						} else {
							if (hasYear) {
								artistTitle = artistTitle + year;
							} 
						}

					}
					artistTitle = artistTitle + ")";
				} else {
					artistTitle = fullAudioFilename;
				}
				// The URL follows a single space; here the text is never empty because the title
				// was non-empty.
				if (item.showsUri()) {			    					
					if (artistTitle.length() > 0 ) {artistTitle = artistTitle + " ";}
					artistTitle = artistTitle + item.getUrl();
				}

			} else { // use the file if no name is set
				// Without a title the URL alone is used, whether or not the item shows its URL.
				String baseAudioFilename = item.getUrl();

				if (baseAudioFilename != null && baseAudioFilename.length() > 0) {
					artistTitle = item.getUrl();
				}
			}		
		}

		return getString(R.string.listening_to, artistTitle);
	}	

	/**
	 * Checks storage, playlist, index and source in that order and, when all pass, starts
	 * SetRingtoneService with the item, the playlist folder and the RingtoneManager type; each
	 * failed check shows a long toast instead. getSoundTypeLabel throws for any type other than
	 * ringtone, notification or alarm, so callers pass only those three.
	 */
	private void setAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		// Only the mounted state passes; read-only or absent storage reaches the final toast.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist == null) {
				Toast.makeText(Audio97348.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else {

				AudioItem item = null;

				// An out-of-range position leaves item null and ends in the could-not-get toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item == null) {
					Toast.makeText(Audio97348.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else {
					// Live streams cannot become a sound; the ringtone type additionally needs a
					// phone radio, while notification and alarm sounds are allowed on any device.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(Audio97348.this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {

						// Launch the SetRingtoneService while passing the item's
						// information to be set.
						Intent ringToneIntent = new Intent(Audio97348.this, SetRingtoneService.class);
						ringToneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
						ringToneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringToneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringToneIntent);
					} else {
						Toast.makeText(Audio97348.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();			    		
					}
				}
			}
		} else {
			Toast.makeText(Audio97348.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, accepting it only if it is at
	 * most maxAge milliseconds old; the playlist manager receiver handles the result.
	 */
	private void loadPlaylist(long maxAge) {
		startService(new Intent("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.action.LOAD", null, Audio97348.this,
				Audio97348_PlaylistManager.class)
				.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97348_playlist.json")
				.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge));
	}

	/**
	 * Binds the current playlist to the list, restores the saved scroll position and, when
	 * auto-play is pending, may start track 0. A null list view makes the whole call a no-op.
	 */
	private void updateList(ListView listView) {
		if (listView != null) {

			// Refresh the playlist detail adapter
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97348));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				
				if ( adapter != null ) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores what saveListPosition stored; with nothing stored it scrolls to index 0 at
			// offset 0.
			SharedPreferences prefsPrivate = getPreferences(MODE_PRIVATE);
			if (prefsPrivate != null) {
				int listIndex = prefsPrivate.getInt("listIndex", 0);
				int listTop = prefsPrivate.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Auto-play waits until both playlist and service exist; until then the flag stays set
			// so a later call can retry.
			if (pendingAutoPlay) {
				if (playlist != null && audioService != null) {
					boolean serviceHasPlaylist = playlist.matches(audioService.getPlaylist());

					// Plays only when the service is idle, or stopped on a different list; &&
					// binds before ||, so a service stopped on this same list or one that is busy
					// is left alone, and the flag is cleared either way.
					if ( (audioService.isIdle() ||
							audioService.isStopped() && !serviceHasPlaylist)) {
						playTrack(0);
					}
					pendingAutoPlay = false;
				}						
			}
		}
	}

	static void updateListFor(Audio97348 activity, ListView listView) {
		activity.updateList(listView);
	}

	/*
	 * Fills the track info fields from an item and its stream metadata.
	 */
	static void loadTrackInfo(Audio97348 activity, AudioItem item, TrackMetadata3 metadata) {
		// Compared by identity with TrackMetadata3.empty(), so any other metadata object, even an
		// empty one, builds the stream text.
		if (metadata != null && metadata != TrackMetadata3.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty song title is added two line separators below the item title.
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online; current and unique listeners, peak, maximum and
			// bitrate follow, each on its own line.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// every item.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the running task and pending item, then posts a PlayTrackTask with the item and
	 * metadata to the main handler instead of running it inside the current callback.
	 */
	private void showTrackInfo(AudioItem item, TrackMetadata3 metadata) {
		infoTask = null;
		trackInfoItem = null;

		if (handler != null) {
			handler.post(new PlayTrackTask(this, item, metadata));
		}
	}

	/**
	 * Sets the shuffle icon; any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	// Sets playlist mode for playlist and service playlist
	private void setPlaylistMode(PlayOrder playlistMode, String toastMessage) {
		// SHUFFLE reshuffles the local list on each call, even when it was already shuffled.
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);

			// Set a new random ordering of tracks if playlist is random
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = (audioService != null)? audioService.getPlaylist(): null;

		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playlistMode);

			// The service playlist is reshuffled only when the activity has no playlist, or
			// hasSameOrder reports that the two differ.
			if (playlistMode == PlayOrder.SHUFFLE) {
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}			

		updateShuffleIndicator(playlistMode);

		// Persisted so getPlaylistMode returns it after restarts; commit writes synchronously.
		SharedPreferences prefsPrivate = getSharedPreferences(PLAYLIST_PREFERENCES, MODE_PRIVATE);
		if (prefsPrivate != null) {
			SharedPreferences.Editor editor = prefsPrivate.edit();
			if (editor != null) {
				editor.putString(ANDROID_PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}

		// Menu callers pass null, so only the on-screen toggles show a toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Sets the repeat icon; unknown modes show the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (repeatMode) {
			case OFF:
				repeatView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	// Sets repeat mode for playlist and service playlist
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// Unlike the shuffle setter, the service receives the mode itself, not through its
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences prefsPrivate = getSharedPreferences(PLAYLIST_PREFERENCES, MODE_PRIVATE);
		if (prefsPrivate != null) {
			SharedPreferences.Editor editor = prefsPrivate.edit();
			if (editor != null) {
				editor.putString(ANDROID_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/*
	 * Shows the pause button only while this activity's playlist is playing.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean isCurrentPlaylist = isPlaying && isPlayingPlaylist();

		// Buttons are looked up on first use and then kept.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {            
			if (isCurrentPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isCurrentPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound and a file exists at the cache path it gives for
	 * this name; a null or empty name is false.
	 */
	static boolean isCached(Audio97348 activity, String file) {
		return activity.audioCacheService != null && file != null && file.length() > 0
				&& new File(activity.audioCacheService.getCachePath(file)).exists();
	}

	/**
	 * A null URL is never new; any other value differing from lastHtml, including when lastHtml is
	 * null, is new.
	 */
	private boolean isNewTrack(String baseAudioFilename) {
		return baseAudioFilename != null && !baseAudioFilename.equals(lastHtml);
	}

	/**
	 * Marks the position current, gives the service this playlist with auto-play off, then sends
	 * the play action with the index through startService. The index is a playlist index, while
	 * the item check reads the adapter at the same position.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// Requires the adapter that updateList installs; with no adapter this call fails.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if (item != null && audioService != null) {

			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent audioIntent = new Intent(audioService.getPlayAction(), null, Audio97348.this, audioService.getClass());
			audioIntent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", position);
			startService(audioIntent);
			// Dropping the cached title view makes the next updateSeekBar look it up and write the
			// service's now-playing text.
			trackTitleView = null;

			// Not yet bound: bind with the same intent and let the connection finish the work;
			// already bound: refresh the seek bar now.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Static access to showTrackInfo for helper classes.
	 */
	static void showTrackInfoFor(Audio97348 activity, AudioItem item, TrackMetadata3 metadata) {
		activity.showTrackInfo(item, metadata);
	}

	/*
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected in it.
	 */
	static void syncServicePlaylist(Audio97348 activity, Playlist playlist) {
		// Does nothing when the service or the given playlist is null.
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When the service holds a playlist equal to the activity's, only the playback
				// state is copied.
				if (!servicePlaylist.isEqualTo(activity.playlist)) {
					// A service playing an unrelated list is left untouched; the return also skips
					// the setPlaylist call below.
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					// Starts from the service's own index and, when that is -1 or points at
					// another item, searches this playlist for the service's current item, first
					// by item and then by URL. Example: the service's index 3 holds item A but it
					// plays B; finding B at 5 here makes 5 current.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
							activity.audioService.getCurrentItem())) {
						AudioItem serviceItem = activity.audioService.getCurrentItem();
						if (serviceItem != null) {
							trackIndex = playlist.indexOf(serviceItem);
							if (trackIndex == -1) {
								// Try the file if the item itself is not found
								trackIndex = playlist.indexOfUri(serviceItem.getUrl());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An item not found keeps -1 and leaves the current index unchanged.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// The state is copied from the service in both the equal and the matching case.
				playlist.setPlaybackState(activity.audioService.getState());
			}
			// Also reached when the service had no playlist, so a fresh service gets this one.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	/**
	 * Static access to updatePlayPauseButtons for the receivers.
	 */
	static void updatePlayPauseButtonsFor(Audio97348 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	/*
	 * Toast notifications
	 */
	private void showToast(String message) {
		// Null or empty messages show nothing.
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

	static boolean isNewTrackFor(Audio97348 activity, String baseAudioFilename) {
		return activity.isNewTrack(baseAudioFilename);
	}

	/**
	 * Looks the total-time view up on first use and then keeps it.
	 */
	private void setTimeTotal(String elapsedText) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(elapsedText);
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeLabel(int soundType) {
		String soundLabel;

		switch(soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundLabel = getString(R.string.notification_sound);		
			break;
		case RingtoneManager.TYPE_ALARM:
			soundLabel = getString(R.string.alarm_sound);		
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return soundLabel;
	}

	/**
	 * Returns the new value, 0.
	 */
	static int resetTrackInfoScroll(Audio97348 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Looks the elapsed-time view up on first use; onStop does not clear this view.
	 */
	final void setTimeCurrent(String elapsedText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {			
			timeCurrentView.setText(elapsedText);			
		}
	}

	/**
	 * Returns the new value, null.
	 */
	static AudioItem clearTrackInfoItem(Audio97348 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	/*
	 * Builds the full playlist and asks the playlist manager to expand and
	 * save it.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio97348_PlaylistManager.class);

		// The built playlist carries name, source, modes and owner and goes to the manager through
		// its static setter, with the resource ids of files, titles, descriptions and types sent
		// in the intent.
		Playlist playlist = new PlaylistBuilder(Audio97348.this)
		.setName("Audio97348/playlist_535462_499528_97348")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();

		if (playlist != null) {
			Audio97348_PlaylistManager.setPlaylist(playlist);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97348_track_files);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97348_track_titles);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97348_track_descriptions);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97348_track_types);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97348_playlist.json");
			// The manager is asked to save after expanding; the expanded-broadcast handler does
			// not save on its own.
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until the expanded or error broadcast, or onStop, hides it.
			showRefreshProgress();
		} else {
			// If the builder yields no playlist, the list is redrawn with whatever playlist the
			// field already holds.
			Toast.makeText(Audio97348.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/*
	 * Sets the track title text and remembers it as the status text.
	 */
	final void setTrackTitle(String statusText) {
		// Stored even when the view cannot be found, since the receivers compare against this
		// field.
		this.statusText = statusText;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {			
			trackTitleView.setText(statusText);			
		}
	}

	/**
	 * Returns the new value, null.
	 */
	static InfoTask clearInfoTask(Audio97348 activity) {
		activity.infoTask = null;
		return null;
	}

	/**
	 * The stored preference wins; valueOf never returns null, so the playlist and service
	 * fallbacks run only when getSharedPreferences returns null. A stored name that is not a
	 * RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode()
	{	
		RepeatMode repeatMode = null;

		SharedPreferences prefsPrivate = getSharedPreferences(PLAYLIST_PREFERENCES, MODE_PRIVATE);
		if (prefsPrivate != null) {
			repeatMode = RepeatMode.valueOf(prefsPrivate.getString(
					ANDROID_REPEAT_MODE, RepeatMode.OFF.name()));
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
	 * Same lookup as getRepeatMode with SEQUENTIAL as the default; a stored name outside PlayOrder
	 * throws.
	 */
	final PlayOrder getPlaylistMode()
	{	
		PlayOrder playlistMode = null;

		SharedPreferences prefsPrivate = getSharedPreferences(PLAYLIST_PREFERENCES, MODE_PRIVATE);
		if (prefsPrivate != null) {
			playlistMode = 
					PlayOrder.valueOf(prefsPrivate.getString(ANDROID_PLAYLIST_MODE, 
							PlayOrder.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset in the activity's private preferences,
	 * plus the playback state and current index when a playlist exists; updateList reads the first
	 * two back. Example: row 7 scrolled 12 pixels above the top saves 7 and -12.
	 */
	private void saveListPosition()
	{		
		int i = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null)? 0: view.getTop();

		SharedPreferences prefsPrivate = getPreferences(MODE_PRIVATE);
		if (prefsPrivate != null) {
			SharedPreferences.Editor editor = prefsPrivate.edit();
			if (editor != null) {
				editor.putInt("listIndex", i);
				editor.putInt("listTop", top);
				if (playlist != null) {
					PlaybackState playbackState = playlist.getPlaybackState();
					editor.putString("playerState", playbackState.name());
					int track = playlist.getCurrentIndex();
					editor.putInt("currentTrack", track);
				}
				editor.commit(); 
			}
		}
	}

	/**
	 * True when the service's playlist matches this screen's; most receivers and controls act on
	 * the service only in that case.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Forces the time visible after stopping, whichever phase the blink was in.
	 */
	static void stopProgressBlink(Audio97348 activity) {
		if (activity.timeBlinker != null && activity.timeCurrentView != null) {
			activity.timeBlinker.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Defaults to true when the telephony service is unavailable; only PHONE_TYPE_NONE counts as
	 * no telephony.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;

		TelephonyManager telManager = 
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (telManager != null) {
			if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			{
				hasTelephony = false;
			}
		}

		return hasTelephony;
	}

	/**
	 * With the service holding a track, the text is listening_to around its now-playing text,
	 * skipped when empty or equal to no_track, plus the URL for items that show it. Otherwise the
	 * playlist's current item is described by buildNowPlayingText. Text still empty after that
	 * names the app instead.
	 */
	private Intent buildShareIntent() {
		String updateRingtone = "";

		if (audioService != null && audioService.hasTrack()) {
			String mediaPlayerReport = audioService.getNowPlayingText();

			if (mediaPlayerReport != null && 
					mediaPlayerReport.length() > 0 && 
					!mediaPlayerReport.equals(getString(R.string.no_track))) {
				updateRingtone = getString(R.string.listening_to, mediaPlayerReport);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item == null || !item.showsUri()) {}
			else {			    					
				if (updateRingtone.length() > 0 ) {updateRingtone = updateRingtone + " ";}
				updateRingtone = updateRingtone + item.getUrl();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				updateRingtone = buildNowPlayingText(playlist.getCurrentItem());
			}
		}

		if (updateRingtone.length() == 0) {
			updateRingtone = getString(
					R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, updateRingtone);
		return intent;
	}

	/**
	 * Swaps the refresh action for an indeterminate progress view.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Shown once the refresh action exists
			progressPending = true;
		}
	}

	/**
	 * Looks the bar up if needed, zeroes it and shows 0:00 even when no bar is found.
	 */
	static void resetSeekBar(Audio97348 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setTimeCurrent("0:00");
	}

	/**
	 * Clears the pending flag as well, so a spinner requested before the menu existed is cancelled
	 * too.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		} 
		progressPending = false;
	}

	/*
	 * Updates the SeekBar and the text view of the SeekBar time.
	 */
	final void updateSeekBar()
	{
		// Looked up on every call, because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// A service on another playlist leaves the bar disabled, since its position belongs to
			// another list.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());        

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}  

                	int seekPosition = audioService.getPosition();

                	// A position of -1 resets the bar and shows 0:00.
                	if (seekPosition != -1) {
                		seekBar.setProgress(seekPosition);
                		setTimeCurrent(TimeFormatter.format(seekPosition));
                	} else {
                		seekBar.setProgress(0);
                		setTimeCurrent("0:00");
                	}

                	int seekDuration = audioService.getDuration();                    
                	// A duration of -1 shows 0:00 as the total.
                	if (seekDuration != -1) {
                		setTimeTotal(TimeFormatter.format(seekDuration));
                	} else {
                		setTimeTotal("0:00");
                	}

                	// While playing, positionUpdater runs 1000 ms later on the bar's message
                	// queue; this is the only place it is scheduled here.
                	if (audioService.isPlaying()) {
                		long milliseconds = 1000L;
                		seekBar.postDelayed(positionUpdater, milliseconds);
                	}
            	} else {
            		seekBar.setProgress(0);
            	}

            	// A new listener is installed on each call, replacing the earlier one.
            	seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
            	updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
            	seekBar.setEnabled(false);
            }
        }
    }

	// Whether BlinkToggleTask's next step shows the elapsed time (it hides it otherwise).
	boolean blinkVisible;
	/**
	 * Drives the paused blink through BlinkToggleTask; started and stopped only by the static
	 * helpers below.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(new BlinkToggleTask(this));
	Runnable positionUpdater = new ProgressUpdateTask(this);

	/**
	 * Hands the current playlist to the manager's static holder, then sends SAVE with the same
	 * JSON file name that loading and expanding use.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.action.SAVE", null,
				Audio97348.this, Audio97348_PlaylistManager.class)
		.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97348_playlist.json");
		Audio97348_PlaylistManager.setPlaylist(playlist);            
		startService(intent);
	}

	/**
	 * Starts the blink without checking playback state; callers decide when.
	 */
	static void startProgressBlink(Audio97348 activity) {
		if (activity.timeBlinker != null) {
			activity.timeBlinker.start();
		}
	}

	/**
	 * Reads both modes from preferences, not from the playlist.
	 */
	static void updateModeIndicators(Audio97348 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * Static access to playTrack(0).
	 */
	static void playFirstTrack(Audio97348 activity) {
		activity.playTrack(0);
	}

	/**
	 * Returns the new value, false.
	 */
	static boolean clearPendingAutoPlay(Audio97348 activity) {
		activity.pendingAutoPlay = false;
		return false;
	}

	/**
	 * Returns the new value, null.
	 */
	static PendingTask clearPlaylistTask(Audio97348 activity) {
		activity.playlistTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the superclass finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/*
	 * OnClickListeners for Buttons, using a unified callback method.
	 */
	@Override
	public void onClick(View v)
	{
		// A null view is ignored.
		if (v != null)
		{
			int id = v.getId();

			// Play always re-sends this playlist to the service, then starts at its current index,
			// or 0 with no playlist.
			if (id == R.id.play) {
				if (audioService != null) { 
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent srvIntent = new Intent(audioService.getPlayAction(), null, Audio97348.this, audioService.getClass());
					srvIntent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", playlist == null? 0: playlist.getCurrentIndex() );
					srvIntent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);

					startService(srvIntent);
				}					
			} else if (id == R.id.pause) {
				if (audioService != null) { 
					startService(new Intent(audioService.getPauseAction(), null, Audio97348.this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) { 
					startService(new Intent(audioService.getStopAction(), null, Audio97348.this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next go through the service only when it plays this list; otherwise
				// only the local current index moves and the list is redrawn, without starting
				// playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, Audio97348.this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio97348.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Audio97348.this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio97348.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL turns to SHUFFLE and any other order turns to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));						
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));							
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				RepeatMode repeatMode = getRepeatMode();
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
	
	/**
	 * Item ids carry the list position and group ids pick the action; listOffset turns the
	 * position into a playlist index. Groups 1 to 4, 6, 12, 13 and 19 come from
	 * onCreateContextMenu, and groups 11 and 14 to 18 are handled here as well.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int listSelection = item.getItemId(); 
		// An id of -1 skips the switch and goes straight to the superclass.
		if (listSelection != -1) {
			listSelection = listSelection + listOffset;

			switch (item.getGroupId()) {
			case 1:
				// Each sound group re-checks its flag; when disabled the click is still consumed.
				if (enableRingtone) {
					setAsSound(listSelection, RingtoneManager.TYPE_RINGTONE);
				}
				return true;
			case 2:
				if (enableNotificationSound) {
					setAsSound(listSelection, RingtoneManager.TYPE_NOTIFICATION);
				}
				return true;
			case 3:
				if (enableAlarmSound) {
					setAsSound(listSelection, RingtoneManager.TYPE_ALARM);
				}
				return true;
			case 4: {
				if (enableShare) {
					Intent intent = null;

					if (playlist == null)
					{    					
						Toast.makeText(Audio97348.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					else
					{
						AudioItem sharedItem = playlist.getItem(listSelection);
						if (sharedItem == null)
						{
							Toast.makeText(Audio97348.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						} else {
							String updateRingtone = buildNowPlayingText(sharedItem);

							// Empty text falls back to naming the app.
							if (updateRingtone.length() == 0) {
								updateRingtone = getString(R.string.listening_to, 
										ActionBarHelper.getAppName(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, updateRingtone);
						}

					}

					if (intent != null) {
						startActivity(intent);
					}
				}

				return true;
			}
			case 6: {        			
				if (playlist != null) {
					AudioItem trackInfoAudioItem = playlist.getItem(listSelection);

					if (trackInfoAudioItem != null) {
						trackInfoAudioItem.getSource().isLiveStream();
						// Stored before showDialog, because onPrepareDialog reads trackInfoItem to
						// start the lookup.
						trackInfoItem = trackInfoAudioItem;
						showDialog(LOAD_TRACK_INFO_DIALOG);
					}
				}

				return true;
			}
			case 11: {
				if (playlist != null) {
					AudioItem cachedItem = playlist.getItem(listSelection);

					if (cachedItem != null) {
						// Only cacheable, non-live items are downloaded, through the bound service
						// or else a DOWNLOAD intent; group 11 passes true where group 12 passes
						// false, matching the AUTOPLAY extra.
						if (cachedItem.isCacheable() && !cachedItem.getSource().isLiveStream()) {        						
							if (audioCacheService != null) {        							
								audioCacheService.download(cachedItem.getUrl(), false, true);                		                									
							} else {
								Intent srvIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);
								srvIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", cachedItem.getUrl());
								srvIntent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);
								startService(srvIntent);
							}
						}
					}
				}

				return true;
			}
			case 12: {
				if (playlist != null) {
					AudioItem cachedItem = playlist.getItem(listSelection);

					if (cachedItem != null) {
						if (cachedItem.isCacheable() && !cachedItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {        							
								audioCacheService.download(cachedItem.getUrl(), false, false);                		                									
							} else {
								Intent srvIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);
								srvIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", cachedItem.getUrl());
								srvIntent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);
								startService(srvIntent);
							}
						}
					}
				}

				return true;
			}
			case 13: {
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem cachedItem = playlist.getItem(listSelection);

					if (cachedItem != null) {
						audioCacheService.cancelDownload(cachedItem.getUrl());    					
					}
				}

				return true;
			}
			case 14: {
				playTrack(listSelection);
				return true;
			}
			case 15: {
				playTrack(listSelection);
				return true;
			}
			case 16: {
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the current track of the list the service is
					// playing.
					if (playlist.matches(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(listSelection)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, Audio97348.this,
								audioService.getClass()));
					}
				}

				return true;
			}
			case 17: {
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(listSelection)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, Audio97348.this,
								audioService.getClass()));
					}
				}

				return true;
			}
			case 18: {
				if (audioService != null && playlist != null) {
					boolean configuredForPlayback = false;

					// For the current track of the playing list the service seeks to 0; for any
					// row the cache priority of its URI is set to 0 when the cache service is
					// bound, and the list is redrawn after either step.
					if (playlist.matches(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(listSelection)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setPriority(
									playlist.getUri(listSelection), 0);         							            							
						}

						configuredForPlayback = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPriority(
								playlist.getUri(listSelection), 0); 
						configuredForPlayback = true;
					}

					if (configuredForPlayback) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) { 
							adapter.notifyDataSetChanged();
						}
					}
				}

				return true;
			}
			case 19: {

				if (playlist != null) {
					AudioItem cachedItem = playlist.getItem(listSelection);

					if (cachedItem != null) {        					
						// Deleting uses the bound service or, when it is null, a DELETE intent.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(cachedItem.getUrl());         							            							
						} else {
							// Null audioCacheService indicates service is not running.
							Intent srvIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
							srvIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", cachedItem.getUrl());
							startService(srvIntent);
						}
					}       				
				}

				return true;
			}
			default:
				return super.onContextItemSelected(item);
			}     				   			   	    				
		}

		return super.onContextItemSelected(item);    	
	}

	/**
	 * Builds the controls and action bar, restores the saved track info state, then either lets
	 * the playlist manager supply the playlist or builds it directly from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflates the controls layout into the stub; a null result hides the stub.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color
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

		// The theme is read once; -1 marks it unset.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.configure(supportActionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, supportActionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio97348_background_image);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			// A saved pending item or an open track info dialog marks track info as pending, which
			// changes the age limit passed to loadPlaylist below.
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String lastHtmlMessage = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = trackInfoItem != null ? true : wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Restores the title view as well as the field.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		pendingAutoPlay = false;

		// When the manager is idle the playlist is loaded (expandable) or built here; when it is
		// busy, only the refresh flags and spinner are set up.
		if (!Audio97348_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio97348_track_types,
					R.array.Audio97348_track_files);
			if (playlistExpandable) {
				// 86400000 ms is 24 hours, the maximum age of a saved playlist in the normal case.
				needRefreshAction = true;
				// A saved playlist is reused regardless of age while track info is being shown
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
				.setName("Audio97348/playlist_535462_499528_97348")
				.setResources(this, R.array.Audio97348_track_files,
						R.array.Audio97348_track_titles,
						R.array.Audio97348_track_descriptions,
						R.array.Audio97348_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				// A fixed playlist needs no manager round trip, so the list is bound at once.
				updateList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// On a fresh start the flags are recomputed; after recreation the restored values
				// are kept.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio97348_track_types, R.array.Audio97348_track_files);
			}
			if (Audio97348_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);

		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			displayRotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * Item ids hold the raw list position and group ids the action, which onContextItemSelected
	 * decodes. Track info is offered only for a non-null item, and the ringtone entry also needs
	 * telephony. An invalid index adds no entries at all.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 

		int listSelection = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(listSelection)) {

			AudioItem audioFile = playlist.getItem(listSelection);

			if (audioFile != null) {
				menu.setHeaderTitle(audioFile.getTitle());
				menu.add(6, info.position, menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (enableRingtone) {
				if (hasTelephony()) {
					menu.add(1, info.position, menu.NONE, R.string.audio_context_menu_ringtone);
				}    			
			} 
			if ( enableNotificationSound) {
				menu.add(2, info.position, menu.NONE, R.string.audio_context_menu_notification_sound);
			} 
			if (enableAlarmSound) {
				menu.add(3, info.position, menu.NONE, R.string.audio_context_menu_alarm_sound);
			} 

			if (enableShare) {
				menu.add(4, info.position, menu.NONE, R.string.audio_context_menu_share);
			}

			// Groups 12, 13 and 19 download a track for offline play, cancel it and delete it.
			if (audioFile != null && audioFile.isCacheable() && audioCacheService != null) {
				if (audioCacheService.isCached(audioFile.getUrl())) {
					menu.add(19, info.position, menu.NONE, R.string.audio_context_menu_delete);
				} else if (audioCacheService.getItem(audioFile.getUrl()).getState() == CacheState.DOWNLOADING) {
					menu.add(13, info.position, menu.NONE, R.string.audio_context_menu_cancel_download);
				} else {
					menu.add(12, info.position, menu.NONE, R.string.audio_context_menu_download);
				}
			}
		}
	}

	// Returns the dialog created by a given message ID
	@Override
	protected Dialog onCreateDialog(int id) {
		// Creates each dialog once for its id; later showings reuse it after onPrepareDialog.
		Dialog dialog;

		switch(id) {
		case ABOUT_DIALOG:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			// Kept so onPrepareDialog and onSaveInstanceState can fill and read it.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);            

			Dialog trackInfoDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogDismissHandler(this))
			.setOnCancelListener(new DialogCancelHandler(this))
			.create();

			dialog= trackInfoDialog;

			break;
		case LOAD_TRACK_INFO_DIALOG:
			// Cancelling the progress dialog is handled by LoadCancelListener3.
			dialog = new ProgressDialog(this);

			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setOnCancelListener(new LoadCancelListener3(this));
			break;
		default:
			dialog= super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share provider receives an intent built once here from the playback state at that
	 * moment.
	 */
	@Override    
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (enableShareProvider) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider actionProvider = 
						(ShareActionProvider) share.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}    	

		inflater.inflate(R.menu.default_options_menu, menu);

		MenuItem item;
		// The refresh item exists only when needRefreshAction is set; a spinner requested before
		// the item existed is shown now.
		if (needRefreshAction) {
			item = menu.findItem(R.id.refresh);
			refreshMenuItem = item;
			if (progressPending) {    				
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * Clean up all large items, halting operations.
	 */
	@Override
	protected void onDestroy() {
		// Runs the helper and the superclass before releasing local state.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService localAudioService = audioService;
        
		// Cancels any metadata lookup in progress and drops the pending item.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		
		// Drops the service reference; unbinding happens in onStop.
		audioService = null;
		
		// Releases the background drawables.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		} 
	}

	@Override
	protected void onListItemClick(ListView l, View v, int listIndex, long id)
	{
		// Negative indexes are ignored; the superclass is called either way.
		int trackIndex = listIndex + listOffset; 

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, listIndex, id);
	}

	/**
	 * handled stays false for the shuffle items, so they also reach the helper and the superclass
	 * after the mode is set; repeat items count as handled only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{  
		case R.id.stop:  
			if (audioService != null) { 
				startService(new Intent(audioService.getStopAction(), null, Audio97348.this,
						audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// Save list position before it changes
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
				AudioService audioServiceConnection = audioService;
				// The list scrolls to the track the service plays from this playlist.
				if (audioServiceConnection != null && audioServiceConnection.hasTrack() && playlist.matches(audioServiceConnection.getPlaylist())) {
					// Scrolls to the service's current index minus listOffset.
					getListView().setSelection(audioServiceConnection.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			// Reached with no playlist, no track, or a service playing another list.
			Toast.makeText(Audio97348.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:        	        	
			break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position on every pause and clears retainingConfig, which
	 * onRetainNonConfigurationInstance sets again.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Fills the track info view from the trackInfo fields, hiding the heading, line and text of
	 * each empty field; for the loading dialog it starts the metadata task matching the item's
	 * source.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch(id) {
		case TRACK_INFO_DIALOG:
			// Runs only while showingTrackInfo is set and the view exists.
			if (showingTrackInfo && trackInfoView != null) { 
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null &&  trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null &&  trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {artistHeadingView.setVisibility(View.VISIBLE);}
					if (artistLineView != null) {artistLineView.setVisibility(View.VISIBLE);}
					if (artistTextView != null) {artistTextView.setText(trackInfoArtist); artistTextView.setVisibility(View.VISIBLE);}
				} else {
					if (artistHeadingView != null) {artistHeadingView.setVisibility(View.GONE);}
					if (artistLineView != null) {artistLineView.setVisibility(View.GONE);}
					if (artistTextView != null) {artistTextView.setVisibility(View.GONE);}
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null &&  trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {albumHeadingView.setVisibility(View.VISIBLE);}
					if (albumLineView != null) {albumLineView.setVisibility(View.VISIBLE);}
					if (albumTextView != null) {albumTextView.setText(trackInfoAlbum); albumTextView.setVisibility(View.VISIBLE);}
				} else {
					if (albumHeadingView != null) {albumHeadingView.setVisibility(View.GONE);}
					if (albumLineView != null) {albumLineView.setVisibility(View.GONE);}
					if (albumTextView != null) {albumTextView.setVisibility(View.GONE);}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null &&  trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {yearHeadingView.setVisibility(View.VISIBLE);}
					if (yearLineView != null) {yearLineView.setVisibility(View.VISIBLE);}
					if (yearTextView != null) {yearTextView.setText(trackInfoYear); yearTextView.setVisibility(View.VISIBLE);}
				} else {
					if (yearHeadingView != null) {yearHeadingView.setVisibility(View.GONE);}
					if (yearLineView != null) {yearLineView.setVisibility(View.GONE);}
					if (yearTextView != null) {yearTextView.setVisibility(View.GONE);}
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&  trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {shoutcastHeadingView.setVisibility(View.VISIBLE);}
					if (shoutcastLineView != null) {shoutcastLineView.setVisibility(View.VISIBLE);}
					if (shoutcastTextView != null) {shoutcastTextView.setText(trackInfoShoutcast); shoutcastTextView.setVisibility(View.VISIBLE);}
				} else {
					if (shoutcastHeadingView != null) {shoutcastHeadingView.setVisibility(View.GONE);}
					if (shoutcastLineView != null) {shoutcastLineView.setVisibility(View.GONE);}
					if (shoutcastTextView != null) {shoutcastTextView.setVisibility(View.GONE);}
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView textView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null &&  trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);   
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posted to the scroll view's queue, so it runs after this method
							// returns.
							scrollView.post(new ScrollToBottomTask(this, scrollView));
						}
					}
				} else {        			
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);   
					}
				}
			}
			break;
		case LOAD_TRACK_INFO_DIALOG:
			// Live streams read metadata by URL unless the URL equals lastHtml, asset items open
			// the file from the assets, and other items read by URL.
			AudioItem audioItem = trackInfoItem;

			if (audioItem != null) {        		
				if (audioItem.getSource().isLiveStream()) { 
					// Stream track info
					if (isNewTrack(audioItem.getUrl())) {
						trackInfoItem = audioItem;       			

						TrackEventListener listener = new TrackEventListener(this, audioItem);
						MetadataLoader nextTask = new MetadataLoader(listener);
						infoTask = nextTask;
						nextTask.execute(new String[] { audioItem.getUrl() });
					} else {
						// A URL equal to lastHtml shows the info at once with empty metadata.
						showTrackInfo(audioItem, TrackMetadata3.empty());
					}
				} else {        			
					trackInfoItem = audioItem;
					MetadataLoadListener listener = new MetadataLoadListener(this, audioItem); 

					if (audioItem.isAsset()) {
						// Read the track from the assets.
						MetadataTask nextTask = new MetadataTask(listener);

						infoTask = nextTask;                		

						try { 
							String file = audioItem.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "audio" and file "a.mp3" give "audio/a.mp3"; a null
							// or empty folder leaves the file name unchanged.
							String audioPath = folder != null && !"".equals(folder) ? folder + "/" + file : file;
							nextTask.execute(new AssetFileDescriptor[] { getAssets().openFd(audioPath) });
						} catch (IOException e) {
							e.printStackTrace();

							infoTask = null;		        				
							trackInfoItem = null;               

							if (handler != null) {
								handler.post(new TrackInfoTask(this,
										audioItem));        				                
							}     	    
						}
					} else { 
						FileAsyncTask task = new FileAsyncTask(listener);

						infoTask = task;     

						task.execute(new String[] { audioItem.getUrl() });
					}	            		               	
				}

			} else { 
        		// Show the track info error message
				if (handler != null) {
					// With no item, the error task is posted.
					handler.post(new TrackInfoErrorTask(this));        				                
				}	               	
			}

			break;
		default:
		}
	}

	/**
	 * Checks the shuffle and repeat radio items that match the stored preferences each time the
	 * menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleMenuItem != null) {
			SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
			if (shuffleMenu != null) {

				// Use the current setting
				PlayOrder playlistMode = getPlaylistMode();

				MenuItem selectedItem = null;

				if (playlistMode == PlayOrder.SEQUENTIAL) {
					selectedItem= shuffleMenu.findItem(R.id.shuffle_mode_off);
				} else {
					selectedItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
				}

				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}        

		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

		if (repeatMenuItem != null) {
			SubMenu repeatMenu = repeatMenuItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();

				int selectedRadioButtonId;

				switch (repeatMode) {
				case OFF:
					selectedRadioButtonId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					selectedRadioButtonId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					selectedRadioButtonId = R.id.repeat_mode_all;
					break;
				default:
					selectedRadioButtonId = R.id.repeat_mode_off;
					break;
				}

				MenuItem selectedItem = repeatMenu.findItem(selectedRadioButtonId);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}


		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, re-reads the manager status: EXPANDED starts a new expansion and
	 * SAVED reloads the file with the 24-hour limit; any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus playlistStatus = Audio97348_PlaylistManager.readStatus(Audio97348.this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Keeps the list state until onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared so the state is applied only once.
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	/**
	 * Marks a configuration change in progress; the next onPause clears it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Set while the activity is kept across a configuration change.
	 */
	private boolean retainingConfig;

	/**
	 * Saves the list state, every track info field, the refresh flags and the status text;
	 * onCreate and onRestoreInstanceState read them back under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		// Stored only when present, so getParcelable returns null otherwise.
		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		state.putString("LastBad7Html", lastHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is saved only while the dialog is open; otherwise none is stored and
		// onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);

		state.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless bound or binding, always binds the cache service, registers
	 * each receiver once and then refreshes the seek bar.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// Ignores if the service binding is in the midst of completing
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;	

			// The bind intent carries a START action and player type 0.
			Intent audioServiceIntent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, Audio97348.this,
					AudioService.class);
			audioServiceIntent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);

            bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);                 	               
        }        
		// The cache binding has no guard; onStop unbinds it unconditionally.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Create a receiver for AudioService intents
		if (audioServiceReceiver == null) {                        	
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio97348$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}                	
        }        

		if (setRingtoneReceiver == null) {                        	
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio97348$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}                	
        }        

		if (playlistManagerReceiver == null) {                        	
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97348.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio97348$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}                	
        }        

		// Update playback progress with the current track position
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist when the manager is idle, cancels the track info task, unbinds
	 * both services, unregisters the receivers and drops cached views so that onStart rebuilds
	 * them.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// Save the playlist unless the playlist manager is busy with it
		if (playlistExpandable) {	         
			if (!Audio97348_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist(); 
			}
		}

		if (trackInfoTask != null) {                     
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		unbindService(cacheConnection);
		audioCacheService = null;

    	// Only a completed binding is unbound; both flags are reset so that onStart binds again.
    	if (serviceBound) {
    		unbindService(audioConnection);
    		serviceBound = false;
    		serviceBinding = false;
    	}

		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}   

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}      

		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}  

		// setTrackTitle and updateSeekBar look these views up again.
		trackTitleView = null;
		seekBar = null;
		// Also cancels any pending spinner.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint(){
		AudioService localAudioService = audioService;
	}
}
