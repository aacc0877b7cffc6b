/*
 * Negative input counts as zero. 3723000 ms is 3723 s: 1 hour, 2 minutes and 3 seconds, giving
 * "1:02:03". 65000 gives "1:05".
 */
package com.CyleRia.AssalaNasri;

import java.util.Locale;

/** Formats a track position or length in milliseconds as the screens show it: "m:ss" or "h:mm:ss". */
final class TimeFormatter {
    private TimeFormatter() {
    }

    static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
