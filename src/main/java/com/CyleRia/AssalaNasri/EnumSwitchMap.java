/*
 * Maps enum constants to small case numbers through arrays indexed by ordinal, so callers can
 * switch on playOrderMap[x.ordinal()] and similar. Each array has one slot per constant of its
 * enum; unassigned slots stay 0, and assigned numbers start at 1.
 */
package com.CyleRia.AssalaNasri;

/**
 * Lookup tables mapping enum values to switch case indices.
 */
final class EnumSwitchMap {
	static final int[] playOrderMap = new int[PlayOrder.values().length];
	static {
		try {
			// Each assignment has its own try, so a NoSuchFieldError for one constant leaves only
			// that slot at 0 while the rest still get filled.
			playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
	static final int[] playlistStatusMap = new int[PlaylistStatus.values().length];
	static {
		try {
			playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
	static final int[] playbackStateMap = new int[PlaybackState.values().length];
	static {
		try {
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			// Playing maps to 3 whatever its ordinal is, so the case number does not follow the
			// enum's declaration order.
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
	static final int[] repeatModeMap = new int[RepeatMode.values().length];
	static {
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
