/*
 * Builds, once when the class loads, one int table per enum that turns a constant's ordinal into a
 * small case number starting at 1.
 */
package com.CyleRia.AssalaNasri;

// Ordinal lookup tables for switch statements over the player enums.
final class EnumSwitchMaps {
	/**
	 * Sized from values(), so every ordinal is a valid index; constants not listed keep 0, which
	 * matches no case.
	 */
	static final int[] playOrder = new int[PlayOrder.values().length];
	static final int[] playlistError;
	static final int[] playbackState;
	static final int[] repeatMode;

	static {
		// Each assignment sits in its own try, so a constant missing at run time skips only its
		// own entry instead of failing class initialisation.
		try {
			playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		// For example, ERROR_LOADING's slot holds 2 whatever its position in PlaylistStatus.
		playlistError = new int[PlaylistStatus.values().length];
		try {
			playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		playbackState = new int[PlaybackState.values().length];
		try {
			playbackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
