/*
 * Ranks a list of WeightedResolveInfo entries by how often and how recently their package appears
 * in a history queue of ComponentTimeWeight records, then sorts the list in place. onListsChanged
 * first resets every entry's weight to zero and indexes the entries by package name. It then walks
 * the queue from its last element to its first, adding each matching record's weight scaled by a
 * factor that shrinks after every match.
 */
package com.CyleRia.AssalaNasri;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRankSorter implements ListsChangedListener {
    final ActivityChooserModel source;
    /**
     * Package name to entry, rebuilt on each call; when two entries share a package, only the
     * later one is kept here and gets weight, and the earlier one stays at zero.
     */
    private final Map entriesByPackage= new HashMap();

    private AppRankSorter(ActivityChooserModel model) {
	source= model;
    }

    /**
     * The byte argument is not used; this only forwards to the private constructor.
     */
    AppRankSorter(ActivityChooserModel model, byte ignored) {
	this(model);
    }

    public void onListsChanged(List changedList, List queue) {
	Map map= entriesByPackage;
	map.clear();
	int count= changedList.size();
	for (int i= 0; i < count; i++) {
	    WeightedResolveInfo info=
		(WeightedResolveInfo)changedList.get(i);
	    info.weight= 0.0f;
	    map.put(info.resolveInfo.activityInfo.packageName, info);
	}
	float weight= 1.0f;
	// With an empty queue this is -1, the loop is skipped and every weight stays zero.
	int farmed= queue.size()-1;
	// newer entries weigh more: each older match counts 5% less
	for (int i= farmed; i >= 0; i--) {
	    ComponentTimeWeight unit=
		(ComponentTimeWeight)queue.get(i);
	    WeightedResolveInfo item= (WeightedResolveInfo)
		map.get(unit.component.getPackageName());
	    if (item != null) {
		item.weight+= unit.weight*weight;
		// The factor shrinks only after a match, so records for unknown packages do not age the
		// ones before them; three matches of weight 1 give 1 + 0.95 + 0.9025 = 2.8525.
		weight*= 0.95f;
	    }
	}
	// The order comes from WeightedResolveInfo's own natural ordering, using the weights just
	// computed.
	Collections.sort(changedList);
    }

}
