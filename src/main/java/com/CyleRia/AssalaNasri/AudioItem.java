/*
 * Holds one track's fixed data, with the constructors turning every null string into an empty one
 * and a null type into FILE. fromResource decides from the file name whether a track is bundled
 * and whether it may be cached, and isSameAs compares tracks by place and playback type alone,
 * ignoring titles and tags.
 */
package com.CyleRia.AssalaNasri;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is (a file bundled in the playlist's asset folder, or a
 * URL), its title and description, how it is played, whether it may be downloaded for offline
 * play, and the artist, album and year a playlist file may give it. It travels in intents and
 * saved state as a Parcelable.
 */
final class AudioItem implements Parcelable {
    /**
     * Shared by every call to empty(), so it is always the same instance.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", PlayerType.FILE, false, false);

    private final String url;
    private final String title;
    private final String description;
    private final PlayerType type;
    private final boolean asset;
    private final boolean cacheable;
    private final String artist;
    private final String album;
    private final String year;

    AudioItem(String url, String title, String description, PlayerType type, boolean asset, boolean cacheable) {
        this(url, title, description, type, asset, cacheable, "", "", "");
    }

    AudioItem(String url, String title, String description, PlayerType type, boolean asset, boolean cacheable,
            String artist, String album, String year) {
        // Nulls become empty strings here, so isSameAs can call url.equals and the parcel carries
        // no null.
        this.url = url != null ? url : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.type = type != null ? type : PlayerType.FILE;
        this.asset = asset;
        this.cacheable = cacheable;
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }

    /**
     * The item for one entry of a screen's resource arrays. A name without a scheme is a file
     * bundled in the playlist's asset folder; anything else is a URL, which may be cached unless
     * it is a live stream.
     */
    static AudioItem fromResource(String file, String title, String description, String typeCode) {
        PlayerType type = PlayerType.fromCode(typeCode);
        boolean asset = file != null && !file.contains("://");
        return new AudioItem(file, title, description, type, asset, !asset && !type.isLiveStream());
    }

    private AudioItem(Parcel in) {
        this.url = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        // Fields are read in the order writeToParcel writes them; the type travels by its
        // constant's name, so valueOf fails on a name PlayerType lacks.
        this.type = PlayerType.valueOf(in.readString());
        this.asset = in.readInt() != 0;
        this.cacheable = in.readInt() != 0;
        this.artist = in.readString();
        this.album = in.readString();
        this.year = in.readString();
    }

    /** The file name in the playlist's asset folder for a bundled track, else the track's URL. */
    String getUrl() {
        return this.url;
    }

    String getTitle() {
        return this.title;
    }

    String getDescription() {
        return this.description;
    }

    PlayerType getSource() {
        return this.type;
    }

    boolean isAsset() {
        return this.asset;
    }

    boolean isCacheable() {
        return this.cacheable;
    }

    String getArtist() {
        return this.artist;
    }

    String getAlbum() {
        return this.album;
    }

    String getYear() {
        return this.year;
    }

    /** A bundled file has no address worth sharing; a URL is shown with the track. */
    boolean showsUri() {
        return !this.asset;
    }

    /** The same track: the same place and the same way of playing it. */
    boolean isSameAs(AudioItem other) {
        // Title, description and tags play no part, so a retitled entry at the same place still
        // counts as the same track.
        return other != null && this.asset == other.asset && this.type == other.type && this.url.equals(other.url);
    }

    /** The item that stands for no track: no track of a playlist is the same as it. */
    static AudioItem empty() {
        return EMPTY;
    }

    /** Two items, either of which may be missing, are the same track. */
    static boolean isSame(AudioItem item, AudioItem other) {
        // A missing first item is never the same, even when the other is missing too: isSame(null,
        // null) is false.
        return item != null && item.isSameAs(other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.url);
        out.writeString(this.title);
        out.writeString(this.description);
        // The enum's name, matched by valueOf in the parcel constructor.
        out.writeString(this.type.name());
        out.writeInt(this.asset ? 1 : 0);
        out.writeInt(this.cacheable ? 1 : 0);
        out.writeString(this.artist);
        out.writeString(this.album);
        out.writeString(this.year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
