/*
 * Declares the four player states that AudioServiceReceiver switches on after parsing the STATE
 * extra with valueOf.
 */
package com.CyleRia.AssalaNasri;

/** The state of AudioService's player, broadcast as the STATE extra by its name. */
enum PlaybackState {
    Preparing,
    Stopped,
    Playing,
    Paused
}
