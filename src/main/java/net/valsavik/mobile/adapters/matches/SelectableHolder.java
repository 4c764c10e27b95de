/*
 * Keeps the check box, title and network image of one selectable row; the calling code assigns the
 * fields.
 */
package net.valsavik.mobile.adapters.matches;

import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A ViewHolder for selectable rows
 */
public final class SelectableHolder {

	public CheckBox checkBox;
	public TextView titleView;
	public NetworkImageView imageView;
}
