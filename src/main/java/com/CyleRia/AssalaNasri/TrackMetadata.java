package com.CyleRia.AssalaNasri;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds track text fields and a list of items for its owner, the {@link MetadataBuilder} that
 * fills them in from a track's tags.
 *
 */
final class TrackMetadata {


    String album;

    String artist;

    List items;

    String title;

    String year;

    String duration;

    String genre;

    final MetadataBuilder owner;

    /** The metadata of a track whose tags could not be read. */
    private static final TrackMetadata EMPTY = new MetadataBuilder().build();


    /**
     * Every text field starts as an empty string and items as an empty list, so none of them
     * begins null.
     */
    private TrackMetadata(MetadataBuilder owner) {
        super();
        this.owner = owner;
        title = "";
        artist = "";
        album = "";
        year = "";
        duration = "";
        genre = "";
        items = new ArrayList();
    }

    TrackMetadata(MetadataBuilder owner, byte unused) {
        this(owner);
    }

    static TrackMetadata empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    /** Length in milliseconds, as the retriever gives it. */
    String getDuration() {
        return duration;
    }

    String getGenre() {
        return genre;
    }
}
