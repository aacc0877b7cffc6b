/*
 * A list screen for a fixed set of tracks that controls playback through a bound AudioService and
 * offline copies through a bound AudioCacheService. The playlist is either built directly from
 * resource arrays in onCreate or delivered later by Audio97356_PlaylistManager broadcasts, which
 * call back into populateList, syncServicePlaylist and updateSeekBar. Commands go to the service
 * as startService intents carrying its play, pause, stop, prev and next actions, while the
 * service's broadcasts update the controls through Audio97356$AudioServiceReceiver. onStart binds
 * both services and registers three receivers; onStop saves an expandable playlist, unbinds and
 * unregisters. Repeat and shuffle modes persist in shared preferences and are always read back
 * from there.
 */
package com.CyleRia.AssalaNasri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio97356 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 * DIALOG_TRACK_INFO_GETTING shows a spinner while metadata loads.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_GETTING = 3;

	// Context menu groups
	private static final int MENU_SET_RINGTONE = 1;
	/**
	 * Context menu group ids. Each menu item's own id is the clicked list position, and
	 * onContextItemSelected switches on the group and adds listOffset to the position to reach a
	 * playlist index.
	 */
	private static final int MENU_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_SET_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_GET_TRACK_INFO = 6;
	private static final int MENU_ADD_TO_DOWNLOAD_QUEUE_AND_PLAY = 11;
	private static final int MENU_ADD_TO_DOWNLOAD_QUEUE = 12;
	private static final int MENU_REMOVE_FROM_DOWNLOAD_QUEUE = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PLAY_WITH = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_CLEAR_CACHE = 18;
	private static final int MENU_REMOVE_FROM_CACHE = 19;

	/**
	 * Static, so one helper serves every instance. onCreate asks it whether the action bar shows
	 * home-as-up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private static boolean sAutoplayEnabled = true;
	/**
	 * Restored from saved state or derived from the resource arrays in onCreate. It gates saving
	 * in onStop and reloading in onRestart.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu.
	 */
	private boolean needRefreshAction;
	/**
	 * True when a spinner is owed to a refresh menu item that does not exist yet;
	 * onCreateOptionsMenu replays it once the item is created. It is also carried across
	 * recreation.
	 */
	private boolean refreshInProgress;
		
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Null until the service connection delivers it and again after onDestroy, so callers test it
	 * before each use.
	 */
	AudioService audioService;
	boolean serviceConnected;
	/**
	 * Bound in every onStart and cleared in onStop. Callers fall back to sending intents when it
	 * is null.
	 */
	AudioCacheService audioCacheService;
	
  	private View trackInfoView;  
      
	boolean trackInfoLoaded = false;
	/**
	 * One-shot request consumed by the next populateList that has both a playlist and a service.
	 */
	boolean pendingAutoStart;
	Playlist playlist;
	InfoTask trackInfoRequest;
	
	/**
	 * Mirrors the last text given to setTrackTitle. The receivers compare it with the "no track"
	 * string, and it is saved across recreation.
	 */
	String statusText;
	/**
	 * Holds the list view state between onRestoreInstanceState and the next onResume, which
	 * applies it once.
	 */
	private Parcelable listState;
    /**
     * Added to each list position to get a playlist index, and subtracted again when scrolling to
     * the current track.
     */
    private int listOffset;
    
	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeIndex = -1;
	/**
	 * Null while the options menu is not built or when the refresh item was removed.
	 */
	private MenuItem refreshMenuItem;

	private AudioCacheSyncTask trackListTask;

	boolean showingTrackInfo;
	int trackInfoScrollY;

	/**
	 * Item whose info is being fetched. Non-null means a lookup is pending, so onSaveInstanceState
	 * records it and onCreate then suppresses the refresh age.
	 */
	AudioItem trackInfoItem;
	/**
	 * These texts are filled by applyTrackMetadata, rendered by onPrepareDialog and carried across
	 * recreation through saved state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	InfoTask metadataLoadTask;
	/**
	 * Compared by isDifferentFromLastUrl so that repeat requests for the same stream skip
	 * reloading. Being volatile, its reads see the latest write from any thread.
	 */
	volatile String lastLoadedUrl;

	private ImageView backgroundImage;

	SeekBar seekBar;

	private TextView trackTitleView;
	private TextView totalTimeView;	
	TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;

	/**
	 * Drives the blinking elapsed time while playback is paused. Its event handler gets this
	 * activity.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(new Audio97356_TimeBlinkEventHandler(this));
		
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single toast is reused, so quick successive mode changes replace its text instead of
	 * queuing new toasts.
	 */
	private Toast statusToast = null;
	
	private ServiceConnection serviceConnection = new Audio97356_AudioServiceConnection(this);	
	private ServiceConnection cacheServiceConnection = new Audio97356_CacheServiceConnection(this);
	/**
	 * bindRequested stops a second bindService while a bind is still pending. onStop resets both
	 * flags only when the service was actually bound.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	private Audio97356$AudioServiceReceiver audioServiceReceiver;
	private Audio97356$SetRingtoneReceiver setRingtoneReceiver;

	private Audio97356$PlaylistManagerReceiver playlistManagerReceiver;

	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

    /**
     * Created on the thread that constructs the activity, so posted runnables run on the main
     * thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;

    /**
     * Builds share text as "title (album, artist, year)", leaving out the empty parts and
     * appending the URL when the item asks for it. For example, title "Song", album "A", artist
     * "B", year "" gives "Song (A, B)", and title "Song" with only year "1999" gives "Song
     * (1999)". Without a title the URL alone is used. The result always goes through
     * R.string.listening_to, even for an empty name.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying;

        if (item != null) {
            nowPlaying = item.getTitle();
            
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String albumName = item.getAlbum();
                String albumArtist = item.getArtist();
                String yearText = item.getYear();

                boolean hasAlbumName = (albumName != null && albumName.length() > 0);
                boolean hasAlbumArtist = (albumArtist != null && albumArtist.length() > 0);
                boolean hasYear = (yearText != null && yearText.length() > 0);

                if (hasAlbumName || hasAlbumArtist || hasYear) {
                    nowPlaying += " (";

                    if (hasAlbumName) {
                        nowPlaying += albumName;
                        if (hasAlbumArtist) {
                            nowPlaying += ", " + albumArtist;
                        }

                        if (hasYear) {
                            nowPlaying += ", " + yearText;
                        }
                    } else if (hasAlbumArtist) {
                        nowPlaying += albumArtist;
                        if (hasYear) {
                            nowPlaying += ", " + yearText;
                        }
                    } else {
                        nowPlaying += yearText;
                    }

                    nowPlaying += ")";
                }
                
                // The URL is appended only in the titled branch. The untitled branch already uses
                // the URL itself.
                if (item.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }

                    nowPlaying += item.getUrl();
                }
            } else {
                String name = item.getUrl();
                
                if (name != null && name.length() > 0) {
                    nowPlaying = item.getUrl();
                } else {
                    nowPlaying = "";
                }
            }
        } else {
            nowPlaying = "";
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Runs its checks in order: external storage mounted, a playlist, a valid index, not a live
     * stream, and a phone radio when the type is a ringtone. The first failed check shows a toast.
     * If all pass, SetRingtoneService receives the item, the playlist folder and the type. Its
     * outcome arrives as a broadcast to Audio97356$SetRingtoneReceiver.
     */
    private void setRingtoneForItem(int offset, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedItem = null;

                if (playlist.isValidIndex(offset)) {
                    selectedItem = playlist.getItem(offset);
                }

                if (selectedItem != null) {
                    if (selectedItem.getSource().isLiveStream()) {
                        // getRingtoneTypeName throws for any type other than the three
                        // RingtoneManager types used here.
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        setRingtoneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to load the saved JSON playlist if it is no older than maxAge
	 * milliseconds. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(long maxAge) {
    	Intent intent = new Intent("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.action.LOAD", null, this, Audio97356_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97356_playlist.json");
        intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    
    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so the list view
     * keeps its adapter. It then restores the scroll position that saveListState wrote to the
     * activity preferences and runs a pending auto start. It does nothing when listView is null.
     */
    void populateList(ListView listView) {
        if (listView != null) {
        	if (getListAdapter() == null) {
        		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio97356));
        	} else {
        		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        		if (adapter != null) {
        			adapter.setPlaylist(playlist);
        		}
        	}
        		
    		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    		if (prefs != null) {
        		int listIndex = prefs.getInt("listIndex", 0);
        		int listTop = prefs.getInt("listTop", 0);
        		
        		// Example: saved listIndex 5 and listTop -20 put row 5 at 20 px above the list's
        		// top edge, as it was when saved.
        		getListView().setSelectionFromTop(listIndex, listTop);
    		}
    		
    		if (pendingAutoStart && playlist != null && audioService != null) {
        		boolean ourPlaylistIsPlaying = playlist.matches(audioService.getPlaylist());
        		
        		// Auto start plays index 0 only when the service is idle, or stopped on a
        		// different playlist, so a paused or playing track is never replaced.
        		if (audioService.isIdle() || (audioService.isStopped() && !ourPlaylistIsPlaying)) {
        			playTrackAt(0);
        		}
        		
        		// Cleared even when no track was started, so the request is used at most once.
        		pendingAutoStart = false;
    		}
        }
    }

    /**
     * Fills the track info fields from stream metadata. With a non-empty stream song title, the
     * title becomes the item title, two line separators, then the song. The Shoutcast block lists
     * online or offline status (non-zero status means online), current and unique listeners, peak,
     * maximum and bitrate, one per line. Artist, album and year are always cleared, and the
     * description comes from the item.
     */
    void applyTrackMetadata(AudioItem item, TrackMetadata3 metadata) {
    	// empty() is compared by reference, so that instance is treated the same as null.
    	if (metadata != null && metadata != TrackMetadata3.empty()) {
    		String lineSeparator = System.getProperty("line.separator");
    		if (metadata.getSongTitle().length() > 0) {
    			trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
    		} else {
    			trackInfoTitle = item.getTitle();
    		}
    		
    		trackInfoShoutcast = new StringBuilder()
    				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline)).append(lineSeparator)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
    				.append(getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
    				.append(getString(R.string.metadata_max_listeners,
    						Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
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
     * The task and pending item are cleared first, so onSaveInstanceState no longer records a
     * lookup. Posting to the handler hands the result to the main thread whatever thread calls
     * this.
     */
    void showTrackMetadata(AudioItem item, TrackMetadata3 trackInfoData) {
    	metadataLoadTask = null;
    	trackInfoItem = null;
    	
        if (handler != null) {
        	handler.post(new Audio97356_ShowMetadataRunnable(this, item, trackInfoData));
        }
    }

    /**
     * Static entry points that let code holding only the activity clear the pending item or task.
     */
    static void resetInfoState(Audio97356 activity) {
    	activity.trackInfoItem = null;
    }

    static void resetInfoTask(Audio97356 activity) {
    	activity.metadataLoadTask = null;
    }
    
    /**
     * Applies the order to both the activity's playlist and the service's playlist. The service
     * copy is reshuffled only when its order differs from the activity's, so two copies of the
     * same list keep one shuffle. The order is then persisted, and a non-empty message is toasted.
     */
    private void setPlaylistMode(PlayOrder order, String message) {
    	if (playlist != null) {
    		playlist.setPlayOrder(order);
    		if (order == PlayOrder.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
    	
    	if (audioService != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			servicePlaylist.setPlayOrder(order);

    			if (order == PlayOrder.SHUFFLE) {
    				// With no activity playlist the service copy always reshuffles.
    				boolean playlistsAreEqual = (playlist != null) ? servicePlaylist.hasSameOrder(playlist) : false;
    				if (!playlistsAreEqual) {
    					servicePlaylist.shuffle();
    				}
    			}
    		}
    	}
    	
    	updateShuffleIndicator(order);
    	
    	SharedPreferences mainPreferences = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);
    	if (mainPreferences != null) {
    		SharedPreferences.Editor ed = mainPreferences.edit();
    		if (ed != null) {
    			ed.putString("PLAYLIST_MODE", order.name());
    			ed.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }
    
    /**
     * Any order other than SHUFFLE shows the "off" icon. Nothing happens when the indicator is
     * absent from the layout.
     */
    private void updateShuffleIndicator(PlayOrder order)
	{
        ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (order) {
				case SEQUENTIAL:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;				
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
    
    /**
     * Sets the mode on the service and the playlist, updates the icon, persists the mode under
     * REPEAT_MODE, and toasts a non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}

    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	
    	updateRepeatIndicator(mode);
    	
    	SharedPreferences mainPreferences = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);
    	if (mainPreferences != null) {
    		SharedPreferences.Editor ed = mainPreferences.edit();
    		if (ed != null) {
    			ed.putString("REPEAT_MODE", mode.name());
    			ed.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }
    
	private void updateRepeatIndicator(RepeatMode mode)
	{
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (mode) {
				case OFF:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;				
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Reads both modes from preferences, not from the playlist, so the icons show what is stored.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service holds this playlist. The buttons are looked up lazily and cached.
     */
    void updatePlayPauseButtons(boolean playing) {
    	boolean ourPlaylistIsPlaying = playing && isPlayingOurPlaylist();
    	
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);        	
        }
        
        if (playButton != null) {
        	if (ourPlaylistIsPlaying) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);      	
        }
        
        if (pauseButton != null) {
        	if (ourPlaylistIsPlaying) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }

	/**
	 * True only when the cache service is bound, the URL is non-empty, and a file exists at the
	 * cache path derived from it.
	 */
	boolean isCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getCachePath(url)).exists();
	}
	
	/**
	 * A null URL counts as not different, and any non-null URL differs from a null lastLoadedUrl.
	 */
	boolean isDifferentFromLastUrl(String currentUrl) {
        return currentUrl != null && !currentUrl.equals(lastLoadedUrl);
    }
	
    /**
     * Moves the playlist cursor, gives the playlist to the service and sends the play action with
     * TRACK_INDEX. The item is read from the list adapter, so populateList must have run first.
     * Nothing is sent when the item or service is null.
     */
    void playTrackAt(int offset)
    {
    	if (playlist != null) {
    		playlist.setCurrentIndex(offset);
    	}
    	
    	AudioItem item = (AudioItem)getListAdapter().getItem(offset);
		
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			Intent startPlayingIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startPlayingIntent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", offset);
			startService(startPlayingIntent);
			
			// Dropping the cached title view makes the next updateSeekBar set the title from the
			// service again.
			trackTitleView = null;
			
			// When unbound, the same play intent is used to bind, and the seek bar updates once
			// the connection arrives. Otherwise it updates now.
			if (!serviceBound) {
				bindRequested = true;
				bindService(startPlayingIntent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
    }

    // Hands the service's current track and state over to a newly loaded playlist.
    void syncServicePlaylist(Playlist loadedPlaylist) {
    	// Returns early, leaving the service alone, when the service plays a playlist that neither
    	// equals the current one nor matches the loaded one.
    	if (audioService != null && loadedPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			Playlist.prepare();
    			if (!servicePlaylist.isEqualTo(playlist)) {
    				if (!servicePlaylist.matches(loadedPlaylist)) {
    					return;
    				}
    				
    				int index = servicePlaylist.getCurrentIndex();
    				// The service's index is trusted only when it still points at the service's
    				// current item. Otherwise the current item is searched in the loaded playlist,
    				// first as an item and then by URI. A -1 result leaves the loaded cursor
    				// unchanged.
    				if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null) {
    						index = loadedPlaylist.indexOf(currentItem);
    						if (index == -1) {
    							index = loadedPlaylist.indexOfUri(currentItem.getUrl());
    						}
    					} else {
    						index = -1;
    					}
    				}
    				
    				if (loadedPlaylist.isValidIndex(index)) {
    					loadedPlaylist.setCurrentIndex(index);
    				}
    			}
    			
    			// The service's state is copied even when its playlist equals the current one, so
    			// rows show the right play state.
    			loadedPlaylist.setPlaybackState(audioService.getState());
    		}
    		
    		audioService.setPlaylist(loadedPlaylist);
    		audioService.refresh();
    	}
    }
    
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent startPlayingIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startPlayingIntent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					startPlayingIntent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
					startService(startPlayingIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pausePlayingIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pausePlayingIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopPlayingIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopPlayingIntent);
				}
			} else if (id == R.id.prev) {
				boolean ourPlaylistIsPlaying = isPlayingOurPlaylist();
				
				if (ourPlaylistIsPlaying) {
					Intent previousTrackIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(previousTrackIntent);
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
				boolean ourPlaylistIsPlaying = isPlayingOurPlaylist();
				
				if (ourPlaylistIsPlaying) {
					Intent nextTrackIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextTrackIntent);
				} else if (playlist != null) { 
					playlist.next(AdvanceReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder order = getPlaylistMode();
				if (order == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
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
					default:
						break;
				}
			}
		}
	}
    
	/**
	 * Empty or null messages are ignored. The toast is created once and reused.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Looks the view up lazily and caches it. It is a no-op when the layout has no time_total
	 * view.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
        
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for messages. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		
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
	
	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
        
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	  
    /**
     * Builds an empty named playlist with the stored modes and puts it in the manager's static
     * slot. It then asks the manager to fill it from the four resource arrays and save it
     * afterwards, and shows the spinner. The result comes back as PLAYLIST_EXPANDED, or as ERROR
     * with ERROR_EXPANDING.
     */
    final void expandPlaylist() {
    	Intent refreshIntent = new Intent("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio97356_PlaylistManager.class);
    	
    	Playlist sourcePlaylist = new PlaylistBuilder(this).setName("Audio97356/"
        	+ "playlist_535462_499528_97356").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    	
    	if (sourcePlaylist != null) {
    		Audio97356_PlaylistManager.setCurrentPlaylist(sourcePlaylist);
    		refreshIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID", R.array.Audio97356_track_files);
    		refreshIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio97356_track_titles);
    		refreshIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio97356_track_descriptions);
    		refreshIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio97356_track_types);
    		refreshIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97356_playlist.json");
    		refreshIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(refreshIntent);
    		showProgressIndicator();
    	} else {
    		// When no playlist can be built, the list is redrawn from whatever playlist is already
    		// held.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		populateList(getListView());
    	}  	
    }
    
    /**
     * The text is stored before the view lookup, so statusText is kept even while the view is
     * missing.
     */
    final void setTrackTitle(String title) {
    	statusText = title;
    	
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}

    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
    }
    
    /**
     * The stored preference wins and defaults to OFF. valueOf throws for an unknown stored name.
     * The playlist, service and OFF fallbacks apply only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode mode = null;
    	
    	SharedPreferences mainPreferences = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);
    	if (mainPreferences != null) {
    		mode = RepeatMode.valueOf(mainPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    	}

    	if (mode == null) {
	    	if (playlist != null) {
	    		mode = playlist.getRepeatMode();
	    	} else if (audioService != null) {
	    		mode = audioService.getRepeatMode();
	    	} else {
	    		mode = RepeatMode.OFF;
	    	}
    	}
    	
    	return mode;
    }
    
    /**
     * The same scheme as getRepeatMode, for the play order under PLAYLIST_MODE with default
     * SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
    	PlayOrder order = null;
    	
    	SharedPreferences mainPreferences = getSharedPreferences("com.CyleRia.AssalaNasri.AudioActivity", MODE_PRIVATE);
    	if (mainPreferences != null) {
    		order = PlayOrder.valueOf(mainPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    	}
    	
    	if (order == null) {
	    	if (playlist != null) {
	    		order = playlist.getPlayOrder();
	    	} else if (audioService != null) {
	    		order = audioService.getPlayOrder();
	    	} else {
	    		order = PlayOrder.SEQUENTIAL;
	    	}
    	}
    	
    	return order;
    }
    
    /**
     * Stores the first visible row and its pixel offset, for example 5 and -20, which populateList
     * feeds to setSelectionFromTop. It also stores the playlist's playback state and current
     * index.
     */
    private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstPosition = getListView().getChildAt(0);
    	int top = (firstPosition == null) ? 0 : firstPosition.getTop();

    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor ed = prefs.edit();
    		if (ed != null) {
    			ed.putInt("listIndex", listIndex);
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
	 * True only when both the service and the playlist exist and the playlist matches the one the
	 * service holds.
	 */
	final boolean isPlayingOurPlaylist() {
   		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Makes the time view visible after the blinker stops, so the time stays shown. It does
	 * nothing until currentTimeView has been looked up.
	 */
	void stopPositionIndicator() {
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
      
    /**
     * Defaults to true when no TelephonyManager is available. Only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasTelephony()
    {
    	boolean has = true;
    	
    	TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	if (telManager != null) {
    		int phoneType = telManager.getPhoneType();
    		has = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
    	}
    	
    	return has;
    }
    
	/**
	 * Chooses share text in order: the service's current track with an optional URL, then the
	 * playlist's current item, then the app name.
	 */
	private Intent createShareIntent()
	{
		String playingText = "";
		
        if (audioService != null && audioService.hasTrack()) {
        	String trackTitle = audioService.getNowPlayingText();
    		
			// The "no track" placeholder does not count as a title.
			boolean hasTitle = (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)));
    		if (hasTitle) {
    			playingText = getString(R.string.listening_to, trackTitle);
    		}

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (playingText.length() > 0) {
                    playingText += " ";
                }

                playingText += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            playingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        
        if (playingText.length() == 0) {
            playingText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
        }
        
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, playingText);
        
        return sendIntent;
	}
	
    /**
     * If the refresh item exists, the spinner appears now. Otherwise the request is remembered for
     * onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	} else {
    		refreshInProgress = true;
    	}
    }

    /**
     * Looks up the seek bar if needed, then rewinds it and the time text to zero.
     */
    void resetPosition() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	
    	setCurrentTimeText("0:00");
    }

    /**
     * Clears both the spinner and the pending request, so a later menu creation does not start it
     * again.
     */
    final void hideProgressIndicator() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	
    	refreshInProgress = false;
    }
	
	/**
	 * The seek bar is always looked up again because onStop drops the reference. It is enabled
	 * only while the service plays this playlist. Its max is the track duration, progress and
	 * times come from the service, and a duration of -1 shows "0:00". While playing,
	 * positionUpdater is scheduled once after 1000 ms. A new listener is installed on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean ourPlaylistIsPlaying = (audioService != null && isPlayingOurPlaylist());
			
			if (ourPlaylistIsPlaying) {
				seekBar.setEnabled(true);
				
				boolean isPlaying = audioService.hasTrack();
				if (isPlaying) {
					int max = audioService.getDuration();
					seekBar.setMax(max);
					
					// The title is restored from the service only after playTrackAt or onStop
					// dropped the cached view.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					
			        int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(TimeFormatter.format(totalTime));
					} else {
						setTotalTimeText("0:00");
					}
					
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new Audio97356_SeekBarListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
		
	/**
	 * Scheduled on the seek bar by updateSeekBar.
	 */
	Runnable positionUpdater = new Audio97356_PositionUpdater(this);

	/**
	 * The manager reads the playlist from its static slot, so the slot must be set before the save
	 * intent is sent.
	 */
	final void savePlaylist() {
    	Intent saveIntent = new Intent("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.action.SAVE", null, this, Audio97356_PlaylistManager.class);
    	saveIntent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME", "Audio97356_playlist.json");
    	Audio97356_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(saveIntent);
    }

	void startPositionIndicator() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // The helper runs before super.onBackPressed, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = false;
    	
    	int offset = item.getItemId();

        if (offset != -1) {
        	offset += listOffset;
            switch (item.getGroupId()) {
                case MENU_SET_RINGTONE:
                    if (ringtoneMenuEnabled) {
                    	setRingtoneForItem(offset, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case MENU_SET_NOTIFICATION_SOUND:
                	if (notificationMenuEnabled) {
                		setRingtoneForItem(offset, RingtoneManager.TYPE_NOTIFICATION);
                	}
                    handled = true;
                    break;
                case MENU_SET_ALARM_SOUND:
                	if (alarmMenuEnabled) {
                		setRingtoneForItem(offset, RingtoneManager.TYPE_ALARM);
                	}
                    handled = true;
                    break;
                // Only records the item and opens the progress dialog. onPrepareDialog then starts
                // the lookup.
                case MENU_GET_TRACK_INFO:
                    if (playlist != null) {
	    	    		AudioItem infoItem = playlist.getItem(offset);
	    	    		
	    	    		if (infoItem != null) {
		    	    		infoItem.getSource().isLiveStream();
		    	    		trackInfoItem = infoItem;
		    	    		showDialog(DIALOG_TRACK_INFO_GETTING);
	    	    		}
    	    		}

        			handled = true;
        			break;
        		case MENU_SHARE:
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(offset);
                            if (shareItem != null) {
                                String playingText = buildNowPlayingText(shareItem);

                                if (playingText.length() == 0) {
                                    playingText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, playingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
        		// Only cacheable, non-live items are queued. A bound cache service is called
        		// directly; otherwise an intent starts the service with the URL and AUTOPLAY set.
        		case MENU_ADD_TO_DOWNLOAD_QUEUE_AND_PLAY:
                    if (playlist != null) {
                        AudioItem downloadItem = playlist.getItem(offset);
        				if (downloadItem != null) {
        					boolean isStreamable = downloadItem.isCacheable();
        					if (isStreamable && !downloadItem.getSource().isLiveStream()) {
            					if (audioCacheService != null) {
            						audioCacheService.download(downloadItem.getUrl(), false, true);
            					} else {
            						Intent addToQueueIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);    
            						addToQueueIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", downloadItem.getUrl());
            						addToQueueIntent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", true);
            						startService(addToQueueIntent);
            					}        						
        					}
        				}
                    }
        			handled = true;
        			break;
        		case MENU_ADD_TO_DOWNLOAD_QUEUE:
                    if (playlist != null) {
	    	    		AudioItem downloadItem = playlist.getItem(offset);
	    				if (downloadItem != null) {
	    					boolean isStreamable = downloadItem.isCacheable();
	    					if (isStreamable && !downloadItem.getSource().isLiveStream()) {
                				if (audioCacheService != null) {
                					audioCacheService.download(downloadItem.getUrl(), false, false);
                				} else {
	    							Intent addToQueueIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);    
	    							addToQueueIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", downloadItem.getUrl());
	    							addToQueueIntent.putExtra("com.CyleRia.AssalaNasri.extra.AUTOPLAY", false);
	    							startService(addToQueueIntent);
                				}
	    					}
	    				}
        			}
        			handled = true;
        			break;
        		// A download can be cancelled only while the cache service is bound.
        		case MENU_REMOVE_FROM_DOWNLOAD_QUEUE:
        			if (playlist != null && audioCacheService != null) {
        				AudioItem removeItem = playlist.getItem(offset);
        				if (removeItem != null) {
        					audioCacheService.cancelDownload(removeItem.getUrl());
        				}
        			}
        			handled = true;
        			break;
        		case MENU_PLAY:
        			playTrackAt(offset);
        			handled = true;
        			break;
        		case MENU_PLAY_WITH:
        			playTrackAt(offset);
        			handled = true;
        			break;
        		// Pause and stop act only when the row is the current track of the playlist the
        		// service is playing.
        		case MENU_PAUSE:
        			if (audioService != null && playlist != null) {
        				boolean isBeingPlayed = playlist.matches(audioService.getPlaylist());
        				boolean isAtCurrentPosition = playlist.isCurrentIndex(offset);
        				
        				if (isBeingPlayed && isAtCurrentPosition) {
        					audioService.refresh();
        					audioService.setAutoPlay(false);
        					
        					Intent pausePlayingIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        					startService(pausePlayingIntent);
        				}
        			}
        			handled = true;
        			break;
        		case MENU_STOP:
        			if (audioService != null && playlist != null) {
        				boolean isBeingPlayed = playlist.matches(audioService.getPlaylist());
        				boolean isAtCurrentPosition = playlist.isCurrentIndex(offset);
        				
        				if (isBeingPlayed && isAtCurrentPosition) {
        					audioService.refresh();
        					audioService.setAutoPlay(false);
        					
        					Intent stopPlayingIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        					startService(stopPlayingIntent);
        				}
        			}
        			handled = true;
        			break;
        		// The current playing track is rewound to 0 first. In both branches the cache
        		// priority for that URI is set to 0, and the rows redraw only if something
        		// changed.
        		case MENU_CLEAR_CACHE:
        			if (audioService != null && playlist != null) {
        				boolean trackCleared = false;
        				boolean isBeingPlayed = playlist.matches(audioService.getPlaylist());
        				boolean isAtCurrentPosition = playlist.isCurrentIndex(offset);
        				
        				if (isBeingPlayed && isAtCurrentPosition) {
        					audioService.refresh();
        					audioService.setAutoPlay(false);
        					audioService.seekTo(0);
        					
        					if (audioCacheService != null) {
        						audioCacheService.setPriority(playlist.getUri(offset), 0);
        					}
        					
        					trackCleared = true;
        				} else if (audioCacheService != null) {
    						audioCacheService.setPriority(playlist.getUri(offset), 0);
        					trackCleared = true;
    					}
        				
        				if (trackCleared) {
	        				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        				if (adapter != null) {
	        					adapter.notifyDataSetChanged();
	        				}
        				}
        			}
        			handled = true;
        			break;
        			
        		// Deletes the cached copy directly when the service is bound, or by sending a
        		// DELETE intent otherwise.
        		case MENU_REMOVE_FROM_CACHE:
            		if (playlist != null) {
	            		AudioItem cacheItem = playlist.getItem(offset);
	            		if (cacheItem != null) {
	            			if (audioCacheService != null) {
	            				audioCacheService.deleteItem(cacheItem.getUrl());
	            			} else {
	    						Intent removeFromCacheIntent = new Intent("com.CyleRia.AssalaNasri.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);    
	    						removeFromCacheIntent.putExtra("com.CyleRia.AssalaNasri.extra.FROM_URI", cacheItem.getUrl());
	    						startService(removeFromCacheIntent);
	            			}
	            		}
        			}
        			handled = true;
        			break;
        		default:
        			return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
        
        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
        	musicControlsStub.setLayoutResource(com.CyleRia.AssalaNasri.R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id instead of taking a
            // new one.
            musicControlsStub.setInflatedId(-1);
            View view = musicControlsStub.inflate();
            if (view == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)view.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A colour string the parser rejects leaves the default text colour.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {}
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
        
        View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffleBox != null) {
        	indicatorShuffleBox.setOnClickListener(this);
        }
        
        View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeatBox != null) {
        	indicatorRepeatBox.setOnClickListener(this);
        }
		
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
        ListView listView = getListView();
        registerForContextMenu(listView);
        
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio97356_background_image);
		}
		
		boolean trackInfoTaskWasRunning = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastLoadedUrl = savedInstanceState.getString("LastBad7Html");
			String test = "got mLastBad7Html: " + lastLoadedUrl;
			
			// A saved pending item means a lookup was running. That blocks the normal refresh age
			// below.
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTaskWasRunning = (trackInfoItem != null);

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

			// These three flags are restored so that the menu and the spinner come back as they
			// were.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingAutoStart = false;
		
		// While track info is shown or loading, the load request passes age 0 instead of 86400000
		// ms (24 hours).
		boolean permitRefresh = (!showingTrackInfo && !trackInfoTaskWasRunning);
		
		boolean playlistIsLoading = Audio97356_PlaylistManager.isLoadingOrExpanding(this);
		if (!playlistIsLoading) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio97356_track_types, R.array.Audio97356_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				long maxAge = permitRefresh ? 86400000L : 0L;
				requestPlaylistLoad(maxAge);
			} else {
				// Not expandable: the playlist is built straight from the four resource arrays and
				// shown at once, without the manager.
				playlist = new PlaylistBuilder(this).setName("Audio97356/playlist_535462_499528_97356").setResources(this,	R.array.Audio97356_track_files,
					R.array.Audio97356_track_titles, R.array.Audio97356_track_descriptions, R.array.Audio97356_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
					populateList(listView);
			}
		} else {		
			// Only a fresh start recomputes expandability. After recreation the restored values
			// are kept.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio97356_track_types, R.array.Audio97356_track_files);
				needRefreshAction = playlistIsExpandable;
			}

			boolean isLoading = Audio97356_PlaylistManager.isExpanding(this);
			if (isLoading) {
				showProgressIndicator();
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, rootLayout);
        ScreenHelper.init(this);

		Display d = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int offset = info.position + listOffset;
    	
    	if (playlist != null && playlist.isValidIndex(offset)) {
    		AudioItem item = playlist.getItem(offset);
    		if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    			menu.add(MENU_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
    		} else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		
    		if (ringtoneMenuEnabled) {
    		    if (hasTelephony()) {
    			    menu.add(MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
    		    }
    		}
    		
    		if (notificationMenuEnabled) {
    			menu.add(MENU_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);    			
    		}
    		
    		if (alarmMenuEnabled) {
    			menu.add(MENU_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}

            if (shareMenuEnabled) {
                menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }

            // A track that may be kept for offline play: download it, cancel its download or
            // delete its copy.
            if (item != null && item.isCacheable() && audioCacheService != null) {
                if (audioCacheService.isCached(item.getUrl())) {
                    menu.add(MENU_REMOVE_FROM_CACHE, info.position, 0, R.string.audio_context_menu_delete);
                } else if (audioCacheService.getItem(item.getUrl()).getState() == CacheState.DOWNLOADING) {
                    menu.add(MENU_REMOVE_FROM_DOWNLOAD_QUEUE, info.position, 0, R.string.audio_context_menu_cancel_download);
                } else {
                    menu.add(MENU_ADD_TO_DOWNLOAD_QUEUE, info.position, 0, R.string.audio_context_menu_download);
                }
            }
    	}     
    }
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id) {			
			case DIALOG_TRACK_INFO:
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
                // views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			    dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
			            .setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
			            .setOnCancelListener(new DismissCancelListener(this)).create();
				break;
			case DIALOG_TRACK_INFO_GETTING:
				// Its cancel listener lets the user abandon a metadata lookup.
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setOnCancelListener(new LoadCancelListener5(this));

				break;
			case DIALOG_ABOUT:
                dialog = AboutDialog.createAboutDialog(this);
				break;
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
		
		if (shareActionEnabled) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider provider = (ShareActionProvider)share.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
    		if (refreshInProgress) {
    			showProgressIndicator();
    		}
		} else {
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
        
        AudioService svc = audioService;

		if (metadataLoadTask != null) {
			metadataLoadTask.cancel(true);
			metadataLoadTask = null;
		}

		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative offsets are ignored; others start the track at that playlist index.
		int offset = position + listOffset;
		
		if (offset >= 0) {
			playTrackAt(offset);
		}
		
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		
        if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopPlayingIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopPlayingIntent);
			}
			
			handled = true;
		} else if (id == R.id.refresh) {
			saveListState();
			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
		    startActivity(createShareIntent());
		    handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(PlayOrder.SHUFFLE, null);
       	} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
       	} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
        } else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
        } else if (id == R.id.goto_current_track) {
        	if (playlist != null) {
        		AudioService svc = audioService;
        		// The list scrolls to the track the service plays from this playlist.
        		if (svc != null && svc.hasTrack() && playlist.matches(svc.getPlaylist())) {
        			// The service's playlist index minus listOffset gives the list row to select.
        			getListView().setSelection(svc.getPlaylist().getCurrentIndex() - listOffset);
        			return true;
        		}
        	}

        	// Otherwise the toast tells that there is no current track.
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;
		}
		
        if (!handled) {
        	handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled) {
        	    handled = super.onOptionsItemSelected(item);
            }
        }
        
        return handled;
	}
	
	@Override
	protected void onPause()
	{
        LifecycleHelper.onPause(this);
        
		super.onPause();
		
		// The list position is saved on every pause so populateList can restore it later.
		saveListState();
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingDivider = trackInfoView.findViewById(R.id.artist_heading);
				View artistBodyDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingDivider != null) {
						artistHeadingDivider.setVisibility(View.VISIBLE);
					}

					if (artistBodyDivider != null) {
						artistBodyDivider.setVisibility(View.VISIBLE);
					}

					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingDivider != null) {
						artistHeadingDivider.setVisibility(View.GONE);
					}

					if (artistBodyDivider != null) {
						artistBodyDivider.setVisibility(View.GONE);
					}

					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeadingDivider = trackInfoView.findViewById(R.id.album_heading);
				View albumBodyDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingDivider != null) {
						albumHeadingDivider.setVisibility(View.VISIBLE);
					}

					if (albumBodyDivider != null) {
						albumBodyDivider.setVisibility(View.VISIBLE);
					}

					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingDivider != null) {
						albumHeadingDivider.setVisibility(View.GONE);
					}

					if (albumBodyDivider != null) {
						albumBodyDivider.setVisibility(View.GONE);
					}

					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeadingDivider = trackInfoView.findViewById(R.id.year_heading);
				View yearBodyDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingDivider != null) {
						yearHeadingDivider.setVisibility(View.VISIBLE);
					}

					if (yearBodyDivider != null) {
						yearBodyDivider.setVisibility(View.VISIBLE);
					}

					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingDivider != null) {
						yearHeadingDivider.setVisibility(View.GONE);
					}

					if (yearBodyDivider != null) {
						yearBodyDivider.setVisibility(View.GONE);
					}

					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeadingDivider = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastBodyDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingDivider != null) {
						shoutcastHeadingDivider.setVisibility(View.VISIBLE);
					}

					if (shoutcastBodyDivider != null) {
						shoutcastBodyDivider.setVisibility(View.VISIBLE);
					}

					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingDivider != null) {
						shoutcastHeadingDivider.setVisibility(View.GONE);
					}

					if (shoutcastBodyDivider != null) {
						shoutcastBodyDivider.setVisibility(View.GONE);
					}

					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeadingDivider = trackInfoView.findViewById(R.id.description_heading);
				View descriptionBodyDivider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingDivider != null) {
						descriptionHeadingDivider.setVisibility(View.VISIBLE);
					}

					if (descriptionBodyDivider != null) {
						descriptionBodyDivider.setVisibility(View.VISIBLE);
					}

					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so the scroll runs after the new text has been set.
							scroller.post(new ScrollToEndRunnable2(this, scroller));
						}
					}
				} else {
					if (descriptionHeadingDivider != null) {
						descriptionHeadingDivider.setVisibility(View.GONE);
					}

					if (descriptionBodyDivider != null) {
						descriptionBodyDivider.setVisibility(View.GONE);
					}

					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_TRACK_INFO_GETTING) {
			// Live streams use MetadataLoader unless the URL equals the last one loaded, in which
			// case empty metadata is shown at once. Assets use MetadataTask on an asset
			// descriptor, and other items use FileAsyncTask on the URL. Without a pending item an
			// error runnable is posted.
			final AudioItem item = trackInfoItem;
			
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					boolean isDifferent = isDifferentFromLastUrl(item.getUrl());
					if (isDifferent) {
	    				trackInfoItem = item;
	    				MetadataLoader loader = new MetadataLoader(new Audio97356_StreamMetadataListener(this, item));
	    				
	    				metadataLoadTask = loader;
	    				loader.execute(item.getUrl());
					} else {
						showTrackMetadata(item, TrackMetadata3.empty());
					}
				} else {
					trackInfoItem = item;
					MyMetadataUpdateListener listener = new MyMetadataUpdateListener(this, item);
					final boolean isLocal = item.isAsset();
					if (isLocal) {
						MetadataTask task = new MetadataTask(listener);
						metadataLoadTask = task;

						try {
							String fileName = item.getUrl();
		                	// Asset names are prefixed with the playlist folder, for example
		                	// folder "audio" and "a.mp3" give "audio/a.mp3".
		                	String path = playlist != null ? playlist.getFolder() : null;
		                	if (path != null && !"".equals(path)) {
		                		fileName = path + "/" + fileName;
		                	}

							AssetFileDescriptor fd = getAssets().openFd(fileName);
							task.execute(fd);
						} catch (IOException ex) {
							ex.printStackTrace();
							metadataLoadTask = null;
				    		trackInfoItem = null;
				            if (handler != null) {
				            	handler.post(new Audio97356_TrackInfoFailedRunnable(this, item));
				            }
						}
					} else {
						FileAsyncTask task = new FileAsyncTask(listener);
						metadataLoadTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
		        if (handler != null) {
		        	handler.post(new TrackInfoErrorRunnable6(this));
		        }
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { 		
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);		
		if (shuffleModeItem != null) {
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();

			if (shuffleModeMenu != null) {
	    		boolean isShuffling = (getPlaylistMode() != PlayOrder.SEQUENTIAL);
				int toCheck = isShuffling ? R.id.shuffle_mode_on : R.id.shuffle_mode_off;
				MenuItem shuffleItem = shuffleModeMenu.findItem(toCheck);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		
	    MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
	    if (repeatModeItem != null) {
	    	SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
	    	
	    	if (repeatModeMenu != null) {
	    		RepeatMode mode = getRepeatMode();
	    		int toCheck;
	    		
	    		switch (mode) {
	    			default:
	    			case OFF:
	    				toCheck = R.id.repeat_mode_off;
	    				break;
	    			case ONE_TRACK:
	    				toCheck = R.id.repeat_mode_single;
	    				break;
	    			case ALL_TRACKS:
	    				toCheck = R.id.repeat_mode_all;
	    				break;
	    		}
	    		
	    		MenuItem repeatItem = repeatModeMenu.findItem(toCheck);
	    		if (repeatItem != null) {
	    			repeatItem.setChecked(true);
	    		}
		    }
		}
	    
	    return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	protected void onRestart()
	{
        super.onRestart();
        
        if (playlistIsExpandable) {
        	LifecycleHelper.onRestart();
        	PlaylistStatus status = Audio97356_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		requestPlaylistLoad(86400000L);
        	}
        }
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, when the list can apply it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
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
    public Object onRetainNonConfigurationInstance() {		
		retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putString("LastBad7Html", lastLoadedUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scroller = trackInfoView.findViewById(R.id.scrollview);
				if (scroller != null) {
					trackInfoScrollY = scroller.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
        LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);
		
        if (!serviceBound) {
    		if (!bindRequested) {
	    		bindRequested = true;

	    		Intent audioIntent = new Intent("com.CyleRia.AssalaNasri.audio.action.START", null, Audio97356.this, AudioService.class);
	    		// PLAYER_TYPE 0 matches the value the play button sends.
	    		audioIntent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE", 0);
                bindService(audioIntent, serviceConnection, BIND_AUTO_CREATE);
    		}
        }
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio97356$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	
			setRingtoneReceiver = new Audio97356$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
	    	IntentFilter playlistManagerFilter = new IntentFilter("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	playlistManagerFilter.addAction("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	playlistManagerFilter.addAction("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	playlistManagerFilter.addAction("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	playlistManagerFilter.addAction("com.CyleRia.AssalaNasri.Audio97356.PlaylistManager.broadcast.ERROR");
	    	playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio97356$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		updateSeekBar();
	}

	@Override
	protected void onStop()
	{		
        super.onStop();

		if (playlistIsExpandable) {
        	boolean isAlreadySaving = Audio97356_PlaylistManager.isSavingOrExpanding(this);
        	if (!isAlreadySaving) {
        		savePlaylist();
        	}
		}

		if (trackListTask != null) {
			trackListTask.cancel(true);
			trackListTask = null;
		}
		unbindService(cacheServiceConnection);
		audioCacheService = null;
		
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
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

		// Dropping these references makes setTrackTitle and updateSeekBar look the views up again
		// after restart.
		trackTitleView = null;
		seekBar = null;

		hideProgressIndicator();
        LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}
}
