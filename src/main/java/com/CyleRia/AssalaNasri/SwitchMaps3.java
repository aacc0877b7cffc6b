/*
 * Holds four lookup tables, one per enum, each indexed by a constant's ordinal and giving a fixed
 * case number counted from 1. A lookup through them therefore stays correct even if an enum's
 * constants are reordered, and constants not listed here keep 0.
 */
package com.CyleRia.AssalaNasri;

final class SwitchMaps3 {
	static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus;
	static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlaybackState;
	static final int[] $SwitchMap$com$CyleRia$AssalaNasri$RepeatMode;

	static {
		// Each assignment sits in its own try, so a constant missing at run time raises
		// NoSuchFieldError that leaves only its own entry at 0 instead of failing the class's
		// initialisation.
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError unused) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError unused) {
		}
		// For example, PlaylistStatus.ERROR_LOADING maps to 2 whatever its ordinal is. Each
		// table's length is the enum's constant count, so every ordinal falls in range.
		$SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError unused) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError unused) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError unused) {
		}
		$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError unused) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError unused) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError unused) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError unused) {
		}
		$SwitchMap$com$CyleRia$AssalaNasri$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError unused) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError unused) {
		}
		try {
			$SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError unused) {
		}
	}
}
