/*
 * Runs the playlist screen for one fixed set of tracks. It builds or loads the playlist, shows it
 * in a list with playback controls, and drives a bound AudioService by sending it play, pause,
 * stop, previous and next intents. onStart binds AudioService and AudioCacheService and registers
 * three broadcast receivers; onStop undoes this and saves an expandable playlist, so the receivers
 * run only between those two calls. Playlist state goes out to the service through
 * syncServicePlaylist and playTrackAt, and comes back through the receivers, which call this
 * class's package-visible update methods. Shuffle and repeat choices live in shared preferences
 * and are pushed to both the local and the service playlist.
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

public class Audio97357 extends SherlockListActivity implements View.OnClickListener {

	private static boolean firstLaunch = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should use home-as-up.
	 */
	private static HomeAsUpHelper theme = new HomeAsUpHelper();

	boolean active;

	private ImageView backgroundImage;
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper once and keeps the result for this
	 * instance.
	 */
	int themeId = -1;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Created and registered in onStart, then unregistered and nulled in onStop; the null checks
	 * there keep each receiver registered at most once.
	 */
	private Audio97357$AudioServiceReceiver audioReceiver;
	private Audio97357$PlaylistManagerReceiver playlistReceiver;
	private Audio97357$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Null until a binding delivers the service and nulled again in onDestroy, so every use checks
	 * for null first.
	 */
	AudioService audioService;
	/**
	 * serviceConnection binds AudioService and unusedConnection binds AudioCacheService; both are
	 * bound in onStart and unbound in onStop.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection6(this);
	private ServiceConnection unusedConnection = new CacheServiceConnection11(this);
	/**
	 * Nulled in onStop; where it is null, the context menu actions fall back to sending intents to
	 * AudioCacheService.
	 */
	AudioCacheService cacheService;

	boolean playlistLoaded = false;
	/**
	 * The playlist shown in the list. It is replaced when the manager broadcasts a loaded or
	 * expanded playlist, and isPlayingThisPlaylist compares it with the service's playlist.
	 */
	Playlist playlist;

	private int displayRotation = -1;

	/**
	 * True when the track resources must be expanded through the playlist manager; it decides
	 * whether onCreate loads through the manager, onRestart reloads and onStop saves.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Set when the spinner is asked for before the refresh menu item exists, so
	 * onCreateOptionsMenu can show it later; it is kept across recreation.
	 */
	private boolean refreshPending;

	private AudioCacheSyncTask2 metadataTask;
	/**
	 * bindRequested stops onStart and playTrackAt from binding twice while a bind is outstanding;
	 * onStop resets both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * When true, the next updateListAdapter that has both a playlist and a service may start track
	 * 0 and then clears the flag.
	 */
	boolean pendingAutoplay;

	/**
	 * Track info dialog state. pendingInfoItem is the item whose info is being fetched, infoTask
	 * is the running loader, and the trackInfo strings feed onPrepareDialog for dialog 2; all of
	 * it is saved in onSaveInstanceState so the dialog can be rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	InfoTask infoTask;
	AudioItem pendingInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * List state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to turn them into playlist indices, and subtracted again when
	 * scrolling to the current track.
	 */
	private int listOffset;
	/**
	 * isNewHtml compares a live-stream URL with this value; it is saved and restored under the
	 * LastBad7Html key.
	 */
	volatile String lastHtml;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Whether the options menu keeps its refresh item; it is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;

	/**
	 * The ringtone, notification, alarm and share flags gate both adding and handling their
	 * context menu entries; shareMenuEnabled keeps or removes the share action in the options
	 * menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Created with the activity on the main thread, so runnables posted to it update views there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Created on first use by showToast and reused for every later message.
	 */
	private Toast toast = null;

	/**
	 * Blinks the elapsed-time label while paused; the receivers start it on Paused and stop it,
	 * re-showing timeCurrent, on other states.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(new BlinkRunnable8(this));
	// Whether BlinkRunnable8's next step shows the elapsed time (it hides it otherwise).
	boolean pendingRefresh;
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	/**
	 * Also acts as a flag: playTrackAt and onStop null it so that the next updateSeekBar refills
	 * the title from the service.
	 */
	private TextView trackTitle;
	/**
	 * The last text passed to setTrackTitle; it is saved across recreation and compared with the
	 * no-track string by the receivers.
	 */
	String statusText;
	/**
	 * Posted on the seek bar 1000 ms after updateSeekBar sees the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable7(this);
	PendingTask pendingLoad;

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playbackType = PlayerType.STREAM;
	/**
	 * Builds the "listening to" text for one item. With a title the result is "Title (artist,
	 * album, year)" using only the non-empty parts, then a space and the URI if the item
	 * wants its URI shared. For example, title "Song" with only a year "Y" gives "Song (Y)".
	 * Without a title the URI alone is used, or "" when that is empty too. A null item yields the
	 * template filled with "".
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		// Example: title "Song" with artist "A" and year "Y" but no album gives "Song (A, Y)"; a
		// comma goes in only before a part that is present and follows another present part.
		String spokenByLine = "";
		if (null != audioItem) {
			spokenByLine = audioItem.getTitle();
			if ((null != spokenByLine) && (spokenByLine.length() > 0)) {
				String artist = audioItem.getArtist();
				String composer = audioItem.getAlbum();
				String lyricist = audioItem.getYear();
				boolean haveArtist = (null != artist) && (artist.length() > 0);
				boolean haveComposer = (null != composer) && (composer.length() > 0);
				boolean haveLyricist = (null != lyricist) && (lyricist.length() > 0);
				if (haveArtist || haveComposer || haveLyricist) {
					spokenByLine += " (";
					if (haveArtist) {
						spokenByLine += artist;
						if (haveComposer) {
							spokenByLine += (", " + composer);
						}
						if (haveLyricist) {
							spokenByLine += (", " + lyricist);
						}
					}
					else if (haveComposer) {
						spokenByLine += composer;
						if (haveLyricist) {
							spokenByLine += (", " + lyricist);
						}
					}
					else if (haveLyricist) {
						spokenByLine += lyricist;
					}
					spokenByLine += ")";
				}
				// The URI is appended only in the titled branch; an untitled item already shows
				// its URI as its whole text.
				if (audioItem.showsUri()) {
					if (spokenByLine.length() > 0) {
						spokenByLine += " ";
					}
					spokenByLine += audioItem.getUrl();
				}
			}
			else {
				String trackPath = audioItem.getUrl();
				if ((null != trackPath) && (trackPath.length() > 0)) {
					spokenByLine = audioItem.getUrl();
				}
				else {
					spokenByLine = "";
				}
			}
		}
		String listeningToText = getString(R.string.listening_to, spokenByLine);
		return listeningToText;
	}

	/** Fills the track info fields from the item and its stream metadata. */
	void setTrackInfo(AudioItem audioItem, TrackMetadata3 metadata) {
		// The comparison is by identity with the shared empty instance, so only that exact object
		// counts as having no metadata.
		if ((null != metadata) && (metadata != TrackMetadata3.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty stream song title is placed two line breaks below the item's own title.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = audioItem.getTitle();
			}
			// A non-zero status reads as online and zero as offline; the listener counts, peak,
			// max and bitrate each take their own line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared in both branches, so onPrepareDialog hides those rows
		// for every track.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	static void resetInfoState(Audio97357 activity) {
		activity.pendingInfoItem = null;
	}

	static void resetInfoTask(Audio97357 activity) {
		activity.infoTask = null;
	}

	/**
	 * Resets only the stored info-dialog scroll offset to 0; no views are touched.
	 */
	static void refreshTrackInfoViews(Audio97357 activity) {
		activity.trackInfoScrollY = 0;
	}

	/**
	 * Marks the fetch finished before posting, so a save that happens afterwards stores no pending
	 * item and a recreated activity does not ask for the info again. TrackPlayRunnable then runs
	 * on the handler's thread with the item and metadata.
	 */
	void postTrackInfo(AudioItem audioItem, TrackMetadata3 metadata) {
		infoTask = null;
		pendingInfoItem = null;
		if (null != handler) {
			handler.post(new TrackPlayRunnable(this, audioItem, metadata));
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at its cache
	 * path exists; an unbound cache service gives false even for a track that is cached.
	 */
	boolean isCached(String uri) {
		return (null != cacheService) && (null != uri) && (uri.length() > 0)
				&& new File(cacheService.getCachePath(uri)).exists();
	}

	/**
	 * Prefers the service's now-playing text, unless it is the no-track string, followed by the
	 * current item's URL when that item shows its URI. With no service track it uses the
	 * playlist's current item instead, and if the text is still empty it shares the listening-to
	 * template with the app name. Example: text "Song" and a URI-showing item give the template
	 * filled with "Song", then a space and the URL.
	 */
	private Intent buildShareIntent() {
		String currentTrackTitle = "";
		if ((null != audioService) && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if ((null != nowPlayingText) && (nowPlayingText.length() > 0)
					&& (!nowPlayingText.equals(getString(R.string.no_track)))) {
				currentTrackTitle = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if ((null != audioItem) && audioItem.showsUri()) {
				if (currentTrackTitle.length() > 0) {
					currentTrackTitle += " ";
				}
				currentTrackTitle += audioItem.getUrl();
			}
		}
		else if ((null != playlist) && (playlist.getCurrentIndex() != -1)) {
			currentTrackTitle = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (currentTrackTitle.length() == 0) {
			currentTrackTitle = getString(R.string.listening_to, 
					ActionBarHelper.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrackTitle);
		return shareIntent;
	}

	/**
	 * A missing TelephonyManager counts as having a radio, so only a device that reports
	 * PHONE_TYPE_NONE is treated as having none.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return ((null == telephonyManager) || (TelephonyManager.PHONE_TYPE_NONE != telephonyManager.getPhoneType()));
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other type throws, which also aborts
	 * the toast message built around the name.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * Checks run in order: storage mounted, playlist present, item found, item not a live stream,
	 * and a phone radio when the type is RINGTONE. The first check that fails shows its toast.
	 * Only when all pass is SetRingtoneService started with the item, the playlist folder and the
	 * type.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED; read-only media reports a different
		// state and fails here.
		boolean externalStorageWritable = "mounted".equals(Environment.getExternalStorageState());
		if (externalStorageWritable) {
			AudioItem audioItem = null;
			if (null != playlist) {
				// An invalid index leaves audioItem null, which leads to the could-not-get-item
				// toast below.
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (null != audioItem) {
					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneRadio() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stores the first visible row and its pixel offset from the top, which updateListAdapter
	 * restores with setSelectionFromTop. A row scrolled partly off the top gives a negative
	 * offset, for example -20, which is reproduced exactly. Playback state and current index are
	 * stored only when a playlist exists.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int top = (listItem == null) ? 0 : listItem.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (null != playlist) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are persisted before the caller
				// continues.
				editor.commit();
			}
		}
	}

	/**
	 * Looks the label up on first use so receivers can call this before anything else has found
	 * it; a layout without the label makes the call a no-op.
	 */
	final void setCurrentTime(String time) {
		if (null == timeCurrent) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (null != timeCurrent) {
			timeCurrent.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (null == timeTotal) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (null != timeTotal) {
			timeTotal.setText(time);
		}
	}

	/**
	 * statusText is updated even when the view is missing, so onSaveInstanceState still saves the
	 * latest title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (null == trackTitle) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (null != trackTitle) {
			trackTitle.setText(title);
		}
	}

	/**
	 * The pause button shows only when it is asked for and the service is playing this playlist;
	 * otherwise the play button shows. When both views exist, exactly one of them is visible.
	 * Example: true while the service plays another playlist still shows Play.
	 */
	void updatePlayPauseButtons(boolean showPauseButton) {
		showPauseButton = showPauseButton && isPlayingThisPlaylist();
		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Identity is decided by Playlist.matches; a null service or a null playlist always counts as
	 * not playing.
	 */
	final boolean isPlayingThisPlaylist() {
		return ((null != audioService) && (null != playlist) &&
				playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * A null URL or the URL already held in lastHtml is not new, and onPrepareDialog then posts
	 * empty metadata instead of fetching.
	 */
	boolean isNewHtml(String html) {
		return (null != html) && (!html.equals(lastHtml));
	}

	/**
	 * Selects the track locally, hands the whole playlist to the service and sends the play action
	 * with TRACK_INDEX. Nothing past the local selection happens while the service is null.
	 * Nulling trackTitle makes the next updateSeekBar re-show the now-playing text.
	 */
	void playTrackAt(int position) {
		if (null != playlist) {
			playlist.setCurrentIndex(position);
		}
		AudioItem listItem = (AudioItem) getListAdapter().getItem(position);
		if ((null != listItem) && (null != audioService)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent audioIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			audioIntent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", position);
			startService(audioIntent);
			trackTitle = null;
			// When serviceBound is false, a bind is made with the play intent and bindRequested
			// stops onStart from making another; otherwise the seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/** Hands a freshly loaded playlist to the service, keeping the service's current track where possible. */
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((null != audioService) && (null != newPlaylist)) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (null != currentPlaylist) {
				Playlist.prepare();
				// If the service already holds a playlist equal to the activity's, only the
				// playback state is copied; the index matching below runs only when they differ.
				if (!currentPlaylist.isEqualTo(playlist)) {
					// A service playlist that is a different list altogether is left alone: the
					// method returns without handing anything over.
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					int servicePlaylistIndex = currentPlaylist.getCurrentIndex();
					// The service's own index is used only if it points at the item the service is
					// playing; otherwise that item is looked up in the new playlist, first with
					// indexOf and then by URL. Example: service at index 3 while the new list
					// holds the track at 5 gives 5; not found gives -1, and the new playlist's
					// current index is left unchanged.
					if ((-1 == servicePlaylistIndex) || !AudioItem.isSame(
							currentPlaylist.getItem(servicePlaylistIndex),
							audioService.getCurrentItem())) {
						AudioItem trackItem = audioService.getCurrentItem();
						if (null != trackItem) {
							servicePlaylistIndex = newPlaylist.indexOf(trackItem);
							if (-1 == servicePlaylistIndex) {
								servicePlaylistIndex = newPlaylist.indexOfUri(trackItem.getUrl());
							}
						}
						else {
							servicePlaylistIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(servicePlaylistIndex)) {
						newPlaylist.setCurrentIndex(servicePlaylistIndex);
					}
				}
				// The service's playback state is copied onto the new playlist even when no index
				// was matched.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// This is also reached when the service held no playlist, which hands the new one over
			// outright.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * The age limit goes in the MAX_AGE_MILLISECS extra; callers pass 0 while track info is wanted
	 * and 86400000, 24 hours in milliseconds, otherwise.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent loadIntent = new Intent("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.action.LOAD", null,
				this, Audio97357_PlaylistManager.class);
		loadIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
				"Audio97357_playlist.json");
		loadIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(loadIntent);
	}

	/**
	 * Builds a new playlist with the stored modes and puts it in the manager's static
	 * current-playlist slot before starting the expand action. The intent carries only the four
	 * track resource ids, the file name and the save flag, so the playlist itself travels through
	 * that slot. The spinner stays up until the receiver handles PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio97357_PlaylistManager.class);
		final Playlist newPlaylist = new PlaylistBuilder(this).setName("Audio97357/playlist_535462_499528_97357")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (null != newPlaylist) {
			Audio97357_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio97357_track_files);
			expandIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio97357_track_titles);
			expandIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio97357_track_descriptions);
			expandIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio97357_track_types);
			expandIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
					"Audio97357_playlist.json");
			expandIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateListAdapter(listView);
		}
	}

	/**
	 * As with expanding, the playlist travels through the manager's static slot rather than the
	 * intent, so it is set right before the service is started.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.action.SAVE", null, this,
				Audio97357_PlaylistManager.class);
		saveIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
				"Audio97357_playlist.json");
		Audio97357_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * A null or empty message is ignored.
	 */
	private void showToast(String message) {
		if ((null != message) && (message.length() > 0)) {
			if (null == toast) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (null != toast) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Preferences win, and a missing key reads as OFF; the fallbacks to playlist, service and OFF
	 * apply only when the preferences object is null. valueOf throws on a stored name that is not
	 * a RepeatMode constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
				MODE_PRIVATE);
		if (null != prefs) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (null == repeatMode) {
			if (null != playlist) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (null != audioService) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Applies the mode to the service and the local playlist, redraws the indicator and stores the
	 * mode, so getRepeatMode returns it from then on. A toast follows only for a non-empty
	 * message; menu picks pass null.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (null != audioService) {
			audioService.setRepeatMode(repeatMode);
		}
		if (null != playlist) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
				MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((null != message) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
				MODE_PRIVATE);
		if (null != prefs) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (null == playOrder) {
			if (null != playlist) {
				playOrder = playlist.getPlayOrder();
			}
			else if (null != audioService) {
				playOrder = audioService.getPlayOrder();
			}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * The local playlist is shuffled first. The service's playlist is reshuffled only when
	 * hasSameOrder reports an order different from the local one, so a playlist the two share is
	 * not shuffled twice. The choice is then stored and shown.
	 */
	private void setShuffleMode(PlayOrder playOrder, String message) {
		if (null != playlist) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (null != audioService) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (null != servicePlaylist) {
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				if (!((null != playlist) && servicePlaylist.hasSameOrder(playlist))) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity",
				MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if ((null != message) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * The indicator is looked up on each call; a mode not listed falls back to the off icon, and
	 * updateShuffleIndicator below does the same for play order.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (null != indicator) {
			switch (repeatMode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (null != indicator) {
			switch (playOrder) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * If the menu has not been created yet, the request is remembered in refreshPending and
	 * replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (null != refreshItem) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else {
			refreshPending = true;
		}
	}

	/**
	 * Also clears refreshPending, so a spinner requested before the menu existed is cancelled as
	 * well.
	 */
	final void hideRefreshProgress() {
		if (null != refreshItem) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Re-finds the seek bar on each call and enables it only while the service plays this
	 * playlist. With a track, max is set to the duration, position and total are shown through
	 * TimeFormatter with -1 read as 0:00, and progressUpdater is posted for 1000 ms later while
	 * playing. A new SeekBarListener4 is attached every time.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (null != seekBar) {
			if ((null != audioService) && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// A null trackTitle, left by playTrackAt or onStop, is the cue to refill the
					// title from the service.
					if (null == trackTitle) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					if (-1 != seekPosition) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int trackLengthMs = audioService.getDuration();
					if (-1 != trackLengthMs) {
						setTotalTime(TimeFormatter.format(trackLengthMs));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Creates the adapter once and afterwards only swaps in the current playlist, then restores
	 * the scroll position savePosition stored, defaulting to row 0 at offset 0.
	 */
	void updateListAdapter(ListView listView) {
		if (null != listView) {
			if (null == getListAdapter()) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio97357));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (null != adapter) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (null != prefs) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Autoplay waits until both the playlist and the service exist. Track 0 starts only if
			// the service is idle, or stopped on another playlist, and the flag is cleared either
			// way once this branch runs.
			if (pendingAutoplay && (null != playlist) && (null != audioService)) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !playingThisPlaylist)) {
					playTrackAt(0);
				}
				pendingAutoplay = false;
			}
		}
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
	 * Each control is routed by its view id; the comments below cover the cases that do more than
	 * send a single action to the service.
	 */
	@Override
	public void onClick(View view) {
		if (null != view) {
			int resourceId = view.getId();
			if (resourceId == R.id.play) {
				if (null != audioService) {
					// The playlist is handed over and refreshed before the play intent, which
					// starts at the playlist's current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent audioIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					audioIntent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", (null != playlist) ?
							playlist.getCurrentIndex() : 0);
					audioIntent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
					startService(audioIntent);
				}
			}
			else if (resourceId == R.id.pause) {
				if (null != audioService) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			}
			else if (resourceId == R.id.stop) {
				if (null != audioService) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			}
			else if (resourceId == R.id.prev) {
				// Prev and next go to the service only while it plays this playlist; otherwise
				// they move the local selection and redraw the list.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this,
							audioService.getClass()));
				}
				else if (null != playlist) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (null != listAdapter) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (resourceId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				}
				else if (null != playlist) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (null != listAdapter) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (resourceId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders, and the stored order decides which way.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (resourceId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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
			}
		}
	}

	/**
	 * Item ids hold the list position from onCreateContextMenu, and listOffset turns them into
	 * playlist indices; the group id picks the action. Items with id -1, and groups not listed, go
	 * to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			AudioItem audioItem = null;
			switch (item.getGroupId()) {
				// Group 6 remembers the item and opens dialog 3, whose onPrepareDialog starts the
				// info fetch.
				case 6:
					if (null != playlist) {
						audioItem = playlist.getItem(index);
						if (null != audioItem) {
							audioItem.getSource().isLiveStream();
							pendingInfoItem = audioItem;
							showDialog(3);
						}
					}
					handled = true;
					break;
				// Groups 11 and 12 download a cacheable item that is not a live stream; 11 passes
				// true as the last download argument and the AUTOPLAY extra, 12 passes false.
				// Without a bound cache service, the request goes to AudioCacheService as an
				// intent.
				case 11:
					if (null != playlist) {
						audioItem = playlist.getItem(index);
						if ((null != audioItem) && audioItem.isCacheable() &&
								!(audioItem.getSource()).isLiveStream()) {
							if (null != cacheService) {
								cacheService.download(audioItem.getUrl(), false, true);
							}
							else {
								Intent cacheIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
								cacheIntent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
					handled = true;
					break;
				case 12:
					if (null != playlist) {
						audioItem = playlist.getItem(index);
						if ((null != audioItem) && audioItem.isCacheable() &&
								!(audioItem.getSource()).isLiveStream()) {
							if (null != cacheService) {
								cacheService.download(audioItem.getUrl(), false, false);
							}
							else {
								Intent cacheIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
								cacheIntent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
					handled = true;
					break;
				// Group 4 shares one item's text built by buildNowPlayingText, falling back to the
				// app name when it is empty, and toasts when the playlist or item is missing.
				case 4:
					if (shareEnabled) {
						Intent intent = null;
						if (null != playlist) {
							audioItem = playlist.getItem(index);
							if (null != audioItem) {
								String audioItemTitle = buildNowPlayingText(audioItem);
								if (audioItemTitle.length() == 0) {
									audioItemTitle = getString(R.string.listening_to, 
											ActionBarHelper.getAppName(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, audioItemTitle);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (null != intent) {
							startActivity(intent);
						}
					}
					handled = true;
					break;
				// Group 19 deletes the cached copy, directly or through an intent.
				case 19:
					if (null != playlist) {
						audioItem = playlist.getItem(index);
						if (null != audioItem) {
							if (null != cacheService) {
								cacheService.deleteItem(audioItem.getUrl());
							}
							else {
								Intent cacheIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
								startService(cacheIntent);
							}
						}
					}
					handled = true;
					break;
				// Group 13 cancels only when the cache service is bound; it has no intent
				// fallback.
				case 13:
					if ((null != playlist) && (null != cacheService)) {
						audioItem = playlist.getItem(index);
						if (null != audioItem) {
							cacheService.cancelDownload(audioItem.getUrl());
						}
					}
					handled = true;
					break;
				// Groups 14 and 15 both play the chosen track.
				case 14:
					playTrackAt(index);
					handled = true;
					break;
				case 15:
					playTrackAt(index);
					handled = true;
					break;
				// Groups 16 and 17 pause or stop, but only when the chosen row is the service's
				// current track in this playlist; autoplay is switched off first.
				case 16:
					if ((null != audioService) && (null != playlist) &&
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
					handled = true;
					break;
				case 17:
					if ((null != audioService) && (null != playlist) &&
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
					handled = true;
					break;
				// Group 18 rewinds to 0 when the row is the playing track, and in either case sets
				// the row's cache priority to 0 if the cache service is bound; the list is redrawn
				// only when one of these happened.
				case 18:
					if ((null != audioService) && (null != playlist)) {
						boolean itemChanged = false;
						if (playlist.matches(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (null != cacheService) {
								cacheService.setPriority(playlist.getUri(index), 0);
							}
							itemChanged = true;
						}
						else if (null != cacheService) {
							cacheService.setPriority(playlist.getUri(index), 0);
							itemChanged = true;
						}
						if (itemChanged) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (null != listAdapter) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				// Groups 1 to 3 set the track as ringtone, notification or alarm sound when that
				// feature is enabled; handled is true either way, so disabled entries are consumed
				// here.
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				default:
					return super.onContextItemSelected(item);
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the controls, wires the buttons, theme and context menu, then restores dialog and
	 * title state from the bundle. The playlist comes by one of three paths: an expandable list is
	 * loaded through the manager, a plain list is built from the resources and shown at once, and
	 * if the manager is already busy only the spinner and refresh flags are set. Manager replies
	 * reach the PlaylistManagerReceiver registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (null != controlsStub) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it.
			controlsStub.setInflatedId(ViewStub.NO_ID);
			View controls = controlsStub.inflate();
			if (null != controls) {
				TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
				if (null != trackTitle) {
					// If parsing fails, the layout's own text colour stays.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException ex) {
					}
				}
			}
			else {
				controlsStub.setVisibility(View.GONE);
			}
		}
		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			playButton.setOnClickListener(this);
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (null != prevButton) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (null != nextButton) {
			nextButton.setOnClickListener(this);
		}
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (null != shuffleButton) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (null != repeatButton) {
			repeatButton.setOnClickListener(this);
		}
		if (-1 == themeId) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			ActionBarHelper.configure(actionBar, false,
					theme.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (null != backgroundImage) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio97357_background_image);
		}
		boolean taskLoadingInfo = false;
		if (null != savedInstanceState) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastHtml;
			pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Info is wanted again if a fetch was pending or the dialog was open; that forces a
			// load with a maximum age of 0 below.
			taskLoadingInfo = (null != pendingInfoItem) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (null != statusText) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingAutoplay = false;
		if (!Audio97357_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio97357_track_types, R.array.Audio97357_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || taskLoadingInfo ? 0 : 86400000L);
			}
			else {
				playlist = new PlaylistBuilder(this).setName("Audio97357/playlist_535462_499528_97357").setResources(this,
						R.array.Audio97357_track_files,
						R.array.Audio97357_track_titles,
						R.array.Audio97357_track_descriptions,
						R.array.Audio97357_track_types).setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		}
		else {
			// Only a fresh start recomputes expandability; after recreation the restored flags are
			// kept.
			if (null == savedInstanceState) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio97357_track_types, R.array.Audio97357_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			// A busy manager that is expanding gets its spinner back; loading shows none.
			if (Audio97357_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowMgr.getDefaultDisplay();
		if (null != display) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each entry's item id is the adapter position, and its group picks the action in
	 * onContextItemSelected. A row outside the playlist gets no header and no entries. The
	 * ringtone entry needs a phone radio as well as its flag.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = adapterMenuInfo.position + listOffset;
		if ((null != playlist) && playlist.isValidIndex(trackIndex)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (null != audioItem) {
				String title = audioItem.getTitle();
				menu.setHeaderTitle(title);
				menu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneRadio()) {
				menu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
			// Groups 12, 13 and 19 download a track for offline play, cancel it and delete it.
			if ((null != audioItem) && audioItem.isCacheable() && (null != cacheService)) {
				if (cacheService.isCached(audioItem.getUrl())) {
					menu.add(19, adapterMenuInfo.position, 0, R.string.audio_context_menu_delete);
				}
				else if (cacheService.getItem(audioItem.getUrl()).getState() == CacheState.DOWNLOADING) {
					menu.add(13, adapterMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
				}
				else {
					menu.add(12, adapterMenuInfo.position, 0, R.string.audio_context_menu_download);
				}
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 3 an indeterminate progress dialog shown while track info loads,
	 * and 2 the track info view kept in trackInfoView. The platform creates each managed dialog
	 * once per id, and onPrepareDialog refreshes its content on each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				final String loadingText = getString(R.string.getting_track_info);
				progressDialog.setMessage(loadingText);
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new LoadCancelListener22(this));
				break;
			case 2:
				final LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
						android.R.string.ok, new DismissClickListener22(this)).setOnCancelListener(
						new DismissCancelListener2(this)).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share action gets its intent from the state at menu creation. refreshItem is kept only
	 * when needRefreshAction is set, and a spinner asked for earlier is shown now that the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (null != shareItem) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (null != shareProvider) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info fetch, allowing interruption, and drops the service reference and
	 * the background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService tempAudioService = audioService;
		if (null != infoTask) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		if (null != backgroundImage) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Rows map to playlist indices through listOffset; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int track = position + listOffset;
		if (track >= 0) {
			playTrackAt(track);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position before expanding, so the rebuilt list can reopen at the
	 * same row. Shuffle picks, and repeat picks made without a playlist, leave handled false and
	 * fall through to ActionBarHelper and the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (null != audioService) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				savePosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (null != playlist) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (null != playlist) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (null != playlist) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (null != playlist) {
					AudioService service = audioService;
					// The list scrolls to the track the service plays from this playlist.
					if ((null != service) && service.hasTrack() && playlist.matches(service.getPlaylist())) {
						getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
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
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The scroll position is saved on every pause, so updateListAdapter can restore it after a
	 * reload.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each info section is shown with its heading and divider only when its text is
	 * non-empty, and an empty title shows the no-title string. For dialog 3 the fetch for
	 * pendingInfoItem starts here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && (null != trackInfoView)) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (null != titleText) {
					if ((null != trackInfoTitle) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((null != trackInfoArtist) && (trackInfoArtist.length() > 0)) {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (null != artistLine) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (null != artistText) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.GONE);
					}
					if (null != artistLine) {
						artistLine.setVisibility(View.GONE);
					}
					if (null != artistText) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((null != trackInfoAlbum) && (trackInfoAlbum.length() > 0)) {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (null != albumLine) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (null != albumText) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.GONE);
					}
					if (null != albumLine) {
						albumLine.setVisibility(View.GONE);
					}
					if (null != albumText) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((null != trackInfoYear) && (trackInfoYear.length() > 0)) {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (null != yearLine) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (null != yearText) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.GONE);
					}
					if (null != yearLine) {
						yearLine.setVisibility(View.GONE);
					}
					if (null != yearText) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((null != trackInfoShoutcast) && (trackInfoShoutcast.length() > 0)) {
					if (null != shoutcastHeading) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (null != shoutcastText) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (null != shoutcastHeading) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (null != shoutcastText) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((null != trackInfoDescription) && (trackInfoDescription.length() > 0)) {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (null != descriptionText) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (null != scroller) {
							// Posting defers the runnable until the scroller has laid out the new
							// text.
							scroller.post(new ScrollToEndRunnable22(this, scroller));
						}
					}
				}
				else {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (null != descriptionText) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			AudioItem audioItem = pendingInfoItem;
			if (null != audioItem) {
				// Live streams fetch metadata from their URL unless isNewHtml rejects it; assets
				// are opened from the app's assets; other items go to FileAsyncTask with their
				// URL.
				if (audioItem.getSource().isLiveStream()) {
					String html = audioItem.getUrl();
					if (isNewHtml(html)) {
						pendingInfoItem = audioItem;
						ItemLoadListener listener = new ItemLoadListener(this, audioItem);
						MetadataLoader loader = new MetadataLoader(listener);
						infoTask = loader;
						loader.execute(new String[] {
								audioItem.getUrl()
						});
					}
					else {
						postTrackInfo(audioItem, TrackMetadata3.empty());
					}
				}
				else {
					pendingInfoItem = audioItem;
					TrackInfoCallback6 callback = new TrackInfoCallback6(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask assetTask = new MetadataTask(callback);
						infoTask = assetTask;
						try {
							String trackFile = audioItem.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "music" and file "a.mp3" open "music/a.mp3"; a null
							// or empty folder keeps the bare file name.
							if ((null != folder) && !"".equals(folder)) {
								trackFile = folder + "/" + trackFile;
							}
							assetTask.execute(new AssetFileDescriptor[] {
									getAssets().openFd(trackFile)
							});
						}
						catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if (null != handler) {
								handler.post(new TrackLoadRunnable2(this, audioItem));
							}
						}
					}
					else {
						FileAsyncTask fileTask = new FileAsyncTask(callback);
						infoTask = fileTask;
						fileTask.execute(new String[] {
								audioItem.getUrl()
						});
					}
				}
			}
			else {
				// With no item to load, LoadErrorRunnable is posted to the handler.
				if (null != handler) {
					handler.post(new LoadErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * The submenu entries matching the stored modes are checked each time the menu opens, so they
	 * follow changes made through the on-screen indicators.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (null != shuffleModeItem) {
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
			if (null != shuffleModeMenu) {
				final PlayOrder playOrder = getPlaylistMode();
				MenuItem modeItem = null;
				modeItem = shuffleModeMenu.findItem(
						playOrder == PlayOrder.SEQUENTIAL ? 
								R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (null != modeItem) {
					modeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (null != repeatModeItem) {
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
			if (null != repeatModeMenu) {
				RepeatMode repeatMode = getRepeatMode();
				int resId = -1;
				switch (repeatMode) {
					case OFF:
						resId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						resId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						resId = R.id.repeat_mode_all;
						break;
					default:
						resId = R.id.repeat_mode_off;
						break;
				}
				MenuItem modeItem = null;
				modeItem = repeatModeMenu.findItem(resId);
				if (null != modeItem) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists reload: EXPANDED status re-expands, SAVED loads files up to 24
	 * hours old, and any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio97357_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != listState) {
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
	/**
	 * Saves the list state, the info dialog state and the flags under the keys onCreate reads
	 * back. pendingInfoItem is written only while a fetch is pending, and the dialog's scroll
	 * offset is read from the view while it is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (null != pendingInfoItem) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (null != trackInfoView)) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (null != scroller) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * AudioService is bound only when it is neither bound nor already requested, while the cache
	 * service is bound on every start and unbound in onStop. Each receiver is registered only when
	 * its field is null, matching the unregister-and-null in onStop. updateSeekBar runs last to
	 * refresh the controls from whatever service reference is held.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playbackType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent audioIntent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null,
					this, AudioService.class);
			audioIntent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), unusedConnection, Context.BIND_AUTO_CREATE);
		if (null == audioReceiver) {
			IntentFilter audioFilter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio97357$AudioServiceReceiver(this);
			if (null != audioReceiver) {
				registerReceiver(audioReceiver, audioFilter);
			}
		}
		if (null == ringtoneReceiver) {
			IntentFilter ringtoneFilter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio97357$SetRingtoneReceiver(this);
			if (null != ringtoneReceiver) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (null == playlistReceiver) {
			IntentFilter playlistFilter = new IntentFilter("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.CyleRia.AssalaNasri.Audio97357.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio97357$PlaylistManagerReceiver(this);
			if (null != playlistReceiver) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the metadata task and undoes everything onStart set up.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable && !Audio97357_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (null != metadataTask) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		unbindService(unusedConnection);
		cacheService = null;
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (null != audioReceiver) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (null != ringtoneReceiver) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (null != playlistReceiver) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Clearing these makes the next updateSeekBar find the seek bar again and refill the
		// title.
		trackTitle = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
