package com.CyleRia.AssalaNasri;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lists chooser activities, capped at maxActivityCount, with an optional footer row as the last
 * position.
 */
final class ChooserListAdapter extends BaseAdapter {
	/**
     * The ActivityChooserModel to use as a data source.
     */
    private ActivityChooserModel dataModel;

    /**
     * Maximal number of items shown in the activities list.
     */
    private int maxActivityCount;

    /**
     * Flag whether to show the default activity.
     */
    private boolean showDefaultActivity;

    /**
     * Flag whether to highlight the default activity when shown.
     */
    private boolean highlightDefault;
    
    private boolean showFooter;

    final ActivityChooserView chooserView;

    /**
     * Create a new instance.
     */
    private ChooserListAdapter(ActivityChooserView chooser) {
    	chooserView=chooser;
        // Default
        maxActivityCount = 4;

        // Default
        showDefaultActivity = true;
    }

    ChooserListAdapter(ActivityChooserView chooser, byte marker) {
        this(chooser);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getItemViewType(int position) {
    	// View type 1 is the footer, only at the last position; every other row is type 0.
    	return (this.showFooter && position == getCount() - 1) ? 1 : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getViewTypeCount() {
        // Only types 0 and 1 are produced, so one of the three declared types is never used.
        return 3;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount() {
        // dataModel must be set first; a null model throws here.
        int activityCount = dataModel.getActivityCount();
        // A hidden default drops one row. Example: 6 activities, default hidden, max 4, footer on
        // gives min(5, 4) + 1 = 5.
        if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
            activityCount--;
        }
        int count = Math.min(activityCount, maxActivityCount);
        if (this.showFooter) {
            count++;
        }
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getItem(int position) {
    	
        switch (getItemViewType(position)) {
            case 0:
            {
            	int i = position;
            	// With the default hidden, positions shift by one past it, so row 0 shows model
            	// activity 1.
            	if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
                    i++;
                }
                return dataModel.getActivity(i);
            }
            case 1:
                return null;
            default:
                // Only types 0 and 1 exist, so this branch is unreachable while getItemViewType
                // returns those.
                throw new IllegalArgumentException();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
            {
            	// A recycled footer view has id 1, not the item id, so it is reinflated instead of
            	// reused as an activity row.
            	if (convertView == null || convertView.getId() != R.id.abs__list_item) {
            		convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                }

                final PackageManager packageManager = chooserView.s.getPackageManager();

                // Set the icon
                final ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                final ResolveInfo activity = (ResolveInfo) getItem(position);
                final Drawable iconDrawable = activity.loadIcon(packageManager);
                iconView.setImageDrawable(iconDrawable);

                // Set the title.
                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                CharSequence label = activity.loadLabel(packageManager);
                titleView.setText(label);

                // Activated state is set only when this flag allows it.
                if (ActivityChooserView.t) {

                    // Highlight the default.
                    if (showDefaultActivity && position == 0 && highlightDefault) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }

                return convertView;
            }
            case 1:
            {
            	// Footer rows are tagged with id 1 so a recycled footer keeps its text and is not
            	// rebuilt.
            	if (convertView == null || convertView.getId() != 1) {
            		convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(1);
                    TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                    titleView.setText(chooserView.s.getString(R.string.activity_chooser_view_see_all));
                }
            	return convertView;
            }
            default:
            {
            	throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Sets the maximal number of items shown in the activities list.
     *
     * @param maxActivityCount The maximal activity count.
     */
    public final void setMaxActivityCount(int maxActivityCount) {
        // Listeners are notified only on a real change.
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets a data model to be used as a data source.
     *
     * @param dataModel The model to query for data.
     */
    public final void setDataModel(ActivityChooserModel dataModel) {
        final ActivityChooserModel oldDataModel = chooserView.b.dataModel;
        // The observer is registered only while the view is shown, so it is unregistered under the
        // same condition.
        if (oldDataModel != null && chooserView.isShown()) {
            try {
                // Unregistering a missing observer throws IllegalStateException, which is
                // swallowed.
                oldDataModel.unregisterObserver(chooserView.k);
            } catch (IllegalStateException e) {
                // The observer was not registered.
            }
        }
        this.dataModel = dataModel;
        if (dataModel != null && chooserView.isShown()) {
            dataModel.registerObserver(chooserView.k);
        }
        // Notified even when the same model is set again.
        notifyDataSetChanged();
    }

    /**
     * Sets whether to show the footer item.
     *
     * @param showFooter <code>true</code> to show the footer item.
     */
    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets whether to show the default activity.
     *
     * @param showDefaultActivity <code>true</code> to show the default activity.
     * @param highlightDefaultActivity <code>true</code> to highlight the default activity.
     */
    public final void setShowDefaultAndHighlight(boolean showDefaultActivity, boolean highlightDefaultActivity) {
        if (this.showDefaultActivity != showDefaultActivity || this.highlightDefault != highlightDefaultActivity) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefault = highlightDefaultActivity;
            notifyDataSetChanged();
        }
    }

    /**
     * Gets whether to show the default activity.
     *
     * @return <code>true</code> if the default activity will be shown.
     *
     * @see #setShowDefaultAndHighlight(boolean, boolean)
     */
    public final boolean isShowDefaultActivity() {
        return showDefaultActivity;
    }

    /**
     * Returns the maximal number of items shown in the activities list.
     *
     * @return The maximal item count.
     *
     * @see #setMaxActivityCount(int)
     */
    public final int getMaxActivityCount() {
        return maxActivityCount;
    }

    /**
     * Returns the default activity if such.
     *
     * @return The default activity.
     *
     * @see ActivityChooserModel#getDefaultActivity()
     */
    public final ResolveInfo getDefaultActivity() {
        // Throws when no data model is set.
        return dataModel.getDefaultActivity();
    }

    /**
     * Returns the number of activities in the data model.
     *
     * @return The activity count.
     */
    public final int getActivityCount() {
        return dataModel.getActivityCount();
    }

    /**
     * Returns the activity chooser model.
     *
     * @return The model.
     */
    public final ActivityChooserModel getDataModel() {
        return dataModel;
    }

    /**
     * Measures and returns the width of the widest activity view.
     *
     * @return The width.
     */
    public final int measureContentWidth() {
        // The user may have specified some of the target not to be shown but we
        // want to measure all resolveInfo to figure out the maximum width.
        final int oldMaxActivityCount = maxActivityCount;
        // Lifting the cap lets getCount include every activity, so the widest label is measured
        // even for hidden rows.
        maxActivityCount = Integer.MAX_VALUE;

        int contentWidth = 0;
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = getCount();
        View itemView = null;

        for (int i = 0; i < count; i++) {
            // The same view is passed back so each row reuses one inflated view while measuring.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }

        // Restore the original maximal item count.
        maxActivityCount = oldMaxActivityCount;

        return contentWidth;
    }
}
