/*
 * Reads two parallel string arrays from resources, shows the titles in a list, and on a tap passes
 * the entry and title at the same index to ActivityLauncher.launchByName.
 */
package com.CyleRia.AssalaNasri;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The program's start: lists its entries and opens the chosen one through ActivityLauncher.
 */
public final class Launcher extends SherlockListActivity {
    private String[] entries;
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // entries and titles are paired by index, so both arrays must be the same length; a tapped
        // row whose position has no matching entry throws.
        entries = getResources().getStringArray(R.array.launcher_entries);
        titles = getResources().getStringArray(R.array.launcher_titles);
        // Only the titles are shown; the entry names stay hidden.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ActivityLauncher.launchByName(this, entries[position], titles[position]);
    }
}
