/*
 * Holds a fixed list of tracks together with a current index, a play order and a repeat mode, and
 * steps through them. next and previous turn the current index into a position in the play order
 * with positionOf, move the position, and map it back with indexAt. In SEQUENTIAL order a position
 * equals its index; in SHUFFLE order it goes through shuffleOrder, which shuffle redraws with the
 * current track first. The track list never changes after construction, so the shuffle array
 * always has one slot per track. matches treats two playlists as the same when id and name agree;
 * isEqualTo adds the tracks and hasSameOrder adds the order.
 */
package com.CyleRia.AssalaNasri;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's playlist: its tracks, the current track, the play order with its shuffle order,
 * the repeat mode and the last known playback state. A screen and AudioService share one
 * instance while the service plays it.
 */
final class Playlist {
    /**
     * One generator is shared by every playlist's shuffle.
     */
    private static final Random RANDOM = new Random();

    private final String id;
    private final String name;
    private final PlaylistSource source;
    private final String owner;
    private final List<AudioItem> items;
    /**
     * shuffleOrder[p] is the track index played at position p in SHUFFLE order; its length always
     * equals the number of tracks.
     */
    private int[] shuffleOrder;
    /**
     * This is -1 when there is no current track, otherwise a valid index into items.
     */
    private int currentIndex;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    private PlaybackState playbackState;

    Playlist(String id, String name, PlaylistSource source, String owner, List<AudioItem> items) {
        this.id = id != null ? id : "";
        this.name = name != null ? name : "";
        this.source = source != null ? source : PlaylistSource.AUTOMATIC;
        this.owner = owner;
        // The list is copied, so later changes to the caller's list do not reach this playlist.
        this.items = new ArrayList<AudioItem>(items);
        this.currentIndex = this.items.isEmpty() ? -1 : 0;
        this.playOrder = PlayOrder.SEQUENTIAL;
        this.repeatMode = RepeatMode.OFF;
        this.playbackState = PlaybackState.Stopped;
        // The order starts as the identity 0, 1, 2 and so on, so a shuffle position and a track
        // index agree until shuffle is called.
        this.shuffleOrder = new int[this.items.size()];
        for (int i = 0; i < this.shuffleOrder.length; i++) {
            this.shuffleOrder[i] = i;
        }
    }

    /**
     * Whether a screen's bundled list has an entry that names a remote playlist, which the
     * playlist manager has to expand into tracks before the list can be shown.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        String[] files = resources.getStringArray(filesResId);
        // Rows beyond the shorter array are not checked; the files array is read only for its
        // length.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (PlayerType.fromCode(types[i]) == PlayerType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /** Comparisons need no set-up: a playlist compares by its name and the tracks it holds. */
    static void prepare() {
    }

    String getId() {
        return this.id;
    }

    /** The playlist's name, "folder/name" for a screen's bundled list. */
    String getName() {
        return this.name;
    }

    /** The asset folder that holds the bundled tracks: the name's part before its last '/'. */
    String getFolder() {
        int slash = this.name.lastIndexOf('/');
        // For example "music/list" gives "music", while a name with no '/' or one that starts with
        // '/' gives "".
        return slash > 0 ? this.name.substring(0, slash) : "";
    }

    PlaylistSource getSource() {
        return this.source;
    }

    /** The class name of the screen that built the playlist. */
    String getOwner() {
        return this.owner;
    }

    int size() {
        return this.items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < this.items.size();
    }

    AudioItem getItem(int index) {
        return this.isValidIndex(index) ? this.items.get(index) : null;
    }

    /** The address of the track at index (see AudioItem.getUrl), or null for no such track. */
    String getUri(int index) {
        AudioItem item = this.getItem(index);
        return item != null ? item.getUrl() : null;
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < this.items.size(); i++) {
            // The comparison is by identity, so only the very same AudioItem object is found, not
            // an equal one.
            if (this.items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** The first track with this address (see AudioItem.getUrl), or -1. */
    int indexOfUri(String url) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    int getCurrentIndex() {
        return this.currentIndex;
    }

    /** Makes index the current track; an index out of range leaves no current track (-1). */
    void setCurrentIndex(int index) {
        this.currentIndex = this.isValidIndex(index) ? index : -1;
    }

    boolean isCurrentIndex(int index) {
        // Excluding -1 means that when there is no current track, no row counts as current.
        return index != -1 && index == this.currentIndex;
    }

    AudioItem getCurrentItem() {
        return this.getItem(this.currentIndex);
    }

    PlayOrder getPlayOrder() {
        return this.playOrder;
    }

    void setPlayOrder(PlayOrder order) {
        this.playOrder = order != null ? order : PlayOrder.SEQUENTIAL;
    }

    RepeatMode getRepeatMode() {
        return this.repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode != null ? mode : RepeatMode.OFF;
    }

    PlaybackState getPlaybackState() {
        return this.playbackState;
    }

    void setPlaybackState(PlaybackState state) {
        this.playbackState = state != null ? state : PlaybackState.Stopped;
    }

    /**
     * Draws a new shuffle order. The current track goes first, so the tracks after it in the
     * shuffle order are the ones still to come.
     */
    void shuffle() {
        // The current track is left out here so it can be put in front after the shuffle. For
        // example, with 4 tracks and current 2, the list 0,1,3 might shuffle to 3,0,1 and become
        // 2,3,0,1.
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < this.items.size(); i++) {
            if (i != this.currentIndex) {
                order.add(i);
            }
        }
        Collections.shuffle(order, RANDOM);
        // With no current track (-1) all indices are shuffled and nothing is put in front.
        if (this.isValidIndex(this.currentIndex)) {
            order.add(0, this.currentIndex);
        }
        // order always holds exactly one entry per track, so the whole array is overwritten.
        for (int i = 0; i < order.size(); i++) {
            this.shuffleOrder[i] = order.get(i);
        }
    }

    /**
     * Moves to the next track in the play order. When a track has ended, ONE_TRACK stays on it and
     * at the end of the list OFF stops (returns false, the current track is kept) while ALL_TRACKS
     * starts over; a manual move always wraps around.
     */
    boolean next(AdvanceReason reason) {
        if (this.items.isEmpty()) {
            return false;
        }
        // ONE_TRACK repeats only after a track ends and only if there is a current track; a manual
        // next still moves on.
        if (reason == AdvanceReason.TRACK_ENDED && this.repeatMode == RepeatMode.ONE_TRACK
                && this.isValidIndex(this.currentIndex)) {
            return true;
        }
        // With no current track, positionOf(-1) is -1 in both orders, so the move starts at
        // position 0.
        int position = this.positionOf(this.currentIndex) + 1;
        // For example, with 3 tracks and the current one at position 2, position becomes 3: OFF
        // after a track end stops, and every other case wraps to 0.
        if (position >= this.items.size()) {
            if (reason == AdvanceReason.TRACK_ENDED && this.repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = 0;
        }
        this.currentIndex = this.indexAt(position);
        return true;
    }

    /** Moves to the track before the current one in the play order, wrapping to the last. */
    void previous() {
        if (!this.items.isEmpty()) {
            // With no current track the position is -2, which also wraps to the last track.
            int position = this.positionOf(this.currentIndex) - 1;
            if (position < 0) {
                position = this.items.size() - 1;
            }
            this.currentIndex = this.indexAt(position);
        }
    }

    /**
     * The same playlist: the same id and name, though it may have been loaded or expanded again
     * since, with other tracks.
     */
    boolean matches(Playlist other) {
        return other != null && this.id.equals(other.id) && this.name.equals(other.name);
    }

    /** The same playlist holding the same tracks in the same order. */
    boolean isEqualTo(Playlist other) {
        if (!this.matches(other) || this.items.size() != other.items.size()) {
            return false;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (!this.items.get(i).isSameAs(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Both play their tracks in the same order: the same play order and the same shuffle. */
    boolean hasSameOrder(Playlist other) {
        if (other == null || this.playOrder != other.playOrder) {
            return false;
        }
        // Sequential order ignores the shuffle arrays, since positions equal indices in that
        // order.
        return this.playOrder == PlayOrder.SEQUENTIAL || Arrays.equals(this.shuffleOrder, other.shuffleOrder);
    }

    // The position of a track in the play order.
    private int positionOf(int index) {
        // This is a linear search; an index missing from the order, such as -1, gives -1.
        if (this.playOrder == PlayOrder.SHUFFLE) {
            for (int i = 0; i < this.shuffleOrder.length; i++) {
                if (this.shuffleOrder[i] == index) {
                    return i;
                }
            }
            return -1;
        }
        return index;
    }

    // The track at a position of the play order.
    private int indexAt(int position) {
        // position must lie in 0 to size-1; next and previous bring it into range before calling.
        return this.playOrder == PlayOrder.SHUFFLE ? this.shuffleOrder[position] : position;
    }

    /** The shuffle order (track indices in play order), as a playlist file keeps it. */
    int[] getShuffleOrder() {
        // A copy is returned, so callers cannot reorder the playlist through it.
        return this.shuffleOrder.clone();
    }

    /** Restores a saved shuffle order; one of another length than the list is not taken. */
    void setShuffleOrder(int[] order) {
        // An order of a different length leaves the current one unchanged, and an accepted order
        // is copied so the caller keeps its own array.
        if (order.length == this.shuffleOrder.length) {
            this.shuffleOrder = order.clone();
        }
    }
}
