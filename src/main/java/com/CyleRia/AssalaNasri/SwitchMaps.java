/*
 * Static lookup tables that map the constants of four enums to small case numbers. Each table is
 * indexed by a constant's ordinal() and sized to that enum's values().length. Slots that are never
 * assigned stay 0.
 */
package com.CyleRia.AssalaNasri;

final class SwitchMaps {
	/**
	 * Sized to the current number of PlayOrder constants; SEQUENTIAL maps to 1 and SHUFFLE to 2.
	 */
	static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus;
	static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlaybackState;
	static final int[] $SwitchMap$com$CyleRia$AssalaNasri$RepeatMode;

	static {
		// Each assignment has its own catch for NoSuchFieldError, so a constant missing at run
		// time leaves only its own slot at 0 and the rest still fill.
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		// The three error statuses map to 1, 2 and 3; any other PlaylistStatus reads as 0.
		$SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// Preparing, Stopped, Playing and Paused map to 1 through 4 in that order.
		$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		// OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
		$SwitchMap$com$CyleRia$AssalaNasri$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
