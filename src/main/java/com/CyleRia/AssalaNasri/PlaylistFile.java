/*
 * Holds one playlist file's parsed JSON and the state of the single job run on it. The object
 * serves one job: begin lets only a PENDING job go to RUNNING, so a second load or save, or one
 * after a cancel, returns at once. load fills json and lastModified, and getPlaylist then builds a
 * Playlist from json; save goes the other way, from the playlist given to the constructor. state
 * is volatile, so a cancel written by another thread is seen by the read loop between chunks.
 */
package com.CyleRia.AssalaNasri;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist kept as JSON in the app's files (AudioNNNNN_playlist.json). A playlist manager
 * loads it and reads its age (lastModified) before taking the playlist, or saves a playlist to
 * it; setting state to CANCELLED from another thread stops a load.
 */
final class PlaylistFile {
    /**
     * Read without a lock by the is* checks, written under the lock by begin and end, and written
     * directly by getPlaylist and by whoever cancels.
     */
    volatile TaskState state = TaskState.PENDING;
    // when the file was last written, in milliseconds since the epoch
    long lastModified;
    /**
     * Null when made by the no-argument constructor, the one used for loading; save reads it to
     * build the text.
     */
    private final Playlist playlist;
    /**
     * Stays null after a failed or cancelled load, and getPlaylist then returns null.
     */
    private JSONObject json;

    PlaylistFile() {
        this.playlist = null;
    }

    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    boolean isPending() {
        return this.state == TaskState.PENDING;
    }

    boolean isRunning() {
        return this.state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return this.state == TaskState.CANCELLED;
    }

    boolean isFailed() {
        return this.state == TaskState.FAILED;
    }

    /**
     * Reads and parses the file. A missing file throws FileNotFoundException; a file that is not
     * a playlist leaves the state FAILED.
     */
    void load(Context context, String fileName) throws IOException {
        // A job that is not PENDING (already run, or cancelled first) does nothing and keeps its
        // state.
        if (!this.begin()) {
            return;
        }
        File file = context.getFileStreamPath(fileName);
        InputStream in = context.openFileInput(fileName);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            // The cancel check comes before each read, so a cancel stops the loop within one 8 KB
            // chunk. All bytes are gathered before decoding, so a UTF-8 character split across
            // chunks stays whole.
            while (!this.isCancelled() && (n = in.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Returns without end, so the state stays CANCELLED and json stays null.
        if (this.isCancelled()) {
            return;
        }
        try {
            this.json = new JSONObject(text.toString("UTF-8"));
            // Set only after the text parsed, so the time always belongs to a file that could be
            // read.
            this.lastModified = file.lastModified();
            this.end(TaskState.FINISHED);
        } catch (JSONException e) {
            // Text that is not a JSON object ends the job FAILED instead of throwing.
            this.end(TaskState.FAILED);
        }
    }

    /** The playlist that load read, or null when it cannot be made from the file. */
    Playlist getPlaylist(Context context) {
        // Returns null without changing state when no file was parsed, or when the job was
        // cancelled after parsing.
        if (this.json == null || this.isCancelled()) {
            return null;
        }
        try {
            // Every get call throws JSONException for a missing key or a wrongly typed value; only
            // "owner" is optional.
            JSONArray entries = this.json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                items.add(new AudioItem(entry.getString("url"), entry.getString("title"),
                        entry.getString("description"), PlayerType.valueOf(entry.getString("type")),
                        entry.getBoolean("asset"), entry.getBoolean("cacheable")));
            }
            // optString gives null when "owner" is absent. This is what save leaves for a playlist
            // with no owner, because org.json's put drops a key whose value is null.
            Playlist result = new Playlist(this.json.getString("id"), this.json.getString("name"),
                    PlaylistSource.valueOf(this.json.getString("source")), this.json.optString("owner", null), items);
            result.setPlayOrder(PlayOrder.valueOf(this.json.getString("playOrder")));
            result.setRepeatMode(RepeatMode.valueOf(this.json.getString("repeatMode")));
            JSONArray order = this.json.getJSONArray("shuffleOrder");
            int[] shuffleOrder = new int[order.length()];
            for (int i = 0; i < shuffleOrder.length; i++) {
                shuffleOrder[i] = order.getInt(i);
            }
            result.setShuffleOrder(shuffleOrder);
            result.setCurrentIndex(this.json.getInt("currentIndex"));
            return result;
        } catch (JSONException e) {
            // Set directly, not through end, so it replaces the FINISHED left by the load.
            this.state = TaskState.FAILED;
        } catch (IllegalArgumentException e) {
            // valueOf throws this for a stored enum name that no longer exists, so a renamed
            // constant makes older files fail here.
            this.state = TaskState.FAILED;
        }
        return null;
    }

    /** Writes the playlist given to the constructor to the file, replacing it. */
    void save(Context context, String fileName) throws IOException {
        // As in load, only a PENDING job runs.
        if (!this.begin()) {
            return;
        }
        String text;
        try {
            JSONArray items = new JSONArray();
            for (int i = 0; i < this.playlist.size(); i++) {
                AudioItem item = this.playlist.getItem(i);
                items.put(new JSONObject().put("url", item.getUrl()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getSource().name())
                        .put("asset", item.isAsset()).put("cacheable", item.isCacheable()));
            }
            JSONArray order = new JSONArray();
            for (int index : this.playlist.getShuffleOrder()) {
                order.put(index);
            }
            // Enums are written with name() so that getPlaylist's valueOf calls can read them
            // back.
            text = new JSONObject().put("id", this.playlist.getId()).put("name", this.playlist.getName())
                    .put("source", this.playlist.getSource().name()).put("owner", this.playlist.getOwner())
                    .put("playOrder", this.playlist.getPlayOrder().name())
                    .put("repeatMode", this.playlist.getRepeatMode().name())
                    .put("currentIndex", this.playlist.getCurrentIndex()).put("shuffleOrder", order)
                    .put("items", items).toString();
        } catch (JSONException e) {
            this.end(TaskState.FAILED);
            // The file is not opened, so the old file is left as it was.
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any file of this name as soon as the stream is opened.
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // Read back from the file after writing, so it matches what a later load would report.
        this.lastModified = context.getFileStreamPath(fileName).lastModified();
        this.end(TaskState.FINISHED);
    }

    // PENDING becomes RUNNING unless a cancel came first.
    private synchronized boolean begin() {
        // Synchronized so the check and the change happen as one step; a cancel set before this
        // call wins.
        if (this.state != TaskState.PENDING) {
            return false;
        }
        this.state = TaskState.RUNNING;
        return true;
    }

    // A cancel that came while running is kept.
    private synchronized void end(TaskState result) {
        // Only replaces RUNNING, so a CANCELLED or FAILED state set during the job is kept.
        if (this.state == TaskState.RUNNING) {
            this.state = result;
        }
    }
}
