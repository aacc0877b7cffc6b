/*
 * Reads the default shared preferences on every call, so a change takes effect at once. A missing
 * "player_type" passes null to PlayerType.fromCode.
 */
package com.CyleRia.AssalaNasri;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player type chosen in the app's preferences ("player_type", a track type code); a
 * whole-file player when none is chosen.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    static PlayerType getPlayerType(Context context) {
        return PlayerType.fromCode(PreferenceManager.getDefaultSharedPreferences(context).getString("player_type", null));
    }
}
