package com.CyleRia.AssalaNasri;

import java.util.List;

/**
 * Callback receiving the lists before and after a change.
 */
public interface ListsChangedListener {
	void onListsChanged(List previous_lists, List new_lists);
}
