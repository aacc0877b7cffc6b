/*
 * An Android list activity that shows one fixed playlist, built from resource arrays, and controls
 * its playback through a bound AudioService. onCreate either builds the playlist directly or, when
 * it is expandable, asks Audio97345_PlaylistManager to load or expand it. That result arrives
 * through the playlist manager receiver, handed over through the manager's static current
 * playlist. onStart binds the playback and cache services and registers three broadcast receivers,
 * and onStop undoes this. The receivers update views and fields that this class keeps
 * package-visible. Shuffle and repeat choices are stored in shared preferences and applied to both
 * the local playlist and the service's. A context menu offers per-track sound setting, sharing,
 * track info and cache download, cancel and delete.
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

public class Audio97345 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Ids for managed dialogs, passed to showDialog and switched on in onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int SHOW_ABOUT_DIALOG = 0;
	private static final int SHOW_TRACK_INFO_DIALOG = 2;
	private static final int SHOW_PLAY_TASK_DIALOG = 3;

	/**
	 * 24 × 60 × 60 × 1000 milliseconds, sent as the maximum-age extra when the saved playlist is
	 * loaded.
	 */
	private static final long MILLISECONDS_PER_DAY = 86400000L;

	// Reference to our service from our ServiceConnection to our playback service
	AudioService audioService;
	/**
	 * Bound cache service; onStop sets it back to null, so every use first checks it.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Playlist shown in the list. It is null until onCreate builds it or the playlist manager
	 * receiver delivers it, and that receiver replaces it after each load or expansion.
	 */
	Playlist playlist;
	/**
	 * True when the resource track list must be expanded by the playlist manager. It decides
	 * between loading and building directly, and whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * serviceStartRequested keeps onStart and playTrack from binding again while a bind is
	 * pending; onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceStartRequested = false;

	/**
	 * Whether the options menu keeps its refresh item; this is saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when refresh progress was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu shows the progress then.
	 */
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Switches for context-menu actions; the share menu flag decides whether the options menu
	 * keeps its share provider.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Track info dialog state; all of it is written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	boolean trackInfoShowing;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Item whose details are being fetched for the track info dialog. It is non-null only while a
	 * fetch is pending, and it is saved so onCreate can restart the fetch.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata task, kept so onDestroy can cancel it.
	 */
	InfoTask infoTask;

	/**
	 * Last text given to setTrackTitle; the audio service receiver compares it with the no-track
	 * string.
	 */
	String statusText;
	boolean resumeFlag;

	/**
	 * Added to list positions to get playlist indexes, and subtracted when scrolling to the
	 * current track.
	 */
	private int listOffset;

	// Last location whose stream metadata could not be read, so it is not requested again
	volatile String lastBadHtml;

	/**
	 * When true, refreshList starts the first track if the service has nothing suitable playing;
	 * it is cleared once that check runs.
	 */
	boolean needsInitialSeek;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	boolean pending = false;

	/**
	 * Stays -1 until onCreate reads the theme from ActionBarHelper.
	 */
	int themeId = -1;

	private static boolean defaultEnabled = true;

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView titleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast that showToast reuses, so a new message replaces the one still showing.
	 */
	private Toast toast = null;

	private Audio97345$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio97345$AudioServiceReceiver audioServiceReceiver;
	private Audio97345$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask4 cacheSyncTask;

	InfoTask pendingTask;

	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Display rotation read in onCreate; stays -1 if no display is returned.
	 */
	private int rotation = -1;

	/**
	 * The playback connection is bound at most once per start; the cache connection is bound in
	 * every onStart and unbound in every onStop.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

	// Whether BlinkRunnable5's next step shows the elapsed time (it hides it otherwise).
	boolean blinkVisible;
	boolean cacheServiceBound;

	/**
	 * Blinks the elapsed time. The audio service receiver starts it on pause and stops it on the
	 * other states.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(new BlinkRunnable5(this));

	/**
	 * Posted on the seek bar one second later by refreshPlaybackUi while the service plays.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable3(this);
	/**
	 * Handler for the thread that constructs the activity; metadata results and error notices are
	 * posted through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Builds the share text for an item. It starts with the title, then album, artist and year in
	 * parentheses, joined by commas with empty parts skipped, then the location when the item
	 * shows it. With no title, only the location is used. For title "A", artist "B", year "C" and
	 * no album this gives "A (B, C)". The text is always wrapped in the listening_to string, even
	 * for a null item.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";

		if (item != null)
		{
			String title = item.getTitle();

			if ((title != null) && (title.length() > 0))
			{
				nowPlaying = title;

				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));

				if (hasAlbum || hasArtist || hasYear)
				{
					nowPlaying += " (";

					if (hasAlbum)
					{
						nowPlaying += album;

						if (hasArtist)
						{
							nowPlaying += ", " + artist;
						}

						if (hasYear)
						{
							nowPlaying += ", " + year;
						}
					}
					else if (hasArtist)
					{
						nowPlaying += artist;

						if (hasYear)
						{
							nowPlaying += ", " + year;
						}
					}
					else if (hasYear)
					{
						nowPlaying += year;
					}

					nowPlaying += ")";
				}

				if (item.showsUri())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}

					nowPlaying += item.getUrl();
				}
			}
			else
			{
				// Use the location if the title doesn't exist
				String location = item.getUrl();

				if ((location != null) && (location.length() > 0))
				{
					nowPlaying = item.getUrl();
				}
			}
		}

		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * User has selected a file to be set as a sound
	 *
	 * @param fileIndex index of the track in the playlist
	 * @param soundType RingtoneManager type of the sound to set
	 */
	private void setAsSound(int fileIndex, int soundType)
	{
		// Checks run in this order: mounted external storage, a playlist, a valid index, not a
		// live stream, then telephony. Without telephony only the ringtone type is refused;
		// notification and alarm sounds still go to SetRingtoneService with the item, the playlist
		// folder and the type.
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem selectedItem = null;

				if (playlist.isValidIndex(fileIndex))
				{
					selectedItem = playlist.getItem(fileIndex);
				}

				if (selectedItem != null)
				{
					// We can't set live streams as sounds
					if (selectedItem.getSource().isLiveStream())
					{
						// getSoundTypeName throws for any type other than ringtone, notification
						// or alarm.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony())
					{
						// Without telephony a ringtone can't be set
						if (soundType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							// Start the SetRingtoneService to do the actual setting of the sound
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

							setRingtoneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", selectedItem);
							setRingtoneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", soundType);

							startService(setRingtoneIntent);
						}
					}
					else
					{
						// Start the SetRingtoneService to do the actual setting of the sound
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

						setRingtoneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", selectedItem);
						setRingtoneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", soundType);

						startService(setRingtoneIntent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing the given age as the
	 * maximum-age extra. The playlist manager receiver handles the PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED replies.
	 */
	private void startPlaylistLoad(long minAgeMilliseconds)
	{
		// Load the playlist if we can, skip if not needed
		Intent loadPlaylistIntent = new Intent("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.action.LOAD", null, this, Audio97345_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97345_playlist.json");
		loadPlaylistIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", minAgeMilliseconds);

		startService(loadPlaylistIntent);
	}

	/**
	 * Ends a track info fetch. Clearing infoTask and trackInfoItem first means a later state save
	 * no longer records a pending fetch. The result is then posted to the handler as an
	 * Audio97345TrackReadyRunnable.
	 */
	void postTrackReady(final AudioItem audioItem, final TrackMetadata3 metadata)
	{
		infoTask = null;
		trackInfoItem = null;

		if(handler != null)
		{
			handler.post(new Audio97345TrackReadyRunnable(this, audioItem, metadata));
		}
	}

	// Fills in the track info dialog fields from the item and any stream metadata
	void setTrackInfo(AudioItem item, TrackMetadata3 metadata)
	{
		// Stream metadata counts only when it is not the shared empty instance; the two are
		// compared by identity.
		if ((metadata != null) && (metadata != TrackMetadata3.empty()))
		{
			String lineSeparator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0)
			{
				// The stream's current song goes under the item title, separated by a blank line.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}

			// Five lines: online or offline (a status of 0 means offline), current and unique
			// listeners, peak listeners, maximum listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always blank here, so onPrepareDialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	boolean isCached(String uri)
	{
		// False when the cache service is not bound or the uri is null or empty; otherwise true
		// only if a file exists at the service's cache path for that uri.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getCachePath(uri)).exists();
	}

	// Hands a newly loaded playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// Nothing happens without a bound service and a new playlist.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null)
			{
				Playlist.prepare();

				// When the service already holds the activity's current playlist, the index search
				// is skipped and only the playback state is copied.
				if (!servicePlaylist.isEqualTo(playlist))
				{
					// Leave the service alone if it is playing a different list
					if (!servicePlaylist.matches(newPlaylist))
					{
						return;
					}

					// The service list's own index is kept while it still points at the service's
					// current item. Otherwise the item is searched for in the new list, first as
					// an item and then by URL. For example, service index 3 holding the playing
					// item sets the new list to 3. An index of -1, with the item found at 5 in the
					// new list, sets it to 5.
					int index = servicePlaylist.getCurrentIndex();

					if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);

							if (index == -1)
							{
								index = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						}
						else
						{
							index = -1;
						}
					}

					// An index that was not found leaves the new list's current index unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}

				newPlaylist.setPlaybackState(audioService.getState());
			}

			// This is also reached when the service held no playlist, so the service then always
			// receives the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void updateShuffleIcon(PlayOrder order)
	{
		// Does nothing when the layout has no shuffle indicator; any order other than SHUFFLE
		// shows the off icon.
		ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);

		if (iv != null)
		{
			switch(order)
			{
				case SEQUENTIAL:
				{
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}

				case SHUFFLE:
				{
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				}

				default: // Unknown
				{
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
			}
		}
	}

	private void setPlaylistMode(PlayOrder order, String message)
	{
		// Choosing shuffle reshuffles the local playlist. The service's copy is reshuffled only if
		// its order differs from the local one or there is no local list, so a matching order is
		// kept.
		if (playlist != null)
		{
			playlist.setPlayOrder(order);

			if (order == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist audioPlaylist = null;

		if (audioService != null)
		{
			audioPlaylist = audioService.getPlaylist();
		}

		if (audioPlaylist != null)
		{
			audioPlaylist.setPlayOrder(order);

			if (order == PlayOrder.SHUFFLE)
			{
				if ((playlist == null) || !audioPlaylist.hasSameOrder(playlist))
				{
					audioPlaylist.shuffle();
				}
			}
		}

		// Always update the UI
		updateShuffleIcon(order);

		// Store the last value we set locally
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null)
			{
				prefsEditor.putString("PLAYLIST_MODE", order.name());

				prefsEditor.commit();
			}
		}

		// Menu selections pass null, so only the indicator buttons show a toast.
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	void updateRepeatIcon(RepeatMode mode)
	{
		// Does nothing when the layout has no repeat indicator; unknown modes show the off icon.
		ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);

		if (iv != null)
		{
			switch(mode)
			{
				case OFF:
				{
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}

				case ONE_TRACK:
				{
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				}

				case ALL_TRACKS:
				{
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				}

				default:
				{
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
			}
		}
	}

	private void setRepeatMode(RepeatMode mode, String message)
	{
		// This follows the same order as setPlaylistMode: service, local playlist, icon, then the
		// REPEAT_MODE preference that getRepeatMode reads first.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		// Always update the icon no matter what
		updateRepeatIcon(mode);

		// Store the last value we set locally
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor  prefsEditor = prefs.edit();

			if (prefsEditor != null)
			{
				prefsEditor.putString("REPEAT_MODE", mode.name());

				prefsEditor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	void updatePlayPauseButtons(boolean playing)
	{
		// The pause button shows only when playing is requested and this playlist is the
		// service's; otherwise the play button shows. Exactly one of the two is visible.
		boolean isTrackPlaying = playing && isCurrentPlaylistPlaying();

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			if (isTrackPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			if (isTrackPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	boolean isNewBadHtml(String html)
	{
		// Null is never new, so a null location is treated like the last failure and skips the
		// metadata request.
		boolean isNew = ((html != null) && !html.equals(lastBadHtml));

		return isNew;
	}

	void playTrack(int position)
	{
		if (playlist != null)
		{
			// Set current track so that if re-binding picks up right track
			playlist.setCurrentIndex(position);
		}

		// The item comes from the list adapter at this position; nothing is started unless the
		// service is bound.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);

		if ((item != null) && (audioService != null))
		{
			// Set new playlist in service, so that next time we rebind we connect to current list
			audioService.setPlaylist(playlist);

			audioService.refresh();

			audioService.setAutoPlay(false);

			// We must start service and rebind to receive information
			Intent startService = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			startService.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", position);

			startService(startService);

			// Clearing titleView makes refreshPlaybackUi look it up again and reload the title
			// from the service.
			titleView = null;

			if(!serviceBound)
			{
				// The flag stops onStart from binding again before the connection reports back.
				serviceStartRequested = true;

				bindService(startService, playbackConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				// Refresh UI if already bound
				refreshPlaybackUi();
			}
		}
	}

	private void showToast(String message)
	{
		if((message != null) && (message.length() > 0))
		{
			if(toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if(toast != null)
			{
				// Re-using the toast replaces any message still showing
				toast.setText(message);

				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType)
	{
		String soundTypeName;

		switch(soundType)
		{
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				soundTypeName = getString(R.string.notification_sound);
				break;
			}

			case RingtoneManager.TYPE_RINGTONE:
			{
				soundTypeName = getString(R.string.ringtone);
				break;
			}

			case RingtoneManager.TYPE_ALARM:
			{
				soundTypeName = getString(R.string.alarm_sound);
				break;
			}

			default:
			{
				throw new IllegalArgumentException("Invalid type: " + soundType);
			}
		}

		return soundTypeName;
	}

	private void setTotalTime(String totalTime)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeView != null)
		{
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * The view is looked up once and cached, so a layout without it makes this a no-op.
	 */
	final void setCurrentTime(String currentTime)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(currentTime);
		}
	}

	final void startPlaylistExpand()
	{
		// Expand the playlist if we can
		Intent expandPlaylistIntent = new Intent("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio97345_PlaylistManager.class);

		// Builds a playlist with only the name, source, modes and owner, and publishes it as the
		// manager's static current playlist. The expand intent names the resource arrays to fill
		// it from and asks for a save afterwards.
		PlaylistBuilder expander = new PlaylistBuilder(this);

		Playlist expandedPlaylist = expander.setName("Audio97345/playlist_535462_499528_97345")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();

		if (expandedPlaylist != null)
		{
			Audio97345_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			expandPlaylistIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97345_track_files);
			expandPlaylistIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97345_track_titles);
			expandPlaylistIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97345_track_descriptions);
			expandPlaylistIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97345_track_types);
			expandPlaylistIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97345_playlist.json");
			expandPlaylistIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandPlaylistIntent);

			// The refresh item shows progress until the receiver gets PLAYLIST_EXPANDED or an
			// expansion error.
			showRefreshProgress();
		}
		else
		{
			// If the builder returns null, the list is redrawn with whatever playlist is already
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	void refreshList(ListView list)
	{
		if(list != null)
		{
			// The adapter is created on the first call; after that it is only given the new
			// playlist.
			if(getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97345);

				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

				if(adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the saved list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if(prefs != null)
			{
				// These values are written by saveListPosition to the activity's own preferences;
				// both default to 0, the top of the list.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Starts track 0 when the service is idle, or stopped on another list. The flag is
			// cleared once checked, so this runs at most once per set.
			if(needsInitialSeek && (playlist != null) && (audioService != null))
			{
				// Check if we are playing this list
				boolean playingThis = playlist.matches(audioService.getPlaylist());

				// The stopped check only applies when the service is not already on this list.
				if(audioService.isIdle() || (audioService.isStopped() && !playingThis))
				{
					playTrack(0);
				}

				needsInitialSeek = false;
			}
		}
	}

	private void saveListPosition()
	{
		// Records the first visible row and its top offset in pixels, plus the playlist's state
		// and current index. A first row 4 scrolled 20 pixels up is saved as 4 and -20, which
		// refreshList restores with setSelectionFromTop(4, -20).
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;

		View firstChild = getListView().getChildAt(0);

		if(firstChild != null)
		{
			listTop = firstChild.getTop();
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if(prefs != null)
		{
			SharedPreferences.Editor  prefsEditor = prefs.edit();

			if (prefsEditor != null)
			{
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);

				if (playlist != null)
				{
					prefsEditor.putString("playerState", playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * True whenever the bound service holds a matching playlist, whether it is playing, paused or
	 * stopped.
	 */
	final boolean isCurrentPlaylistPlaying()
	{
		// If the service is connected and is already playing this playlist
		boolean currentPlaylistPlaying = ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())));

		return currentPlaylistPlaying;
	}

	private boolean hasTelephony()
	{
		final TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE means none.
		final boolean device_has_telephony =  (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

		return device_has_telephony;
	}

	private Intent createShareIntent()
	{
		// Prefers the service's now-playing text unless it is the no-track string, and adds the
		// location when the current item shows it. Without a service track it uses the local
		// current item, and as a last resort the app name.
		Intent shareIntent;

		String nowPlaying = "";

		if ((audioService != null) && audioService.hasTrack())
		{
			String title = audioService.getNowPlayingText();

			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
			{
				nowPlaying = getString(R.string.listening_to, title);
			}

			AudioItem currentItem = audioService.getCurrentItem();

			if ((currentItem != null) && currentItem.showsUri())
			{
				if (nowPlaying.length() > 0)
				{
					nowPlaying += " ";
				}

				nowPlaying += currentItem.getUrl();
			}
		}
		else
		{
			// Service not playing, see if we have a current track
			if ((playlist != null) && (playlist.getCurrentIndex() != -1))
			{
				AudioItem currentItem = playlist.getCurrentItem();

				nowPlaying = getNowPlayingText(currentItem);
			}
		}

		if (nowPlaying.length() == 0)
		{
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		shareIntent.setType("text/plain");

		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);

		return shareIntent;
	}

	private void showRefreshProgress()
	{
		// Without the menu item yet, remember to show progress once it exists
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			// Once shown, nothing is left pending for onCreateOptionsMenu to replay.
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	final void stopRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}

		refreshInProgress = false;
	}

	final void refreshPlaybackUi()
	{
		// The seek bar is looked up on every call because onStop nulls the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
		{
			// If the service is connected and is already playing this playlist
			boolean currentPlaylistPlaying = isCurrentPlaylistPlaying();

			if ((audioService != null) && currentPlaylistPlaying)
			{
				seekBar.setEnabled(true);

				if (audioService.hasTrack())
				{
					// The bar's range is the service's track duration and its progress the current
					// position; -1 from either means unknown and shows 0:00.
					seekBar.setMax(audioService.getDuration());

					// The title is set only after titleView was cleared, as playTrack and onStop
					// do.
					if (titleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition();

					if (currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalPosition = audioService.getDuration();

					if (totalPosition != -1)
					{
						setTotalTime(TimeFormatter.format(totalPosition));
					}
					else
					{
						setTotalTime("0:00");
					}

					// The progress runnable is scheduled only while playing, and a new seek
					// listener is attached on every call.
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// Listen for user actions on the seek bar
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				// When the service is unbound or holds another list, the bar is disabled.
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist()
	{
		// Save the playlist if we can
		Intent savePlaylistIntent = new Intent("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.action.SAVE", null, this, Audio97345_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97345_playlist.json");

		// The playlist is handed to the manager through its static current playlist before the
		// save request is sent.
		Audio97345_PlaylistManager.setCurrentPlaylist(playlist);

		startService(savePlaylistIntent);
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();

			if(id == R.id.play)
			{
				if(audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent startService = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					// Play resumes from the local current index, or 0 without a playlist, and
					// always sends player type 0.
					startService.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					startService.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);

					startService(startService);
				}
			}
			else if(id == R.id.pause)
			{
				if(audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

					startService(intent);
				}
			}
			else if(id == R.id.stop)
			{
				if(audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// With this playlist on the service, prev and next go to the service. Otherwise
				// only the local index moves and the rows are redrawn.
				boolean isTrackPlaying = isCurrentPlaylistPlaying();

				if (isTrackPlaying)
				{
					// Create a service intent
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());

					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();

						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();

						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				boolean isTrackPlaying = isCurrentPlaylistPlaying();

				if (isTrackPlaying)
				{
					// Create a service intent
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);

						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();

						if (listAdapter != null)
						{
							listAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Whether service is playing or not, shuffle button is available
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					// Any order other than SEQUENTIAL switches back to SEQUENTIAL.
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// at each step.
				RepeatMode curMode = getRepeatMode();

				switch (curMode)
				{
					case OFF:
					{
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}

					case ONE_TRACK:
					{
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}

					case ALL_TRACKS:
					{
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
				}
			}
		}
	}

	final RepeatMode getRepeatMode()
	{
		// The stored REPEAT_MODE name wins, and OFF is the default when nothing is stored;
		// RepeatMode.valueOf throws on a name it does not know. The playlist, service and OFF
		// fallbacks run only if the preferences object is null.
		RepeatMode playlistRepeat = null;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);

		if (prefs != null)
		{
			String lastRepeat = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			playlistRepeat = RepeatMode.valueOf(lastRepeat);
		}

		if (playlistRepeat == null)
		{
			if (playlist != null)
			{
				playlistRepeat = playlist.getRepeatMode();
			}
			else
			{
				if (audioService != null)
				{
					playlistRepeat = audioService.getRepeatMode();
				}
				else
				{
					playlistRepeat = RepeatMode.OFF;
				}
			}
		}

		return playlistRepeat;
	}

	final PlayOrder getPlaylistMode()
	{
		// This is the same lookup as getRepeatMode, with SEQUENTIAL as the stored default.
		PlayOrder playlistOrder = null;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);

		if (prefs != null)
		{
			String lastOrder = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playlistOrder = PlayOrder.valueOf(lastOrder);
		}

		if (playlistOrder == null)
		{
			if (playlist != null)
			{
				playlistOrder = playlist.getPlayOrder();
			}
			else
			{
				if (audioService != null)
				{
					playlistOrder = audioService.getPlayOrder();
				}
				else
				{
					playlistOrder = PlayOrder.SEQUENTIAL;
				}
			}
		}

		return playlistOrder;
	}

	final void setTrackTitle(String title)
	{
		// statusText is kept even when the view is missing, so saved state and the receiver see
		// the latest title.
		this.statusText = title;

		if (titleView == null)
		{
			titleView = (TextView)findViewById(R.id.track_title);
		}

		if (titleView != null)
		{
			titleView.setText(title);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Called when a context menu option is selected
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean success = true;

		// Item ids are the list positions set in onCreateContextMenu, and group ids pick the
		// action; an id of -1 goes to the superclass.
		int selectedIndex = item.getItemId();

		if(selectedIndex != -1)
		{
			// Adjust our selected index if we aren't starting at the top
			selectedIndex += listOffset;

			switch (item.getGroupId())
			{
				// Groups 1 to 3 set the track as ringtone, notification or alarm sound, each only
				// while its switch is on.
				case 1:
				{
					if (ringtoneEnabled)
					{
						setAsSound(selectedIndex, RingtoneManager.TYPE_RINGTONE);
					}

					break;
				}

				case 2:
				{
					if (notificationEnabled)
					{
						setAsSound(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
					}

					break;
				}

				case 3:
				{
					if (alarmEnabled)
					{
						setAsSound(selectedIndex, RingtoneManager.TYPE_ALARM);
					}

					break;
				}

				case 4:
				{
					if (shareEnabled)
					{
						Intent shareIntent = null;

						if (playlist != null)
						{
							// Shares the selected row's item text, not the playing track's.
							AudioItem audioItem = playlist.getItem(selectedIndex);

							if (audioItem != null)
							{
								String nowPlaying = getNowPlayingText(audioItem);

								if (nowPlaying.length() == 0)
								{
									nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
								}

								shareIntent = new Intent(android.content.Intent.ACTION_SEND);

								shareIntent.setType("text/plain");

								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}

					break;
				}

				case 6:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(selectedIndex);

						if (audioItem != null)
						{
							audioItem.getSource().isLiveStream();

							// showDialog runs onPrepareDialog, which starts the metadata fetch for
							// this item.
							this.trackInfoItem = audioItem;

							// The progress dialog starts loading the metadata for this item
							this.showDialog(SHOW_PLAY_TASK_DIALOG);
						}
					}
					break;
				}

				case 11: // Permanent offline access
				{
					// Only cacheable, non-live items are downloaded. Group 11 passes true as the
					// last download argument and group 12 passes false. Without a bound service,
					// each sends a DOWNLOAD intent to the cache service, with AUTOPLAY true for 11
					// and false for 12.
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(selectedIndex);

						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.getUrl(), false, true);
							}
							else
							{
								Intent downloadIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
								downloadIntent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);

								startService(downloadIntent);
							}
						}
					}
					break;
				}

				case 12: // Just cache file but don't make permanent
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(selectedIndex);

						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.getUrl(), false, false);
							}
							else
							{
								Intent downloadIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());
								downloadIntent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);

								startService(downloadIntent);
							}
						}
					}
					break;
				}

				case 13: // Cancel download
				{
					// Cancelling acts only while the cache service is bound.
					if ((playlist != null) && (audioCacheService != null))
					{
						AudioItem audioItem = playlist.getItem(selectedIndex);

						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getUrl());
						}
					}
					break;
				}

				case 14: // Play now
				{
					// Groups 14 and 15 both play the selected track.
					playTrack(selectedIndex);
					break;
				}

				case 15: // Play now
				{
					playTrack(selectedIndex);
					break;
				}

				case 16: // Pause now
				{
					// Pause and stop act only on the row that is the current track of the list the
					// service holds.
					if ((audioService != null) && (playlist != null))
					{
						boolean currentPlaylistPlaying = playlist.matches(audioService.getPlaylist());

						if (currentPlaylistPlaying && playlist.isCurrentIndex(selectedIndex))
						{
							audioService.refresh();

							audioService.setAutoPlay(false);

							Intent startService = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

							startService(startService);
						}
					}
					break;
				}

				case 17: // Stop now
				{
					if ((audioService != null) && (playlist != null))
					{
						boolean currentPlaylistPlaying = playlist.matches(audioService.getPlaylist());

						if (currentPlaylistPlaying && playlist.isCurrentIndex(selectedIndex))
						{
							audioService.refresh();

							audioService.setAutoPlay(false);

							Intent startService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

							startService(startService);
						}
					}
					break;
				}

				case 18: // Clear current location
				{
					if ((audioService != null) && (playlist != null))
					{
						// On the current track of the playing list this seeks to 0 and resets the
						// cache priority. On any other row it only resets the priority, which
						// needs the bound cache service. Rows are redrawn only when something
						// changed.
						boolean updated = false;
						boolean currentPlaylistPlaying = playlist.matches(audioService.getPlaylist());

						if (currentPlaylistPlaying && playlist.isCurrentIndex(selectedIndex))
						{
							audioService.refresh();

							audioService.setAutoPlay(false);

							audioService.seekTo(0);

							if (audioCacheService != null)
							{
								audioCacheService.setPriority(playlist.getUri(selectedIndex), 0);
							}

							updated = true;
						}
						else
						{
							if (audioCacheService != null)
							{
								audioCacheService.setPriority(playlist.getUri(selectedIndex), 0);

								updated = true;
							}
						}

						if (updated)
						{
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();

							if (listAdapter != null)
							{
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}

				case 19: // Delete cached file
				{
					// Deletes the cached copy, through a DELETE intent when the cache service is
					// not bound.
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(selectedIndex);

						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteItem(audioItem.getUrl());
							}
							else
							{
								Intent downloadIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", audioItem.getUrl());

								startService(downloadIntent);
							}
						}
					}
					break;
				}
				
				default:
				{
					success = super.onContextItemSelected(item);
				}
			}
		}
		else
		{
			success = super.onContextItemSelected(item);
		}

		return success;
	}

	/**
	 * Invoked when the activity may be temporarily destroyed, save the
	 * instance state here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The list state is stored under listState and read back in onRestoreInstanceState for
		// onResume to apply.
		listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// A pending fetch is saved so onCreate can restart it.
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", trackInfoShowing);

		// Be sure to do this first so it gets the latest scroll data
		if (trackInfoShowing && (trackInfoView != null))
		{
			// The scroll offset is saved only while the dialog shows; onCreate reads 0 when it is
			// absent.
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();

				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear",  trackInfoYear);
		outState.putString("TrackInfoShoutcast",  trackInfoShoutcast);
		outState.putString("TrackInfoDescription",  trackInfoDescription);

		// onCreate reads this key back into refreshInProgress.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Invoked when the activity had been destroyed by the
	 * OS, but the system has restored the state from a
	 * previous session
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);

		listState = inState.getParcelable("listState");
	}

	/**
	 * Remembers that the instance is being retained across a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// onPause clears this flag again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The list position plus listOffset gives the playlist index; a negative result is
		// ignored.
		int index = listOffset + position;

		if(index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Builds the controls, wires the click listeners, applies the theme, restores dialog and title
	 * state, and then chooses how to get the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

		if (stub != null)
		{
			// Set the layout resource before inflating
			stub.setLayoutResource(R.layout.music_controls);

			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);

			// inflate will replace the current view and return
			View controls = stub.inflate();

			if (controls == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView title = (TextView)controls.findViewById(R.id.track_title);

				if (title != null)
				{
					try
					{
						title.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch(IllegalArgumentException ex)
					{
						// Just continue if bad color format
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton)findViewById(R.id.prev);

		if (button != null)
		{
			button.setOnClickListener(this);
		}

		button = (ImageButton)findViewById(R.id.next);

		if (button != null)
		{
			button.setOnClickListener(this);
		}

		View wrapper = findViewById(R.id.indicator_shuffle_box);

		if (wrapper != null)
		{
			wrapper.setOnClickListener(this);
		}

		wrapper = findViewById(R.id.indicator_repeat_box);

		if (wrapper != null)
		{
			wrapper.setOnClickListener(this);
		}

		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();

		if (bar != null)
		{
			// Start with current theme
			ActionBarHelper.configure(bar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

		ListView list = this.getListView();

		// A long press on a row opens the menu built in onCreateContextMenu.
		this.registerForContextMenu(list);

		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio97345_background_image);
		}

		boolean playTaskRestart = false;

		// Restore layout state
		if (savedInstanceState != null)
		{
			trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			String temp = "got mLastBad7Html: " + lastBadHtml;

			// A saved pending fetch means the track info task must restart, which also requests a
			// fresh playlist load below.
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

			// Restart the track info task if it was running
			if(trackInfoItem != null)
			{
				playTaskRestart = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsInitialSeek = false;

		// When the manager is not already loading, an expandable list is loaded from the saved
		// file; otherwise the playlist is built straight from the resource arrays.
		if (!Audio97345_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio97345_track_types, R.array.Audio97345_track_files);

			if (playlistExpandable)
			{
				// The refresh action is offered only for expandable lists.
				needRefreshAction = true;

				startPlaylistLoad((!trackInfoShowing && !playTaskRestart) ? MILLISECONDS_PER_DAY : 0); // Allow it one day max to be cached unless we just need to reload
			}
			else
			{
				playlist = new PlaylistBuilder(this)
								.setName("Audio97345/playlist_535462_499528_97345")
								.setResources(this, R.array.Audio97345_track_files, R.array.Audio97345_track_titles, R.array.Audio97345_track_descriptions, R.array.Audio97345_track_types)
								.setSource(PlaylistSource.AUTOMATIC)
								.setPlayOrder(getPlaylistMode())
								.setRepeatMode(getRepeatMode())
								.setOwner(this.getClass().getName())
								.build();

				refreshList(list);
			}
		}
		else
		{
			// While the manager is busy, its broadcast delivers the playlist. A fresh start only
			// works out the flags, and a running expansion shows progress.
			if(savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio97345_track_types, R.array.Audio97345_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio97345_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));

		ScreenHelper.init(this);

		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if(display != null)
		{
			rotation = display.getRotation();
		}
	}

	/**
	 * The user can:<br />
	 * 1) Set as ringtone (if telephony)<br />
	 * 2) Set as notification sound<br />
	 * 3) Set as alarm<br />
	 * 4) Share<br />
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// The menu item ids keep the raw list position; onContextItemSelected adds listOffset
		// again.
		int selectedPosition = info.position + listOffset;

		// See if we can get the audio item
		if ((playlist != null) && playlist.isValidIndex(selectedPosition))
		{
			AudioItem item = playlist.getItem(selectedPosition);

			if(item != null)
			{
				menu.setHeaderTitle(item.getTitle());

				// Track info is offered only when the item exists.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				// If don't have item, set as default title
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs telephony.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4,info.position, 0, R.string.audio_context_menu_share);
			}

			// Groups 12, 13 and 19 download a track for offline play, cancel it and delete it.
			if ((item != null) && item.isCacheable() && (audioCacheService != null))
			{
				// Exactly one cache entry is added: delete when cached, cancel while downloading,
				// otherwise download.
				if (audioCacheService.isCached(item.getUrl()))
				{
					menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
				}
				else if (audioCacheService.getItem(item.getUrl()).getState() == CacheState.DOWNLOADING)
				{
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
				else
				{
					menu.add(12, info.position, 0, R.string.audio_context_menu_download);
				}
			}
		}
	}

	/**
	 * Creates the dialogs that are managed (saved and restored) by the activity.
	 *
	 * @param id The dialog identifier
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case SHOW_ABOUT_DIALOG:
			{
				dialog = AboutDialog.createAboutDialog(this);

				break;
			}

			case SHOW_TRACK_INFO_DIALOG:
			{
				// The info view is kept in a field so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.track_info_dialog_title);

				builder.setView(trackInfoView);

				builder.setPositiveButton(android.R.string.ok, new Audio97345ResetOnClick(this));

				builder.setOnCancelListener(new Audio97345ResetOnCancel(this));

				dialog = builder.create();

				break;
			}

			case SHOW_PLAY_TASK_DIALOG:
			{
				ProgressDialog playDialog = new ProgressDialog(this);

				dialog = playDialog;

				playDialog.setMessage(getString(R.string.getting_track_info));
				playDialog.setIndeterminate(true);
				playDialog.setOnCancelListener(new Audio97345CancelLoadOnCancel(this));

				break;
			}

			default:
			{
				dialog = super.onCreateDialog(id);
			}
		}

		return dialog;
	}

	/**
	 * Prepare a dialog that has been created (restore dynamic data). This is
	 * called after {@link #onCreateDialog(int)}, but before the dialog is displayed.
	 *
	 * @param id The dialog identifier
	 * @param dialog The dialog to prepare
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if(id == SHOW_TRACK_INFO_DIALOG)
		{
			// Each section (title, artist, album, year, stream details, description) is filled
			// from fields set by setTrackInfo or restored state. An empty value hides that
			// section's heading, divider line and text.
			if ((trackInfoShowing) && (trackInfoView != null))
			{
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);

				if (text != null)
				{
					// An empty title shows the track_has_no_title text instead.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
					{
						text.setText(trackInfoTitle);
					}
					else
					{
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (text != null)
					{
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);

				if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (text != null)
					{
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);

				if((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (text != null)
					{
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (text != null)
					{
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);

				if((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (text != null)
					{
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

						if(scroll != null)
						{
							// Posted to the scroll view, so it runs after this call returns.
							scroll.post(new Audio97345ScrollToPositionRunnable(this,scroll));
						}
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == SHOW_PLAY_TASK_DIALOG)
		{
			// The loader depends on the source. Live streams use MetadataLoader unless the
			// location last failed, assets open a file descriptor under the playlist folder, and
			// other items use FileAsyncTask with the location.
			final AudioItem tempItem = trackInfoItem;

			if(tempItem != null)
			{
				final String audioFileName = tempItem.getUrl();

				if(tempItem.getSource().isLiveStream())
				{
					// Only request stream metadata if this location hasn't already failed
					if(this.isNewBadHtml(audioFileName))
					{
						this.trackInfoItem = tempItem;

						Audio97345TrackListener listener = new Audio97345TrackListener(this, tempItem);
						MetadataLoader loader = new MetadataLoader(listener);

						// Keep a reference so the task can be cancelled
						this.infoTask = loader;

						loader.execute(audioFileName);
					}
					else
					{
						// A location that already failed gets empty metadata at once, with no
						// request.
						TrackMetadata3 metadata = TrackMetadata3.empty();

						postTrackReady(tempItem, metadata);
					}
				}
				else
				{
					this.trackInfoItem = tempItem;

					Audio97345TrackInfoListener listener = new Audio97345TrackInfoListener(this, tempItem);

					if (tempItem.isAsset())
					{
						MetadataTask playTask = new MetadataTask(listener);

						this.infoTask = playTask;

						try
						{
							// If folder specified, prepend folder
							String audioAssetPath = tempItem.getUrl();
							String folder = (playlist != null) ? playlist.getFolder() : null;

							// A null or empty folder leaves the path unchanged; for folder "f" and
							// location "a.mp3" the path becomes "f/a.mp3".
							if((folder != null) && !"".equals(folder))
							{
								audioAssetPath = folder + "/" + audioAssetPath;
							}

							AssetFileDescriptor assetFile = getAssets().openFd(audioAssetPath);

							playTask.execute(assetFile);
						}
						catch(IOException e)
						{
							// If the file cannot be opened, the fetch state is cleared and an
							// Audio97345TrackInfoRunnable is posted in place of a result.
							e.printStackTrace();

							this.infoTask = null;
							this.trackInfoItem = null;

							if(handler != null)
							{
								handler.post(new Audio97345TrackInfoRunnable(this,tempItem));
							}
						}
					}
					else
					{
						FileAsyncTask fileTask = new FileAsyncTask(listener);

						// Keep a reference so the task can be cancelled
						this.infoTask = fileTask;

						fileTask.execute(audioFileName);
					}
				}
			}
			else
			{
				// Without a pending item, an error toast runnable is posted.
				if(handler != null)
				{
					handler.post(new Audio97345TrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();

				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");

					// The share intent is built now, from the track current at menu creation.
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept, and any pending progress replayed, only when a refresh action
		// is needed.
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService oldService = audioService;

		// Cancels a pending metadata fetch and forgets its item.
		if (infoTask != null)
		{
			infoTask.cancel(true);

			infoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		// The background drawables are dropped along with the view reference.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the playback service if not already bound or binding
		if (!serviceBound && !serviceStartRequested)
		{
			serviceStartRequested = true;

			Intent startService = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, this, AudioService.class);

			// Player type 0 is sent here, as in the play button's intent.
			startService.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);

			bindService(startService, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is bound on every start and unbound on every stop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Register ourselves to receive notifications from the audio service
		if (audioServiceReceiver == null)
		{
			// TRACK_CHANGED is in the filter, but the receiver acts only on STATE_CHANGED, ERROR,
			// NOW_PLAYING_TEXT_CHANGED and POSITION_CHANGED.
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio97345$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		// Register ourselves to receive notifications from the ringtone service
		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio97345$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		// Register ourselves to receive notifications from the playlist manager
		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.Audio97345.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio97345$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// And refresh playback UI
		refreshPlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable list is saved unless the manager is already saving.
		if (playlistExpandable && !Audio97345_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);

			cacheSyncTask = null;
		}

		// Unbinds unconditionally, matching the bind made in each onStart.
		unbindService(cacheConnection);
		audioCacheService = null;

		if (serviceBound)
		{
			unbindService(this.playbackConnection);

			serviceBound = false;
			serviceStartRequested = false;
		}

	    if (audioServiceReceiver != null)
	    {
	    	unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
	    }

	    if (ringtoneReceiver != null)
	    {
	    	unregisterReceiver(ringtoneReceiver);
	        ringtoneReceiver = null;
	    }

	    if (playlistManagerReceiver != null)
	    {
	    	unregisterReceiver(playlistManagerReceiver);
	        playlistManagerReceiver = null;
	    }

	    // Cached views are dropped so the next start looks them up again.
	    titleView = null;

	    seekBar = null;

	    stopRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Called when the user is about to leave the activity.
	 */
	@Override
	protected void onUserLeaveHint()
	{
		AudioService oldService = audioService;
	}

	/**
	 * Checks the current shuffle and repeat modes in the options menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the menu entries that match the stored shuffle and repeat modes.
		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null)
			{
				item = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null)
			{
				int id = R.id.repeat_mode_off;

				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode)
				{
					case OFF:
					{
						id = R.id.repeat_mode_off;
						break;
					}

					case ONE_TRACK:
					{
						id = R.id.repeat_mode_single;
						break;
					}

					case ALL_TRACKS:
					{
						id = R.id.repeat_mode_all;
						break;
					}
				}

				item = subMenu.findItem(id);

				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Hook method called when a menu item in options menu is selected.
	 *
	 * @param item The menu item that was selected.
	 *
	 * @return boolean Return false to allow normal menu processing to
	 *         proceed, true to consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.stop:
			{
				if(audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

					startService(intent);
				}

				handled = true;

				break;
			}

			case R.id.refresh:
			{
				// The list position is saved before expanding so refreshList can restore it
				// afterwards.
				saveListPosition();

				startPlaylistExpand();

				handled = true;

				break;
			}

			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					AudioService service = audioService;

					// The list scrolls to the track the service plays from this playlist.
					if ((service != null) && service.hasTrack() && playlist.matches(service.getPlaylist()))
					{
						// Scrolls to the service's current index minus listOffset, only when the
						// service has a track from this playlist.
						getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
						handled = true;
						break;
					}
				}

				// Otherwise the toast tells that there is no current track.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;

				break;
			}

			case R.id.shuffle_mode_on:
			{
				setPlaylistMode(PlayOrder.SHUFFLE, null);

				break;
			}

			case R.id.shuffle_mode_off:
			{
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);

				break;
			}

			case R.id.repeat_mode_off:
			{
				// Repeat entries act only with a playlist; otherwise they fall through to
				// ActionBarHelper.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);

					handled = true;
				}

				break;
			}

			case R.id.repeat_mode_single:
			{
				if(playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);

					handled = true;
				}

				break;
			}

			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);

					handled = true;
				}

				break;
			}

			case R.id.share:
			{
				startActivity(createShareIntent());

				handled = true;

				break;
			}
		}

		if (!handled)
		{
			// Unhandled items go to ActionBarHelper and then to the superclass.
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}

		if (!handled)
		{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);

		super.onPause();

		// The list position is saved on every pause so refreshList can restore it.
		saveListPosition();

		retainingInstance = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Saved list state is applied once and then dropped.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);

			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();

			// Keep expanding if an expansion finished, else reload the saved playlist
			PlaylistStatus mStatus = Audio97345_PlaylistManager.readStatus(this);

			// Statuses other than EXPANDED and SAVED neither expand nor load.
			if (mStatus == PlaylistStatus.EXPANDED)
			{
				startPlaylistExpand();
			}
			else if (mStatus == PlaylistStatus.SAVED)
			{
				startPlaylistLoad(MILLISECONDS_PER_DAY); // Allow it one day max to be cached and displayed
			}
		}
	}
}
