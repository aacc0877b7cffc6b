/*
 * Maps a track_types entry to how the track is played, with FILE as the fallback for anything
 * unrecognized.
 */
package com.CyleRia.AssalaNasri;

/**
 * How a track is played. The code is the number a screen's AudioNNNNN_track_types array gives
 * for the track: 0 a whole audio file, 1 a live stream, 2 a remote playlist (.m3u, .pls) that
 * the playlist manager expands into tracks.
 */
enum PlayerType {
    FILE(0),
    STREAM(1),
    PLAYLIST(2);

    private final int code;

    PlayerType(int code) {
        this.code = code;
    }

    int getCode() {
        return this.code;
    }

    /** A live stream has no end and no fixed file, so it is neither cached nor set as a sound. */
    boolean isLiveStream() {
        return this == STREAM;
    }

    /** The type for a track_types entry; an unknown or blank entry is a whole file. */
    static PlayerType fromCode(String code) {
        if (code != null) {
            for (PlayerType type : values()) {
                // The entry is trimmed first, so " 2" gives PLAYLIST, while "3" or "" fall through
                // to FILE.
                if (String.valueOf(type.code).equals(code.trim())) {
                    return type;
                }
            }
        }
        return FILE;
    }
}
