/*
 * Passed to Playlist.next; the screen's next button uses MANUAL when not playing.
 */
package com.CyleRia.AssalaNasri;

/**
 * Why a playlist moves to its next track: the user asked (the repeat mode is not applied), or the
 * current track ended (ONE_TRACK plays it again, OFF stops after the last track).
 */
enum AdvanceReason {
    MANUAL,
    TRACK_ENDED
}
