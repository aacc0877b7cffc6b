/*
 * Store-page helpers: two flags fixed to false, a parser for the id parameter, and an opener that
 * falls back from the store link to the web link, then to a toast.
 */
package com.CyleRia.AssalaNasri;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens store pages. This build is for Google Play: neither Amazon's nor an alternate store.
 */
final class MarketUtils {
    private MarketUtils() {
    }

    static boolean isAmazonMarket() {
        return false;
    }

    static boolean isAlternateMarket() {
        return false;
    }

    /** The package id that a "details?id=..." sublink names, or "" when it names none. */
    static String getAmazonId(String sublink) {
        int start = sublink.indexOf("id=");
        if (start < 0) {
            return "";
        }
        int end = sublink.indexOf('&', start);
        return sublink.substring(start + 3, end < 0 ? sublink.length() : end);
    }

    /** The alternate store's web link for the sublink's page. */
    static String getAlternateMarketLink(Context context, String sublink) {
        String id = getAmazonId(sublink);
        // Returns null, not an empty string, when the sublink names no id.
        return id.length() > 0 ? "http://play.google.com/store/apps/details?id=" + id : null;
    }

    /** Opens the store app's link, else its web link, else says that neither could be opened. */
    static void openLink(Context context, String link, String webLink) {
        // ActivityNotFoundException means no installed app handles that link, which triggers the
        // next fallback.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
            } catch (ActivityNotFoundException e2) {
                // Reached only when neither link can be opened.
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
