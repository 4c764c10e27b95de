/*
 * Groups the views of a swipeable row, including the notify and favorite toggles; with no
 * constructor, whoever inflates the row assigns every field.
 */
package net.valsavik.mobile.adapters.holders;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.SwipeLayout;

/**
 * A ViewHolder holding the views of a swipeable item.
 */
public final class SwipeItemHolder {
	public SwipeLayout swipeLayout;

	public LinearLayout container;
	public NetworkImageView image;

	public TextView label;

	public ToggleButton notifyToggle;
	public ToggleButton favoriteToggle;
}
