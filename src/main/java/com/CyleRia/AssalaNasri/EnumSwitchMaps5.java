/*
 * Holds four lookup tables that turn a PlayOrder, PlaylistStatus, PlaybackState or RepeatMode
 * constant into a small case number for switch statements. Each table is indexed by the constant's
 * ordinal and sized to its enum's values(), so the numbers stay right even if the enum is
 * reordered. Constants not listed keep 0.
 */
package com.CyleRia.AssalaNasri;

final class EnumSwitchMaps5 {
    /**
     * Only this table is created at its declaration; the other three are created in the static
     * block, each just before its entries are written.
     */
    static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus;
    static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlaybackState;
    static final int[] $SwitchMap$com$CyleRia$AssalaNasri$RepeatMode;

    static {
        // Each entry sits in its own try, so a constant missing from the enum at run time throws
        // NoSuchFieldError here, is skipped, and leaves the rest filled.
        try {
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError v0) {
        }
        try {
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError v0) {
        }
        $SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError v0) {
        }
        try {
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError v0) {
        }
        try {
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError v0) {
        }
        $SwitchMap$com$CyleRia$AssalaNasri$PlaybackState = new int[PlaybackState.values().length];
        try {
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError v0) {
        }
        try {
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError v0) {
        }
        try {
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError v0) {
        }
        try {
            // For example, Paused maps to 4 whatever its ordinal is, and Stopped maps to 2.
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError v0) {
        }
        // RepeatMode gets 1 to 3 in the order OFF, ONE_TRACK, ALL_TRACKS.
        $SwitchMap$com$CyleRia$AssalaNasri$RepeatMode = new int[RepeatMode.values().length];
        try {
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError v0) {
        }
        try {
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError v0) {
        }
        try {
            EnumSwitchMaps5.$SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError v0) {
        }
    }
}
