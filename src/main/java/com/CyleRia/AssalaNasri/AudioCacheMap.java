/*
 * Keeps per-URI entries (state, downloaded flag, cached and temp paths, priority) and serializes
 * them two ways: writeTo and readFrom for the file the saver and loader use, writeToParcel and
 * CREATOR for intents. Setters create a missing entry through entryFor, while readers fall back to
 * CacheItem.empty() and leave the map unchanged. Only setStatus notifies, and only when the state
 * really changes.
 */
package com.CyleRia.AssalaNasri;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The map of what the audio cache holds: one CacheItem per track URI. It travels between
 * AudioCacheService and its saver and loader as a Parcelable and is kept in a screen's cache
 * file. The screens' refresh tasks read and change it from worker threads, so every access
 * holds the map's lock; the listener hears of state changes after the lock is let go.
 */
final class AudioCacheMap implements PendingTask, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    AudioCacheMap() {
    }

    /**
     * Returns the entry for uri, adding a new CacheItem first when there is none; callers hold the
     * lock, except readFrom and CREATOR, which fill a map no other thread has yet.
     */
    private CacheItem entryFor(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    /**
     * Reads the listener under the lock so a setListener from another thread is seen; with no
     * listener the change goes unreported.
     */
    private void notifyStatus(String uri, CacheState status) {
        CacheListener l;
        synchronized (this) {
            l = listener;
        }
        if (l != null) {
            l.onStatusChanged(uri, status);
        }
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized void setDownloaded(String uri, boolean downloaded) {
        entryFor(uri).downloaded = downloaded;
    }

    @Override
    public void setStatus(String uri, CacheState status) {
        boolean changed;
        synchronized (this) {
            CacheItem item = entryFor(uri);
            // A repeated state reports nothing; an entry created here compares against a fresh
            // CacheItem's state.
            changed = item.state != status;
            item.state = status;
        }
        if (changed) {
            notifyStatus(uri, status);
        }
    }

    @Override
    public synchronized void setPriority(String uri, int priority) {
        entryFor(uri).priority = priority;
    }

    @Override
    public void setPriorityStatus(String uri, int priority, CacheState status) {
        // Priority is stored before the status, so a listener told of the new status already finds
        // the new priority.
        setPriority(uri, priority);
        setStatus(uri, status);
    }

    @Override
    public synchronized void setFilePath(String uri, String path) {
        // A null path is stored as an empty string, since writeTo's writeUTF cannot take null.
        entryFor(uri).path = path != null ? path : "";
    }

    @Override
    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isCached(String uri) {
        // An unknown uri is not cached, and asking adds no entry.
        CacheItem item = items.get(uri);
        return item != null && item.downloaded;
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public synchronized String getCachePath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public synchronized String getTempPath(String uri) {
        return getItem(uri).tempPath;
    }

    /**
     * The app's cache folder, under which the tracks are downloaded. Android points the
     * java.io.tmpdir property at that folder when it starts the app, so the map needs no Context.
     */
    @Override
    public String getCacheFolder() {
        return new File(System.getProperty("java.io.tmpdir"), "audio").getPath();
    }

    /**
     * A new file name in the cache folder for the track's next download, so a download never
     * writes over the file already cached; it is kept as the entry's temp path.
     */
    @Override
    public synchronized String createTempPath(String uri) {
        // Example: a uri whose hashCode is 255 and a clock at 1000 gives ff_1000; if that file
        // exists the stamp steps to 1001, and so on until a free name turns up. A negative
        // hashCode prints as eight hex digits.
        String base = Integer.toHexString(uri.hashCode()) + "_";
        long stamp = System.currentTimeMillis();
        File file = new File(getCacheFolder(), base + stamp);
        while (file.exists()) {
            file = new File(getCacheFolder(), base + (++stamp));
        }
        // Only the name is chosen; no file is created here, and the path is remembered so
        // getTempPath returns it.
        entryFor(uri).tempPath = file.getPath();
        return file.getPath();
    }

    /** Writes the entries to a screen's cache file. */
    synchronized void writeTo(DataOutputStream out) throws IOException {
        // Layout: an entry count, then per entry the uri, the state's name, the downloaded flag,
        // the path, the temp path and the priority; readFrom reads the same fields in the same
        // order.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeUTF(item.state.name());
            out.writeBoolean(item.downloaded);
            out.writeUTF(item.path);
            out.writeUTF(item.tempPath);
            out.writeInt(item.priority);
        }
    }

    /** The map that a screen's cache file holds. */
    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // A uri that appears twice keeps one entry, whose fields come from its last record.
            CacheItem item = map.entryFor(in.readUTF());
            try {
                item.state = CacheState.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                // A state name that CacheState does not have becomes an IOException, which the
                // loader reports as ERROR.
                throw new IOException(e);
            }
            item.downloaded = in.readBoolean();
            item.path = in.readUTF();
            item.tempPath = in.readUTF();
            item.priority = in.readInt();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        // Same field order as writeTo, which CREATOR reads back in turn.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeString(e.getKey());
            out.writeString(item.state.name());
            out.writeInt(item.downloaded ? 1 : 0);
            out.writeString(item.path);
            out.writeString(item.tempPath);
            out.writeInt(item.priority);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                CacheItem item = map.entryFor(in.readString());
                item.state = CacheState.valueOf(in.readString());
                item.downloaded = in.readInt() != 0;
                item.path = in.readString();
                item.tempPath = in.readString();
                item.priority = in.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
