/*
 * Stored by name in playlist files and read back with valueOf.
 */
package com.CyleRia.AssalaNasri;

/** What AudioService plays when a track ends: nothing more, the list again, or the same track. */
enum RepeatMode {
    OFF,
    ALL_TRACKS,
    ONE_TRACK
}
