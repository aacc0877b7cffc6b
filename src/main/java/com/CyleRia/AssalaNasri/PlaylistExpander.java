/*
 * Builds a screen's playlist off the UI path and expands entries of type PLAYLIST by fetching them
 * over HTTP. Each remote playlist is read line by line as .m3u, or as .pls once a [playlist] line
 * appears, and every address found becomes a STREAM track. build runs at most once, moving state
 * from PENDING to RUNNING and then to FINISHED, FAILED or CANCELLED. cancel sets the state and
 * disconnects the open connection; the IOException that follows is then treated as a cancel, not
 * as a failure. Any failed fetch drops the whole playlist.
 */
package com.CyleRia.AssalaNasri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a screen's playlist from its resource arrays for a playlist manager: an entry whose
 * track type is PLAYLIST names a remote playlist (.m3u or .pls over HTTP), which is fetched and
 * turned into its tracks; every other entry is one track. cancel() may be called from another
 * thread while build() runs.
 */
final class PlaylistExpander {
    /**
     * Applies, in milliseconds, to both connecting and reading for each remote playlist.
     */
    private static final int TIMEOUT_MILLISECS = 15000;

    private final String id;
    private final String name;
    /**
     * If never set, this stays null, and Playlist falls back to AUTOMATIC, and likewise order and
     * repeat fall back to SEQUENTIAL and OFF; the owner is stored as null.
     */
    private PlaylistSource source;
    private String owner;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    /**
     * Each entry is {file, title, description, type}, with empty strings where an array was short.
     */
    private final List<String[]> entries = new ArrayList<String[]>();
    /**
     * This is volatile so that a cancel from another thread is seen by the running loop.
     */
    private volatile TaskState state = TaskState.PENDING;
    /**
     * This holds the connection of the fetch under way, so cancel can close it from another
     * thread.
     */
    private volatile HttpURLConnection connection;

    PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    PlaylistExpander setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder order) {
        this.playOrder = order;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /** One entry per file, with the title, description and track type of the same row. */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            this.entries.add(new String[] {files[i], i < titles.length ? titles[i] : "",
                    i < descriptions.length ? descriptions[i] : "", i < types.length ? types[i] : ""});
        }
        return this;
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

    void cancel() {
        // The state is set before the disconnect, so the IOException it causes finds CANCELLED and
        // is not logged as a failure.
        this.state = TaskState.CANCELLED;
        // The field is read once into a local, because expand may clear it at the same moment.
        HttpURLConnection open = this.connection;
        if (open != null) {
            open.disconnect();
        }
    }

    /** The playlist, or null when it was cancelled or a remote playlist could not be read. */
    Playlist build() {
        // Only the first call gets past this point; a second call, or one made after cancel,
        // returns null.
        synchronized (this) {
            if (this.state != TaskState.PENDING) {
                return null;
            }
            this.state = TaskState.RUNNING;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            for (String[] entry : this.entries) {
                // This check runs between entries, so a cancel stops the build before the next
                // fetch.
                if (this.isCancelled()) {
                    return null;
                }
                if (PlayerType.fromCode(entry[3]) == PlayerType.PLAYLIST) {
                    this.expand(entry[0], entry[1], entry[2], items);
                } else {
                    items.add(AudioItem.fromResource(entry[0], entry[1], entry[2], entry[3]));
                }
            }
        } catch (IOException e) {
            // A cancel that closed the connection mid-read also ends up here, but it keeps the
            // CANCELLED state.
            if (!this.isCancelled()) {
                e.printStackTrace();
                this.state = TaskState.FAILED;
            }
            return null;
        }
        synchronized (this) {
            // A cancel that came after the last entry still makes the result null.
            if (this.state != TaskState.RUNNING) {
                return null;
            }
            this.state = TaskState.FINISHED;
        }
        Playlist playlist = new Playlist(this.id, this.name, this.source, this.owner, items);
        playlist.setPlayOrder(this.playOrder);
        playlist.setRepeatMode(this.repeatMode);
        if (playlist.getPlayOrder() == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        return playlist;
    }

    // Fetches the remote playlist at url and adds a live-stream track for each address it lists,
    // titled as the playlist says or else with the entry's own title.
    private void expand(String url, String title, String description, List<AudioItem> items) throws IOException {
        // Relative addresses inside the playlist are resolved against this URL.
        URL base = new URL(url);
        HttpURLConnection http = (HttpURLConnection) base.openConnection();
        // The connection is published before the request is made, so cancel can reach it while the
        // request blocks.
        this.connection = http;
        try {
            http.setConnectTimeout(TIMEOUT_MILLISECS);
            http.setReadTimeout(TIMEOUT_MILLISECS);
            // Any status other than 200 counts as a failed read and ends the whole build.
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + http.getResponseCode() + " for " + url);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
            List<String> urls = new ArrayList<String>();
            List<String> titles = new ArrayList<String>();
            String nextTitle = null;
            boolean pls = false;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int equals = line.indexOf('=');
                // The key is the lowercased text before the first '=', so "File1=x" gives "file1";
                // a line with no '=' or starting with one gives "".
                String key = equals > 0 ? line.substring(0, equals).toLowerCase() : "";
                // After a [playlist] line, the rest of the file is read as .pls and .m3u lines are
                // ignored.
                if (line.equalsIgnoreCase("[playlist]")) {
                    pls = true;
                } else if (pls && key.matches("file\\d+")) {
                    // .pls: FileN=address, TitleN=title
                    set(urls, Integer.parseInt(key.substring(4)), new URL(base, line.substring(equals + 1).trim()).toString());
                } else if (pls && key.matches("title\\d+")) {
                    set(titles, Integer.parseInt(key.substring(5)), line.substring(equals + 1).trim());
                } else if (!pls && line.startsWith("#EXTINF:")) {
                    // .m3u: #EXTINF:length,title before the address
                    int comma = line.indexOf(',');
                    // With no comma the title is null, and the entry's own title is used later.
                    nextTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
                } else if (!pls && line.length() > 0 && !line.startsWith("#")) {
                    // Each address takes the pending #EXTINF title, which is then cleared so it
                    // belongs to that one address only.
                    urls.add(new URL(base, line).toString());
                    titles.add(nextTitle);
                    nextTitle = null;
                }
            }
            for (int i = 0; i < urls.size(); i++) {
                String address = urls.get(i);
                // Gaps in .pls numbering, for example File1 and File3 with no File2, leave null
                // slots that are skipped here.
                if (address != null) {
                    String trackTitle = i < titles.size() && titles.get(i) != null && titles.get(i).length() > 0 ? titles.get(i) : title;
                    // Every address found becomes a STREAM track carrying the entry's description.
                    items.add(new AudioItem(address, trackTitle, description, PlayerType.STREAM, false, false));
                }
            }
        } finally {
            // The field is cleared on both success and error, so a later cancel does not touch a
            // connection that is already finished.
            this.connection = null;
            http.disconnect();
        }
    }

    // .pls entries are numbered from 1.
    private static void set(List<String> list, int number, String value) {
        // The list is padded with nulls up to number; for example, number 3 on an empty list gives
        // three nulls and the value lands at index 2. Number 0 adds nothing and the value is
        // dropped.
        while (list.size() < number) {
            list.add(null);
        }
        if (number > 0) {
            list.set(number - 1, value);
        }
    }
}
