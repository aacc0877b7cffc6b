/*
 * Builds a screen's bundled Playlist from its resource arrays, with chained setters that must all
 * be called before build. setResources reads the files, titles, descriptions and types arrays row
 * by row into tracks. build then creates the Playlist, applies order and repeat, and shuffles it
 * if asked. The name is used as the playlist's id as well.
 */
package com.CyleRia.AssalaNasri;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a screen's Playlist: its name ("folder/name"), its tracks from the screen's resource
 * arrays (files, titles, descriptions, track types), where it came from, its play order, repeat
 * mode and owning screen.
 */
final class PlaylistBuilder {
    private final Context context;
    private final List<AudioItem> items;
    private String name;
    private PlaylistSource source;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    private String owner;

    PlaylistBuilder(Context context) {
        this.context = context;
        // These defaults are the same as a Playlist's own, so any option left unset changes
        // nothing.
        this.items = new ArrayList<AudioItem>();
        this.source = PlaylistSource.AUTOMATIC;
        this.playOrder = PlayOrder.SEQUENTIAL;
        this.repeatMode = RepeatMode.OFF;
    }

    PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    PlaylistBuilder setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    PlaylistBuilder setPlayOrder(PlayOrder order) {
        this.playOrder = order;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    /** The class name of the screen the playlist belongs to. */
    PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /**
     * Adds one track per entry of the files array, with the title, description and track type
     * of the same row in the other arrays (blank where an array is shorter).
     */
    PlaylistBuilder setResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        // The resources come from the context passed here, not from the one given to the
        // constructor.
        Resources resources = context.getResources();
        String[] files = resources.getStringArray(filesResId);
        String[] titles = resources.getStringArray(titlesResId);
        String[] descriptions = resources.getStringArray(descriptionsResId);
        String[] types = resources.getStringArray(typesResId);
        // The files array decides how many tracks there are; for example, 3 files and 2 titles
        // give a third track with an empty title.
        for (int i = 0; i < files.length; i++) {
            this.items.add(AudioItem.fromResource(files[i], i < titles.length ? titles[i] : "",
                    i < descriptions.length ? descriptions[i] : "", i < types.length ? types[i] : ""));
        }
        return this;
    }

    Playlist build() {
        // The name is passed as both id and name, so two builds of the same screen list match each
        // other. Without an owner, the class name of the constructor's context is used.
        Playlist playlist = new Playlist(this.name, this.name, this.source,
                this.owner != null ? this.owner : this.context.getClass().getName(), this.items);
        playlist.setPlayOrder(this.playOrder);
        playlist.setRepeatMode(this.repeatMode);
        // The shuffle runs on the finished list, where track 0 is current, so track 0 stays first
        // in the shuffle.
        if (this.playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        return playlist;
    }
}
