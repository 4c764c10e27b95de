package net.valsavik.mobile.adapters.holders;

import android.view.View;
import android.widget.TextView;

import net.valsavik.mobile.R;

/**
 * A ViewHolder used to display a Championship item with its name and color
 */
public final class ChampionshipHolder {

	/**
	 * Both views are looked up once here so list rows can reuse them instead of searching the
	 * layout on each bind.
	 */
	public TextView nameView;
	public View colorView;

	public ChampionshipHolder(View view) {
		// The cast throws ClassCastException if the name_item view is not a TextView; a missing id
		// leaves the field null.
		this.nameView = (TextView) view.findViewById(R.id.name_item);
		this.colorView = view.findViewById(R.id.championship_color);
	}
}
