/*
 * Lookup tables that turn each constant of PlayOrder, PlaylistStatus, PlaybackState and RepeatMode
 * into a small case number, so a switch can branch on table[constant.ordinal()]. Each array is
 * sized to its enum's values().length and filled in the static initializer. Slots that are never
 * assigned read 0.
 */
package com.CyleRia.AssalaNasri;

final class EnumSwitchMaps2
{
  /**
   * PlayOrder gets SEQUENTIAL 1 and SHUFFLE 2; this array is created in its declaration, which
   * runs before the static block.
   */
  static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus;
  static final int[] $SwitchMap$com$CyleRia$AssalaNasri$PlaybackState;
  static final int[] $SwitchMap$com$CyleRia$AssalaNasri$RepeatMode;
  
  static
  {
    // Each store sits in its own try. A constant missing from the loaded enum raises
    // NoSuchFieldError, which is swallowed; that slot stays 0 while the other constants still get
    // their numbers.
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    // The three PlaylistStatus error kinds take 1, 2 and 3 in the order SAVING, LOADING,
    // EXPANDING; any other status maps to 0.
    $SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    // Example: if Paused had ordinal 3, slot 3 would hold 4, so a lookup for Paused yields case 4
    // wherever it sits in the enum.
    $SwitchMap$com$CyleRia$AssalaNasri$PlaybackState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
    $SwitchMap$com$CyleRia$AssalaNasri$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$AssalaNasri$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
  
  /**
   * Holds no instance state; all data lives in the static arrays.
   */
  EnumSwitchMaps2() {}
}
