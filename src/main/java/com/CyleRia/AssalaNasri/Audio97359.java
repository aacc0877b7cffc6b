/*
 * Shows one named playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives the bound AudioService through start intents and direct calls. The playlist
 * is either built straight from resource arrays or, when those describe expandable entries, loaded
 * or expanded by Audio97359_PlaylistManager, whose results come back to PlaylistManagerReceiver.
 * onStart binds the playback and cache services and registers three receivers; onStop may save the
 * playlist and undoes each of them. Shuffle and repeat choices live in shared preferences and are
 * copied into both the activity's and the service's playlist. A list position plus listOffset
 * gives a playlist index.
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
import android.content.SharedPreferences.Editor;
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
import android.widget.ListAdapter;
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

public class Audio97359 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Returned by isDebugEnabled for the helper classes.
	 */
	private static boolean enabled = true;
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper while it is still -1.
	 */
	int themeIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;
	boolean bound = false;
	/**
	 * Set before each bindService call on playbackConnection, so onStart does not bind again
	 * before bound turns true; onStop resets it only together with bound.
	 */
	private boolean bindRequested = false;
	/**
	 * These flags decide which context-menu entries are added and whether the matching selections
	 * act; shareMenuEnabled controls the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * The activity's playlist; null until built in onCreate or delivered by the playlist manager.
	 */
	Playlist playlist;
	boolean autoplayPending = false;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing and saved across
	 * recreation; other code compares it with the no-track string.
	 */
	String statusText;
	private View trackInfoView;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Running metadata task for dialog 3, cancelled in onDestroy.
	 */
	InfoTask trackInfoTask;
	/**
	 * Item whose info dialog 3 is fetching; it is saved as GettingTrackInfo, and its presence
	 * makes a recreated activity request a playlist load with a maximum age of 0.
	 */
	AudioItem pendingItem;
	private final Handler handler = new Handler();
	/**
	 * isNewTrack compares a live stream's URL with this value; equal URLs skip the metadata
	 * download and show empty metadata.
	 */
	volatile String lastBadHtml;
	/**
	 * Display rotation recorded in onCreate; -1 until then.
	 */
	private int rotation = -1;
	private ImageButton playButton, pauseButton;
	SeekBar seekBar;
	private ImageView backgroundImage;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * List scroll state from onRestoreInstanceState, applied and cleared in onResume.
	 */
	private Parcelable listState;
	private boolean playlistExpandable;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item.
	 */
	private boolean needRefreshAction;
	private boolean retainingInstance;
	private MenuItem refreshItem;
	/**
	 * Remembers a showExpanding call made before the refresh item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean startProgressWhenReady;

	/**
	 * When set, the next updateList may start track 0; onCreate clears it.
	 */
	boolean pendingSync;
	AudioService audioService;
	AudioCacheService cacheService;
	CacheSyncTask6 syncTask;
	InfoTask playlistTask;
	boolean connected;
	/**
	 * Added to a list position to get a playlist index, and subtracted when scrolling to a
	 * playlist index.
	 */
	private int listOffset;

	/**
	 * Each receiver is created and registered in onStart only while null, and onStop unregisters
	 * and nulls it, so registrations stay paired.
	 */
	private Audio97359$AudioServiceReceiver audioServiceReceiver;
	private Audio97359$SetRingtoneReceiver setRingtoneReceiver;
	private Audio97359$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Both connections are built with this activity; playbackConnection is passed to bindService
	 * in onStart and playIndex and released in onStop only while bound.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnection2(Audio97359.this);

	private ServiceConnection cacheConnection = new PlaybackCacheServiceConnection(Audio97359.this);

	// Set by the cache service connection while the cache service is bound.
	boolean serviceBound;
	// Whether PlaybackListVisibilityToggler's next step shows the elapsed time (it hides it otherwise).
	boolean hasPendingTask;

	// Static entry points used by the helper classes.

	static boolean isDebugEnabled() {
		return enabled;
	}

	/**
	 * Always returns null after clearing the field.
	 */
	static InfoTask clearPlaylistTask(Audio97359 activity) {
		activity.playlistTask = null;
		return null;
	}

	/**
	 * Builds the share text for one item: the title, then artist, album and year in parentheses
	 * with empty parts left out, then the URL when the item shows it. Example: title Song, artist
	 * A, no album, year 1999 gives Song (A, 1999). With no title the text is just the URL, or
	 * empty. Either way the result goes through the listening_to format, as it does for a null
	 * item.
	 */
	private String buildListeningText(AudioItem item) {
		String title;
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				if (item.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUrl();
				}
			}
			else {
				String uri = item.getUrl();
				title = "";
				if (uri != null && uri.length() > 0) {
					title += item.getUrl();
				}
			}
		}
		else {
			title = "";
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * and for the ringtone type a phone-capable device; each failure shows its own toast. Success
	 * hands the item, folder and type to SetRingtoneService, whose broadcasts reach
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				else {
					item = null;
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						String typeLabel = getRingtoneLabel(type);
						Toast
						    .makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel), Toast.LENGTH_LONG)
						    .show();
					}
					else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent msgIntent = new Intent(this, SetRingtoneService.class);
						msgIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
						msgIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						msgIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", type);
						startService(msgIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String typeLabel = getRingtoneLabel(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel), Toast.LENGTH_LONG)
			    .show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist; maxAgeMillis goes out as
	 * MAX_AGE_MILLISECS, and callers here pass 0 or 24*60*60*1000 = 86,400,000 ms.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.action.LOAD", null,
		    Audio97359.this, Audio97359_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97359_playlist.json");
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise points the existing one at the current
	 * playlist, so the cast relies on the adapter having been made here.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				listAdapter = new PlaylistAdapter(Audio97359.this, playlist, R.layout.audio_list_row_audio97359);
				setListAdapter(listAdapter);
			}
			else {
				PlaylistAdapter ta = (PlaylistAdapter) listAdapter;
				if (ta != null) {
					ta.setPlaylist(playlist);
				}
			}
			// Restores the scroll position written by saveViewState; with no saved values the list
			// goes to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// A pending sync starts track 0 when the service is preparing, or is paused on another
			// playlist; the flag is cleared after the check so it acts once.
			if (pendingSync && playlist != null && audioService != null) {
				boolean isServicePlaylist = (playlist.matches(audioService.getPlaylist()));

				boolean shouldStartPlayback = audioService.isPreparing()
				    || (audioService.isPaused() && !isServicePlaylist);
				if (shouldStartPlayback) {

					playIndex(0);
				}
				pendingSync = false;
			}
		}
	}

	// Fills the track info fields from the item and, for streams, its server metadata.
	void setTrackInfo(AudioItem item, TrackMetadata3 metadata) {
		// Metadata counts only when non-null and not the shared empty instance. In that case a
		// non-empty song title is appended after a blank line, and a five-line server block lists
		// status, current and unique listeners, peak, maximum and bitrate. Otherwise the title is
		// the item's own and the block is empty.
		if (metadata != null && metadata != TrackMetadata3.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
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
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared, so dialog 2 hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the running task and pending item before posting, so the follow-up runs later on the
	 * handler's thread with nothing marked as in progress.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata3 metadata) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlaybackListTrackLoadRunnable(Audio97359.this, item, metadata));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
				case SEQUENTIAL:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
					break;
				case SHUFFLE:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_on ) );
					break;
				default:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
					break;
			}
		}
	}

	/**
	 * Sets the order on the activity's playlist, shuffling it for SHUFFLE, then on the service's
	 * playlist. The service's copy is reshuffled only when its order differs from the activity's,
	 * so one already in the same order is not shuffled again. The mode name is stored under
	 * PLAYLIST_MODE, where getPlaylistMode reads it.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastText) {
		Playlist servicePlaylist = null;
		boolean matches = false;
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					matches = servicePlaylist.hasSameOrder(playlist);
				}
				if (matches == false) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// This shared file holds PLAYLIST_MODE and REPEAT_MODE, while the per-activity preferences
		// from getPreferences hold the list position.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Unknown modes fall back to the off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
				case OFF:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
					break;
				case ONE_TRACK:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_one ) );
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_all ) );
					break;
				default:
					imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
					break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and the activity's playlist, updates the icon and stores the
	 * name under REPEAT_MODE for getRepeatMode; a null or empty toastText shows nothing.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	// Shows the pause button only while the service is playing this playlist.
	void updatePlayPause(boolean playing) {
		boolean showPause = playing && isServicePlayingPlaylist();
		// Buttons are looked up lazily and kept; when both exist, exactly one of play and pause is
		// visible after each call.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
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
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the service's
	 * cache path for it.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
		    && new File(cacheService.getCachePath(uri)).exists();
	}

	/**
	 * A null URI is never new; any other URI is new unless it equals lastBadHtml.
	 */
	boolean isNewTrack(String fromUri) {
		return (fromUri != null && !fromUri.equals(lastBadHtml));
	}

	/**
	 * Sets the playlist cursor, then reads the item from the list adapter, which must already be
	 * set. With an item and a service it hands over the playlist, turns autoplay off and sends the
	 * play action carrying TRACK_INDEX. trackTitleView is dropped so updateSeekBar reloads the
	 * title from the service. Without a binding the same intent also binds the service; otherwise
	 * the seek bar updates at once.
	 */
	void playIndex(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem item = (AudioItem) adapter.getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio97359.this, audioService.getClass());
			intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (bound == false) {
				bindRequested = true;
				bindService(intent, playbackConnection, BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's place in it. If the service
	 * holds a playlist unequal to this.playlist, which the receiver sets to newPlaylist first, the
	 * new list must match it or the method returns without handing anything over. The current
	 * index is kept when the service's item there is the one playing; otherwise the playing item
	 * is searched for by identity, then by URL. Example: service at index 3 but playing an item
	 * found at 5 in newPlaylist gives index 5. An invalid index leaves the cursor alone.
	 */
	void syncPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {

				// Playlist.prepare() is static and runs before any comparison.
				Playlist.prepare();
				if (!servicePlaylist.isEqualTo(Audio97359.this.playlist)) {
					if (servicePlaylist.matches(newPlaylist)) {
						int newIndex = -1;
						int currentIndex = servicePlaylist.getCurrentIndex();
						if (currentIndex != -1
						    && AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
							newIndex = currentIndex;
						}
						else {
							AudioItem currentItem = audioService.getCurrentItem();
							if (currentItem != null) {
								newIndex = newPlaylist.indexOf(currentItem);
								if (newIndex == -1) {
									newIndex = newPlaylist.indexOfUri(currentItem.getUrl());
								}
							}
						}
						if (newPlaylist.isValidIndex(newIndex)) {
							newPlaylist.setCurrentIndex(newIndex);
						}
					}
					else {
						return;
					}
				}
				// Copies the service's state so the new playlist carries the same playback state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queuing behind
	 * it.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types have labels; any other type throws.
	 */
	private String getRingtoneLabel(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	private void setTimeTotal(String timeTotal) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeTotal);
		}
	}

	final void setTimeCurrent(String timeCurrent) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeCurrent);
		}
	}

	/**
	 * Builds an empty playlist shell with the stored order and repeat, parks it in the manager's
	 * static slot and sends EXPAND with the four resource array ids, so the manager can fill and
	 * save it. The spinner stays until PLAYLIST_EXPANDED or an expansion error reaches
	 * PlaylistManagerReceiver. If the builder returns null, a toast appears and the list is
	 * redrawn with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.action.EXPAND", null,
		    getApplicationContext(), Audio97359_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(Audio97359.this)
		    .setName("Audio97359/playlist_535462_499528_97359")
		    .setSource(PlaylistSource.AUTOMATIC)
		    .setPlayOrder(getPlaylistMode())
		    .setRepeatMode(getRepeatMode())
		    .setOwner(getClass().getName()).build();
		if (playlist != null) {
			Audio97359_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID",
			    R.array.Audio97359_track_files);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID",
			    R.array.Audio97359_track_titles);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			    R.array.Audio97359_track_descriptions);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			    R.array.Audio97359_track_types);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97359_playlist.json");
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showExpanding();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * statusText is updated even when the view cannot be found; a found view is cached.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The stored preference comes first, with OFF as its default; the playlist, then the service,
	 * then OFF are used only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same lookup as getRepeatMode, for the PLAYLIST_MODE key, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge (0 with no child view),
	 * which updateList reads back, plus the playlist's state and current index.
	 */
	private void saveViewState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlaybackState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * True when the service exists and its playlist matches this activity's; the playback state is
	 * not checked.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A missing telephony manager counts as phone-capable; only PHONE_TYPE_NONE does not.
	 */
	private boolean isPhoneCapable() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The text comes from the service's now-playing text, skipped when empty or equal to the
	 * no-track string, plus the URL of its item when shown. Failing that it comes from the
	 * playlist's current item, and if still empty from the app name. Example: now playing Song
	 * with a shown URL gives listening_to(Song), a space and the URL.
	 */
	private Intent buildShareIntent() {
		String toShare = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0
			    && !nowPlayingText.equals(getString(R.string.no_track))) {
				toShare = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (toShare.length() > 0) {
					toShare += " ";
				}
				toShare += item.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			toShare = buildListeningText(playlist.getCurrentItem());
		}
		if (toShare.length() == 0) {
			toShare = getString(R.string.listening_to, ActionBarHelper.getAppName(Audio97359.this, themeIndex));
		}
		Intent toShareIntent = new Intent(Intent.ACTION_SEND);
		toShareIntent.setType("text/plain");
		toShareIntent.putExtra(Intent.EXTRA_TEXT, toShare);
		return toShareIntent;
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered for onCreateOptionsMenu.
	 */
	private void showExpanding() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also drops any remembered request, so a later menu build does not restart the spinner.
	 */
	final void hideExpanding() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * The seek bar is looked up afresh on every call. It is enabled only while the service plays
	 * this playlist. With a track, its range is the duration, and a position or duration of -1
	 * shows 0:00. While playing, progressUpdater is posted to run 1000 ms later. The change
	 * listener is reinstalled and the play/pause buttons follow the service's playing state.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// playIndex and onStop clear trackTitleView, which makes this reload the title
					// from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					}
					else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// Each call made while playing posts one more progressUpdater run.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener2(Audio97359.this));
				updatePlayPause(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist travels through the manager's static slot rather than the intent, so it is set
	 * before the SAVE request starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.action.SAVE", null,
		    Audio97359.this, Audio97359_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97359_playlist.json");
		Audio97359_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper runs before the superclass here, as in onPause and onDestroy; onStart
		// and onStop call it after.
		LifecycleHelper.onBackPressed(Audio97359.this); {
			super.onBackPressed();
		}
	}

	/**
	 * Play hands the playlist to the service and starts the current index, or 0 with no playlist.
	 * Previous and next go to the service only when it plays this playlist; otherwise they just
	 * move the playlist cursor and redraw. The shuffle box toggles between SEQUENTIAL and SHUFFLE,
	 * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int clickedId = v.getId();
			Intent intent;
			if (clickedId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null, Audio97359.this, audioService.getClass());
					intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", playlist != null ? playlist
					    .getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (clickedId == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, Audio97359.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (clickedId == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, Audio97359.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (clickedId == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					intent = new Intent(audioService.getPrevAction(), null, Audio97359.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio97359.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (clickedId == R.id.next) {
				if (isServicePlayingPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, Audio97359.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio97359.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (clickedId == R.id.indicator_shuffle_box) {
				// The current mode is read from preferences, so the toggle follows what was last
				// stored rather than the playlist object.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (clickedId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	 * Menu items carry the list position as item id and the action as group id (see
	 * onCreateContextMenu); listOffset turns the position into a playlist index. Groups 1 to 3 set
	 * a ringtone type, 4 shares, 6 opens the info dialog, 11 and 12 download with or without
	 * autoplay, 13 cancels, 14 and 15 play, 16 pauses, 17 stops, 18 restarts at 0 and 19 deletes.
	 * Unknown groups and an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int menuItemIndex = item.getItemId();
		if (menuItemIndex != -1) {
			int index = menuItemIndex + listOffset;
			int groupId = item.getGroupId();
			boolean handled = true;
			switch (groupId) {
				case 1: {
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4: {
					if (shareEnabled) {
						// The share text for a chosen row comes from that item, not from what the
						// service is playing.
						Intent intent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(index);
							if (selectedItem != null) {
								String text = buildListeningText(selectedItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getAppName(
									    Audio97359.this, themeIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
								Toast.makeText(Audio97359.this, R.string.error_could_not_get_selected_item,
								    Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(Audio97359.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				case 6: {
					if (playlist != null) {
						AudioItem aItem = playlist.getItem(index);
						if (aItem != null) {
							aItem.getSource().isLiveStream();
							// Dialog 3's preparation reads pendingItem to start the metadata
							// fetch.
							pendingItem = aItem;
							showDialog(3);
						}
					}
					break;
				}
				case 11: {
					if (playlist != null) {
						AudioItem aItem = playlist.getItem(index);
						// Cache actions skip live streams and non-cacheable items; with no bound
						// cache service the request goes to AudioCacheService as an intent
						// instead.
						if (aItem != null && aItem.isCacheable() && !aItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								// Group 11 passes true as the third argument and AUTOPLAY true in
								// the fallback intent; group 12 passes false for both.
								cacheService.download(aItem.getUrl(), false, true);
							}
							else {
								Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null,
								    getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", aItem.getUrl());
								intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem aItem = playlist.getItem(index);
						if (aItem != null && aItem.isCacheable() && !aItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(aItem.getUrl(), false, false);
							}
							else {
								Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null,
								    getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", aItem.getUrl());
								intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				case 13: {
					if (playlist != null && cacheService != null) {
						AudioItem aItem = playlist.getItem(index);
						if (aItem != null) {
							cacheService.cancelDownload(aItem.getUrl());
						}
					}
					break;
				}
				case 14: {
					playIndex(index);
					break;
				}
				case 15: {
					playIndex(index);
					break;
				}
				case 16: {
					if (audioService != null && playlist != null) {
						boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
						// Pause, stop and restart act only when the service plays this playlist
						// and the chosen row is its current index.
						boolean playable = playingPlaylist && playlist.isCurrentIndex(index);
						if (playingPlaylist && playable) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 17: {
					if (audioService != null && playlist != null) {
						boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
						boolean playable = playingPlaylist && playlist.isCurrentIndex(index);
						if (playingPlaylist && playable) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 18: {
					if (audioService != null && playlist != null) {
						boolean done = false;
						boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
						boolean playable = playingPlaylist && playlist.isCurrentIndex(index);
						if (playingPlaylist && playable) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							// Restart seeks to 0 and sets the item's cache priority to 0; with
							// another playlist playing only the priority changes, and any change
							// redraws the list.
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setPriority(playlist.getUri(index), 0);
							}
							done = true;
						}
						else if (cacheService != null) {
							cacheService.setPriority(playlist.getUri(index), 0);
							done = true;
						}
						if (done) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: {
					if (playlist != null) {
						AudioItem aItem = playlist.getItem(index);
						if (aItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(aItem.getUrl());
							}
							else {
								Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE", null,
								    getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", aItem.getUrl());
								startService(intent);
							}
						}
					}
					break;
				}
				default:
					handled = false;
					break;
			}
			if (handled) {
				result = true;
			}
		}
		if (result == false) {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Inflates the control stub, wires each control to onClick, applies the theme, restores saved
	 * fields, then chooses how the playlist arrives. If the manager is idle, an expandable
	 * playlist is loaded through it, and any other is built from resources and shown at once. If
	 * the manager is busy, only the flags are set, and the spinner shows while it saves or
	 * expands.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated root keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A parse failure leaves the default text colour.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(Audio97359.this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(Audio97359.this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(Audio97359.this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(Audio97359.this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(Audio97359.this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(Audio97359.this);
		}
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(Audio97359.this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(Audio97359.this, "classic"));
			ActionBarHelper.applyTheme(Audio97359.this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		// Long presses on rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio97359_background_image);
		}
		boolean gettingTrackInfo = false;
		// Keys match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String s = "got mLastBad7Html: " + lastBadHtml;

			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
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
		pendingSync = false;
		// When the manager is already loading or expanding, this start neither loads nor builds
		// the playlist and relies on the manager's broadcast.
		if (Audio97359_PlaylistManager.isLoadingOrExpanding(Audio97359.this) == false) {
			playlistExpandable = Playlist.isExpandable(Audio97359.this, R.array.Audio97359_track_types,
			    R.array.Audio97359_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A recreated activity that was showing or fetching track info asks for a load
				// with a maximum age of 0; otherwise the limit is one day, 86,400,000 ms.
				requestPlaylistLoad((showingTrackInfo || gettingTrackInfo) ? 0 : 24 * 60 * 60 * 1000);
			}
			else {
				playlist = new PlaylistBuilder(Audio97359.this)
				    .setName("Audio97359/playlist_535462_499528_97359")
				    .setResources(Audio97359.this, R.array.Audio97359_track_files, R.array.Audio97359_track_titles,
				        R.array.Audio97359_track_descriptions, R.array.Audio97359_track_types)
				    .setSource(PlaylistSource.AUTOMATIC)
				    .setPlayOrder(getPlaylistMode())
				    .setRepeatMode(getRepeatMode())
				    .setOwner(getClass().getName()).build();
				updateList(listView);
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(Audio97359.this, R.array.Audio97359_track_types,
				    R.array.Audio97359_track_files);
				// After recreation the saved flags already hold these values, so they are
				// recomputed only on a fresh start.
				needRefreshAction = playlistExpandable;
			}
			if (Audio97359_PlaylistManager.isSavingOrExpanding(Audio97359.this)) {
				showExpanding();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(Audio97359.this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(Audio97359.this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index, using the list position as each item id so
	 * onContextItemSelected can rebuild the index. The ringtone entry also needs a phone-capable
	 * device. One cache entry is chosen: delete when cached, cancel while downloading, download
	 * otherwise.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo acm = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = acm.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, acm.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneCapable()) {
				menu.add(1, acm.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, acm.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, acm.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, acm.position, 0, R.string.audio_context_menu_share);
			}
			// Groups 12, 13 and 19 download a track for offline play, cancel it and delete it.
			if (selectedItem != null && selectedItem.isCacheable() && cacheService != null) {
				if (cacheService.isCached(selectedItem.getUrl())) {
					menu.add(19, acm.position, 0, R.string.audio_context_menu_delete);
				}
				else if (cacheService.getItem(selectedItem.getUrl()).getState() == CacheState.DOWNLOADING) {
					menu.add(13, acm.position, 0, R.string.audio_context_menu_cancel_download);
				}
				else {
					menu.add(12, acm.position, 0, R.string.audio_context_menu_download);
				}
			}
		}
	}

	/**
	 * Dialog ids: 3 is the indeterminate progress shown while track info loads, 2 the track info
	 * view filled in onPrepareDialog, 0 the about box.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new PlaybackListTaskCancelListener(Audio97359.this));
				break;
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog alertDialog = new AlertDialog.Builder(this)
				    .setTitle(R.string.track_info_dialog_title)
				    .setView(trackInfoView)
				    .setPositiveButton(android.R.string.ok, new PlaybackListDialogClickListener(Audio97359.this))
				    .setOnCancelListener(new PlaybackListLoadCancelListener(Audio97359.this)).create();
				dialog = alertDialog;
				break;
			case 0:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, from whatever is playing at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					// The share history file is set before the intent.
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
					provider.setShareIntent(intent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set; a spinner requested before
		// the menu existed starts here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showExpanding();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track info task and drops the references to the service and to the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(Audio97359.this); {
			super.onDestroy();
		}
		AudioService onDestroyAudioService = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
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
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playIndex(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items that set handled are consumed here; the rest, including the shuffle entries and a
	 * repeat entry with no playlist, go to ActionBarHelper and then the superclass.
	 * goto_current_track scrolls to the service's current index minus listOffset, or shows a toast
	 * when the service plays no track from this playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean zero = false;
		Intent intent = null;
		boolean handled = false;
		AudioService localAudioService = null;
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.stop:
				if (audioService != null) {
					// The stop item sends the service's stop action and counts as handled even
					// with no service.
					intent = new Intent(audioService.getStopAction(), null, Audio97359.this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expansion so updateList can restore it
				// afterwards.
				saveViewState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				intent = buildShareIntent();
				startActivity(intent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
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
					localAudioService = audioService;
					// The list scrolls to the track the service plays from this playlist.
					if (localAudioService != null && localAudioService.hasTrack() && playlist.matches(localAudioService.getPlaylist())) {
						getListView().setSelection(localAudioService.getPlaylist().getCurrentIndex() - listOffset);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		if (!handled && !ActionBarHelper.handleOptionsItem(Audio97359.this, item)) {
			zero = super.onOptionsItemSelected(item);
		}
		else {
			zero = true;
		}
		return zero;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(Audio97359.this); {
			super.onPause();
		}
		// Persists the list position and playback cursor each time the activity leaves the
		// foreground.
		saveViewState();
		retainingInstance = false;
	}

	/**
	 * For dialog 2, each of the artist, album, year, server and description sections shows its
	 * heading, divider and text only when its field is non-empty, and is hidden otherwise. For
	 * dialog 3, the fetch for pendingItem starts, and the source decides which task runs.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				int visibility;
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					visibility = View.VISIBLE;
					if (artistHeading != null) {
						artistHeading.setVisibility(visibility);
					}
					if (artistLine != null) {
						artistLine.setVisibility(visibility);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(visibility);
					}
				}
				else {
					visibility = View.GONE;
					if (artistHeading != null) {
						artistHeading.setVisibility(visibility);
					}
					if (artistLine != null) {
						artistLine.setVisibility(visibility);
					}
					if (artistText != null) {
						artistText.setVisibility(visibility);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					visibility = View.VISIBLE;
					if (albumHeading != null) {
						albumHeading.setVisibility(visibility);
					}
					if (albumLine != null) {
						albumLine.setVisibility(visibility);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(visibility);
					}
				}
				else {
					visibility = View.GONE;
					if (albumHeading != null) {
						albumHeading.setVisibility(visibility);
					}
					if (albumLine != null) {
						albumLine.setVisibility(visibility);
					}
					if (albumText != null) {
						albumText.setVisibility(visibility);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					visibility = View.VISIBLE;
					if (yearHeading != null) {
						yearHeading.setVisibility(visibility);
					}
					if (yearLine != null) {
						yearLine.setVisibility(visibility);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(visibility);
					}
				}
				else {
					visibility = View.GONE;
					if (yearHeading != null) {
						yearHeading.setVisibility(visibility);
					}
					if (yearLine != null) {
						yearLine.setVisibility(visibility);
					}
					if (yearText != null) {
						yearText.setVisibility(visibility);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					visibility = View.VISIBLE;
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(visibility);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(visibility);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(visibility);
					}
				}
				else {
					visibility = View.GONE;
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(visibility);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(visibility);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(visibility);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					visibility = View.VISIBLE;
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(visibility);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(visibility);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(visibility);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the view is laid out.
							scrollView.post(new PlaybackListScrollRunnable(Audio97359.this, scrollView));
						}
					}
				}
				else {
					visibility = View.GONE;
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(visibility);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(visibility);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(visibility);
					}
				}
			}
		}
		else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				// For live streams, a URL equal to lastBadHtml gets empty metadata at once; any
				// other URL starts a MetadataLoader.
				if (item.getSource().isLiveStream()) {
					if (isNewTrack(item.getUrl())) {
						pendingItem = item;
						PlaybackListTrackListener listener = new PlaybackListTrackListener(Audio97359.this, item);
						MetadataLoader task = new MetadataLoader(listener);
						trackInfoTask = task;
						task.execute(item.getUrl());
					}
					else {
						postTrackInfo(item, TrackMetadata3.empty());
					}
				}
				else {
					pendingItem = item;
					PlaybackListInfoCallback callback = new PlaybackListInfoCallback(Audio97359.this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						try {
							String uri = item.getUrl();
							// Asset paths are prefixed with the playlist folder when it is
							// non-empty: folder audio and URL a.mp3 open audio/a.mp3.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(uri);
							task.execute(afd);
						}
						catch (IOException e) {
							// If the asset cannot be opened the task never runs, so the pending
							// state is cleared and a fallback runnable is posted.
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new PlaybackListTrackLoader(Audio97359.this, item));
							}
						}
					}
					else {
						FileAsyncTask task = new FileAsyncTask(callback);
						trackInfoTask = task;
						task.execute(item.getUrl());
					}
				}
			}
			else if (handler != null) {
				// With no pending item an error notifier is posted instead.
				handler.post(new PlaybackListInfoErrorNotifier(Audio97359.this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored order and repeat mode; unknown repeat modes
	 * check the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SubMenu sub = null;
		MenuItem item = null;
		MenuItem subItem = null;
		int itemId = 0;
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				PlayOrder mode = getPlaylistMode();
				itemId = mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				subItem = sub.findItem(itemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				RepeatMode mode = getRepeatMode();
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
				subItem = sub.findItem(itemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, an EXPANDED manager status runs expansion again and SAVED reloads
	 * the file with a one-day maximum age; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart(); {
				PlaylistStatus status = Audio97359_PlaylistManager.readStatus(Audio97359.this);
				if (status == PlaylistStatus.EXPANDED) {
					expandPlaylist();
				}
				else if (status == PlaylistStatus.SAVED) {
					requestPlaylistLoad(24 * 60 * 60 * 1000);
				}
			}
		}
	}

	/**
	 * The list state is held until onResume, where it is applied to the list and cleared.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(Audio97359.this);
	}

	/**
	 * Marks that the activity is being kept across a configuration change; onPause clears the
	 * flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state plus each field onCreate restores; GettingTrackInfo is written only
	 * when an item is pending, and the info dialog's scroll offset only when that dialog is
	 * showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback service unless it is bound or already requested, binds the cache service,
	 * registers the three receivers and refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(Audio97359.this); {
			ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
			playerType = PodcastPreferences.getPlayerType(Audio97359.this);

			// Both flags must be false: a bind already requested from playIndex or an earlier
			// start blocks a second one.
			if (bound == false && bindRequested == false) {
				bindRequested = true;
				Intent intent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, Audio97359.this,
				    AudioService.class);
				intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
				bindService(intent, playbackConnection, BIND_AUTO_CREATE);
			}
			// The cache service is bound on every start, matching the unbind in onStop.
			bindService(new Intent(Audio97359.this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
			if (audioServiceReceiver == null) {
				IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
				filter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
				filter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
				filter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
				filter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
				filter.addCategory( Intent.CATEGORY_DEFAULT );
				audioServiceReceiver = new Audio97359$AudioServiceReceiver(Audio97359.this);
				if (audioServiceReceiver != null) {
					registerReceiver(audioServiceReceiver, filter);
				}
			}
			if (setRingtoneReceiver == null) {
				IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
				filter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
				filter.addCategory( Intent.CATEGORY_DEFAULT );
				setRingtoneReceiver = new Audio97359$SetRingtoneReceiver(Audio97359.this);
				if (setRingtoneReceiver != null) {
					registerReceiver(setRingtoneReceiver, filter);
				}
			}
			if (playlistManagerReceiver == null) {
				IntentFilter filter = new IntentFilter(
				    "com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.broadcast.PLAYLIST_LOADED");
				filter.addAction("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				filter.addAction("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.broadcast.PLAYLIST_SAVED");
				filter.addAction("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				filter.addAction("com.CyleRia.AssalaNasri.Audio97359.PlaylistManager.broadcast.ERROR");
				filter.addCategory( Intent.CATEGORY_DEFAULT );
				playlistManagerReceiver = new Audio97359$PlaylistManagerReceiver(Audio97359.this);
				if (playlistManagerReceiver != null) {
					registerReceiver(playlistManagerReceiver, filter);
				}
			}
			updateSeekBar();
		}
	}

	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding. The sync
	 * task is cancelled, both services are unbound and the receivers are unregistered. The cached
	 * title view and seek bar are dropped so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio97359_PlaylistManager.isSavingOrExpanding(Audio97359.this))
		{

			savePlaylist();
		}
		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}
		// Unbound on every stop because onStart binds it on every start.
		unbindService(cacheConnection);
		cacheService = null;
		// The playback binding is released only if the connection reported it bound; resetting
		// bindRequested lets the next onStart bind again.
		if (bound) {
			unbindService(playbackConnection);
			bound = false;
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
		trackTitleView = null;
		seekBar = null;
		hideExpanding();
		LifecycleHelper.onStop(Audio97359.this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService localAudioService = audioService;
	}

	/**
	 * Built with the activity at construction; state broadcasts start it on pause and stop it
	 * otherwise.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(new PlaybackListVisibilityToggler(Audio97359.this));

	/**
	 * Posted on the seek bar by updateSeekBar, one second after each update while playing.
	 */
	Runnable progressUpdater = new PlaybackListProgressUpdater(Audio97359.this);

}
