/*
 * Cannot be instantiated and offers only an initialize hook with no body.
 */
package com.CyleRia.AssalaNasri;

/**
 * Stand-in for the analytics service that the About dialog starts; the program sends no analytics.
 */
final class AnalyticsHelper {
    private AnalyticsHelper() {
    }

    static void initialize() {
    }
}
