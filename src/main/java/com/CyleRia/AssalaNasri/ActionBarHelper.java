/*
 * Static helpers that read the manifest through the PackageManager and drive the ActionBarSherlock
 * action bar. getThemeId resolves a theme id once, and applyTheme and updateTheme use it to title
 * the bar and give it a background. handleOptionsItem serves the About and Up items. The Up item
 * depends on getParent and the manifest's parent entry.
 */
package com.CyleRia.AssalaNasri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar helpers: the screen's theme (its theme resource from the manifest),
 * the home button, the app's name for texts, and the options every screen has (About, Up).
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** The class name of the activity's parent (its Up target) from the manifest, or null. */
    static String getParent(Activity activity) {
        try {
            // parentActivityName is null when the manifest declares no parent, and
            // handleOptionsItem then leaves the home item unhandled.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The theme resource the manifest gives the activity, or the application's theme. */
    static int getThemeId(Context context) {
        if (context instanceof Activity) {
            try {
                ActivityInfo info = context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0);
                // getThemeResource gives the activity's own theme, or the application theme when
                // the activity sets none.
                return info.getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return context.getApplicationInfo().theme;
    }

    /** Shows the logo only when useLogo, and the home button as Up when homeAsUp. */
    static void configure(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setHomeButtonEnabled(homeAsUp);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Titles the action bar with the screen's label and gives it the theme's background. */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        actionBar.setTitle(activity.getTitle());
        updateTheme(actionBar, themeId);
    }

    /** Gives the action bar the background that the theme's action bar style names, if any. */
    static void updateTheme(ActionBar actionBar, int themeId) {
        // A themeId of 0 means no theme resource, so the bar keeps its current background.
        if (themeId == 0) {
            return;
        }
        Context context = actionBar.getThemedContext();
        TypedArray theme = context.obtainStyledAttributes(themeId, new int[] {com.actionbarsherlock.R.attr.actionBarStyle});
        int style = theme.getResourceId(0, 0);
        // The first array is recycled before the second is obtained, so only one TypedArray is
        // held at a time.
        theme.recycle();
        // Either a style with no background or a theme with no action bar style leaves the bar
        // unchanged.
        if (style != 0) {
            TypedArray bar = context.obtainStyledAttributes(style, new int[] {com.actionbarsherlock.R.attr.background});
            Drawable background = bar.getDrawable(0);
            bar.recycle();
            if (background != null) {
                actionBar.setBackgroundDrawable(background);
            }
        }
    }

    /** The app's name as the launcher shows it. */
    static String getAppName(Context context, int themeId) {
        // The label comes from the application info alone, and themeId plays no part in it.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The options every screen has: About opens the screen's dialog 0, Up (home) goes back to the
     * parent screen that the manifest names. Returns whether the item was one of them.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            // Dialog 0 must be the About dialog in any activity that routes its items here.
            activity.showDialog(0);
            return true;
        }
        if (id == android.R.id.home) {
            String parent = getParent(activity);
            if (parent != null) {
                Intent intent = new Intent().setClassName(activity, parent);
                // CLEAR_TOP brings an existing parent instance forward and closes the activities
                // above it, and finish also ends this one, so Up leaves no copy behind.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                return true;
            }
        }
        // A home item without a parent also returns false, so the caller passes it on to its
        // superclass.
        return false;
    }
}
