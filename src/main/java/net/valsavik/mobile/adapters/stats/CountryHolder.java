/*
 * Finds the title, country logo and the minutes, matches and goals text views of one country row
 * in the constructor, so each row is searched only once.
 */
package net.valsavik.mobile.adapters.stats;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import net.valsavik.mobile.R;

/**
 * A holder for the country cells with minutes, matches and goals
 */
public final class CountryHolder {

	public TextView title;

	public NetworkImageView logo;

	public TextView minutes;

	public TextView matches;

	public TextView goals;

	/**
	 * Matches and goals are read from the same matchs and buts ids that the competition holder
	 * uses.
	 */
	public CountryHolder(View stub) {
		this.title = (TextView) stub.findViewById(R.id.title);
		this.logo = (NetworkImageView) stub.findViewById(R.id.logo_country);
		this.minutes = (TextView) stub.findViewById(R.id.minutes);
		this.matches = (TextView) stub.findViewById(R.id.matchs);
		this.goals = (TextView) stub.findViewById(R.id.buts);
	}

}
