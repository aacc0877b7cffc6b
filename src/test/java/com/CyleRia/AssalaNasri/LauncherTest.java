/*
 * Checks that the launcher list shows the Market79774 entry under its title. Tapping that entry
 * must open a view intent on the market scheme with the configured sublink as its data.
 */
package com.CyleRia.AssalaNasri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void storeEntryOpensTheStorePage() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The row is found by its place in the launcher_entries array, so the adapter's rows must
        // follow that array's order.
        int store = java.util.Arrays.asList(launcher.getResources().getStringArray(R.array.launcher_entries))
                .indexOf("Market79774");
        assertEquals(launcher.getString(R.string.Market79774_title),
                launcher.getListAdapter().getItem(store));

        shadowOf(launcher.getListView()).performItemClick(store);

        // The launch is read from the activity's shadow, so no store app is needed for the test.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://" + launcher.getString(R.string.Market79774_sublink),
                intent.getDataString());
    }
}
