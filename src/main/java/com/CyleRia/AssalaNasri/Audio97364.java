/*
 * Player screen that lists a bundled playlist and drives a bound AudioService, with an
 * AudioCacheService for downloads. onCreate either builds the playlist straight from resource
 * arrays or, when it is expandable, asks the playlist manager service to load a saved copy, whose
 * result returns through the playlist receiver. onStart binds both services and registers three
 * receivers, and onStop saves, unbinds and unregisters them, so receivers and service references
 * are live only between those calls. Repeat mode and play order live in shared preferences and are
 * pushed to both the local playlist and the service. Context menu item ids carry list rows, which
 * listOffset shifts to playlist indices.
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

public class Audio97364 extends SherlockListActivity implements View.OnClickListener 
{

	static private boolean defaultFlag = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar home button should act as
	 * up for the classic style.
	 */
	static private HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	/**
	 * -1 means not resolved yet. onCreate fills it once from ActionBarHelper, and it is then used
	 * for the action bar theme and for the app name in share text.
	 */
	int themeIndex = -1;

	static private final String CLASSIC = "classic";

	/**
	 * CURRENT_TRACK goes into this activity's own preferences; PLAYLIST_MODE and REPEAT_MODE go
	 * into the shared AudioActivity preferences file, which getPlaylistMode and getRepeatMode read
	 * first.
	 */
	static private final String CURRENT_TRACK = "currentTrack";
	static private final String PLAYLIST_MODE = "PLAYLIST_MODE";
	static private final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Passed to PlaylistBuilder as the playlist name both when building from resources and when
	 * expanding.
	 */
	static private final String PATH = "Audio97364/playlist_535462_499528_97364";

	/**
	 * The playlist manager loads from and saves to this name; the load, expand and save intents
	 * all carry it.
	 */
	private static final String PLAYLIST_FILENAME = "Audio97364_playlist.json";

	// dialog ids
	static private final int SHARED_ABOUT_DIALOG_BASE = 0;
	static private final int TRACK_INFO_DIALOG = 2;
	static private final int GETTING_TRACK_INFO_DIALOG = 3;

	// context menu group ids
	static private final int GROUP_RINGTONE = 1;
	static private final int GROUP_NOTIFICATION_SOUND = 2;
	static private final int GROUP_ALARM_SOUND = 3;
	static private final int GROUP_SHARE = 4;
	static private final int GROUP_TRACK_INFO = 6;
	static private final int GROUP_DOWNLOAD_ITEM = 11;
	static private final int GROUP_CACHE_ITEM = 12;
	static private final int GROUP_CANCEL_DOWNLOAD = 13;
	static private final int GROUP_PLAY_AUDIO_ITEM = 14;
	static private final int GROUP_PLAY_VIDEO_ITEM = 15;
	static private final int GROUP_PLAY_NEXT = 16;
	static private final int GROUP_PLAY_LAST = 17;
	static private final int GROUP_STOP_AFTER = 18;
	static private final int GROUP_DELETE_ITEM = 19;

	int scrollY;  // used to restore scroll position of track info dialog for rotation
	
	/**
	 * Filled by setTrackInfo, shown by onPrepareDialog and saved across rotation in
	 * onSaveInstanceState; artist, album and year are set to empty strings by setTrackInfo.
	 */
	String title;
	String album;
	String artist;
	String year;
	String shoutcast;
	String description;
	AudioItem getting; // item for which track info has been requested but not yet retrieved
	/**
	 * Task fetching track info for the item in getting; onDestroy cancels it, and showTrackInfo
	 * and clearLoader drop it.
	 */
	InfoTask  loader;
	/**
	 * isNewHtml compares live-stream URLs with this value, and an equal URL skips the metadata
	 * fetch. It survives rotation under the LastBad7Html key and is volatile, so a write from
	 * another thread is visible on the UI thread.
	 */
	volatile String lastBadHtml;
	/**
	 * Inflated layout of the track info dialog; onPrepareDialog fills its views and
	 * onSaveInstanceState reads its scroll position.
	 */
	private View view;
	
	/**
	 * Blinks the elapsed-time view while paused; startTimeBlink and stopTimeBlink start and stop
	 * it.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(new BlinkIndicatorRunnable(this));
	/**
	 * updateProgress queues this on the seek bar with a delay of 1000 ms, and only while the
	 * service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater6(this);
	
	/**
	 * The activity's own playlist. The service can hold a different Playlist object, so the two
	 * are compared with matches rather than by reference.
	 */
	Playlist playlist;
	InfoTask backgroundTask;
	SeekBar seekBar;
	TextView currentTimeView; 
	private TextView totalTimeView;
	
	private TextView statusView;
	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Set from the track type and file arrays; when true, the playlist goes through the manager's
	 * load, expand and save steps instead of being built directly, and onRestart and onStop act on
	 * it.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps the refresh item; refreshActionPending holds a spinner
	 * request until that item exists.
	 */
	private boolean needRefreshActionItem;
	/**
	 * When true, updateListView compares the playlist with the service once and may start track 0;
	 * onCreate resets it to false.
	 */
	boolean needsSync;
	boolean showingTrackInfo;
	/**
	 * Cleared in onDestroy; isPlayingPlaylist returns false while it is null.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean configChanging;
	/**
	 * List scroll state that onRestoreInstanceState stores and onResume applies once before
	 * clearing it.
	 */
	private Parcelable listInstanceState;
	private MenuItem refreshActionItem;
	private boolean refreshActionPending;
	
	private Audio97364$AudioServiceReceiver audioServiceReceiver;
	private Audio97364$SetRingtoneReceiver setRingtoneReceiver;
	private Audio97364$PlaylistManagerReceiver playlistManagerReceiver;
	private PlaylistCacheSyncTask pendingTask;
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured in onCreate; it stays -1 if no default display was returned.
	 */
	private int displayRotation = -1;
	
	private ServiceConnection audioServiceConnection = new PlaybackConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheConnection(this);

	/**
	 * serviceBound marks an established playback binding. bindRequested stops onStart and
	 * playTrack from binding again while a bind is pending, and onStop clears it only when
	 * serviceBound is true.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	
	private boolean shareMenuEnabled = true;
	
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Added to list rows to get playlist indices. No code here assigns it, so it stays at its
	 * default of 0.
	 */
	private int listOffset;
	
	/**
	 * The last text passed to setTrackTitle; it survives rotation and the receivers compare it
	 * with the no-track string.
	 */
	String		statusText;
	boolean		autoPlay;
	/**
	 * Created on first use by showToast and then reused, so a new message replaces the text of the
	 * previous one.
	 */
	private Toast toast = null;
	
	boolean loadFlag = false;

	/**
	 * Static bridge so the receivers can format positions through TimeFormatter.
	 */
	static String formatTime(int time)
	{
		return TimeFormatter.format(time);
	}

	/**
	 * Builds the now-playing text for an item, or for an empty
	 * description if the item is null.
	 */

	private String buildNowPlayingText(
			AudioItem item) 
	{
		// The text is the title followed by a parenthesised, comma-separated list of whichever of
		// artist, album and year are non-empty, then the URL when the item shows its URI. With no
		// title the URL alone is used, and with no item or no URL the text is empty. The
		// listening_to format string wraps the result in every case.
		String nowPlayingText;
		if (item != null)
		{
			nowPlayingText = item.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0)
			{
				String a = item.getArtist();
				String b = item.getAlbum();
				String c = item.getYear();
				boolean hasArtist = a != null && a.length() > 0;
				boolean hasPerformer = b != null && b.length() > 0;
				boolean hasBand = c != null && c.length() > 0;
	            // Example: title Song, artist A, album empty and year 1999 give Song (A, 1999);
	            // with all three empty the title stays Song.
	            if (hasArtist || hasPerformer || hasBand)
	            {
	            	String artistText = nowPlayingText + " (";
		            if (hasArtist)
		            {
		            	artistText += a;
		            	if (hasPerformer)
		            	{
		            		artistText += ", " + b;
		            	}
		            	if (hasBand)
		            	{
		            		artistText += ", " + c;
		            	}
		            }
		            else if (hasPerformer)
		            {
		            	artistText += b;
		            	if (hasBand)
		            	{
		            		artistText += ", " + c;
		            	}
		            }
		            else if (hasBand)
		            {
		            	artistText += c;
		            }
		            nowPlayingText = artistText + ")";
	            }
	            if (item.showsUri())
	            {
	            	if (nowPlayingText.length() > 0)
	            	{
	            		nowPlayingText += " ";
	            	}
	            	nowPlayingText += item.getUrl();
	            }
			}
			else
			{
				String uri = item.getUrl();
				if (uri != null && uri.length() > 0)
				{
					nowPlayingText = item.getUrl();
				}
				else
				{
					nowPlayingText = "";
				}
			}
		}
		else
		{
			nowPlayingText = "";
		}
		return getString(
				R.string.listening_to,
				nowPlayingText);
	}
	
    /**
     * Checks that external storage is mounted and that the item at the
     * given position can be used as a system sound and, if so, starts
     * SetRingtoneService to set it.
     * 
     * @param position
     * position of the item in the playlist.
     * 
     * @param type
     * one of the ringtone types defined in RingtoneManager.
     */
	
	private void setRingtone(
			int position,
			int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				else
				{
					item = null;
				}
				if (item != null)
				{
					// Live-stream items are refused with a toast naming the sound type.
					if (item.getSource().isLiveStream())
					{
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG)
								.show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The service receives the item, the playlist folder and the
						// RingtoneManager type as extras.
						Intent serviceIntent = new Intent(
								this, 
								SetRingtoneService.class);
						serviceIntent.putExtra(
								"com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", 
								item);
						serviceIntent.putExtra(
								"com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", 
								playlist.getFolder());
						serviceIntent.putExtra(
								"com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", 
								type);
						startService(serviceIntent);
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
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG)
					.show();
		}
	}
	
    /**
     * Starts the playlist manager to load the saved playlist.
     * 
     * @param maxAge
     * maximum age we consider acceptable for a saved playlist in
     * milliseconds.
     */
	
	private void loadPlaylist(
			long maxAge)
	{
    	// Nothing is loaded synchronously; the outcome is handled by the playlist receiver's
    	// PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches.
    	Intent loadIntent =
    			new Intent("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.action.LOAD", null, this, 
    					Audio97364_PlaylistManager.class);
    	loadIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    	loadIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(loadIntent);
	}

	private void updateListView(
			ListView listView) 
	{
		if (listView != null)
		{
			// The adapter is created on the first call and afterwards only given the new playlist,
			// so the same adapter object is kept across reloads.
			if (this.getListAdapter() == null)
			{
				this.setListAdapter(
						new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97364));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
			// Scroll the list to the saved position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				// These are the first visible row and its pixel offset saved by savePlaybackState;
				// with nothing saved, 0 and 0 scroll to the top.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
			}
		
			// If we decided to sync state with service after playlist loaded,
			// do it here.
			if (
					needsSync
					&&
					playlist != null
					&&
					audioService != null
					)
			{
				boolean match = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 starts when the service is stopped, or when
				// it is paused on a different playlist. needsSync is then cleared, so one request
				// leads to at most one such start.
				if (audioService.isStopped() || audioService.isPaused() && !match)
				{
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * Static bridges like this one let the receivers and helper classes reach private members of
	 * the activity.
	 */
	static void refreshList(Audio97364 activity, ListView listView)
	{
		activity.updateListView(listView);
	}

	static void setTrackInfo(Audio97364 activity, AudioItem item, TrackMetadata3 metaData)
	{
		// The metadata is compared with the shared empty instance by reference, so only that
		// object, or null, counts as no metadata.
		if (metaData != null && metaData != TrackMetadata3.empty())
		{
			String separator = System.getProperty("line.separator");
			// A stream's current song title goes under the item title after two line separators;
			// without one only the item title is used.
			if (metaData.getSongTitle().length() > 0)
			{
				activity.title = item.getTitle() + separator + separator + metaData.getSongTitle();
			}
			else
			{
				activity.title = item.getTitle();
			}
			// Five lines: online when the status is non-zero and offline otherwise, then current
			// with unique listeners, peak listeners, max listeners and bitrate, each through a
			// localized format string.
			activity.shoutcast = new StringBuilder()
					.append(metaData.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(separator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metaData.getCurrentListeners()),
							Integer.valueOf(metaData.getUniqueListeners())))
					.append(separator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metaData.getPeakListeners())))
					.append(separator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metaData.getMaxListeners())))
					.append(separator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metaData.getBitrate())))
					.toString();
		}
		else
		{
			activity.title = item.getTitle();
			activity.shoutcast = "";
		}
		// Both branches blank artist, album and year, so onPrepareDialog hides those sections for
		// every item.
		activity.artist = "";
		activity.album = "";
		activity.year = "";
		activity.description = item.getDescription();
	}

	private void showTrackInfo(
			AudioItem currentItem, 
			TrackMetadata3 metaData)
	{
		// The pending task and item are cleared before posting, so a later
		// GETTING_TRACK_INFO_DIALOG starts a fresh request. The rest runs in the runnable posted
		// to the handler, which belongs to the thread that created the activity.
		loader = null;
		getting = null;
		if (handler != null)
		{
			handler.post(new AltTrackLoadedRunnable(this, currentItem, metaData));
		}
	}

    private void updateShuffleIcon(PlayOrder playOrder) 
    {
		ImageView shuffleIndicator =
				(ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			// Any order other than SHUFFLE shows the shuffle-off icon.
			switch (playOrder)
			{
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
   	}

    /**
     * Sets the play order of the playlist and the service playlist,
     * saves it and optionally shows a toast.
     */
    
    private void setPlaylistMode(
    		PlayOrder playMode,
    		String    toastMessage)
    {
		// The local playlist is reshuffled each time shuffle is chosen, even if it was already
		// shuffled.
		if (playlist != null)
		{
			playlist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		else
		{
			servicePlaylist = null;
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(playMode);
			// The service's playlist is reshuffled only when there is no local playlist or
			// hasSameOrder reports a different order from the local one after its shuffle.
			if (
					playMode == PlayOrder.SHUFFLE
					&&
					(playlist == null || !servicePlaylist.hasSameOrder(this.playlist))
				)
			{
				servicePlaylist.shuffle();
			}
		}
    	updateShuffleIcon(playMode);
	    
		// commit writes synchronously, so getPlaylistMode, which reads preferences first, sees the
		// new order straight away.
		SharedPreferences prefs = this.getSharedPreferences(
				"com.CyleRia.AssalaNasri.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PLAYLIST_MODE, playMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
    }
    
    /**
     * Displays an image indicating the current repeat mode.
     * 
     * @param mode
     * the current repeat mode value.
     */
    
    private void updateRepeatIcon(
    			RepeatMode mode)
	{
    	ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    	if (repeatIndicator != null)
		{
			switch (mode)
			{
			case OFF:
				repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

    /**
     * Sets the repeat mode, saves it and optionally shows a toast.
     * 
     * @param repeatMode
     * new repeat mode to set.
     * 
     * @param toastMessage
     * toast message to display.
     */
    
    private void setRepeatMode(
    		RepeatMode repeatMode,
    		String     toastMessage)
    {
       	// Unlike play order, repeat mode goes to the service itself rather than to the service's
       	// playlist.
       	if (audioService != null)
    	{
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null)
    	{
    		playlist.setRepeatMode(repeatMode);
    	}
		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = this.getSharedPreferences(
				"com.CyleRia.AssalaNasri.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
    }

	private void updatePlayPauseButtons(
			boolean show)
	{
		// Pause shows only when asked and the service is playing this playlist; otherwise play
		// shows. When both buttons are found, exactly one of them is visible. Each button is
		// looked up once and cached.
		boolean showPause = show && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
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
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns a fixed value; the receivers call it and ignore the result, as they do with the
	 * other level checks below.
	 */
	static boolean isTraceEnabled()
	{
		return true;
	}

	static boolean isCached(Audio97364 activity, String uri)
	{
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path the cache service gives for it.
		return activity.audioCacheService != null
				&& uri != null
				&& uri.length() > 0
				&& new File(activity.audioCacheService.getCachePath(uri)).exists();
	}
	
    private boolean isNewHtml(
    		String  newHtml)
    {
    	// Null counts as not new; any other string is new unless it equals lastBadHtml, and
    	// everything is new while lastBadHtml is null.
    	return newHtml != null
    			&&
    			!newHtml.equals(lastBadHtml);
    }
    
    /**
     * Selects an item of the list and asks the service to play it.
     */
    
    private void playTrack(
    		int index)
    {
    	if (playlist != null)
    	{
			// The index is stored on the local playlist even when no service is bound.
			playlist.setCurrentIndex(index);
    	}
    	// Needs a list adapter to be set, and the item at index must be non-null before the
    	// service is asked to play.
    	if (
    			(AudioItem) getListAdapter().getItem(index) != null
    			&&
    			audioService != null
    			)
    	{
    		// The service takes this playlist first, so the TRACK_INDEX in the intent refers to
    		// the same list.
    		audioService.setPlaylist(playlist);
    		audioService.refresh();
    		audioService.setAutoPlay(false);
    		Intent intent =
    				new Intent(
    						audioService.getPlayAction(), 
    						null, 
    						this, 
    						audioService.getClass());
    		intent.putExtra(
    				"com.CyleRia.AssalaNasri.extra.TRACK_INDEX", 
    				index);
    		startService(intent);
			// Dropping the cached title view makes the next updateProgress set the title from the
			// service's now-playing text.
			statusView = null;
			// If no binding exists yet, the same play intent is used to bind; otherwise the
			// progress display is refreshed at once.
			if (!serviceBound)
			{
    			bindRequested = true;
    			bindService(
    					intent, 
    					audioServiceConnection, 
    					Context.BIND_AUTO_CREATE);
			}
			else
	    	{
	    		updateProgress();
	    	}
    	}
    }

	static void postTrackInfo(Audio97364 activity, AudioItem item, TrackMetadata3 metaData)
	{
		activity.showTrackInfo(item, metaData);
	}

	/**
	 * Hands the loaded playlist to the service, keeping the service's
	 * current track and playback state.
	 */

	static void syncServicePlaylist(Audio97364 activity, Playlist loadedPlaylist)
	{
		if (activity.audioService != null && loadedPlaylist != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepare();
				// When the service already holds the activity's current playlist, only the
				// playback state is copied. Otherwise a loaded playlist that does not match the
				// service's is not handed over at all, because of the return below.
				if (!servicePlaylist.isEqualTo(activity.playlist))
				{
					if (!servicePlaylist.matches(loadedPlaylist))
					{
						return;
					}
					// The service's current index is kept only if it points at the item the
					// service is playing. Otherwise that item is searched in the loaded list,
					// first with indexOf, then by URL. Example: service index 3 holds a different
					// item and the playing item sits at 5 in the loaded list, so the loaded
					// current index becomes 5; if it is not found, the index stays -1 and the
					// loaded playlist's own index is left as it was.
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (
							currentIndex == -1
							||
							!AudioItem.isSame(
									servicePlaylist.getItem(currentIndex),
									activity.audioService.getCurrentItem())
						)
					{
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null)
						{
							currentIndex = loadedPlaylist.indexOf(currentItem);
							if (currentIndex == -1)
							{
								currentIndex = loadedPlaylist.indexOfUri(currentItem.getUrl());
							}
						}
						else
						{
							currentIndex = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(currentIndex))
					{
						loadedPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The loaded playlist takes on the service's playback state before it replaces the
				// service's playlist.
				loadedPlaylist.setPlaybackState(activity.audioService.getState());
			}
			// When the service had no playlist, the loaded one is handed over without any index or
			// state copied.
			activity.audioService.setPlaylist(loadedPlaylist);
			activity.audioService.refresh();
		}
	}

	static void setPlayPauseButtons(Audio97364 activity, boolean show)
	{
		activity.updatePlayPauseButtons(show);
	}
 
     /**
      * Displays a short toast message, reusing the same Toast.
      * 
      * @param text
      * message to display as a text string.
      */
     
     private void showToast(
    		 String text)
     {
    	 if (text != null && text.length() > 0)
    	 {
    		 if (toast == null)
    		 {
    			 // Created once with empty text; later calls only change the text and show it
    			 // again.
    			 toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		 }
    		 if (toast != null)
    		 {
    			 toast.setText(text);
    			 toast.show();
    		 }
    	 }
    }

	static boolean isVerboseEnabled()
	{
		return false;
	}

	static boolean checkNewHtml(Audio97364 activity, String newHtml)
	{
		return activity.isNewHtml(newHtml);
	}

     /**
      * Translates a ringtone type to a localized name.
      * 
      * @param ringtoneType
      * ringtone type value as defined in RingtoneManager.
      * 
      * @return
      * string ringtone type name.
      */
     
     private String getRingtoneTypeName(
    		 int ringtoneType)
     {
		String typeName;
		switch(ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			// Any other value throws, so callers must pass one of the three RingtoneManager
			// constants; setRingtone calls this for its toasts before any check of the type.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}
     
    private void setTotalTime(
    		String time)
    {
		// Looked up on first use and cached; onStop does not clear this view, though it clears
		// statusView and seekBar.
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(time);
		}
    }

	static boolean isInfoEnabled()
	{
		return true;
	}

	/**
	 * This and the clear methods below reset one field and return the value they stored.
	 */
	static int resetScrollY(Audio97364 activity)
	{
		activity.scrollY = 0;
		return 0;
	}

    final void setCurrentTime(
    		String time) 
    {
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}

	static boolean isDebugEnabled()
	{
		return false;
	}

	static AudioItem clearGetting(Audio97364 activity)
	{
		activity.getting = null;
		return null;
	}
    
     final void expandPlaylist()
     {
    	 // An empty named playlist with the current modes goes to the manager's static slot, and
    	 // the intent carries the resource array ids and the file name, with SAVE_AFTER_EXPANDING
    	 // set. The result is handled by the playlist receiver's PLAYLIST_EXPANDED and ERROR
    	 // branches.
    	 Intent intent = new Intent(
    			 "com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.action.EXPAND", 
    			 null,
    			 this.getApplicationContext(),
    			 Audio97364_PlaylistManager.class);
    	 Playlist expandedPlaylist = 
    			 	new PlaylistBuilder(this)
    	 			.setName(PATH)
    	 			.setSource(PlaylistSource.AUTOMATIC)
    	 			.setPlayOrder(getPlaylistMode())
    	 			.setRepeatMode(getRepeatMode())
    	 			.setOwner(getClass().getName())
    	 			.build();
    	 if (expandedPlaylist != null)
    	 {
    		 // The playlist is placed in the manager's static slot before startService, the same
    		 // order that savePlaylist uses.
    		 Audio97364_PlaylistManager.setPlaylist(expandedPlaylist);
    		 intent.putExtra(
    			 	"com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID",
    			 	R.array.Audio97364_track_files);
    		 intent.putExtra(
        		 	"com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID",
        		 	R.array.Audio97364_track_titles);
    		 intent.putExtra(
        		 	"com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        		 	R.array.Audio97364_track_descriptions);
    		 intent.putExtra(
    		 	"com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
    		 	R.array.Audio97364_track_types);
    	     intent.putExtra(
    				"com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", 
    				PLAYLIST_FILENAME);
			 intent.putExtra(
					 "com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					 true);
    		 startService(intent);
    		 // The spinner stays until the playlist receiver hides it on PLAYLIST_EXPANDED or an
    		 // ERROR_EXPANDING status.
    		 showRefreshProgress();
    	 }
    	 else
    	 {
			 // If building fails, the list is redrawn with whatever playlist is already held.
			 Toast.makeText(
					 this, 
					 R.string.unable_to_expand_playlist, 
					 Toast.LENGTH_LONG)
			 		.show();
			 updateListView(getListView());
    	 }
     }
    
     final void setTrackTitle(
    		 String title)
     {
    	// statusText changes even when no title view exists, so the text survives rotation and is
    	// still there for the receivers to compare.
    	this.statusText = title;
 		if (statusView == null)
 		{
			statusView = (TextView) findViewById(R.id.track_title);
 		}
 		if (statusView != null)
 		{
 			statusView.setText(title);
 		}
     }

	static InfoTask clearLoader(Audio97364 activity)
	{
		activity.loader = null;
		return null;
	}
	
    final RepeatMode getRepeatMode()
	{
    	RepeatMode mode = null;
		SharedPreferences prefs = this.getSharedPreferences(
				"com.CyleRia.AssalaNasri.AudioActivity", 
				MODE_PRIVATE);
		// Preferences win: getString falls back to OFF's name, so mode is non-null whenever
		// getSharedPreferences returns an object, and the playlist and service fallbacks below run
		// only if it returned null. A stored name that is not a RepeatMode constant makes valueOf
		// throw.
		if (prefs != null)
		{
			mode =
					RepeatMode.valueOf(
					prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
			    mode = RepeatMode.OFF;
			}
		}	
		return mode;
	}

    final PlayOrder getPlaylistMode()
    {
    	PlayOrder mode = null;
		SharedPreferences prefs = this.getSharedPreferences(
				"com.CyleRia.AssalaNasri.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null)
		{
			// Same rule as getRepeatMode, with SEQUENTIAL as the default name when nothing is
			// stored.
			mode = PlayOrder.valueOf(
					prefs.getString(
							PLAYLIST_MODE,
							PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlayOrder();
			}
			else
			{
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
    }

	private void savePlaybackState() 
	{
		// The first visible row and its top pixel offset let updateListView restore the exact
		// scroll; with no children, top is 0.
		int listIndex = this.getListView().getFirstVisiblePosition(); 
		View firstChild = this.getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				// Playback state and current index are written only when a playlist exists;
				// otherwise the earlier values are kept.
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * @return
	 * true if the service is playing this activity's playlist,
	 * false if not or the service was null.
	 */
	
	final boolean isPlayingPlaylist()
	{
		return audioService != null
				&&
				playlist != null
				&&
				playlist.matches(audioService.getPlaylist());
	}

	static void stopTimeBlink(Audio97364 activity)
	{
		// Nothing happens until the time view has been looked up. After stopping, the view is made
		// visible, so the time text ends shown whatever state the blink left it in.
		if (activity.timeBlinker != null && activity.currentTimeView != null)
		{
			activity.timeBlinker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * @return
	 * true if the device has telephony or we can't be sure,
	 * false if telephony is certain not to be available.
	 */
	
	private boolean hasTelephony()
	{
		TelephonyManager telephony =
				(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephony == null
				||
				telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
     * Builds a share intent describing the current track.
     */
    
	private Intent buildShareIntent()
	{
	    String nowPlaying = "";
		// The service's now-playing text is preferred unless it equals the no-track string, and
		// the URL is appended when the current item shows its URI. Without a service track, the
		// playlist's current item is used; if the text is still empty, the app name fills the
		// listening_to format.
		if (audioService != null && audioService.hasTrack())
		{
			String audioServiceTitle = audioService.getNowPlayingText();
			if (
					audioServiceTitle != null 
					&& 
					audioServiceTitle.length() > 0
					&&
					!audioServiceTitle.equals(getString(R.string.no_track))
				)
			{
				nowPlaying = getString(R.string.listening_to, audioServiceTitle);
			}
	    	AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri())
			{
				if (nowPlaying.length() > 0)
				{
					nowPlaying += " ";
				}
		    	nowPlaying += item.getUrl();
			}
		}
		else if (
				playlist != null
				&&
				playlist.getCurrentIndex() != -1
				)
		{
			nowPlaying = buildNowPlayingText(
		    	playlist.getCurrentItem());
		}
	    if (nowPlaying.length() == 0)
	    {
	    	nowPlaying = getString(
	    			R.string.listening_to, 
	    			ActionBarHelper.getAppName(this, themeIndex));
	    }
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(
	    		Intent.EXTRA_TEXT, 
	    		nowPlaying);
	    return shareIntent;
	}

	/**
	 * Shows the progress indicator on the refresh action item, or
	 * remembers to do so once the item exists.
	 */
	
	private void showRefreshProgress()
	{
		if (refreshActionItem != null)
		{
			refreshActionItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			refreshActionPending = false;
		}
		else
		{
			refreshActionPending = true;
		}
	}

	static void resetSeekBar(Audio97364 activity)
	{
		// The bar is looked up here if it was cleared; the time text is reset to 0:00 even when no
		// bar is found.
		if (activity.seekBar == null)
		{
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}
		
	/**
	 * Removes the progress indicator from the refresh action item.
	 */
	
	final void hideRefreshProgress()
	{
		if (refreshActionItem != null)
		{
			refreshActionItem.setActionView(null);
		}
		refreshActionPending = false;
	}

	/**
	 * Updates the SeekBar and TextViews displaying elapsed time
	 * and total time for the track.
	 */

	final void updateProgress()
	{
    	// Looked up on every call, because onStop clears the field and the layout may be new.
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null)
    	{
    		if (
    				audioService != null
    				&&
    				isPlayingPlaylist()
    				)
    		{
    			seekBar.setEnabled(true);
        		if (audioService.hasTrack())
        		{                            
					seekBar.setMax(audioService.getDuration());
					if (statusView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					// A position or duration of -1 from the service is shown as 0:00.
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
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1)
                    {
                    	setTotalTime(TimeFormatter.format(totalTime));
                    }
                    else
                    {
                    	setTotalTime("0:00");
                    }
               		// The delayed update is queued only while playing, so no further updates are
               		// queued once playback pauses or stops.
               		if (audioService.isPlaying())
            		{
               			seekBar.postDelayed(progressUpdater, 1000L);
            		}
        		}
        		else
        		{
        			seekBar.setProgress(0);
        		}
        		seekBar.setOnSeekBarChangeListener(new AltSeekChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
    		}
    		else
    		{
    			// With no service, or with the service on another playlist, the bar is disabled so
    			// it cannot be dragged.
    			seekBar.setEnabled(false);
    		}
    	}
	}
    
	final void savePlaylist()
	{
    	Intent intent = new Intent(
    			"com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.action.SAVE", 
    			null,
    			this,
    			Audio97364_PlaylistManager.class);
    	intent.putExtra(
    			"com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", 
    			PLAYLIST_FILENAME);
    	// The playlist reaches the manager through its static slot, set before the service starts;
    	// the playlist receiver gives PLAYLIST_SAVED no handling.
    	Audio97364_PlaylistManager.setPlaylist(playlist);
  		startService(intent);
	}

	static void startTimeBlink(Audio97364 activity)
	{
		if (activity.timeBlinker != null)
		{
			activity.timeBlinker.start();
		}
	}

	static void updateModeIcons(Audio97364 activity)
	{
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio97364 activity)
	{
		activity.playTrack(0);
	}

	static boolean clearNeedsSync(Audio97364 activity)
	{
		activity.needsSync = false;
		return false;
	}

	static InfoTask clearBackgroundTask(Audio97364 activity)
	{
		activity.backgroundTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data
			)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() 
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
	public void onClick(
			View v) 
	{
		if (v != null)
		{
			int id = v.getId();
				
			if (id == R.id.play) 
			{
				if (audioService != null)
				{
					// sync playlist with service so
					// current item can be located.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent =
							new Intent(audioService.getPlayAction(), null, this,
									audioService.getClass());
					// Without a playlist the service is asked to play index 0.
					intent.putExtra(
							"com.CyleRia.AssalaNasri.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 
							0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) 
			{
				if (audioService != null)
				{
					Intent intent =
							new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) 
			{
				if (audioService != null)
				{
					Intent intent =
							new Intent(audioService.getStopAction(), null, this,
									audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service is not on this playlist, prev and next only move the local
				// current index and redraw the list; nothing starts playing.
				if (this.isPlayingPlaylist())
				{
					Intent intent =
							new Intent(audioService.getPrevAction(), null, this,
									audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) 
			{
				if (this.isPlayingPlaylist()) 
				{
					Intent intent =
							new Intent(audioService.getNextAction(), null, this,
									audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Toggles between the two orders based on the stored preference, not on the
				// playlist object.
				if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					this.setPlaylistMode(
							PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on)
							);
				}
				else
				{
					this.setPlaylistMode(
							PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off)
							);
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast for each new
				// mode.
				switch (repeatMode)
				{
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song)
							);
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs)
							);
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off)
							);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		boolean result;
		// Item ids are list rows set in onCreateContextMenu; adding listOffset turns them into
		// playlist indices.
		int trackIndex = item.getItemId();
		
		if (trackIndex != -1) 
		{
			trackIndex += listOffset;
			switch (item.getGroupId()) 
			{
				case GROUP_RINGTONE:
					if (ringtoneEnabled)
					{
						setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case GROUP_NOTIFICATION_SOUND:
					if (notificationEnabled)
					{
						setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case GROUP_ALARM_SOUND:
					if (alarmEnabled)
					{
						setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
	        	case GROUP_SHARE:
		        	if (shareEnabled)
		        	{
		        		Intent shareIntent;
		        		if (playlist != null)
		        		{
		        			AudioItem clickedItem = playlist.getItem(trackIndex);
		        			if (clickedItem != null)
		        			{
		        				String text = buildNowPlayingText(clickedItem);
		        				if (text.length() == 0)
		        				{
		        					text = getString(
		        							R.string.listening_to,
		        							ActionBarHelper.getAppName(this, themeIndex));
		        				}
		        				shareIntent = new Intent(Intent.ACTION_SEND);
		        				shareIntent.setType("text/plain");
		        				shareIntent.putExtra(
		        						Intent.EXTRA_TEXT, 
		        						text);
		        			}
		        			else
		        			{
		        				Toast.makeText(
		        						this, 
		        						R.string.error_could_not_get_selected_item, 
		        						Toast.LENGTH_LONG)
		        						.show();
		        				shareIntent = null;
		        			}
		        		}
		        		else
		        		{
		        			Toast.makeText(
		        					this, 
		        					R.string.error_no_playlist, 
		        					Toast.LENGTH_LONG)
		        					.show();
		        			shareIntent = null;
		        		}
		        		if (shareIntent != null)
		        		{
		        			startActivity(shareIntent);
		        		}
		        	}
		        	break;
				case GROUP_TRACK_INFO:
					if (playlist != null) 
					{
						AudioItem clickedItem = playlist.getItem(trackIndex);
						if (clickedItem != null) 
						{
							clickedItem.getSource().isLiveStream();
							// Storing the item and then showing the progress dialog makes
							// onPrepareDialog start the metadata fetch for this item.
							this.getting = clickedItem;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;
				case GROUP_DOWNLOAD_ITEM:
					if (playlist != null)
					{
						AudioItem clickedItem = playlist.getItem(trackIndex);
						if (
								clickedItem != null 
								&& 
								clickedItem.isCacheable()
								&&
								!clickedItem.getSource().isLiveStream()
							)
						{
							// A bound cache service downloads directly; otherwise an intent starts
							// the service with the URL and AUTOPLAY set true.
							if (audioCacheService != null)
							{
								audioCacheService.download(
										clickedItem.getUrl(), 
										false,
										true);
							}
							else
							{
								Intent serviceIntent = new Intent(
										"com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", 
										null, 
										getApplicationContext(), 
										AudioCacheService.class);
								serviceIntent.putExtra(
										"com.CyleRia.AssalaNasri.extra.FROM_URI", 
										clickedItem.getUrl());
								serviceIntent.putExtra(
										"com.CyleRia.AssalaNasri.extra.AUTOPLAY", 
										true);
								startService(serviceIntent);
							}
						}
					}
					break;
				case GROUP_CACHE_ITEM:
					if (playlist != null)
					{
						AudioItem clickedItem = playlist.getItem(trackIndex);
						if (
								clickedItem != null 
								&& 
								clickedItem.isCacheable()
								&&
								!clickedItem.getSource().isLiveStream()
							)
						{
							// Same as the download group, but with the last argument and AUTOPLAY
							// set false.
							if (audioCacheService != null)
							{
								audioCacheService.download(
										clickedItem.getUrl(), 
										false,
										false);
							}
							else
							{
								Intent serviceIntent = new Intent(
										"com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", 
										null, 
										getApplicationContext(), 
										AudioCacheService.class);
								serviceIntent.putExtra(
										"com.CyleRia.AssalaNasri.extra.FROM_URI", 
										clickedItem.getUrl());
								serviceIntent.putExtra(
										"com.CyleRia.AssalaNasri.extra.AUTOPLAY", 
										false);
								startService(serviceIntent);
							}
						}
					}
					break;
				case GROUP_CANCEL_DOWNLOAD:
					if (playlist != null && audioCacheService != null) 
					{
						AudioItem itemToRemove = playlist.getItem(trackIndex);
						if (itemToRemove != null)
						{
							audioCacheService.cancelDownload(itemToRemove.getUrl());
						}
					}
					break;
				case GROUP_PLAY_AUDIO_ITEM:
					this.playTrack(trackIndex);
					break;
				case GROUP_PLAY_VIDEO_ITEM:
					this.playTrack(trackIndex);
					break;
				case GROUP_PLAY_NEXT:
					// Acts only when the row is the current track of the playlist the service is
					// playing, and then sends the pause action.
					if (
							audioService != null 
							&& 
							playlist != null 
							&& 
							playlist.matches(audioService.getPlaylist()) 
							&& 
							playlist.isCurrentIndex(trackIndex)
						)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
					break;
				case GROUP_PLAY_LAST:
					// Same condition as the group above, but sends the stop action.
					if (
							audioService != null 
							&& 
							playlist != null 
							&& 
							playlist.matches(audioService.getPlaylist()) 
							&& 
							playlist.isCurrentIndex(trackIndex)
						)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
					break;
				case GROUP_STOP_AFTER:
					if (audioService != null && playlist != null)
					{
						boolean changed;
						// For the current track the service seeks to 0; in both branches the cache
						// priority for that URI is set to 0 when the cache service is bound, and
						// the list is redrawn only if one of these happened.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
							{
								audioCacheService.setPriority(playlist.getUri(trackIndex), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setPriority(playlist.getUri(trackIndex), 0);
							changed = true;
						}
						else
						{
							changed = false;
						}
						if (changed)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case GROUP_DELETE_ITEM:
					if (playlist != null) 
					{
						AudioItem itemToDelete = playlist.getItem(trackIndex);
						if (itemToDelete != null) 
						{
							// The cached copy is deleted through the bound service, or through a
							// DELETE intent when it is not bound.
							if (audioCacheService != null)
							{
								audioCacheService.deleteItem(itemToDelete.getUrl());
							}		
							else
							{
								Intent serviceIntent = new Intent(
										"com.CyleRia.AssalaNasri.AudioCache.action.DELETE", 
										null, 
										getApplicationContext(), 
										AudioCacheService.class);
								serviceIntent.putExtra(
										"com.CyleRia.AssalaNasri.extra.FROM_URI", 
										itemToDelete.getUrl());
								startService(serviceIntent);
							}
						}
					}
					break;
				default:
					// Unknown groups go to the superclass and return its answer directly.
					return super.onContextItemSelected(item);
			}
			result = true;
		} 
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		// The controls come from a ViewStub. setInflatedId(View.NO_ID) keeps the inflated layout's
		// own root id, and the buttons inside it are then found by findViewById below.
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
    	if (musicControlsStub != null)
    	{
    		musicControlsStub.setLayoutResource(R.layout.music_controls);
    		musicControlsStub.setInflatedId(View.NO_ID);
    		View musicControls = musicControlsStub.inflate();
    		if (musicControls == null)
    		{
    			musicControlsStub.setVisibility(View.GONE);
    		}
    		else
    		{
    			TextView trackTitle = (TextView) musicControls.findViewById(R.id.track_title);
    			if (trackTitle != null)
    			{
    				// If the colour string cannot be parsed, the title keeps its default colour.
    				try
    				{
    					trackTitle.setTextColor(ColorParser.parse("#bebebe"));
    				}
    				catch (IllegalArgumentException e)
    				{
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
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}
		
		View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffle != null)
		{
			indicatorShuffle.setOnClickListener(this);
		}
		View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeat != null)
		{
			indicatorRepeat.setOnClickListener(this);
		}
		
		if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, CLASSIC));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
	    ListView listView = this.getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
        	ImageLoader.load(
        			backgroundImage, 
        			this.getResources(),
        			R.drawable.audio97364_background_image);
        }
		boolean showTrackInfo;
		// On recreation the track info fields, title and refresh flags are restored. A pending
		// item in getting forces showTrackInfo, which makes the load below pass a max age of 0
		// instead of one day.
		if (savedInstanceState != null)
		{
			showTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String desc = "got mLastBad7Html: " + lastBadHtml;
			getting = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (getting != null)
			{
				showTrackInfo = true;
			}
			title = savedInstanceState.getString("TrackInfoTitle");
			album = savedInstanceState.getString("TrackInfoAlbum");
			artist = savedInstanceState.getString("TrackInfoArtist");
			year = savedInstanceState.getString("TrackInfoYear");
			shoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			description = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);	
			this.statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			refreshActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshActionItem = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			showTrackInfo = false;
		}
		needsSync = false;
		// When the manager is idle, an expandable playlist is loaded from the saved file with a
		// max age of 24*60*60*1000 = 86,400,000 ms, and any other playlist is built straight from
		// the resource arrays. While the manager is loading or expanding, only the expandable flag
		// and the refresh spinner are set up here.
		if (!Audio97364_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(
					this, 
					R.array.Audio97364_track_types,
					R.array.Audio97364_track_files);
			if (playlistExpandable)
			{
				needRefreshActionItem = true;
				loadPlaylist(
		    			showTrackInfo ? 0L : 24*60*60*1000L);			
			}
			else
			{
				this.playlist = new PlaylistBuilder(this).setName(PATH).setResources(
						this, 
						R.array.Audio97364_track_files, 
						R.array.Audio97364_track_titles,
						R.array.Audio97364_track_descriptions,
						R.array.Audio97364_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
		    			.setRepeatMode(getRepeatMode())
		    			.setOwner(getClass().getName())
						.build();
				updateListView(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Audio97364_track_types,
						R.array.Audio97364_track_files);
				needRefreshActionItem = playlistExpandable;
			}
			if (Audio97364_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(
				this, 
				(LinearLayout)this.findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null)
    	{
    		displayRotation = display.getRotation();
    	}
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo)menuInfo;
		// info.position is the list row. Items are added with that row as id, and
		// onContextItemSelected adds listOffset back.
		int index = info.position + listOffset;
		if (
				playlist != null
				&&
				playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
    			menu.add(
    					GROUP_TRACK_INFO, 
    					info.position, 
    					0, 
    					R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
     		// The ringtone choice is offered only when hasTelephony does not rule out a phone.
     		if (ringtoneEnabled && hasTelephony())
    		{
    			menu.add(
    					GROUP_RINGTONE, 
    					info.position, 
    					0, 
    					R.string.audio_context_menu_ringtone);
    		}
    		if (notificationEnabled)
    		{
    			menu.add(
    					GROUP_NOTIFICATION_SOUND, 
    					info.position, 
    					0, 
    					R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled)
    		{
    			menu.add(
    					GROUP_ALARM_SOUND, 
    					info.position, 
    					0, 
    					R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareEnabled)
	        {
	        	menu.add(
	        			GROUP_SHARE, 
	        			info.position, 
	        			0, 
	        			R.string.audio_context_menu_share);
	        }
			// Download a track for offline play, cancel its download or delete its copy.
			if (item != null && item.isCacheable() && audioCacheService != null)
			{
				if (audioCacheService.isCached(item.getUrl()))
				{
					menu.add(GROUP_DELETE_ITEM, info.position, 0, R.string.audio_context_menu_delete);
				}
				else if (audioCacheService.getItem(item.getUrl()).getState() == CacheState.DOWNLOADING)
				{
					menu.add(GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
				else
				{
					menu.add(GROUP_CACHE_ITEM, info.position, 0, R.string.audio_context_menu_download);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog result;
		switch (id)
		{
		case SHARED_ABOUT_DIALOG_BASE:
			result = AboutDialog.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			// The inflated view is kept in a field so that onPrepareDialog and onSaveInstanceState
			// can reach its children.
			view = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this)
					           .setTitle(R.string.track_info_dialog_title)
					           .setView(view)
					           .setPositiveButton(
					        		   android.R.string.ok, 
					        		   new DismissClickListener3(this))
					           .setOnCancelListener(new CancelDismissListener2(this))
					           .create();
			break;
		case GETTING_TRACK_INFO_DIALOG:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			result = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener4(this));
			break;
		}
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
			    ShareActionProvider shareProvider = 
			    		(ShareActionProvider)item.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once, when the menu is created, so it describes
					// the track current at that moment.
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
		    menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// A spinner request made before the menu existed is shown now through showRefreshProgress.
		if (needRefreshActionItem)
		{
			refreshActionItem = 
					menu.findItem(R.id.refresh);
			if (refreshActionPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshActionItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
    protected void onDestroy()
    {
    	LifecycleHelper.onDestroy(this);
    	super.onDestroy();
    	AudioService service_ = audioService;
		if (loader != null)
		{
			// The pending track info task is cancelled and dropped along with the activity.
			loader.cancel(true);
			loader = null;
		}
		getting = null;
		audioService = null;
		// The background image's drawables are detached before the view reference is dropped.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

	@Override
    protected void onListItemClick (
    		ListView l, 
    		View v, 
    		int position, 
    		long id)
    {
		int index = listOffset + position;
		// Negative indices are not played, but the click still reaches the superclass.
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		switch (item.getItemId())
		{
	    case R.id.stop:
	    	if (this.audioService != null)
	    	{
	    		Intent intent =
	    				new Intent(
	    						this.audioService.getStopAction(), 
	    						null, 
	    						this, 
	    						this.audioService.getClass());
	    		this.startService(intent);
	    	}
	    	result = true;
	        break;
		case R.id.refresh:
			// Saving the scroll position first lets the rebuilt list return to the same rows
			// through updateListView.
			this.savePlaybackState();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			this.startActivity(buildShareIntent());
			result = true;
			break;
		// The shuffle items leave result false, so they also go on to ActionBarHelper and then the
		// superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(
				PlayOrder.SHUFFLE, 
				null
				);
		    break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(
				PlayOrder.SEQUENTIAL, 
				null
			    );
			break;
		case R.id.repeat_mode_off:
			// Repeat mode is changed from the menu only when a playlist exists; otherwise the item
			// falls through.
			if (this.playlist != null)
			{
				setRepeatMode(
						RepeatMode.OFF,
						null
						);
				result = true;
			}		
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null)
			{
				setRepeatMode(
						RepeatMode.ONE_TRACK,
						null
						);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null)
			{
				setRepeatMode(
						RepeatMode.ALL_TRACKS,
						null
						);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service_ = this.audioService;
				// The list scrolls to the track the service plays from this playlist.
				if (service_ != null && service_.hasTrack() && playlist.matches(service_.getPlaylist()))
				{
					// The service's current index is turned back into a list row by subtracting
					// listOffset.
					getListView().setSelection(service_.getPlaylist().getCurrentIndex() - listOffset);
					result = true;
					break;
				}
			}
			// Reached when there is no playlist, the service has no track, or the service is on
			// another playlist.
			Toast.makeText(
					this, 
					R.string.no_current_track, 
					Toast.LENGTH_LONG)
					.show();
			result = true;
		    break;
		default:
			break;
		}
		if (!result)
		{
			result = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!result)
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

    @Override
	protected void onPause()
	{
    	LifecycleHelper.onPause(this);
		super.onPause();
		// Scroll position, playback state and current index are saved each time the activity
		// leaves the foreground.
		savePlaybackState();
		configChanging = false;
	}

    @Override
	protected void onPrepareDialog(
			int id,
			Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
    	if (id == TRACK_INFO_DIALOG)
    	{
    		// Artist, album, year, shoutcast and description each show heading, divider and text
    		// only when their string is non-empty. After setTrackInfo, artist, album and year are
    		// always empty, so those sections stay hidden.
    		if (this.showingTrackInfo && view != null)
    		{
    			TextView titleTextView = (TextView) view.findViewById(R.id.title_text);
	    		if (titleTextView != null) 
	    		{
	    			if (title != null && title.length() > 0) 
	    			{
	        			titleTextView.setText(title);
	        		}
	    			else 
	    			{
	        			titleTextView.setText(getString(R.string.track_has_no_title));
	        		}
	        	}
	    
	    		View heading = view.findViewById(R.id.artist_heading);
	    		View line = view.findViewById(R.id.artist_line);
	    		TextView descriptionText = (TextView) view.findViewById(R.id.artist_text);
	    		if (artist != null && artist.length() > 0) 
	    		{
	    			if (heading != null)
	    			{
		    			heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null)
	    			{
		    			line.setVisibility(View.VISIBLE);
	    			}
	    			if (descriptionText != null)
	    			{
	    				descriptionText.setText(artist);
	    				descriptionText.setVisibility(View.VISIBLE);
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
	    			if (descriptionText != null)
	    			{
	    				descriptionText.setVisibility(View.GONE);
	    			}
	    		}
	    		
	    		heading = view.findViewById(R.id.album_heading);
	    		line = view.findViewById(R.id.album_line);
	    		descriptionText = (TextView) view.findViewById(R.id.album_text);
	    		if (album != null && album.length() > 0) 
	    		{
	    			if (heading != null)
	    			{
		    			heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null)
	    			{
		    			line.setVisibility(View.VISIBLE);
	    			}
	    			if (descriptionText != null)
	    			{
	    				descriptionText.setText(album);
	    				descriptionText.setVisibility(View.VISIBLE);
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
	    			if (descriptionText != null)
	    			{
	    				descriptionText.setVisibility(View.GONE);
	    			}
	    		}
	    		
	    		heading = view.findViewById(R.id.year_heading);
	    		line = view.findViewById(R.id.year_line);
	    		descriptionText = (TextView) view.findViewById(R.id.year_text);
	    		if (year != null && year.length() > 0)
	    		{
	    			if (heading != null)
	    			{
		    			heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null)
	    			{
		    			line.setVisibility(View.VISIBLE);
	    			}
	    			if (descriptionText != null)
	    			{
	    				descriptionText.setText(year);
	    				descriptionText.setVisibility(View.VISIBLE);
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
	    			if (descriptionText != null)
	    			{
	    				descriptionText.setVisibility(View.GONE);
	    			}
	    		}
	    		
	    		heading = view.findViewById(R.id.shoutcast_heading);
	    		line = view.findViewById(R.id.shoutcast_line);
	    		descriptionText = (TextView) view.findViewById(R.id.shoutcast_text);
	    		if (shoutcast != null && shoutcast.length() > 0)
	    		{
	    			if (heading != null)
	    			{
		    			heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null)
	    			{
		    			line.setVisibility(View.VISIBLE);
	    			}
	    			if (descriptionText != null)
	    			{
	    				descriptionText.setText(shoutcast);
	    				descriptionText.setVisibility(View.VISIBLE);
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
	    			if (descriptionText != null)
	    			{
	    				descriptionText.setVisibility(View.GONE);
	    			}
	    		}
	    		
	    		heading = view.findViewById(R.id.description_heading);
	    		line = view.findViewById(R.id.description_line);
				descriptionText = (TextView) view.findViewById(R.id.description_text);
	    		if (description != null && description.length() > 0) 
	    		{
	    			if (heading != null)
	    			{
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null)
	    			{
		    			line.setVisibility(View.VISIBLE);
	    			}
	    			if (descriptionText != null)
	    			{
	    				descriptionText.setText(description);
	    				descriptionText.setVisibility(View.VISIBLE);
	        			ScrollView scrollView =
	        					(ScrollView) view.findViewById(R.id.scrollview);
	        			if (scrollView != null)
	        			{
	        				// Posted so the scroll is restored from scrollY after the dialog has
	        				// been laid out.
	        				scrollView.post(new ScrollRunnable3(this, scrollView));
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
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
	    		}
    		}
		}
    	else if (id == GETTING_TRACK_INFO_DIALOG)
    	{
    		AudioItem clicked = this.getting;
    		if (clicked != null)
    		{
    			// A live stream fetches metadata from its URL unless isNewHtml rejects it, in
    			// which case empty metadata is shown at once.
    			if (clicked.getSource().isLiveStream())
    			{
    				if (this.isNewHtml(clicked.getUrl()))
    				{    				
    					this.getting = clicked;
    					PlaybackCallback callback = new PlaybackCallback(
    							this,
    							clicked);
    					MetadataLoader metaChecker = new MetadataLoader(callback);
    					this.loader = metaChecker;
    					metaChecker.execute(new String[] { clicked.getUrl() });
    				}
    				else
    				{
    					showTrackInfo(
    							clicked, 
    							TrackMetadata3.empty());
    				}
    			}
    			else
    			{
    				this.getting = clicked;
    				TrackInfoCallback7 callback =
    						new TrackInfoCallback7(this, clicked);
    				// Assets are opened as file descriptors, with the playlist folder put in front
    				// when set. A failed open clears the request and posts ShowTrackInfoRunnable3
    				// for the item.
    				if (clicked.isAsset())
    				{
						MetadataTask task = new MetadataTask(callback);
						loader = task;
	    				try
						{
							String assetPath = clicked.getUrl();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder))
							{
								assetPath = audioFolder + "/" + assetPath;
							}
							task.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
						} 
	    				catch (IOException e)
						{
							e.printStackTrace();
							loader = null;
							this.getting = null;
							if (handler != null)
							{
								handler.post(new ShowTrackInfoRunnable3(this, clicked));
							}
						}
	    			}
    				else
    				{
    					// Items that are not assets are read from their URL by FileAsyncTask.
    					FileAsyncTask task = new FileAsyncTask(callback);
    					loader = task;
    					task.execute(new String[] { clicked.getUrl() });
    				}
    			}
    		}
    		else if (handler != null)
    		{
    			handler.post(new ToastNotFoundRunnable(this));
    		}
    	}
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		MenuItem menuItem =
        		menu.findItem(R.id.shuffle_mode);
        if (menuItem != null)
        {
        	SubMenu submenu = menuItem.getSubMenu();
        	if (submenu != null)
        	{
    		    // The checked submenu items follow the stored play order and repeat mode, not the
    		    // service.
    		    MenuItem subitem =
    		    		submenu.findItem(
    		    				this.getPlaylistMode() == PlayOrder.SEQUENTIAL
    		    				?
    		    				R.id.shuffle_mode_off
    		    			    :
    		    				R.id.shuffle_mode_on);
    		    if (subitem != null)
    		    {
    		    	subitem.setChecked(true);
    		    }
        	}
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null)
        {
        	SubMenu submenu = menuItem.getSubMenu();
        	if (submenu != null)
        	{
        		RepeatMode repeatMode = getRepeatMode();
        		int subItemId;
        		switch (repeatMode)
        		{
        		case OFF:
        			subItemId = R.id.repeat_mode_off;
        			break;
        		case ONE_TRACK:
        			subItemId = R.id.repeat_mode_single;
        		    break;
        		case ALL_TRACKS:
        			subItemId = R.id.repeat_mode_all;
        			break;
        		default:
        			subItemId = R.id.repeat_mode_off;
        			break;
        		}
        		MenuItem subitem = submenu.findItem(
        				subItemId);
        		if (subitem != null)
        		{
        			subitem.setChecked(true);
        		}
        	}
        }
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
	protected void onRestart() 
    {
		super.onRestart();
		// For an expandable playlist, a manager status of EXPANDED starts a new expansion and
		// SAVED reloads with a one-day max age; other statuses do nothing.
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio97364_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24*60*60*1000L);	
			}
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
		listInstanceState = state.getParcelable("listState");
 	}
   
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The saved list state is applied once and then dropped, so later resumes do not reset the
		// scroll.
		if (listInstanceState != null)
		{
			getListView().onRestoreInstanceState(listInstanceState);
			listInstanceState = null;
		}
		LifecycleHelper.onResume(this);
	}

    @Override
	public Object onRetainNonConfigurationInstance() 
	{
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list's own state is saved as well, and onResume applies it after
		// onRestoreInstanceState stores it.
		listInstanceState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", listInstanceState);
		if (this.getting != null)
		{
			outState.putParcelable("GettingTrackInfo", this.getting);
		}
		outState.putString("LastBad7Html", lastBadHtml);
	    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
	    if (this.showingTrackInfo && view != null)
	    {
	    	View scrollview = view.findViewById(R.id.scrollview);
	    	if (scrollview != null)
	    	{
	    		// The scroll position is read from the live dialog view and also kept in scrollY.
	    		scrollY = scrollview.getScrollY();
	    		outState.putInt("TrackInfoScrollY", scrollY);
	    	}
	    }
	    outState.putString("TrackInfoTitle", title);
	    outState.putString("TrackInfoAlbum", album);
	    outState.putString("TrackInfoArtist", artist);
	    outState.putString("TrackInfoYear", year);
	    outState.putString("TrackInfoShoutcast", shoutcast);
	    outState.putString("TrackInfoDescription", description);
	    outState.putBoolean(
	     			"StartProgressWhenActionReady", 
	     			refreshActionPending);
	    outState.putBoolean(
	     			"NeedRefreshAction", 
	     			needRefreshActionItem);
	    outState.putBoolean(
	     			"PlaylistIsExpandable", 
	     			playlistExpandable);
	    outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() 
	{
        super.onStart();
        LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		// The playback service is bound only once until onStop clears bindRequested, which it does
		// only when serviceBound is true.
		if (!serviceBound && !bindRequested)
    	{
    		bindRequested = true;
    		Intent intent = new Intent(
    				"com.CyleRia.AssalaNasri.audio.action.START",
    				null, 
    				this, 
    				AudioService.class);
    		intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
   		    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
   		}
		// The cache service is bound on every start and unbound on every stop.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is created only when null, and onStop unregisters and nulls it, so one
		// instance of each is registered per start.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio97364$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio97364$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				this.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AssalaNasri.Audio97364.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio97364$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Refreshes the controls; the seek bar stays disabled until the service is known to be
		// playing this playlist.
		updateProgress();
	}

    @Override
	protected void onStop() 
	{
		super.onStop();
    	// An expandable playlist is saved on every stop unless the manager is already saving or
    	// expanding.
    	if (
    			playlistExpandable
    			&&
    			!Audio97364_PlaylistManager.isSavingOrExpanding(this)
				)
    	{
    		savePlaylist();
    	}
    	if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}
		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
     	}
		// Unbound without any check, matching the bind without any check in onStart.
		unbindService(cacheServiceConnection);
		audioCacheService = null;
		if (audioServiceReceiver != null)
		{
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The view references are dropped, so updateProgress and setTrackTitle look them up again
		// on the next start.
		statusView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
	
    @Override
    protected void onUserLeaveHint()
    {
    	AudioService service_ = audioService;
    }
}
