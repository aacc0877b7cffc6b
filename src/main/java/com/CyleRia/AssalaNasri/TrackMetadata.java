package com.CyleRia.AssalaNasri;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds track text fields and a list of items for its owner.
 *
 */
final class TrackMetadata {


    String album;

    String artist;

    List items;

    String title;

    String year;

    final TrackMetadataOwner owner;


    /**
     * Every text field starts as an empty string and items as an empty list, so none of them
     * begins null.
     */
    private TrackMetadata(TrackMetadataOwner owner) {
        super();
        this.owner = owner;
        title = "";
        artist = "";
        album = "";
        year = "";
        items = new ArrayList();
    }

    TrackMetadata(TrackMetadataOwner owner, byte unused) {
        this(owner);
    }
}
