/*
 * Shows a fixed track playlist in a list, drives a bound AudioService for playback and an
 * AudioCacheService for offline downloads, and mirrors their state in play/pause buttons, a seek
 * bar, elapsed-time text and shuffle/repeat indicators. The playlist comes straight from resource
 * arrays or, when expandable, from Audio97367_PlaylistManager, which is asked through service
 * intents to load, expand or save it and answers with broadcasts handled by the receiver classes.
 * onStart binds both services and registers three receivers and onStop undoes all of it, so those
 * fields are live only between the two calls. Shuffle and repeat modes persist in shared
 * preferences and are pushed to both the shown and the service's playlist. Track info dialogs are
 * filled by background tasks whose results come back through applyMetadata.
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

public class Audio97367 extends SherlockListActivity 
	implements View.OnClickListener {
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper for it, and it is then used for
	 * theming and for the app name in share text.
	 */
	int themeIndex = -1;
	/**
	 * Seeds the five feature flags below; each copies it once when the activity is constructed,
	 * and together they gate the ringtone, notification, alarm and share context entries and the
	 * share action.
	 */
	private static boolean defaultEnabled = true;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	
	private boolean ringtoneEnabled = defaultEnabled;
	private boolean notificationEnabled = defaultEnabled;
	private boolean alarmEnabled = defaultEnabled;
	private boolean shareEnabled = defaultEnabled;
	private boolean shareMenuEnabled = defaultEnabled;

	/**
	 * The blink step of the elapsed time flips it: true shows the time on the next step.
	 */
	boolean dirty = false;
	/**
	 * Saved under GettingTrackInfo and restored in onCreate; onPrepareDialog reads it for dialog
	 * 3, and applyMetadata and onDestroy clear it.
	 */
	AudioItem pendingItem;	// item for which track info is being fetched
	/**
	 * Set to null in onDestroy; every use tests it for null first, either directly or through
	 * isPlayingCurrentPlaylist.
	 */
	AudioService audioService;
	boolean cacheServiceConnected;
	/**
	 * Nulled in onStop after unbinding; the download and delete actions fall back to intents for
	 * AudioCacheService while it is null.
	 */
	AudioCacheService cacheService;
	/**
	 * Compared with a live stream's URL before fetching stream metadata; an equal value skips the
	 * fetch and shows empty metadata instead. Kept across recreation under the LastBad7Html key.
	 */
	volatile String lastBadHtml;
	/**
	 * While true, onPrepareDialog fills the info dialog and onSaveInstanceState records its scroll
	 * offset; after recreation it makes onCreate request a playlist load with max age 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Cancelled with interruption in onDestroy and dropped by applyMetadata.
	 */
	InfoTask infoTask;					// task to fetch track info
	private CacheRefreshTask5 cacheRefreshTask5;
	
	/**
	 * The list shown here; it can differ from the one the service plays, which
	 * isPlayingCurrentPlaylist detects through Playlist.matches. The playlist receiver replaces it
	 * when the manager loads or expands a list.
	 */
	Playlist playlist;
	
	/**
	 * Each receiver is created and registered in onStart only while null, and unregistered and
	 * nulled in onStop, so each is registered at most once per start/stop cycle.
	 */
	private Audio97367$AudioServiceReceiver audioServiceReceiver;
	private Audio97367$SetRingtoneReceiver ringtoneReceiver;
	private Audio97367$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * bindRequested keeps onStart from binding again while a bind is pending; playTrack binds
	 * whenever serviceConnected is false. onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	
	InfoTask pendingTask;
	/**
	 * Nulled in onStop; refreshSeekBar looks it up again on every call, and the receivers check it
	 * for null.
	 */
	SeekBar seekBar;
	private TextView trackTitleView;
	private TextView timeTotal;
	TextView timeCurrent;
	/**
	 * Texts for the track info dialog sections; setTrackInfo fills them, onPrepareDialog hides any
	 * empty section, and they survive recreation through instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	private ImageButton pauseButton;
	private ImageButton playButton;
	
	private ImageView backgroundImage;
	private MenuItem refreshItem;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it from whether the playlist
	 * is expandable, or restores it.
	 */
	private boolean needRefreshAction;
	/**
	 * Records that showProgress ran before the refresh item existed, so onCreateOptionsMenu can
	 * show the spinner once the item is found; it is also saved with instance state.
	 */
	private boolean progressPending;
	private boolean playlistExpandable;
	/**
	 * Added to a list row position to get the playlist index, and subtracted when scrolling to the
	 * current track.
	 */
	private int listOffset;
	/**
	 * Carries the list view's saved state from onRestoreInstanceState to onResume.
	 */
	private Parcelable listState;
	
	/**
	 * When true, bindListAdapter may start track 0 and then clears it; onCreate sets it to false.
	 */
	boolean needsReload;
	private boolean retainingConfig;

	
	/**
	 * -1 until onCreate reads the display's rotation.
	 */
	private int lastRotation = -1;
	/**
	 * Mirrors the text last given to setTrackTitle; the receivers compare it with the no-track
	 * string, and it is saved and restored with instance state.
	 */
	String statusText;
	private View trackInfoView;
	/**
	 * Makes the elapsed time blink while paused; it is started and stopped through startTimeBlink
	 * and stopTimeBlink.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(new BlinkRunnable11(this));
	
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	
	private static final String trackListTheme = "classic";


    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * task callbacks run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Posted on the seek bar one second later by refreshSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable9(this);


    /**
     * Passed to bindService in onStart and playTrack and to unbindService in onStop; unbinding
     * requires the same ServiceConnection objects that were used to bind.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection15(this);
	
	/**
	 * Used by the receiver for position updates; refreshSeekBar calls TimeFormatter directly.
	 */
	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	// Formats track and album name for display
	private String describeTrack(AudioItem audioItem) {
		// Starts empty, so an item with neither title nor URL still yields the listening_to text
		// with an empty argument.
		String result = "";
		if (audioItem != null) {
			String track = audioItem.getTitle();
			if (track != null && track.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// Details join in the order album, artist, year. Example: title Song, no album,
				// artist Band, year 1999 gives Song (Band, 1999); with none of the three the title
				// stands alone.
				if (hasAlbum || hasArtist || hasYear) {
					String detail = track + " (";
					if (hasAlbum) {
						detail += album;
						if (hasArtist) {
							detail += ", " + artist;
						}
						if (hasYear) {
							detail += ", " + year;
						}
					}
					else if (hasArtist) {
						detail += artist;
						if (hasYear) {
							detail += ", " + year;
						}						
					}
					else if (hasYear) {
						detail += year;
					}
					detail += ")";
					
					track = detail;
				}
				
				// The item's URL is appended after a space when the item asks for it, for example
				// Song (Band) followed by a space and the URL.
				if (audioItem.showsUri()) {
					if (track.length() > 0) {
						track += " ";
					}
					
					track += audioItem.getUrl();
				}
				
				result = track;
			}
			else {
				// Without a title the URL alone describes the item; a missing URL leaves the
				// result empty.
				String desc = audioItem.getUrl();
				if (desc != null && desc.length() > 0) {
					result = audioItem.getUrl();
				}
			}
		}
		return  getString(R.string.listening_to, result);	
	}
	
	// Asks the ringtone service to set the track, or displays why it cannot
	private void setRingtone(int position, int ringtoneType) {
		// Checks run in order: external storage mounted, playlist present, index valid, item not a
		// live stream, and telephony when setting a ringtone. The first check to fail shows a long
		// toast naming the reason. Otherwise the work goes to SetRingtoneService with the item,
		// the playlist folder and the type, and its result broadcasts reach a receiver that takes
		// no action.
		String externalStorageState = Environment.getExternalStorageState();		
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (audioItem != null) {
					if (!audioItem.getSource().isLiveStream()) {
						// A device without a phone radio can still set notification and alarm
						// sounds; only TYPE_RINGTONE needs telephony.
						if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();							
						}
					}
					else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}

	}

	private void requestPlaylistLoad(long maxAgeMillis) {
		// Sends the file name and maxAgeMillis to the manager; callers pass 86,400,000 ms (one
		// day) or 0. The reply, PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, is handled by the playlist
		// receiver.
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.action.LOAD", null, this, Audio97367_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97367_playlist.json");
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	private void bindListAdapter(ListView listView) {
		// A null list view means nothing happens, including the auto-play check. The first call
		// creates the adapter; later calls push the current playlist into the existing one, which
		// must be a PlaylistAdapter for the cast.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97367));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Reads the scroll position that saveListPosition wrote to this activity's own
			// preferences; with nothing saved the list goes to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// Restore the saved scroll position
				getListView().setSelectionFromTop(listIndex, listTop);			
			}
			
			// Only when needsReload is set, track 0 starts if the service is idle or paused on a
			// different list, so a list the service is paused on is left alone. The flag is
			// cleared even when nothing starts.
			if (needsReload && playlist != null && audioService != null) {
				boolean serviceSame = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() 
					|| (audioService.isPaused() && !serviceSame)) {
					playTrack(0);
				}
				needsReload = false;
			}
		}
	}
	
	/**
	 * Static bridge so the receiver classes can reach the private method.
	 */
	static void bindListAdapter(Audio97367 activity, ListView listView) {
		activity.bindListAdapter(listView);
	}
	
	// Fills the track info fields from the item and its stream metadata
	static void setTrackInfo(Audio97367 activity, AudioItem audioItem, TrackMetadata3 metadata) {
		// A reference comparison: any object other than the one empty() returns is treated as real
		// stream metadata.
		if (metadata != null && metadata != TrackMetadata3.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: item title Radio and song title News give Radio, a blank line, then
				// News.
				activity.trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				activity.trackInfoTitle = audioItem.getTitle();
			}
			// Builds five lines: online when status is nonzero and offline otherwise, then current
			// and unique listeners, peak listeners, maximum listeners and bitrate, each through a
			// string resource.
			activity.trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline)).append(newline)
				.append(activity.getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
				.append(activity.getString(R.string.metadata_peak_listeners,
					metadata.getPeakListeners())).append(newline)
				.append(activity.getString(R.string.metadata_max_listeners,
					metadata.getMaxListeners())).append(newline)
				.append(activity.getString(R.string.metadata_bitrate,
					metadata.getBitrate())).toString();
		}
		else {
			activity.trackInfoTitle = audioItem.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those sections
		// and only title, stream figures and description can show.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = audioItem.getDescription();
	}
	
	// Clears the pending request and shows the track info on the UI thread
	private void applyMetadata(AudioItem audioItem, TrackMetadata3 metadata) {
		// Clearing infoTask and pendingItem first means onSaveInstanceState no longer records a
		// fetch in progress and onDestroy has no task left to cancel. The display work is posted
		// to uiHandler, so it runs on the UI thread even when this is called from a task's
		// callback.
		infoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackLoadRunnable4(this, audioItem, metadata));
		}
	}
	
	private void setShuffleMode(PlayOrder playlistMode, String message) {
		// The shown list takes the new order and is reshuffled on every call that selects SHUFFLE,
		// even if it was already shuffled.
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The service's list is shuffled too unless hasSameOrder says it already matches
				// the shown list's order; with no shown list it is always shuffled.
				boolean shuffleServiceList = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
				if (shuffleServiceList) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playlistMode);
		
		// Save playlistMode in preferences
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", Context.MODE_PRIVATE);
		// Stored as the enum name under PLAYLIST_MODE, which getPlaylistMode parses back with
		// valueOf; commit writes synchronously before the toast.
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", playlistMode.name());
				ed.commit();		
			}
		}

		// Menu selections pass null and get no toast; taps on the indicator pass a message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateShuffleIndicator(PlayOrder mode) {
		// Any order other than SHUFFLE shows the off icon.
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// The mode is applied to the service and to the shown list separately because they can
		// hold different lists, then to the indicator and preferences. Unlike shuffle, the service
		// receives the mode directly rather than through its playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
		// Save repeatMode in preferences
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", Context.MODE_PRIVATE);
		// Saved as the enum name under REPEAT_MODE, read back by getRepeatMode.
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();		
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
		
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		// Each of the three modes has its own icon; any other value shows repeat off.
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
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
				break;
			}
		}
	}

	
	// Shows either the play or the pause button
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Playing counts only when the service's list is the one shown, so playback of another
		// list leaves play visible here. When both buttons exist exactly one is visible; each is
		// looked up once and then cached.
		boolean playing = isPlaying && isPlayingCurrentPlaylist();
		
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
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	static boolean isCached(Audio97367 activity, String uri) {
		// False unless the cache service is bound and the URI non-empty; then true only if a file
		// exists at the path the service gives for that URI.
		return activity.cacheService != null && uri != null && uri.length() > 0
			&& new File(activity.cacheService.getCachePath(uri)).exists();
	}
	
	// Determines if the given html differs from the last bad one
	private boolean isDifferentFromLast(String html) {
		// A null string counts as not different, so no fetch starts for it; while lastBadHtml is
		// null any non-null string differs.
		return html != null	&& !html.equals(lastBadHtml);
	}	
	
	private void playTrack(int position) {
		// The shown list's cursor moves even with no service bound. The item is read from the
		// adapter, so the adapter must already be set.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				// The service gets this list and auto-play is turned off before the play intent
				// goes out with the index in TRACK_INDEX.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", position);
				startService(intent);
				
				// Dropping the cached title view makes the next refreshSeekBar fill the title from
				// the service's now-playing text.
				trackTitleView = null;
				// Without a connection the same intent is used to bind; once connected, the bar is
				// refreshed at once.
				if (!serviceConnected) {
					bindRequested = true;
					bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					refreshSeekBar();
				}
			}
		}
	}
	
	static void applyMetadata(Audio97367 activity, AudioItem audioItem, TrackMetadata3 metadata) {
		activity.applyMetadata(audioItem, metadata);
	}
	
	// Carries the current track and playback state over to a newly loaded
	// playlist and hands it to the audio service
	static void syncServicePlaylist(Audio97367 activity, Playlist newList) {
		// Does nothing without a service or a new list. A service that has no list simply receives
		// the new one.
		if (activity.audioService != null && newList != null) {
			Playlist serviceList = activity.audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepare();
				// Only a service list that differs from the shown list needs its position carried
				// across; when the two are equal, only the playback state is copied.
				if (!serviceList.isEqualTo(activity.playlist)) {
					// A service playing an unrelated list keeps it, and returning here also skips
					// the setPlaylist below.
					if (!serviceList.matches(newList)) {
						return;
					}
					int playIndex = serviceList.getCurrentIndex();
					// The service's own index is trusted only if the item there is the one the
					// service reports as current. Example: index 3 holds another track and the
					// current item sits at 5 in the new list, so indexOf gives 5. If the item is
					// not found its URL is searched, and -1 leaves the new list's cursor
					// unchanged.
					if (playIndex == -1 || !AudioItem.isSame(serviceList.getItem(playIndex), activity.audioService.getCurrentItem())) {
						AudioItem oldItem = activity.audioService.getCurrentItem();
						if (oldItem != null) {
							playIndex = newList.indexOf(oldItem);
							if (playIndex == -1) {
								playIndex = newList.indexOfUri(oldItem.getUrl());
							}
						}
						else {
							playIndex = -1;
						}
					}
					if (newList.isValidIndex(playIndex)) {
						newList.setCurrentIndex(playIndex);
					}
				}
				// The new list records the service's current playback state before it is handed
				// over.
				newList.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newList);
			activity.audioService.refresh();
		}
	}
	
	static void updatePlayPauseButtons(Audio97367 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is created lazily and reused with its text replaced, so successive
			// messages go through a single toast object.
			if (toast == null) {
				toast = Toast.makeText(Audio97367.this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	static boolean isDifferentFromLast(Audio97367 activity, String html) {
		return activity.isDifferentFromLast(html);
	}
		
	private String ringtoneTypeName(int type) {
		String name = null;
		// Maps the three RingtoneManager types to display names; any other value throws
		// IllegalArgumentException, and setRingtone passes only those three.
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

	private void setTotalTime(String time) {
		// The view is looked up once and cached; if it cannot be found the call does nothing.
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}
	
	final void setCurrentTime(String time) {
		// Also called by the receivers; this cached view is kept through onStop, unlike the seek
		// bar and title view.
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio97367_PlaylistManager.class);
		
		// Builds a playlist with the name, current modes and owner but no resource arrays, places
		// it where the manager reads it, then asks the manager to fill it from the four resource
		// arrays and save it afterwards. The reply is PLAYLIST_EXPANDED, or ERROR with
		// ERROR_EXPANDING status, and both end the progress shown here.
		Playlist newList = new PlaylistBuilder(this)
		    .setName("Audio97367/playlist_535462_499528_97367")
		    .setSource(PlaylistSource.AUTOMATIC)
		    .setPlayOrder(getPlaylistMode())
		    .setRepeatMode(getRepeatMode())
		    .setOwner(getClass().getName())
		    .build();

		if (newList != null) {
			Audio97367_PlaylistManager.setPlaylist(newList);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97367_track_files);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97367_track_titles);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97367_track_descriptions);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97367_track_types);
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97367_playlist.json");
			intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		}
		else {
			// If the builder returns no list, whatever playlist is current is bound instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();			
			bindListAdapter(getListView());
		}

	}
	
	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, because the receivers and
		// onSaveInstanceState read it.
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	final RepeatMode getRepeatMode() {
		// Preferences win: the REPEAT_MODE value is parsed with valueOf, defaulting to OFF, and a
		// stored name that is not a constant throws. The playlist, the service and finally OFF are
		// consulted only when no preferences object comes back.
		RepeatMode result = null;

		// Try to get it from the user's saved preferences
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				result = audioService.getRepeatMode();
			}
			else {
				result = RepeatMode.OFF;
			}
		}

		return result;
	}
	
	final PlayOrder getPlaylistMode() {
		// Same lookup as getRepeatMode, using PLAYLIST_MODE and defaulting to SEQUENTIAL.
		PlayOrder result = null;
		
		// Try to get it from the user's saved preferences
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			result = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				result = audioService.getPlayOrder();
			}
			else {
				result = PlayOrder.SEQUENTIAL;
			}
		}
		
		return result;
	}
	
	// Saves current position and scroll offset into list
	private void saveListPosition() {
		// Records the first visible row and its top edge in pixels; for example, row 7 scrolled up
		// by 20 px gives 7 and -20, and an empty list gives offset 0. bindListAdapter later passes
		// both to setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		
		// getPreferences uses this activity's own file, separate from the AudioActivity file that
		// holds the modes; the playback state name and current index are stored alongside when a
		// playlist exists.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Save the current position and scroll offset
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	// Determines if list being shown is the current playlist in the audioService
	final boolean isPlayingCurrentPlaylist() {
		// False without a service or a playlist; otherwise Playlist.matches decides.
		boolean result = false;
		
		if (audioService != null && playlist != null) {
			result = playlist.matches(audioService.getPlaylist());
		}
		
		return result;
	}
	
	static void stopTimeBlink(Audio97367 activity) {
		// Needs both the blinker and the time view; after stopping, the time is forced visible so
		// it is not left hidden.
		if (activity.timeBlinker != null && activity.timeCurrent != null) {
			activity.timeBlinker.stop();
			activity.timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean hasTelephony() {
		boolean result = false;
		// A missing TelephonyManager counts as having telephony; otherwise only PHONE_TYPE_NONE
		// means no phone.
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		result = telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}
	
	// Constructs an intent for sharing the current track or album
	private Intent createShareIntent() {
		// description of currently playing item if available
		// otherwise we will just say what we are listening to
		String nowPlaying = "";
		// Priority: the service's now-playing text, unless it equals the no-track string, plus the
		// URL when the item shows it; otherwise the shown list's current item through
		// describeTrack; otherwise the app name. Example: a service track with empty text and no
		// shown URL ends in the app-name fallback.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1){
			nowPlaying = describeTrack(playlist.getCurrentItem());
		}
		
		// last resort is just to say what we're listening to
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}
	
	private void showProgress() {
		// The spinner needs the refresh item, which exists only after onCreateOptionsMenu; until
		// then progressPending is set and that method calls back here.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}
	
	static void resetSeekBar(Audio97367 activity) {
		// Finds the bar when it is not cached, for example after onStop nulled it.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}
	
	final void hideProgress() {
		// Also clears progressPending, so a menu built later does not bring the spinner back.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	final void refreshSeekBar() {
		// Looks the bar up on every call, replacing the cached field. The bar is enabled only when
		// the service plays this list; otherwise it is just disabled and keeps its old progress.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the service's duration, so progress values are milliseconds
					// like the POSITION_CHANGED extra.
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int pos = audioService.getPosition();
					// A position or duration of -1 means unknown and shows 0:00.
					if (pos != -1) {
						seekBar.setProgress(pos);
						String timeText = TimeFormatter.format(pos);
						setCurrentTime(timeText);
					}
					else {
						seekBar.setProgress(0);
						String timeText = "0:00";
						setCurrentTime(timeText);
					}
					
					int duration = audioService.getDuration();
					if (duration != -1) {
						String timeText = TimeFormatter.format(duration);
						setTotalTime(timeText);
					}
					else {
						String timeText = "0:00";
						setTotalTime(timeText);
					}
					
					// The progress updater is scheduled one second later only while the service is
					// playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater,1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener7(this));
				// The buttons follow the service's playing flag every time the bar is refreshed.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		// The list is handed to the manager before the service starts; the manager answers with
		// PLAYLIST_SAVED, which the receiver ignores.
		Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.action.SAVE", null, this, Audio97367_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97367_playlist.json");
		Audio97367_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	static void startTimeBlink(Audio97367 activity) {
		if (activity.timeBlinker != null) {
			activity.timeBlinker.start();
		}
	}
	
	static void updateModeIndicators(Audio97367 activity) {
		// The indicators follow the saved preferences, not the playlist's own fields.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	
	static void playFirstTrack(Audio97367 activity) {
		activity.playTrack(0);
	}
	
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	 }

	@Override
	public void onBackPressed() {
		// LifecycleHelper runs before super, whose default behaviour finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	// Handles clicks on the playback controls
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play hands the shown list to the service and starts at its current index, or 0
				// without a list, with player type 0.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// When the service plays another list, prev and next only move this list's cursor
				// and redraw the rows; nothing starts playing.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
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
			}
			else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders, and each change shows a toast.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
				// step.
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
	
	// Handles actions from context menu
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        
		// onCreateContextMenu stores the list row as the item id and the action as the group id;
		// -1 goes to the superclass. Adding listOffset turns the row into a playlist index.
		int position = item.getItemId();
		if (position != -1) {
			handled = true;
			
			position += listOffset;
			
			switch (item.getGroupId()) {
			case 1:
				// Each of these actions is gated again by its feature flag.
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String nowPlaying = describeTrack(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			
			case 6:	// get track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) { 
						audioItem.getSource().isLiveStream();
						pendingItem = audioItem;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the fetch for
						// pendingItem.
						showDialog(3);
					}
				}
				break;
				
			case 11: // Download now
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Only cacheable, non-live items are downloaded. A bound cache service is
					// called directly; otherwise a DOWNLOAD intent starts the service with the URI
					// and the same autoplay choice, true here.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUrl(), false, true);
						}
						else {
			    		    Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    		    intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
			    		    intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);
			    		    startService(intent);
						}
					}
				}
				break;

			case 12: // Download later
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Same as download now, but with autoplay false.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUrl(), false, false);
						}
						else {
			    		    Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    		    intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
			    		    intent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);
			    		    startService(intent);
						}
					}
				}
				break;

			case 13: // Cancel download
				// Cancelling needs a bound cache service; without one nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUrl());
					}
				}
				break;
				
			case 14: // Play
				playTrack(position);
				break;
				
			case 15: // Play now
				playTrack(position);
				break;
				
			case 16: // Pause
				// Pause and stop act only on the track the service is currently playing from this
				// list.
				if (audioService != null 
					&& playlist != null
					&& playlist.matches(audioService.getPlaylist()) 
					&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case 17:	//	Stop
				if (audioService != null 
					&& playlist != null
					&& playlist.matches(audioService.getPlaylist()) 
					&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
				
			case 18:	// Set download priority
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the current track the service is also rewound to 0 with auto-play off.
					// In either case a bound cache service sets the item's priority to 0, and the
					// rows are redrawn only if something changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPriority(playlist.getUri(position), 0);
						}
						changed = true;
					}
					else if (cacheService != null) {
						cacheService.setPriority(playlist.getUri(position), 0);
						changed = true;
					}
					else {
						changed = false;
					}
					
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case 19:	// Delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Falls back to a DELETE intent to the cache service when it is not bound.
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUrl());
						}
						else {
							Intent intent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
							startService(intent);
						}
					}
				}
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;		
	}	

	// Initializes the activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The music controls are inflated from the stub; NO_ID keeps the inflated root's own id,
		// and findViewById below then reaches play, pause and the other controls.
		ViewStub musicStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicStub != null) {
			musicStub.setLayoutResource(R.layout.music_controls);
			musicStub.setInflatedId(View.NO_ID);
			View musicLayout = musicStub.inflate();
			if (musicLayout == null) {
				musicStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) musicLayout.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A colour that fails to parse leaves the title's default colour.
					try {
						int color = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException e) {}
				}
			}
		}
		
		// Every control routes its clicks to onClick, which dispatches on the view id.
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

		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		// Resolved only once; a value already set is kept.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar,  false, themeHelper.shouldUseHomeAsUp(this, trackListTheme));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
        final ListView listView = getListView();
		
		// A long press on a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio97367_background_image);
		}
		
		boolean gettingTrackInfo = false;
		// Restores the track-info texts, title, progress and menu flags written by
		// onSaveInstanceState; a saved pending item means a fetch was under way.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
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
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// needsReload starts false, so bindListAdapter does not auto-play from here.
		needsReload = false;
		
		// When the manager is idle, an expandable list is requested from it with max age one day
		// (86,400,000 ms), or 0 if a track-info dialog was open or loading. A list that cannot be
		// expanded is built straight from the resource arrays and bound at once.
		if (!Audio97367_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = com.CyleRia.AssalaNasri.Playlist.isExpandable(this, R.array.Audio97367_track_types, R.array.Audio97367_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				boolean longTimeAgo = true;
				if (showingTrackInfo || gettingTrackInfo) {
					longTimeAgo = false;
				}
				requestPlaylistLoad(longTimeAgo ? 24 * 60 * 60 * 1000L : 0);
			}
			else {
				playlist = new PlaylistBuilder(this)
		        	.setName("Audio97367/playlist_535462_499528_97367")
		        	.setResources(this, R.array.Audio97367_track_files, R.array.Audio97367_track_titles, R.array.Audio97367_track_descriptions, R.array.Audio97367_track_types)
				    .setSource(PlaylistSource.AUTOMATIC)
				    .setPlayOrder(getPlaylistMode())
				    .setRepeatMode(getRepeatMode())
				    .setOwner(getClass().getName())
				    .build();
					bindListAdapter(listView);
			}
		}
		else {
			// The manager is busy and its broadcast supplies the list once onStart registers the
			// receiver. The flags are recomputed only on a fresh start; a recreated activity keeps
			// its restored values.
			if (savedInstanceState == null) {
				playlistExpandable = com.CyleRia.AssalaNasri.Playlist.isExpandable(this, R.array.Audio97367_track_types, R.array.Audio97367_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// An expansion under way shows the spinner, or marks it pending until the menu exists.
			if (Audio97367_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		
		// Records the rotation at creation; -1 remains if no display is returned.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	// Constructs context menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The item id stores the raw row and the handler adds listOffset again; rows outside the
		// playlist get no entries.
		int position = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Track info is offered only when the item exists; otherwise the header falls back
				// to a generic title.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Ringtone appears only on devices with telephony, the same condition setRingtone
			// checks.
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
			if (audioItem != null && audioItem.isCacheable() && cacheService != null) {
				// Exactly one cache action is offered: delete for a cached item, cancel while
				// downloading, otherwise download later.
				if (cacheService.isCached(audioItem.getUrl())) {
					menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
				}
				else if (cacheService.getItem(audioItem.getUrl()).getState() == CacheState.DOWNLOADING) {
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
				else {
					menu.add(12, info.position, 0, R.string.audio_context_menu_download);
				}
			}
		}
	}
	
	// Constructs an About, Track Info or Getting Info dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2 inflates a fresh info view each time it is created and keeps it in
		// trackInfoView for onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate
		// progress dialog whose cancel listener receives the activity.
		final int ABOUT_DIALOG = 0;
		final int TRACK_INFO_DIALOG = 2;
		final int GETTING_TRACK_INFO = 3;
		
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialog.createAboutDialog(this);
			break;
			
		case TRACK_INFO_DIALOG:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(Audio97367.this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
			.setOnCancelListener(new CancelFlagDialogListener(this))
			.create();
			break;
		
		case GETTING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTaskListener5(this));
			break;
				
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	// Creates the Option menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is computed from the current track when this runs; it is set nowhere
		// else, so it reflects that moment until the menu is built again.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needRefreshAction is set; a spinner requested earlier
		// is shown now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	// Releases references when the activity is destroyed
	@Override
	protected void onDestroy() {
		// The info task is cancelled with interruption, and the service, pending item and
		// background drawables are dropped; unbinding and receiver removal happen in onStop.
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = audioService;
		
		// Cancel the infoTask
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	
	// Responds to track being selected from list by starting playing it
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row plus listOffset gives the playlist index; negative results are ignored.
		int trackPosition = position + listOffset;
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	// Handles selection of various menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final int menuId = item.getItemId();
		
		switch (menuId) {
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
			
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// The list scrolls to the track the service plays from this playlist.
				if (service != null && service.hasTrack() && playlist.matches(service.getPlaylist())) {
					// The service's index is shifted back by listOffset to a list row; the break
					// skips the no-track toast.
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
			
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// handled stays false, so the item also reaches ActionBarHelper and then the
			// superclass.
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
			// Without a playlist the repeat items do nothing here and pass on to the helper.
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
			
		case R.id.refresh:
			// The scroll position is saved first so bindListAdapter can restore it when the
			// expanded list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
			
		default:
			break;
		}

		if (!handled) {
			// Give the action bar helper a chance to handle the item
			handled = ActionBarHelper.handleOptionsItem(this, item);
			// Dispatch to super class if not handled
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}
	
	// Pauses the activity and saves list position
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// Saves the scroll position that bindListAdapter restores later.
		saveListPosition();
		retainingConfig = false;
	}
	
	// Allows for customization of a Track Info dialog before
	// it gets shown
	// It depends on isDifferentFromLast() to determine
	// if the html has changed
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Runs only while showingTrackInfo is set and after onCreateDialog inflated the view.
			// The title falls back to a no-title string; each of the other five sections hides its
			// heading, rule and text when its string is null or empty.
			if (showingTrackInfo && trackInfoView != null) {
				// Title
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Artist
				View tv2 = trackInfoView.findViewById(R.id.artist_heading);
				View tv3 = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (tv2 != null) {
						tv2.setVisibility(View.VISIBLE);
					}
					if (tv3 != null) {
						tv3.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (tv2 != null) {
						tv2.setVisibility(View.GONE);
					}
					if (tv3 != null) {
						tv3.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// Album
				tv2 = trackInfoView.findViewById(R.id.album_heading);
				tv3 = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (tv2 != null) {
						tv2.setVisibility(View.VISIBLE);
					}
					if (tv3 != null) {
						tv3.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (tv2 != null) {
						tv2.setVisibility(View.GONE);
					}
					if (tv3 != null) {
						tv3.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// Year
				tv2 = trackInfoView.findViewById(R.id.year_heading);
				tv3 = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (tv2 != null) {
						tv2.setVisibility(View.VISIBLE);
					}
					if (tv3 != null) {
						tv3.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (tv2 != null) {
						tv2.setVisibility(View.GONE);
					}
					if (tv3 != null) {
						tv3.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// Shoutcast
				tv2 = trackInfoView.findViewById(R.id.shoutcast_heading);
				tv3 = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (tv2 != null) {
						tv2.setVisibility(View.VISIBLE);
					}
					if (tv3 != null) {
						tv3.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (tv2 != null) {
						tv2.setVisibility(View.GONE);
					}
					if (tv3 != null) {
						tv3.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				// Description
				tv2 = trackInfoView.findViewById(R.id.description_heading);
				tv3 = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (tv2 != null) {
						tv2.setVisibility(View.VISIBLE);
					}
					if (tv3 != null) {
						tv3.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after this method returns, once the description
							// text is in place.
							scrollView.post(new ScrollToEndRunnable3(this, scrollView));
						}
					}
				}
				else {
					if (tv2 != null) {
						tv2.setVisibility(View.GONE);
					}
					if (tv3 != null) {
						tv3.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Dialog 3 starts one of three background tasks for pendingItem and records it in
			// infoTask so onDestroy can cancel it.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// A live stream whose URL equals lastBadHtml is not fetched again; empty
					// metadata is applied at once.
					if (isDifferentFromLast(item.getUrl())) {
						pendingItem = item;
						PlaybackErrorListener loadable = new PlaybackErrorListener(this, item);
						MetadataLoader shoutcastTask = new MetadataLoader(loadable);
						infoTask = shoutcastTask;
						shoutcastTask.execute(item.getUrl());
					}
					else {
						applyMetadata(item, TrackMetadata3.empty());
					}
				}
				else {
					pendingItem = item;
					TrackInfoLoadedListener loadedListener = new TrackInfoLoadedListener(this, item); 
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(loadedListener);
						infoTask = metadataTask;
						try {
							String trackFile = item.getUrl();
							// Asset paths get the playlist folder prefixed; for example, folder
							// music and file a.mp3 open music/a.mp3.
							String audioSubfolder = playlist != null ? playlist.getFolder() : null;
							if (audioSubfolder != null && !"".equals(audioSubfolder)) {
								trackFile = audioSubfolder + "/" + trackFile;
							}
							metadataTask.execute(getAssets().openFd(trackFile));
						} catch (IOException e) {
							// If the asset cannot be opened, the request state is cleared and a
							// fallback runnable is posted to the UI thread.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								Runnable r = new TrackInfoFallbackRunnable(this, item);
								uiHandler.post(r);
							}
						}
					}
					else {
						// Items that are neither live streams nor assets are read from their URL
						// by a file task.
						FileAsyncTask fileTask = new FileAsyncTask(loadedListener);
						infoTask = fileTask;
						fileTask.execute(item.getUrl());
					}
				}
			}
			else {
				// Without a pending item, an error toast runnable is posted.
				if (uiHandler != null) {
					Runnable r = new TrackInfoErrorToastRunnable(this);
					uiHandler.post(r);
				}
			}
		}
	}
	
	// Prepares the option menu based on 
	// the current player state
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries matching the saved shuffle and repeat modes each time the
		// menu is prepared; any other repeat value checks off.
		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		SubMenu subMenu = subMenuItem != null ? subMenuItem.getSubMenu() : null;
		if (subMenu != null) {
			PlayOrder playlistMode = getPlaylistMode();
			MenuItem mi = subMenu.findItem(playlistMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
			if (mi != null) {
				mi.setChecked(true);
			}
		}
		
		subMenuItem = menu.findItem(R.id.repeat_mode);
		subMenu = subMenuItem != null ? subMenuItem.getSubMenu() : null;
		if (subMenu != null) {
			RepeatMode repeatMode = getRepeatMode();
			int menuId = R.id.repeat_mode_off;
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
				break;
			}
			MenuItem mi = subMenu.findItem(menuId);
			if (mi != null) {
				mi.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	// Re-expands the playlist when activity is restored
	// depending on result of PlaylistManager run
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only for expandable lists: an EXPANDED status from the manager triggers a new expansion
		// and SAVED a load with one-day max age, while any other status leaves the list alone.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Audio97367_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED){
				long oneDay = 24 * 60 * 60 * 1000L;
				requestPlaylistLoad(oneDay);
			}
		}
	}
	
	// Retrieves the playlist and restores the state of the list
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume applies it to the list view and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	// Binds the listState to the list and displays the list
	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}
	
	// Flags that a configuration change is in progress
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	// Retrieves the state from the list and stores it
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The keys match those read in onCreate and onRestoreInstanceState; listState is also kept
		// in the field.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing; otherwise the key
		// is omitted and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY  = v.getScrollY();
				
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	// Binds to the audioService if not already bound and 
	// registers the broadcast receivers
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind to the audio service if not yet bound
		if (!serviceConnected && !bindRequested) {
			// bindRequested prevents a second bind while the first is pending; the bind intent
			// carries player type 0.
			bindRequested = true;
			
			Intent intent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound on every stop, so the two calls
		// stay paired.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		// Each receiver is registered only if not already present, and each filter lists exactly
		// the actions its onReceive handles.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio97367$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio97367$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97367.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio97367$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Without a connected service this leaves the seek bar disabled.
		refreshSeekBar();
	}
	
	// Unbinds audioService
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable list is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio97367_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
        if (cacheRefreshTask5 != null) {
            cacheRefreshTask5.cancel(true);
            cacheRefreshTask5 = null;
        }
		
		// Unbinds the playback service only if connected, clearing both flags so the next onStart
		// binds again.
		if (serviceConnected) {
			unbindService(playbackConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);
		cacheService = null;
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Cached views are dropped so refreshSeekBar and setTrackTitle look them up again, and the
		// spinner is cleared.
		trackTitleView = null;
		seekBar = null;
		
		hideProgress();
		LifecycleHelper.onStop(this);
	}


	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
}
