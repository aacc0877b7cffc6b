/*
 * Shows one fixed playlist of tracks with play, pause, next, previous, shuffle and repeat
 * controls, and drives a bound AudioService and AudioCacheService to play, download and delete
 * them. In onCreate the playlist is either built at once from resource arrays or, when expandable,
 * loaded through the playlist manager service, whose broadcasts call back into this activity
 * through its receiver classes. onStart binds both services and registers the receivers and onStop
 * undoes that, so audioService and audioCacheService may be null and are guarded before use.
 * Shuffle and repeat settings live in shared preferences and are copied onto both the activity's
 * playlist and the service's.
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

public class Audio97338 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Whether the playlist is loaded and expanded through the playlist manager.
	 */
	private boolean playlistExpandable;

	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no-track string, and it
	 * is saved and restored across recreation.
	 */
	String statusText;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/** 
	 * The AudioService.
	 */
	AudioService audioService;
	/** 
	 * The Playlist. 
	 */
	Playlist playlist;
	/** 
	 * The AudioCacheService. 
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Switches for the context menu entries and the share action; all start true and nothing in
	 * this class changes them.
	 */
	private boolean alarmEnabled = true;
	private boolean notificationEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	private ImageView backgroundImage;

	/**
	 * Posted with a one-second delay by updateSeekBar while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Bound in onStart, and by playTrackAt when not yet connected; released in onStop.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection3(this);

	/**
	 * Bound on every onStart and unbound on every onStop.
	 */
	private ServiceConnection playlistServiceConnection = new CacheServiceConnection3(this);

	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and restored in
	 * onCreate.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Compared by hasChangedHtml with a live stream's URL; saved and restored under the
	 * LastBad7Html key.
	 */
	volatile String lastPageHtml;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Item whose info dialog was requested through context group 6; cleared by postTrackInfo and
	 * onDestroy, and saved so a recreated activity knows a lookup was under way.
	 */
	AudioItem pendingTrackInfoItem;
	boolean showingTrackInfo;
	/**
	 * When true, the next updatePlaylistView may start track 0 in the service; onCreate sets it
	 * false and updatePlaylistView clears it after checking.
	 */
	boolean pendingListSync;
	InfoTask pendingLoadTask;

	private Toast toast = null;

	private Audio97338$AudioServiceReceiver audioServiceReceiver;
	private Audio97338$SetRingtoneReceiver ringtoneReceiver;
	private Audio97338$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * serviceConnected and bindRequested keep onStart from binding the audio service twice; onStop
	 * resets both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	private static boolean showAllowedFlag = true;

	TimeBlinker timeBlinker = new TimeBlinker(new BlinkRunnable3(this));
	/**
	 * -1 means the theme id has not been looked up yet; onCreate fills it once.
	 */
	int themeId = -1;

	/**
	 * Set only in onCreateOptionsMenu and only when needRefreshAction; startProgressWhenReady
	 * remembers a spinner request made before the menu existed.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;

	private CacheRefreshTask pendingTask;

	boolean pendingListSync2;
	/**
	 * Decides whether home acts as up in the action bar.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * Builds the share text for one item: the title, then any album, year and artist in
	 * parentheses, then the URI when the item shows it. With no title the bare URI is used, and
	 * with neither the text is empty. For example, title "Song", album "Best" and year "1999" give
	 * "Song (Best, 1999)". The result is always wrapped in the listening_to string, so it is never
	 * empty even for a null item.
	 */
	private String describeItem(AudioItem item) {
		String tmp = "";
		if (item != null) {
			tmp = item.getTitle();
			if (tmp == null || tmp.length() <= 0) {
				tmp = item.getUrl();
				if (tmp != null && tmp.length() > 0) {
					tmp = item.getUrl();
				} else {
					tmp = "";
				}
			} else {
				// append album, year and artist when present
				String album = item.getAlbum();
				String year = item.getYear();
				String shoutcast = item.getArtist();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				boolean hasShoutcast = (shoutcast != null && shoutcast.length() > 0);
				if (hasAlbum || hasYear || hasShoutcast) {
					tmp += " (";
					if (hasAlbum) {
						tmp += album;
						if (hasYear) {
							tmp += ", " + year;
						}
						if (hasShoutcast) {
							tmp += ", " + shoutcast;
						}
					} else if (hasYear) {
						tmp += year;
						if (hasShoutcast) {
							tmp += ", " + shoutcast;
						}
					} else if (hasShoutcast) {
						tmp += shoutcast;
					}
					tmp += ")";
				}
				if (item.showsUri()) {
					if (tmp.length() > 0) {
						tmp += " ";
					}
					tmp += item.getUrl();
				}
			}
		}
		tmp = getString(R.string.listening_to, tmp);
		return tmp;
	}

	/**
	 * Asks SetRingtoneService to install playlist item index as the sound of the given
	 * RingtoneManager type, after checking in order that external storage is mounted, a playlist
	 * exists, the index is valid, the item is not a live stream and, for ringtones, that the
	 * device has telephony. Each failed check shows a long toast instead. ringtoneTypeLabel throws
	 * for any type other than the three it knows.
	 */
	private void setAsSound(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						String msg = getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type));
						Toast.makeText(Audio97338.this, msg, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Audio97338.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(Audio97338.this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(Audio97338.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio97338.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String errMsg = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type));
			Toast.makeText(Audio97338.this, errMsg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing age in the
	 * MAX_AGE_MILLISECS extra; the answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void startPlaylistLoad(long age) {
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.action.LOAD", null, Audio97338.this, Audio97338_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97338_playlist.json");
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
		startService(intent);
	}

	/**
	 * Creates the list adapter on first use and otherwise points the existing one at the current
	 * playlist, then restores the scroll position that savePosition stored.
	 */
	void updatePlaylistView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Audio97338.this, playlist, R.layout.audio_list_row_audio97338);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// getPreferences(0) is the activity's private preferences, the same file savePosition
			// writes; the defaults of 0 put the list at the top.
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// With a pending sync, track 0 starts when the service is idle, or stopped on a
			// different playlist; the flag is cleared in every case, so one request starts at most
			// one track.
			if (pendingListSync && playlist != null && audioService != null) {
				boolean found = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !found)) {
					playTrackAt(0);
				}
				pendingListSync = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata3 metadata) {
		// A reference comparison: only the exact object returned by empty() counts as no metadata
		// here.
		if (metadata != null && metadata != TrackMetadata3.empty()) {
			String separator = System.getProperty("line.separator");
			// With a song title, the dialog title becomes item title, blank line, song title; for
			// example "Radio" and "Hit" give "Radio", an empty line, then "Hit".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 shows offline and any other value online; the listener counts and
			// bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so their dialog sections are hidden; only
		// title, stream block and description are filled.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Ends a track info lookup: drops the task and pending item, then posts LoadTrackRunnable with
	 * the result on the activity's handler.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata3 metadata) {
		infoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new LoadTrackRunnable(this, item, metadata));
		}
	}

	/**
	 * Whether the cache service holds a downloaded file for the given URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * True for any non-null page that differs from lastPageHtml, including when lastPageHtml is
	 * null; a null page never counts as changed.
	 */
	boolean hasChangedHtml(String html) {
		boolean changed = (html != null && !html.equals(lastPageHtml));
		return changed;
	}

	/**
	 * Shows exactly one of the two buttons, pause while playing and play otherwise; playing
	 * another playlist counts as not playing, so play stays visible. The buttons are looked up on
	 * first need and then kept.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// only show these buttons if local playlist is in use
		playing = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts track index: makes it the playlist's current index, hands the playlist to the service
	 * and sends the play action with the index. It binds the service when not connected, else
	 * refreshes the seek bar at once.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The adapter row is fetched only so that nothing is sent unless an item exists at this
		// index.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", index);

			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar set the title from the
			// service again.
			trackTitleView = null;
			if (!serviceConnected) {
				// Marking the bind as requested keeps onStart from binding a second time.
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands a freshly loaded playlist to the audio service, keeping the
	 * service's current track and state when it plays the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceCurrentPlaylist = audioService.getPlaylist();
			if (serviceCurrentPlaylist != null) {
				// prepare is called before isEqualTo; the two appear to be used as a pair.
				Playlist.prepare();
				// If the service's playlist equals the activity's current one, the new playlist
				// takes only the service's playback state. Otherwise the service's playlist must
				// match the new one, or the method returns without handing anything over.
				if (!serviceCurrentPlaylist.isEqualTo(playlist)) {
					if (!serviceCurrentPlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if its item is the one playing;
					// otherwise the playing item is searched in the new playlist, by item and then
					// by URI. Example: service index -1 while playing an item found at position 5
					// of the new list gives index 5.
					int currentTrackIndex = serviceCurrentPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 || !AudioItem.isSame(serviceCurrentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrackIndex = newPlaylist.indexOf(currentItem);
							if (currentTrackIndex == -1) {
								// fall back to matching by URI
								currentTrackIndex = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Copied in both branches, so the new playlist reports the service's playback
				// state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Reuses one Toast, so quick toggles replace its text; null or empty messages are ignored.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio97338.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Every order other than SHUFFLE shows the off icon.
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the play order to the activity's playlist and the service's, reshuffling for
	 * SHUFFLE, updates the icon, stores the order under PLAYLIST_MODE and toasts togglerName when
	 * given.
	 */
	private void setShuffleMode(PlayOrder playOrder, String togglerName) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// The service's list is shuffled only when there is no activity playlist or its
				// order differs from the freshly shuffled activity list.
				if ((playlist == null) ? true : !currentPlaylist.hasSameOrder(playlist)) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);

		SharedPreferences prefs = Audio97338.this.getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (togglerName != null && togglerName.length() > 0) {
			showToast(togglerName);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// OFF and any unexpected mode show the off icon.
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Redraws both icons from the stored settings; the playlist manager receiver calls this after
	 * a new playlist arrives.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Same steps as setShuffleMode for repeat: service, then activity playlist, icon, REPEAT_MODE
	 * preference and optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String togglerName) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = Audio97338.this.getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (togglerName != null && togglerName.length() > 0) {
			showToast(togglerName);
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
	 * so callers pass only the alarm, notification and ringtone types.
	 */
	private String ringtoneTypeLabel(int ringtoneTypeValue) {
		String label = "";
		switch (ringtoneTypeValue) {
		case RingtoneManager.TYPE_ALARM : 
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION : 
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE : 
			label = getString(R.string.ringtone);
			break;
		default :
			throw new IllegalArgumentException("Invalid type: " + ringtoneTypeValue);
		}
		return label;
	}

	private void setTimeTotal(String value) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(value);
		}
	}

	/**
	 * Looks the view up on first use; if the layout has no such view the call does nothing.
	 */
	final void setTimeCurrent(String value) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(value);
		}
	}

	/**
	 * Stops the blinking only once the current-time view has been looked up, and keeps that view
	 * visible.
	 */
	void startFadeTimer() {
		if (timeBlinker != null && timeCurrent != null) {
			timeBlinker.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the blinking current time when playback pauses; startFadeTimer stops it again.
	 */
	void pauseFadeTimer() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Also fetches the seek bar if onStop cleared it, then shows position 0 and 0:00.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Starts an expansion of the playlist through the playlist manager.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.action.EXPAND", null, Audio97338.this.getApplicationContext(), Audio97338_PlaylistManager.class);
		String manifest = "Audio97338/playlist_535462_499528_97338";
		// The new playlist, built with the stored play order and repeat mode, is stored with
		// setCurrentPlaylist before startService, so it is in place when the manager handles the
		// EXPAND intent; the receiver later reads the result back with getCurrentPlaylist.
		Playlist playlist = new PlaylistBuilder(Audio97338.this).setName(manifest).setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(Audio97338.this.getClass().getName()).build();
		if (playlist != null) {
			Audio97338_PlaylistManager.setCurrentPlaylist(playlist);
			// The four resource array ids and the same JSON file name that startPlaylistLoad uses
			// go with the request.
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97338_track_files);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97338_track_titles);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97338_track_descriptions);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97338_track_types);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97338_playlist.json");
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			// If the builder returns null, the list is redrawn with the existing playlist instead.
			Toast.makeText(Audio97338.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updatePlaylistView(getListView());
		}
	}

	/**
	 * The text is stored first, so statusText is right even while the title view is not present.
	 */
	final void setTrackTitle(String value) {
		statusText = value;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}
	}

	/**
	 * Reads REPEAT_MODE from shared preferences with OFF as default. Because a default is always
	 * passed, the fallbacks to playlist, service and OFF only run if getSharedPreferences returns
	 * null. valueOf throws on a stored name that is no RepeatMode constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same pattern as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	 * Offset from list position to playlist index; it keeps its default of 0 in this class, so
	 * positions and indices agree.
	 */
	private int listOffset;

	/**
	 * Stores the first visible row and its pixel offset, read back by updatePlaylistView, plus the
	 * playlist's playback state and current index. Example: row 7 scrolled 12 pixels up stores
	 * listIndex 7 and listTop -12.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the activity have a playlist and they match; the
	 * receivers use this to ignore broadcasts about other playlists, and a true result also means
	 * audioService is not null.
	 */
	final boolean isPlayingPlaylist() {
		if (audioService == null || playlist == null) {
			return false;
		}
		Playlist p2 = audioService.getPlaylist();
		return playlist.matches(p2);
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasTelephony = (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return hasTelephony;	
	}

	/**
	 * Builds the share text from the service's now-playing text and shown URI while it has a
	 * track, otherwise from the playlist's current item through describeItem, and as a last resort
	 * from the app name.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;
		String title = "";
		if (audioService != null && audioService.hasTrack()) {
			String tmp = audioService.getNowPlayingText();
			// The no-track placeholder is never shared.
			if (tmp != null && tmp.length() > 0 && !tmp.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, tmp);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUrl();
			}
		} else if (playlist != null) {
			int index = playlist.getCurrentIndex();
			if (index != -1) {
				AudioItem item = playlist.getCurrentItem();
				title = describeItem(item);
			}
		}
		// Empty here when the service branch found neither text nor a shown URI, or when there is
		// no playlist or no current index.
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActionBarHelper.getAppName(Audio97338.this, themeId));
		}
		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;		
	}

	/**
	 * The spinner needs the refresh menu item; if the menu is not built yet, the request is
	 * remembered and onCreateOptionsMenu shows it.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears a remembered request, so a later menu build does not show the spinner.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Always fetches the seek bar again, since onStop clears the field. The bar is enabled only
	 * while the service plays this playlist; with a track its max is the duration and its progress
	 * the position, and a position or duration of -1 shows 0:00.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setTimeCurrent(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					// Schedules positionUpdater one second later while the service plays.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is set on every call.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Puts the activity's playlist in the manager's static slot before starting the SAVE request,
	 * so the manager saves this playlist to the JSON file.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.action.SAVE", null, Audio97338.this, Audio97338_PlaylistManager.class);
		saveIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97338_playlist.json");
		Audio97338_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/*-------------------------- public methods -------------------------*/

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the user clicks the Back key.
	 */
	@Override
	public void onBackPressed() {
		// The helper runs before the superclass finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands this activity's playlist to the service first, so it switches the service
			// to this list at the current index, or 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent myInt = new Intent(audioService.getPlayAction(), null, Audio97338.this, audioService.getClass());
					myInt.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					myInt.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
					startService(myInt);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio97338.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio97338.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only while it plays this playlist; otherwise
				// they just move the activity playlist's current index and redraw the rows.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, Audio97338.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio97338.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Audio97338.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio97338.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new
				// state.
				PlayOrder playListMode = getPlaylistMode();
				if (playListMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (repeatMode) {
				case OFF :
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK :
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS :
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu item id carries the list position and the group id the action, as set up in
		// onCreateContextMenu; an id of -1 or an unknown group goes to the superclass.
		boolean result = true;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			int group = item.getGroupId();
			switch (group) {
			// Groups 1 to 3 go through setAsSound, which does its own checks and toasts.
			case 1 :
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2 :
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3 :
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4 :
				// Share builds the describeItem text for the chosen item, the same text
				// createShareIntent uses for the playlist's current item.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem songItem = playlist.getItem(index);
						if (songItem != null) {
							String title = describeItem(songItem);
							if (title.length() == 0) {
								title = getString(R.string.listening_to, ActionBarHelper.getAppName(Audio97338.this, themeId));
							}

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(Audio97338.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio97338.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Group 6 remembers the item and opens dialog 3, whose onPrepareDialog starts the
			// metadata lookup.
			case 6 :
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						pendingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 download a cacheable, non-live item, through the bound cache
			// service when there is one, else through a DOWNLOAD intent; 11 asks for autoplay and
			// 12 does not.
			case 11 :
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable()) {
						if (!item2.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item2.getUrl(), false, true);
							} else {
								Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", item2.getUrl());
								intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12 :
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable()) {
						if (!item2.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item2.getUrl(), false, false);
							} else {
								Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", item2.getUrl());
								intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13 :
				if (playlist != null && audioCacheService != null) {
					AudioItem item3 = playlist.getItem(index);
					if (item3 != null) {
						audioCacheService.cancelDownload(item3.getUrl());
					}					
				}
				break;
			// Groups 14 and 15 both play the item.
			case 14 :
				playTrackAt(index);
				break;
			case 15 :
				playTrackAt(index);
				break;
			// Groups 16 and 17 pause or stop only if the item is the service's current track of
			// this playlist.
			case 16 :
				if (audioService != null && playlist != null) {
					boolean isCurrent = (playlist.matches(audioService.getPlaylist()) == true && playlist.isCurrentIndex(index));
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, Audio97338.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17 :
				if (audioService != null && playlist != null) {
					boolean isCurrent = (playlist.matches(audioService.getPlaylist()) == true && playlist.isCurrentIndex(index));
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, Audio97338.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Group 18 seeks the current track to 0 and resets the item's cache priority to 0; for
			// any other item only the priority is reset, and only with a bound cache service. The
			// rows are redrawn whenever something was reset.
			case 18 :
				if (audioService != null && playlist != null) {
					boolean isCurrent = (playlist.matches(audioService.getPlaylist()) == true && playlist.isCurrentIndex(index));
					boolean reset = false;
					if (isCurrent) {
						reset = true;
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPriority(playlist.getUri(index), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setPriority(playlist.getUri(index), 0);
						reset = true;
					}
					if (reset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Group 19 deletes the cached file, by direct call or through a DELETE intent.
			case 19 :
				if (playlist != null) {
					AudioItem item3 = playlist.getItem(index);
					if (item3 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item3.getUrl());
						} else {
							Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", item3.getUrl());
							startService(intent);
						}
					}					
				}
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Sets up the controls and the action bar, then loads, expands or
	 * builds the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The stub is replaced by the music controls layout; setInflatedId(-1) leaves the inflated
		// view without an id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			
			// Inflate ViewStub before get view
			View musicControls = stub.inflate();
			if (musicControls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleTextView = (TextView) musicControls.findViewById(R.id.track_title);
				if (titleTextView != null) {
					try {
						// A colour string the parser rejects is ignored and the default text
						// colour kept.
						titleTextView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {}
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
		ImageButton b = (ImageButton) findViewById(R.id.prev);
		if (b != null) {
			b.setOnClickListener(this);
		}
		b = (ImageButton) findViewById(R.id.next);
		if (b != null) {
			b.setOnClickListener(this);
		}
		View box = (View) findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = (View) findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(Audio97338.this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(Audio97338.this, "classic"));
			ActionBarHelper.applyTheme(Audio97338.this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		this.registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio97338_background_image);
		}

		// model
		boolean gettingTrackInfo = false;
		// Restores the state written by onSaveInstanceState, under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastPageHtml = savedInstanceState.getString("LastBad7Html");
			String tmp = "got mLastBad7Html: " + lastPageHtml;
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				gettingTrackInfo = true;
			}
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Reset on every create, so nothing here asks updatePlaylistView to start track 0.
		pendingListSync = false;
		// With no load or expansion running, an expandable playlist is loaded from its saved file
		// through the manager and any other playlist is built from the resource arrays at once.
		// While the manager is busy, the activity only sets its flags and spinner and waits for
		// the broadcast.
		if (Audio97338_PlaylistManager.isLoadingOrExpanding(Audio97338.this) == false) {
			playlistExpandable = Playlist.isExpandable(Audio97338.this, R.array.Audio97338_track_types, R.array.Audio97338_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// a max age of 0 while track info is shown or pending, else one day
				long maxAgeMillisecs = (showingTrackInfo == true || gettingTrackInfo) ? 0L : (long) 0x5265C00;
				startPlaylistLoad(maxAgeMillisecs);
			} else {
				playlist = new PlaylistBuilder(Audio97338.this).setName("Audio97338/playlist_535462_499528_97338")
				.setResources(Audio97338.this, R.array.Audio97338_track_files, R.array.Audio97338_track_titles, 
						R.array.Audio97338_track_descriptions, R.array.Audio97338_track_types).setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(Audio97338.this.getClass().getName()).build();
				updatePlaylistView(listView);
			}
		} else {
			// After recreation the saved flags are kept; on a fresh start they are computed again.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(Audio97338.this, R.array.Audio97338_track_types, R.array.Audio97338_track_files);
				needRefreshAction = playlistExpandable;
			}
			boolean expanding = Audio97338_PlaylistManager.isExpanding(Audio97338.this);
			if (expanding) {
				showProgressAction();
			}
		}
		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);
		ScreenHelper.init(Audio97338.this);
		// The rotation at create time is kept in displayRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Each entry stores the list position as its item id and an action group that
		// onContextItemSelected switches on; entries appear only for a valid playlist index.
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			// now get item details
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The track info entry is offered only for a real item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs telephony as well as the switch.
			if (ringtoneEnabled && hasTelephony()) {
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

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 about, 2 track info, 3 the progress dialog shown while track info loads.
		// Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog and
		// onSaveInstanceState.
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialog.createAboutDialog(Audio97338.this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(Audio97338.this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Audio97338.this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DismissClickListener(this)).setOnCancelListener(new CancelDismissListener(this)).create();
			break;
		case 3:
			ProgressDialog infoDialog = new ProgressDialog(Audio97338.this);
			infoDialog.setMessage(getString(R.string.getting_track_info));
			infoDialog.setIndeterminate(true);
			infoDialog.setOnCancelListener(new CancelTaskListener2(Audio97338.this));
			dialog = infoDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Initialize the contents of the options menu.
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built from the track at the time the menu is created.
		if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
            	ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
            	if (provider != null) {
            		provider.setShareHistoryFileName("share_history.xml");
            		provider.setShareIntent(createShareIntent());
            	}
            }
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set; a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called just before activity exits, e.g., after the user clicks 
	 * the back key.
	 */
	@Override
	protected void onDestroy() {
		// Cancels any running track info task and drops the service and background image
		// references.
		LifecycleHelper.onDestroy(Audio97338.this);

		super.onDestroy();
		AudioService activeService = audioService;

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			// Clearing both drawables means the image view no longer holds the background image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Every tapped row starts its track; negative indices are skipped.
		int index = listOffset + position;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Respond to a click on a MenuItem.
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items this switch leaves at false, including the two shuffle items, are offered to
		// ActionBarHelper and then to the superclass.
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Audio97338.this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh:
			// Refresh saves the list position, then expands the playlist again from resources.
			savePosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share :
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				// The list scrolls only when the service has a track from this playlist; its
				// current index minus listOffset gives the list position.
				AudioService activeService = audioService;
				// The list scrolls to the track the service plays from this playlist.
				if (activeService != null && activeService.hasTrack() && playlist.matches(activeService.getPlaylist())) {
					getListView().setSelection(activeService.getPlaylist().getCurrentIndex() - listOffset);
					result = true;
					break;
				}
			}
			// Reached when there is no playlist, no track, or the service plays another playlist.
			Toast.makeText(Audio97338.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		if (result == false) {
			result = ActionBarHelper.handleOptionsItem(Audio97338.this, item);
		}
		return result || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position and playback state that updatePlaylistView restores later.
		savePosition();
		retainingConfig = false;
	}

	/**
	 * The running track info task; cancelled in onDestroy and cleared by postTrackInfo.
	 */
	InfoTask infoTask;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills each section from the trackInfo fields, and hides a section's heading,
		// line and text when its value is null or empty.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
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
							scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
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
			// Dialog 3 starts the lookup for pendingTrackInfoItem. A live stream is fetched with
			// MetadataLoader only if its URL differs from lastPageHtml, else empty metadata is
			// posted at once; an asset is read through a file descriptor and any other item by
			// URL. The result comes back through the listener or callback.
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSource().isLiveStream()) {
					String currentPage = audioItem.getUrl();
					boolean changed = hasChangedHtml(currentPage);
					if (changed) {
						pendingTrackInfoItem = audioItem;
						TrackListener listener = new TrackListener(Audio97338.this, audioItem);
						MetadataLoader loader = new MetadataLoader(listener);
						infoTask = loader;
						loader.execute(audioItem.getUrl());
					} else {
						TrackMetadata3 trackMetadata = TrackMetadata3.empty();
						postTrackInfo(audioItem, trackMetadata);
					}
				} else {
					pendingTrackInfoItem = audioItem;
					LoadCompleteCallback callback = new LoadCompleteCallback(Audio97338.this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						infoTask = metadataTask;
						try {
							String assetPath = audioItem.getUrl();
							String assetDir = playlist != null ? playlist.getFolder() : null;
							// Assets sit under the playlist folder when it is set, so folder
							// "audio" and URL "a.mp3" open "audio/a.mp3".
							if (assetDir != null && !"".equals(assetDir)) {
								assetPath =  assetDir + "/" + assetPath;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetPath);
							metadataTask.execute(afd);
						} catch (IOException ioe) {
							ioe.printStackTrace();
							infoTask = null;
							pendingTrackInfoItem = null;
							if (Audio97338.this.handler != null) {
								Audio97338.this.handler.post(new PrepareTrackRunnable(Audio97338.this, audioItem));
							}
						}
					} else {
						FileAsyncTask fileTask = new FileAsyncTask(callback);
						infoTask = fileTask;
						fileTask.execute(audioItem.getUrl());
					}
				}
			} else if (handler != null) {
				// Without a pending item, an error toast runnable is posted instead.
				handler.post(new ErrorToastRunnable(Audio97338.this));
			}
		}
	}

	/* 
	 * Set the radio button.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem modeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (modeMenuItem != null) {
			SubMenu modeMenu = modeMenuItem.getSubMenu();
			if (modeMenu != null) {
				PlayOrder playListMode = getPlaylistMode();
				// SEQUENTIAL checks the off entry and any other order the on entry.
				int itemToChoose = (playListMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

				MenuItem menuItem = modeMenu.findItem(itemToChoose);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu modeMenu = repeatMenuItem.getSubMenu();
			if (modeMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				// OFF and any unexpected mode check the off entry.
				int itemToChoose = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					itemToChoose = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemToChoose = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemToChoose = R.id.repeat_mode_all;
					break;
				default:
					itemToChoose = R.id.repeat_mode_off;
					break;
				}
				MenuItem menuItem = modeMenu.findItem(itemToChoose);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react: an EXPANDED manager status expands again, a SAVED
		// status reloads with the same max age onCreate uses when no track info is involved; other
		// statuses do nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio97338_PlaylistManager.getStatus(Audio97338.this);
			if (status == PlaylistStatus.EXPANDED) {
				Audio97338.this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = (long) 0x5265C00;
				Audio97338.this.startPlaylistLoad(maxAge);
			}
		}
	}

	private Parcelable listState;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume applies it to the list once and clears it.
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

	private boolean retainingConfig;

	/**
	 * Called when a configuration change is about to recreate the activity.
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list position and the track info state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		// The list state is also kept in listState.
		listState = getListView().onSaveInstanceState();
        outstate.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outstate.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outstate.putString("LastBad7Html", lastPageHtml);
		outstate.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise the key is left
		// out and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outstate.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outstate.putString("TrackInfoTitle", trackInfoTitle);
		outstate.putString("TrackInfoAlbum", trackInfoAlbum);
		outstate.putString("TrackInfoArtist", trackInfoArtist);
		outstate.putString("TrackInfoYear", trackInfoYear);
		outstate.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outstate.putString("TrackInfoDescription", trackInfoDescription);
		outstate.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outstate.putBoolean("NeedRefreshAction", needRefreshAction);
		outstate.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outstate.putString("StatusText", statusText);
	}

	private int displayRotation = -1;

	boolean trackInfoReady = false;

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(Audio97338.this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(Audio97338.this);

		// The audio service is bound only when neither connected nor already requested; the cache
		// service is bound on every start, matching the unbind on every onStop.
		if (serviceConnected == false && bindRequested == false) {
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, Audio97338.this, AudioService.class);
			intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(Audio97338.this, AudioCacheService.class), playlistServiceConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is created and registered only if onStop cleared it, so repeated starts
		// register it once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio97338$AudioServiceReceiver(Audio97338.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio97338$SetRingtoneReceiver(Audio97338.this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97338.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio97338$PlaylistManagerReceiver(Audio97338.this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Brings the seek bar up to date with whatever the service is doing now.
		updateSeekBar();
	}

	/**
	 * Saves the playlist, unbinds from the audio service and unregisters
	 * the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (Audio97338_PlaylistManager.isSavingOrExpanding(Audio97338.this) == false) {
				savePlaylist();
			}
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// Unbinding resets both flags, so the next onStart binds again.
		if (serviceConnected) {
			unbindService(serviceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		unbindService(playlistServiceConnection);
		audioCacheService = null;
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped; setTrackTitle and updateSeekBar look them up again.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService activeService = audioService;
	}	
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
}
