/*
 * Two constants with no state of their own; callers compare them by identity.
 */
package com.CyleRia.AssalaNasri;

/** The order a playlist's tracks are played in: as listed, or in the playlist's shuffle order. */
enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
