/*
 * Keeps one shared model per history file name: the activities that can handle an intent, a list
 * of past choices, and observers that are notified when either changes. getInstance creates or
 * reuses the model and schedules a history load on a background thread while the flags allow it.
 * setIntent asks the package manager for matching activities; updateAndNotify then passes them,
 * with a read-only view of the history, to mHistoryWriter and notifies observers. chooseActivity
 * and setDefaultActivity append weighted records, trim the list and schedule a save, all under
 * mInstanceLock.
 */
package com.CyleRia.AssalaNasri;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserHistoryModel extends DataSetObservable {
	static final String TAG = ChooserHistoryModel.class.getSimpleName();
	private static final Object sRegistryLock = new Object();
	final Object mInstanceLock = new Object();
	/**
	 * Models are keyed by the file name exactly as passed to getInstance, before any .xml suffix
	 * is added.
	 */
	private static final Map sRegistry = new HashMap();
	/**
	 * A single worker thread, so load and save tasks run one at a time in the order they were
	 * submitted.
	 */
	private static final Executor sExecutor = Executors
			.newSingleThreadExecutor();
	private final List mActivities = new ArrayList();
	final List mHistory = new ArrayList();
	private ListsChangedListener mHistoryWriter = new AppRankSorter(this,
			(byte) 0);

	/**
	 * Most records kept: with 53 records, trimHistory drops the 3 at the front.
	 */
	private int mHistoryLimit = 50;
	final Context mContext;
	final String mHistoryFileName;
	private Intent mIntent;
	private Availability mListener;
	/**
	 * getInstance schedules a load only while this and mHistoryDirty are both true, then clears
	 * this until a save sets it again.
	 */
	private boolean mCanReadHistory = true;
	private boolean mHistoryRead = false;
	boolean mHistoryDirty = true;
	final Handler mHandler = new Handler();

	private ChooserHistoryModel(Context context, String historyFileName) {
		this.mContext = context.getApplicationContext();
		// A non-empty name gains .xml unless it already ends with it, so history becomes
		// history.xml; an empty name is kept as is, and the load and save steps skip it.
		if ((TextUtils.isEmpty(historyFileName))
				|| (historyFileName.endsWith(".xml")))
			this.mHistoryFileName = historyFileName;
		else
			this.mHistoryFileName = (historyFileName + ".xml");
	}

	public static ChooserHistoryModel getInstance(Context context,
			String historyFileName) {
		synchronized (sRegistryLock) {
			ChooserHistoryModel dataModel = (ChooserHistoryModel) sRegistry
					.get(historyFileName);
			if (dataModel == null) {
				dataModel = new ChooserHistoryModel(context, historyFileName);
				sRegistry.put(historyFileName, dataModel);
			}

			synchronized (dataModel.mInstanceLock) {
				if ((dataModel.mCanReadHistory) && (dataModel.mHistoryDirty)) {
					dataModel.mCanReadHistory = false;
					dataModel.mHistoryRead = true;
					if (!TextUtils.isEmpty(dataModel.mHistoryFileName)) {
						sExecutor.execute(new LoadHistoryTask(dataModel,
								(byte) 0));
					}

				}

			}

			return dataModel;
		}
	}

	/**
	 * Callers must have obtained the model through getInstance, which sets mHistoryRead; otherwise
	 * the throw below fires. A successful add trims, schedules a save when a file name exists, and
	 * recomputes the ranking.
	 */
	private boolean addHistoricalRecord(ComponentTimeWeight historicalRecord) {
		synchronized (mInstanceLock) {
			boolean added = this.mHistory.add(historicalRecord);
			if (added) {
				this.mHistoryDirty = true;
				trimHistory();
				synchronized (mInstanceLock) {
					if (!this.mHistoryRead) {
						throw new IllegalStateException(
								"No preceding call to #readHistoricalData");
					}
					if (this.mHistoryDirty) {
						this.mHistoryDirty = false;
						this.mCanReadHistory = true;
						if (!TextUtils.isEmpty(this.mHistoryFileName)) {
							sExecutor.execute(new SaveHistoryTask(this,
									(byte) 0));
						}

					}

				}

				updateAndNotify();
			}
			return added;
		}
	}

	final void updateAndNotify() {
		synchronized (mInstanceLock) {
			// Nothing happens while no activities are resolved; the writer gets the live activity
			// list and a read-only history view, and observers are told afterwards.
			if ((this.mHistoryWriter != null) && (!this.mActivities.isEmpty())) {
				ListsChangedListener historyWriter = this.mHistoryWriter;
				Intent intent = this.mIntent;
				List activities = this.mActivities;
				List historicalRecords = Collections
						.unmodifiableList(this.mHistory);
				historyWriter.onListsChanged(activities, historicalRecords);
				notifyChanged();
			}
		}
	}

	/**
	 * Only addHistoricalRecord calls this, with mInstanceLock held; records are appended, so index
	 * 0 is the oldest and is removed first.
	 */
	final void trimHistory() {
		List history = this.mHistory;
		int historySize = history.size();
		int numToPrune = historySize - this.mHistoryLimit;
		if (numToPrune <= 0) {
			return;
		}
		this.mHistoryDirty = true;
		for (int i = 0; i < numToPrune; i++)
			history.remove(0);
	}

	public final int getActivityCount() {
		synchronized (mInstanceLock) {
			return this.mActivities.size();
		}
	}

	/**
	 * Matches by reference, not equals, and reads the list without taking mInstanceLock; returns
	 * -1 when no entry wraps this ResolveInfo.
	 */
	public final int indexOfActivity(ResolveInfo activity) {
		List activities = this.mActivities;
		int activityCount = activities.size();
		for (int i = 0; i < activityCount; i++) {
			WeightedResolveInfo currentActivity = (WeightedResolveInfo) activities
					.get(i);
			if (currentActivity.resolveInfo == activity) {
				return i;
			}
		}
		return -1;
	}

	public final ResolveInfo getActivity(int index) {
		synchronized (mInstanceLock) {
			return ((WeightedResolveInfo) this.mActivities.get(index)).resolveInfo;
		}
	}

	public final void setIntent(Intent intent) {
		synchronized (mInstanceLock) {
			// The same Intent instance causes no new package manager query, but an equal yet
			// distinct Intent does trigger one.
			if (this.mIntent == intent) {
				return;
			}
			this.mIntent = intent;

			this.mActivities.clear();
			if (this.mIntent != null) {
				List resolveInfos = this.mContext.getPackageManager()
						.queryIntentActivities(this.mIntent, 0);
				int resolveInfoCount = resolveInfos.size();
				for (int i = 0; i < resolveInfoCount; i++) {
					ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
					this.mActivities.add(new WeightedResolveInfo(this,
							resolveInfo));
				}

				updateAndNotify();
			} else {
				// With no intent the list stays empty and observers are told directly, because
				// updateAndNotify skips an empty list.
				notifyChanged();
			}
		}
	}

	public final void setListener(Availability view) {
		this.mListener = view;
	}

	public final Intent chooseActivity(int index) {
		ComponentName chosenName;
		WeightedResolveInfo chosenActivity = (WeightedResolveInfo) this.mActivities
				.get(index);
		chosenName = new ComponentName(
				chosenActivity.resolveInfo.activityInfo.packageName,
				chosenActivity.resolveInfo.activityInfo.name);
		Intent choiceIntent = new Intent(this.mIntent);
		choiceIntent.setComponent(chosenName);
		if (this.mListener != null) {
			Intent choice = new Intent(choiceIntent);
			// When the listener reports ready, null is returned and no history record is written.
			if (this.mListener.isReady())
				return null;

		}

		ComponentTimeWeight historicalRecord = new ComponentTimeWeight(
				chosenName, System.currentTimeMillis(), 1.0F);
		addHistoricalRecord(historicalRecord);
		return choiceIntent;
	}

	public final ResolveInfo getDefaultActivity() {
		synchronized (mInstanceLock) {
			if (!this.mActivities.isEmpty()) {
				return ((WeightedResolveInfo) this.mActivities.get(0)).resolveInfo;
			}
		}
		return null;
	}

	public final void setDefaultActivity(int index) {
		WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo) this.mActivities
				.get(index);
		WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo) this.mActivities
				.get(0);
		// The chosen entry is boosted past the current first one: with a first weight of 3 and a
		// chosen weight of 1, the record weighs 3 - 1 + 5 = 7.
		float weight = newDefaultActivity != null ? newDefaultActivity.weight
				- oldDefaultActivity.weight + 5.0F : 1.0F;
		ComponentName defaultName = new ComponentName(
				oldDefaultActivity.resolveInfo.activityInfo.packageName,
				oldDefaultActivity.resolveInfo.activityInfo.name);
		ComponentTimeWeight historicalRecord = new ComponentTimeWeight(
				defaultName, System.currentTimeMillis(), weight);
		addHistoricalRecord(historicalRecord);
	}
}
