/*
 * Shows one fixed playlist, built from resource arrays, as a list with player controls, and drives
 * the shared playback service. The list comes either straight from the arrays or, when expandable,
 * through Audio97236_PlaylistManager: load a saved JSON copy, expand from the arrays if none
 * loads, save on stop, with results arriving by broadcast. onStart binds the playback and cache
 * services and registers three receivers, and onStop undoes all of it, so any code that uses the
 * services must cope with them being null. Shuffle and repeat modes live in a shared preferences
 * file and are copied into both the local list and the service's list. A long press on a row
 * offers track info, ringtone, share and cache actions.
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

/**
 * List screen for one fixed playlist that binds to the playback service, relays its broadcasts
 * into the controls and passes ringtone, share and cache actions to their services.
 */
public class Audio97236 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Must stay 0, because ActionBarHelper.handleOptionsItem opens dialog 0 for the About item.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

	/**
	 * Bundle keys written in onSaveInstanceState and read in onCreate; renaming one loses that
	 * value when the screen is recreated.
	 */
	private static final String SAVED_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SAVED_LAST_BAD7_HTML = "LastBad7Html";

	private static final String SAVED_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SAVED_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	private static final String SAVED_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String SAVED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String SAVED_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String SAVED_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String SAVED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String SAVED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String SAVED_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String SAVED_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String SAVED_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";

	private static final String SAVED_STATUS_TEXT = "StatusText";

	/**
	 * Context menu group ids: onCreateContextMenu adds items under them, using the row position as
	 * the item id, and onContextItemSelected switches on the group.
	 */
	private static final int CONTEXT_GROUP_RINGTONE_ID = 1;
	private static final int CONTEXT_GROUP_NOTIFICATION_SOUND_ID = 2;
	private static final int CONTEXT_GROUP_ALARM_SOUND_ID = 3;
	private static final int CONTEXT_GROUP_SHARE_ID = 4;
	private static final int CONTEXT_GROUP_TRACK_INFO_ID = 6;

	private static final int CONTEXT_GROUP_PRIORITIZE_ID = 11;
	private static final int CONTEXT_GROUP_DOWNLOAD_ID = 12;
	private static final int CONTEXT_GROUP_DOWNLOAD_CANCEL_ID = 13;

	private static final int CONTEXT_GROUP_PLAY_ID = 14;
	private static final int CONTEXT_GROUP_SEEK_ID = 15;
	private static final int CONTEXT_GROUP_PAUSE_ID = 16;
	private static final int CONTEXT_GROUP_STOP_ID = 17;
	private static final int CONTEXT_GROUP_PROMOTE_ID = 18;
	private static final int CONTEXT_GROUP_REMOVE_FROM_CACHE_ID = 19;

	/**
	 * Never read in the shown code.
	 */
	private static boolean sFirstRun = true;

	/**
	 * Shared by all instances; onCreate asks it whether the home button acts as Up.
	 */
	private static HomeAsUpHelper sHelper = new HomeAsUpHelper();

	/**
	 * Whether the screen logs; the helpers ask it where the screen would log.
	 */
	static boolean isDebugEnabled() {
		return true;
	}

	private Audio97236$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio97236CacheSyncTask syncTask;
	private View trackInfoView;

	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper for the theme only while it is
	 * still -1.
	 */
	int themeId = -1;
	
	/**
	 * Contents of the track info dialog, filled by fillTrackInfo and kept in the Bundle so an open
	 * dialog survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoExtra;

	/**
	 * The item whose track info is being fetched; kept across recreation so the progress dialog
	 * can restart the fetch.
	 */
	AudioItem pendingItem;
	/**
	 * The metadata fetch in progress; onDestroy cancels it and showTrackInfo clears it.
	 */
	InfoTask pendingTask;

	/**
	 * Uri of the live stream seen last; a request for the same uri skips the network and shows
	 * empty metadata.
	 */
	volatile String lastError;

	/**
	 * Reassigned from PodcastPreferences in every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Chooses between the manager path and a direct build; saved in the Bundle and checked in
	 * onStop and onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next applyListAdapter may start track 0 and then clears it.
	 */
	boolean listRefreshPending;

	boolean showingTrackInfo;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configChanging;

	/**
	 * ListView state from the Bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * The refresh menu item, or null when the menu has none or has not been built.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when the spinner was asked for before the options menu had a refresh item;
	 * onCreateOptionsMenu applies it later.
	 */
	private boolean refreshSpinning;
	/**
	 * Keeps the refresh item in the options menu; it is set only for an expandable list.
	 */
	private boolean needRefreshAction;

	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Null until it is built in onCreate or delivered by PlaylistManagerReceiver.
	 */
	Playlist playlist;
	PendingTask listLoader;
	/**
	 * The last title set, kept apart from the view so it can be saved and shown again.
	 */
	String statusText;

	
	/**
	 * Null until the connection callback sets it, and cleared in onDestroy; almost every control
	 * checks it first.
	 */
	AudioService audioService;
	private Audio97236$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService cacheService;
	private Audio97236$SetRingtoneReceiver ringtoneReceiver;
	private Toast statusToast = null;
	/**
	 * Cleared in onStop after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Blocks a second bindService while a bind is still pending.
	 */
	private boolean serviceBindRequested = false;

	private ImageView backgroundImage;

	/**
	 * All four permissions start true, and each gates both the menu entry and its action.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;

	private boolean shareEnabled = true;

	boolean cacheConnected;

	boolean resumeRequested = false;

	/**
	 * Created with the activity, so posted tasks run on the main thread even when the poster is a
	 * background callback.
	 */
	private final Handler mainHandler = new Handler();

	SeekBar seekBar;
	// The elapsed time view; Audio97236BlinkTask blinks it while playback is paused.
	TextView blinkView;
	private TextView totalTimeView;

	// Whether Audio97236BlinkTask's next step shows the elapsed time (it hides it otherwise).
	boolean blinkVisible;

	TimeBlinker timeBlinker = new TimeBlinker(new Audio97236BlinkTask(this));

	/**
	 * Posted by updatePlayerUi one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new Audio97236ProgressUpdater(this);

	/**
	 * -1 until onCreate reads the display.
	 */
	private int rotation = -1;
	/**
	 * Added to every list position before indexing the playlist; it is never assigned here, so it
	 * stays 0.
	 */
	private int listOffset;

	/**
	 * Builds the share text "Title (Artist, Album, Year)", leaving out empty parts; a link item
	 * gets its uri appended.
	 */
	private String describeTrack(AudioItem item) {
		String trackDescription = "";

		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				trackDescription = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				// Each part counts only when it has text. For example, title Song, artist A, no
				// album and year Y gives Song (A, Y).
				int artistLength = artist != null ? artist.length() : 0;
				int albumLength = album != null ? album.length() : 0;
				int yearLength = year != null ? year.length() : 0;

				if (artistLength > 0 || albumLength > 0 || yearLength > 0) {
					trackDescription = trackDescription + " (";
					if (artistLength > 0) {
						trackDescription = trackDescription + artist;
						if (albumLength > 0) {
							trackDescription = trackDescription + ", " + album;
						}
						if (yearLength > 0) {
							trackDescription = trackDescription + ", " + year;
						}
					} else {
						if (albumLength > 0) {
							trackDescription = trackDescription + album;
							if (yearLength > 0) {
								trackDescription = trackDescription + ", "
										+ year;
							}
						} else if (yearLength > 0) {
							trackDescription = trackDescription + year;
						}
					}

					trackDescription = trackDescription + ")";
				}

				// A link item gets its uri after the brackets, separated by a space.
				if (item.showsUri()) {
					if (trackDescription.length() > 0) {
						trackDescription = trackDescription + " ";
					}
					trackDescription = trackDescription + item.getUrl();
				}
			} else {
				// With no title, only the url is used, with no brackets.
				String name = item.getUrl();
				if (name != null && name.length() > 0) {
					trackDescription = item.getUrl();
				}
			}
		}

		// Even with nothing found the text still goes through listening_to, so callers never see
		// an empty string.
		return getString(R.string.listening_to, trackDescription);
	}

	/**
	 * Hands the item at position to SetRingtoneService as the given RingtoneManager type; every
	 * failure ends in a toast instead of a service start.
	 */
	private void setAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		// Storage must be mounted; otherwise only the no-storage toast is shown, naming the type.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;

			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
			} else {
				// With no playlist the item stays null, and the else-if below skips a second
				// toast.
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			if (item != null) {
				if ((item.getSource()).isLiveStream()) {
					Toast.makeText(this, getString(
							R.string.unable_to_set_live_stream,
							getTypeLabel(type)), Toast.LENGTH_LONG).show();
				} else if ((!isNonPhoneDevice())
						&& (type == RingtoneManager.TYPE_RINGTONE)) {
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_ITEM", item);
					// The folder goes along with the item.
					intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			} else if (playlist != null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxAge 0 makes the manager treat any saved copy as stale; onCreate and onRestart pass one
	 * day, 86400000 ms.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent intent = new Intent(
				"com.CyleRia.AssalaNasri.Audio97236.PlaylistManager.action.LOAD", null,
				this, Audio97236_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
				"Audio97236_playlist.json");
		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	void applyListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls put the new list into the same
			// adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio97236));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// The scroll position comes from savePosition and is put back every time the adapter
			// is set or swapped.
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// For example, listIndex 5 and listTop -20 place row 5 twenty pixels above the top
				// edge, as it was when saved.
				getListView().setSelectionFromTop(index, top);
			}
			// listRefreshPending is reset at the top of onCreate, so this auto-start runs only when
			// something else raises the flag.
			if (listRefreshPending && (playlist != null) && (audioService != null)) {
				boolean sameList = playlist.matches(audioService
						.getPlaylist());
				// An idle service always starts track 0; a stopped one only when it holds a
				// different list, so its own place is not lost.
				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isStopped()) {
					if (!sameList) {
						playTrack(0);
					}
				}
				listRefreshPending = false;
			}
		}
	}

	// Fills the track info fields from the item and, if present, the stream's metadata.
	void fillTrackInfo(AudioItem item, TrackMetadata3 metadata) {
		// Both null and the empty() instance take the plain branch below.
		if (metadata != null && metadata != TrackMetadata3.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// A stream's current song goes under the item title, after a blank line.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so onPrepareDialog hides those three
		// sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoExtra = item.getDescription();
	}

	/**
	 * Clears the pending fetch before posting, so a late cancel cannot drop the result about to be
	 * shown.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata3 metadata) {
		pendingTask = null;
		pendingItem = null;
		if (mainHandler != null) {
			// Posting through mainHandler moves the work to the main thread, whatever thread the
			// fetch callback ran on.
			mainHandler.post(new StartPlaybackRunnable(this, item, metadata));
		}
	}

	/**
	 * Applies the order to this screen's list and to the service's list, stores it in preferences
	 * and toasts when text is given.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			// The local list is shuffled at once, not only marked as shuffled.
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// Shuffles the service list only when it does not share its order with the local
				// list; otherwise the shuffle above already covers it and a second one would undo
				// it.
				if ((playlist != null) ? !currentPlaylist.hasSameOrder(playlist)
						: true) {
					currentPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// The same file and keys that getShuffleMode and getRepeatMode read.
		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.AssalaNasri.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored by enum name; getShuffleMode parses it back with valueOf, so renaming a
				// constant breaks reading older values.
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a getShuffleMode that follows sees the new
				// value.
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateShuffleIndicator(PlayOrder shufflePlay) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);

		if (imageView != null) {
			switch (shufflePlay) {
			case SEQUENTIAL:
				imageView
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			// Any other order shows the off icon.
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the service before the local list so playback follows the change at once; then stores
	 * the mode and shows the indicator.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.AssalaNasri.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored by enum name and parsed with valueOf in getRepeatMode.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

		if (imageView != null) {
			switch (repeatMode) {

			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			// Any other mode shows the off icon.
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * playing counts only while the service plays this screen's own list; otherwise the play
	 * button stays shown.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// For example, playing is true but the service plays another screen's list, so the play
		// button stays visible and pause stays hidden.
		boolean playingState = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingState) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingState) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks the file on disk, not only the cache index; it is false while the cache service is
	 * not connected.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCachePath(uri)).exists();
	}

	boolean isNewTrack(String newHtml) {
		// A null uri counts as not new, so it gets the empty metadata path.
		return newHtml != null && !newHtml.equals(lastError);
	}

	/**
	 * The adapter item is fetched before the null check, so an out-of-range position fails in the
	 * adapter, not here.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			// The index is set first, so the list the service receives below already points at the
			// chosen track.
			playlist.setCurrentIndex(position);
		}
		Object currentItem = getListAdapter().getItem(position);

		if (((AudioItem) currentItem) != null) {
			if (audioService != null) {
				// The service gets this screen's list and refreshes before the play intent, so
				// TRACK_INDEX indexes this list.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// A track the user picks never resumes by itself afterwards.
				audioService.setAutoPlay(false);
				Intent intent = new Intent(
						audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", position);
				startService(intent);
				// Cleared so the next updatePlayerUi reads the new track's title from the
				// service.
				trackTitleView = null;
				// If not yet bound, the connection callback takes over; refreshing the controls
				// now would find no service state.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, playbackConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updatePlayerUi();
				}
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the track it is on.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// Only a service list that does not match the local one needs a new index; when
				// they match, the index already lines up.
				if (!servicePlaylist.isEqualTo(playlist)) {
					// A service playing an unrelated list is left alone completely, with no new
					// list and no refresh.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// An index of -1, or one that no longer points at the playing item, is looked
					// up again in the new list, first by item and then by uri.
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							// The new list is left on its own index when nothing is playing.
							index = -1;
						}
					}
					// An index still -1 after the lookup leaves the new list on its own index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes over the service's playback state as well as its index.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * One Toast is reused, so quick changes replace the text instead of stacking messages.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				// The toast is created once with empty text; every later call only replaces the
				// text.
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Only RINGTONE, NOTIFICATION and ALARM are known; any other type throws.
	 */
	private String getTypeLabel(int type) {
		String label = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			String message = "Invalid type: " + type;
			throw new IllegalArgumentException(message);
		}
		return label;
	}

	/**
	 * Passed to bindService in onStart and playTrack, and unbound in onStop.
	 */
	private ServiceConnection playbackConnection = new AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new Audio97236CacheConnection(this);

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Views are looked up lazily and cached; onStop clears some of these caches because they go
	 * stale.
	 */
	final void setCurrentTime(String text) {
		if (blinkView == null) {
			blinkView = (TextView) findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(text);
		}
	}

	/**
	 * Registers a freshly built list with the manager first, then asks the service to fill it from
	 * the track arrays and save it as JSON.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.AssalaNasri.Audio97236.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio97236_PlaylistManager.class);

		// The new list has a name, the stored modes and an owner, but no tracks; the EXPAND action
		// adds them from the four arrays.
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Audio97236/playlist_535462_499528_97236")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

		if (newPlaylist != null) {
			// The manager's static current playlist is the one the EXPAND action fills in.
			Audio97236_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra(
					"com.CyleRia.AssalaNasri.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio97236_track_files);
			intent.putExtra(
					"com.CyleRia.AssalaNasri.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio97236_track_titles);
			intent.putExtra(
					"com.CyleRia.AssalaNasri.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio97236_track_descriptions);
			intent.putExtra(
					"com.CyleRia.AssalaNasri.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio97236_track_types);
			// The same JSON file name that requestPlaylistLoad and savePlaylist use.
			intent.putExtra(
					"com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
					"Audio97236_playlist.json");
			intent.putExtra(
					"com.CyleRia.AssalaNasri.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The spinner stops in PlaylistManagerReceiver on PLAYLIST_EXPANDED or
			// ERROR_EXPANDING.
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// When no list could be built, the adapter is set again with the old playlist so the
			// list still shows something.
			applyListAdapter(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// statusText is kept apart from the view so it survives recreation and is saved in
		// onSaveInstanceState.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Preferences win over the list and the service; valueOf throws on a stored name that is not a
	 * constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.AssalaNasri.AudioActivity", 0);
		if (preferences != null) {
			// With no stored value the default is OFF.
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		// Reached only when getSharedPreferences returns null.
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

	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;

		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.AssalaNasri.AudioActivity", 0);
		if (preferences != null) {
			// With no stored value the default is SEQUENTIAL.
			shuffleMode = PlayOrder.valueOf(preferences.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		// Reached only when getSharedPreferences returns null.
		if (shuffleMode == null) {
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
	 * Stores the first visible row and its pixel offset, read back in applyListAdapter, plus the
	 * player state and current track.
	 */
	private void savePosition() {
		// Read just before the adapter is replaced (the refresh action) and on every pause, so
		// applyListAdapter can restore the spot.
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;

		View view = getListView().getChildAt(0);
		if (view != null) {
			// The top of the first child is 0 or negative when the row is scrolled partly out of
			// view.
			listTop = view.getTop();
		}

		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					// Stored only when a playlist exists.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only while the bound service plays this screen's own list; the controls and receivers
	 * ignore other lists.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist
						.matches(audioService.getPlaylist());
	}

	void stopTimeBlink() {
		// Does nothing until blinkView has been looked up, so the time view never stays
		// hidden.
		if (timeBlinker != null && blinkView != null) {
			timeBlinker.stop();
			blinkView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when there is no TelephonyManager or the device reports any phone type other than NONE.
	 */
	private boolean isNonPhoneDevice() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A device that reports a phone type such as GSM gives true; one whose TelephonyManager
		// reports PHONE_TYPE_NONE gives false.
		return manager == null
				|| manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Takes the service's now-playing text when it has a prepared track, otherwise the local
	 * current item, and falls back to the screen title.
	 */
	private Intent buildShareIntent() {
		String trackDescription = "";

		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0)
					&& !title.equals(getString(R.string.no_track))) {
				trackDescription = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri()) {
				if (trackDescription.length() > 0) {
					trackDescription = trackDescription + " ";
				}
				trackDescription = trackDescription + item.getUrl();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			trackDescription = describeTrack(playlist.getCurrentItem());
		}

		// When neither source gave text, the share names the app instead.
		if (trackDescription.length() == 0) {
			trackDescription = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
		return intent;
	}

	/**
	 * With no refresh item yet, only the flag is set; onCreateOptionsMenu shows the spinner once
	 * the item exists.
	 */
	private void showProgressAction() {
		if (refreshItem != null) {
			// The spinner is shown at once, so the pending flag is cleared.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The elapsed time is reset even when no seek bar is found.
		setCurrentTime("0:00");
	}

	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshSpinning = false;
	}

	/**
	 * Always looks the seek bar up again because onStop nulls it.
	 */
	final void updatePlayerUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The title is taken from the service only when no view is cached, so a title
					// already set is not overwritten.
					if (trackTitleView == null) {
						String currentTitle = audioService.getNowPlayingText();
						setTrackTitle(currentTitle);
					}

					int position = audioService.getPosition();
					// A position of -1 shows as 0:00.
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
						// The next progress update runs a second later, on the seek bar's thread.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on each refresh.
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
				// The buttons follow isPlaying, which updatePlayPauseButtons further restricts to
				// this screen's list.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Another screen's list, or no service, disables seeking.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager serializes its static current playlist, so it is set to this list before the
	 * SAVE action starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.AssalaNasri.Audio97236.PlaylistManager.action.SAVE", null,
				this, Audio97236_PlaylistManager.class);

		intent.putExtra("com.CyleRia.AssalaNasri.PlaylistManager.extra.FILENAME",
				"Audio97236_playlist.json");
		// The manager reads its static list only when its worker handles the intent, so the list
		// saved is whatever is current at that moment.
		Audio97236_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	void updateModeIndicators() {
		// Both indicators come from preferences, not from the list.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	void playFirstTrack() {
		playTrack(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the press before the superclass finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play always hands the service this screen's list, starting at the local
					// current index, or 0 with no list.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.CyleRia.AssalaNasri.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.CyleRia.AssalaNasri.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(),null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(),null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// With the service on another list, prev only moves the local index and redraws
				// the rows; nothing plays.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getPrevAction(),null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Next works the same way, advancing the local list with MANUAL so the repeat mode
				// does not apply.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(),null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder shuffleMode = getShuffleMode();
				// Any order other than SEQUENTIAL counts as on and is turned off.
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for
				// each step.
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
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result = false;

		// An item id of -1 carries no position and goes straight to the superclass.
		int rawPosition = menuItem.getItemId();

		if (rawPosition != -1) {
			result = true;

			// Context items carry the list position as their item id, so the playlist index is
			// rebuilt from the offset and that id.
			int position = listOffset + rawPosition;

			switch (menuItem.getGroupId()) {
			case CONTEXT_GROUP_TRACK_INFO_ID:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);

					if (item != null) {
						(item.getSource()).isLiveStream();

						pendingItem = item;
						// The fetch starts in onPrepareDialog once the progress dialog is shown.
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
				break;
			case CONTEXT_GROUP_RINGTONE_ID:
				// Each ringtone entry acts only while its flag allows it, matching the entries
				// onCreateContextMenu adds.
				if (ringtoneAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_GROUP_NOTIFICATION_SOUND_ID:
				if (notificationAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_GROUP_ALARM_SOUND_ID:
				if (alarmAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_GROUP_SHARE_ID:
				if (shareAllowed) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem item = playlist.getItem(position);

						if (item != null) {
							String trackDescription = describeTrack(item);

							if (trackDescription.length() == 0) {
								trackDescription = getString(
										R.string.listening_to,
										ActionBarHelper.getAppName(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT,
									trackDescription);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Play and seek both call playTrack, which starts the chosen track.
			case CONTEXT_GROUP_PLAY_ID:
				playTrack(position);
				break;
			case CONTEXT_GROUP_SEEK_ID:
				playTrack(position);
				break;
			case CONTEXT_GROUP_PAUSE_ID:
				if (audioService != null) {
					if (playlist != null) {
						// Pause, stop and promote act only when the service plays this list and
						// the position is its current track.
						if (playlist
								.matches(audioService.getPlaylist()) && 
								(playlist.isCurrentIndex(position))) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(
									audioService.getPauseAction(), null, this,
									audioService.getClass()));
						}
					}
				}
				break;
			case CONTEXT_GROUP_STOP_ID:
				if (audioService != null) {
					if (playlist != null) {
						if (playlist
								.matches(audioService.getPlaylist()) && 
								(playlist.isCurrentIndex(position))) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(
									audioService.getStopAction(), null, this,
									audioService.getClass()));
						}
					}
				}
				break;
			case CONTEXT_GROUP_PROMOTE_ID:
				if (audioService != null) {
					if (playlist != null) {
						boolean updated = false;
						if (playlist
								.matches(audioService.getPlaylist()) && 
								(playlist.isCurrentIndex(position))) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							// Priority 0 is used for the service's cache priority and for this uri
							// in the cache service.
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setPriority(
										playlist.getUri(position), 0);
							}
							updated = true;
						} else if (cacheService != null) {
							cacheService.setPriority(
									playlist.getUri(position), 0);
							updated = true;
						}
						if (updated) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case CONTEXT_GROUP_REMOVE_FROM_CACHE_ID:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						if (cacheService != null) {
							// Without a bound cache service the delete goes as an intent, which
							// also starts the service.
							cacheService.deleteItem(item.getUrl());
						} else {
							Intent intent = new Intent(
									"com.CyleRia.AssalaNasri.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CyleRia.AssalaNasri.extra.FROM_URI",
									item.getUrl());
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_GROUP_PRIORITIZE_ID:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						// Only cacheable items that are not live streams are queued for download;
						// anything else is ignored silently.
						if (item.isCacheable()) {
							if (!(item.getSource())
									.isLiveStream()) {
								if (cacheService != null) {
									// The third argument matches the AUTOPLAY extra in the intent
									// path: true here, false for a plain download.
									cacheService.download(item.getUrl(),
											false, true);
								} else {
									Intent intent = new Intent(
											"com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.CyleRia.AssalaNasri.extra.FROM_URI",
											item.getUrl());
									intent.putExtra(
											"com.CyleRia.AssalaNasri.extra.AUTOPLAY",
											true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case CONTEXT_GROUP_DOWNLOAD_ID:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						if (item.isCacheable()) {
							if (!(item.getSource())
									.isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(item.getUrl(),
											false, false);
								} else {
									Intent intent = new Intent(
											"com.CyleRia.AssalaNasri.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.CyleRia.AssalaNasri.extra.FROM_URI",
											item.getUrl());
									intent.putExtra(
											"com.CyleRia.AssalaNasri.extra.AUTOPLAY",
											false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case CONTEXT_GROUP_DOWNLOAD_CANCEL_ID:
				// Cancelling needs a bound cache service; there is no intent path for it.
				if (playlist != null && cacheService != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						cacheService.cancelDownload(item
								.getUrl());
					}
				}
				break;
			default:
				// An unknown group goes to the superclass.
				result = super.onContextItemSelected(menuItem);
			}
		} else {
			result = super.onContextItemSelected(menuItem);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls are loaded into a ViewStub; when the stub is absent, the buttons below are
		// simply not found.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of -1 keeps the inflated layout's own id, so the later findViewById
			// calls still find the controls.
			stub.setInflatedId(-1);
			View controlsRoot = stub.inflate();
			if (controlsRoot == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controlsRoot
						.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A string that fails to parse is ignored, and the title keeps its layout
						// color.
						titleView.setTextColor(ColorParser.parse(
								"#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// The button fields start null, so these lookups always run here.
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
		
		ImageButton btn;
		
		btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		// Resolved only once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The logo stays off; sHelper decides whether home acts as Up.
			ActionBarHelper.configure(actionBar, false, sHelper.shouldUseHomeAsUp(this,
					"classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(
					backgroundImage, getResources(),
					R.drawable.audio97236_background_image);
		}

		// Set when the Bundle held a pending item, which forces a fresh load below.
		boolean haveTrackInfo = false;

		// Restores the track-info dialog state and the refresh flags so a rotation keeps any open
		// dialog and spinner.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean(SAVED_SHOWING_TRACK_INFO);
			lastError = savedInstanceState.getString(SAVED_LAST_BAD7_HTML);
			// The string is built and never used.
			String debugText = "got mLastBad7Html: " + lastError;
			// onPrepareDialog restarts the fetch for this item when the progress dialog is shown
			// again.
			pendingItem = savedInstanceState.getParcelable(SAVED_GETTING_TRACK_INFO);

			if (pendingItem != null) {
				haveTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString(SAVED_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(SAVED_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(SAVED_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(SAVED_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(SAVED_TRACK_INFO_SHOUTCAST);
			trackInfoExtra = savedInstanceState.getString(SAVED_TRACK_INFO_DESCRIPTION);

			trackInfoScrollY = savedInstanceState.getInt(
					SAVED_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(SAVED_STATUS_TEXT);
			if (statusText != null) {
				// The saved title is shown before any service state arrives.
				setTrackTitle(statusText);
			}
			// Restored so onCreateOptionsMenu starts the spinner again.
			refreshSpinning = savedInstanceState.getBoolean(
					SAVED_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(
					SAVED_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(
					SAVED_PLAYLIST_IS_EXPANDABLE);
		}

		listRefreshPending = false;
		// While the manager is still loading from a previous instance, no new load starts; its
		// broadcast will deliver the list.
		if (!Audio97236_PlaylistManager.isLoadingOrExpanding(this)) {
			// The list counts as expandable according to its types and files arrays.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio97236_track_types,
					R.array.Audio97236_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Track info being shown or fetched forces a fresh load (age 0); otherwise a saved
				// list up to one day old is taken.
				long maxAge = (showingTrackInfo || haveTrackInfo) ? 0
						: 86400000L;
				requestPlaylistLoad(maxAge);
			} else {
				// A list that cannot be expanded is built straight from the resource arrays, with
				// no manager involved.
				playlist = new PlaylistBuilder(this)
						.setName("Audio97236/playlist_535462_499528_97236")
						.setResources(this, R.array.Audio97236_track_files,
								R.array.Audio97236_track_titles,
								R.array.Audio97236_track_descriptions,
								R.array.Audio97236_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

				applyListAdapter(listView);
			}
		} else {
			// Only a first launch works expandability out here; a recreated screen keeps the
			// values from its Bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio97236_track_types,
						R.array.Audio97236_track_files);
				needRefreshAction = playlistExpandable;
			}

			// A busy expansion shows the spinner; its broadcast stops it later.
			if (Audio97236_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);

		// The rotation is stored here but never read in this class.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// A ListView gives AdapterContextMenuInfo, whose position is the row index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// A position outside the playlist gets no menu at all.
		int position = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);

				if (item != null) {
					String title = item.getTitle();
					menu.setHeaderTitle(title);

					// The menu item id is the raw list position; onContextItemSelected adds
					// listOffset to it again.
					menu.add(CONTEXT_GROUP_TRACK_INFO_ID,
							info.position, 0,
							R.string.audio_context_menu_track_info);

				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneAllowed) {
					// Same device test as setAsRingtone, so the ringtone entry is offered only
					// where it can be set.
					if (isNonPhoneDevice()) {
						menu.add(CONTEXT_GROUP_RINGTONE_ID, info.position, 0,
								R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationAllowed) {
					menu.add(CONTEXT_GROUP_NOTIFICATION_SOUND_ID, info.position,
							0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(CONTEXT_GROUP_ALARM_SOUND_ID, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(CONTEXT_GROUP_SHARE_ID, info.position, 0,
							R.string.audio_context_menu_share);
				}
				// Download a track for offline play, cancel it and delete it.
				if (item != null && item.isCacheable() && cacheService != null) {
					// Exactly one cache entry is offered: delete when cached, cancel while
					// downloading, otherwise download.
					if (cacheService.isCached(item.getUrl())) {
						menu.add(CONTEXT_GROUP_REMOVE_FROM_CACHE_ID, info.position, 0,
								R.string.audio_context_menu_delete);
					} else if (cacheService.getItem(item.getUrl()).getState() == CacheState.DOWNLOADING) {
						menu.add(CONTEXT_GROUP_DOWNLOAD_CANCEL_ID, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					} else {
						menu.add(CONTEXT_GROUP_DOWNLOAD_ID, info.position, 0,
								R.string.audio_context_menu_download);
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_ABOUT_ID:
			// Also opened through ActionBarHelper's About item, which shows dialog 0.
			result = AboutDialog.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			LayoutInflater factory = LayoutInflater.from(this);
			// Inflated without a parent because the AlertDialog takes the view; onPrepareDialog
			// fills it on each show.
			trackInfoView = factory.inflate(R.layout.audio_track_info,
					null);
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio97236DialogOkListener(this))
					.setOnCancelListener(new Audio97236DialogCancelListener(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to Audio97236CancelDownloadListener.
			progressDialog.setOnCancelListener(new Audio97236CancelDownloadListener(this));

			result = progressDialog;
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					// Sets the history file name and then the share intent on the provider.
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share text is built when the menu is created and is not rebuilt here
					// when the track changes later.
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu is added after the list items; the refresh item is looked for only
		// after this.
		inflater.inflate(R.menu.default_options_menu, menu);

		// Without a refresh action the item is removed and its reference dropped, so
		// showProgressAction only sets the flag.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				showProgressAction();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;

		// The running metadata fetch is cancelled so its callback does not reach the destroyed
		// screen.
		if (pendingTask != null) {
			// true allows the running fetch to be interrupted.
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;

		// Only the reference is dropped here; onStop already unbound the service.
		audioService = null;

		if (backgroundImage != null) {
			// The background drawables are detached so the dead view no longer holds them.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int rawPosition, long id) {
		// Same mapping as the context menu: list offset plus row.
		int position = listOffset + rawPosition;

		// Negative positions, for example header rows, are ignored.
		if (position >= 0) {
			playTrack(position);
		}
		// The superclass is called for ignored positions as well.
		super.onListItemClick(l, v, rawPosition, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll spot is saved before expanding, so applyListAdapter can restore it when
			// the new list arrives.
			savePosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle items leave result false, so the item is also offered to ActionBarHelper
			// and the superclass below.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items act only once a playlist exists; otherwise they fall through like
			// unknown items.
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
			boolean atCurrentTrack = false;
			if (playlist != null) {
				if (audioService != null) {
					// The list scrolls to the track the service plays from this playlist.
					if (audioService.hasTrack() && playlist.matches(audioService.getPlaylist())) {
						// Subtracting listOffset reverses the offset added to row positions.
						getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
						atCurrentTrack = true;
					}
				}
			}
			if (!atCurrentTrack) {
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
		default:
		}

		// A case that set result is done; otherwise the helper and then the superclass get the
		// item.
		if (result) {
		} else if (ActionBarHelper.handleOptionsItem(this, item)) {
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The position is saved on every pause, so a later applyListAdapter can restore it.
		savePosition();
		// Cleared here; onRetainNonConfigurationInstance sets it during a configuration change.
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO_ID) {
			// Each section (artist, album, year, stream, description) and its heading are hidden
			// when the field is empty.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView title = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (title != null) {
					// An empty title shows the track_has_no_title text instead.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeader = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeader = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeader = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeader = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeader = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoExtra != null)
						&& (trackInfoExtra.length() > 0)) {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoExtra);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is restored in a post, after layout, because before that
							// the description has no height to scroll in.
							scrollView.post(new Audio97236ScrollTask(
									this, scrollView));
						}
					}
				} else {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			// The dialog works from pendingItem, which onCreate restores after recreation.
			AudioItem item = pendingItem;
			if (item != null) {
				if ((item.getSource())
						.isLiveStream()) {
					String uri = item.getUrl();
					// A live stream is queried again only when its uri differs from the last one;
					// the same uri shows empty metadata.
					if (isNewTrack(uri)) {
						pendingItem = item;
						MetadataLoader loader = new MetadataLoader(
								new Audio97236ItemListener(
										this, item));
						pendingTask = loader;
						// The fetch runs in the background; Audio97236ItemListener receives its
						// result.
						loader.execute(new String[] { item.getUrl() });
					} else {
						showTrackInfo(item, TrackMetadata3.empty());
					}
				} else {
					pendingItem = item;
					Audio97236TrackInfoCallback callback = new Audio97236TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataTask newTask = new MetadataTask(callback);
						pendingTask = newTask;
						try {
							String fileName = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;

							// Assets in a playlist folder are opened as "folder/file".
							if (folder != null && !("".equals(folder))) {
								// For example, folder music and file a.mp3 open as music/a.mp3.
								fileName = folder + "/" + fileName;
							}
							newTask.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							// If the asset cannot be opened, the info dialog is still shown, built
							// from the item alone.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Audio97236ShowTrackInfoTask(
										this, item));
							}
						}
					} else {
						FileAsyncTask newTask = new FileAsyncTask(callback);
						pendingTask = newTask;
						// Non-asset items are read by FileAsyncTask from their url.
						newTask.execute(new String[] { item.getUrl() });
					}
				}
			} else if (mainHandler != null) {
				// With no pending item, for example after a cancel, a posted task takes over.
				mainHandler.post(new Audio97236TrackInfoErrorTask(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				int itemId;
				// Any order other than SEQUENTIAL checks the on item.
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				} else {
					itemId = R.id.shuffle_mode_on;
				}
				MenuItem clickedItem = subMenu.findItem(itemId);
				if (clickedItem != null) 
					clickedItem.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (repeatMode) {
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
				MenuItem clickedItem = subMenu.findItem(itemId);
				if (clickedItem != null) 
					clickedItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable list has state kept by the manager that needs reloading after the
		// screen comes back.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			// The status comes from the manager's stored value, so it is known even though the
			// manager may have stopped.
			PlaylistStatus playlistStatus = Audio97236_PlaylistManager
					.readStatus(this);
			// EXPANDED expands again; SAVED reloads the file, accepting a copy up to one day old.
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Kept until onResume, when the ListView exists again.
		listState = inState.getParcelable("listState");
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
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list's scroll state is saved in the Bundle and put back in onResume.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			// A pending item is saved only while a fetch is open, so recreation restarts only a
			// live fetch.
			outState.putParcelable(SAVED_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(SAVED_LAST_BAD7_HTML, lastError);
		outState.putBoolean(SAVED_SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is saved only while it is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt(SAVED_TRACK_INFO_SCROLL_Y,
						trackInfoScrollY);
			}
		}
		outState.putString(SAVED_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(SAVED_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(SAVED_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(SAVED_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(SAVED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(SAVED_TRACK_INFO_DESCRIPTION, trackInfoExtra);
		outState.putBoolean(SAVED_START_PROGRESS_WHEN_ACTION_READY, refreshSpinning);
		outState.putBoolean(SAVED_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(SAVED_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(SAVED_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		// The bar is themed again on every start, not only in onCreate.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// serviceBindRequested stops a second bind while one is pending; onStop resets both flags.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent(
					"com.CyleRia.AssalaNasri.audio.action.START", null, this,
					AudioService.class);
			// Player type 0 is the same value the play button sends.
			intent.putExtra("com.CyleRia.AssalaNasri.extra.PLAYER_TYPE",
					0);
			// The bind intent carries the START action and player type.
			bindService(intent, playbackConnection,
					Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start with no guard; onStop unbinds it every time.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection,
				Context.BIND_AUTO_CREATE);
		// Receivers are registered in onStart and removed in onStop, so broadcasts reach only a
		// visible screen.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter1 = new IntentFilter(
					"com.CyleRia.AssalaNasri.broadcast.STATE_CHANGED");
			intentFilter1.addAction("com.CyleRia.AssalaNasri.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter1.addAction("com.CyleRia.AssalaNasri.broadcast.POSITION_CHANGED");
			intentFilter1.addAction("com.CyleRia.AssalaNasri.broadcast.TRACK_CHANGED");
			intentFilter1.addAction("com.CyleRia.AssalaNasri.broadcast.ERROR");
			intentFilter1.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio97236$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter1);
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter2 = new IntentFilter(
					"com.CyleRia.AssalaNasri.SetRingtoneService.RINGTONE_SET");
			intentFilter2.addAction("com.CyleRia.AssalaNasri.SetRingtoneService.ERROR");
			intentFilter2.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio97236$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentFilter2);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter3 = new IntentFilter(
					"com.CyleRia.AssalaNasri.Audio97236.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter3.addAction("com.CyleRia.AssalaNasri.Audio97236.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter3.addAction("com.CyleRia.AssalaNasri.Audio97236.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter3.addAction("com.CyleRia.AssalaNasri.Audio97236.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter3.addAction("com.CyleRia.AssalaNasri.Audio97236.PlaylistManager.broadcast.ERROR");
			intentFilter3.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio97236$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter3);
			}
		}
		// The controls are refreshed now; if the service is not yet bound, this only disables the
		// seek bar.
		updatePlayerUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// Saves on stop unless the manager is already saving.
			if (!Audio97236_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		// A running cache sync is cancelled and dropped.
		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}
		// Unbinding is unconditional, to match the unconditional bind in onStart.
		unbindService(cacheConnection);
		cacheService = null;

		// The playback service is unbound only when bound, and both bind flags are reset so
		// onStart binds again.
		if (serviceBound) {
			unbindService(playbackConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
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
		// Cached views are cleared so updatePlayerUi and setTrackTitle look them up again after a
		// restart.
		trackTitleView = null;
		seekBar = null;
		// The spinner is removed from the menu item, and its pending flag is cleared.
		hideProgressAction();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		if (audioService != null) {
		}
	}
}
