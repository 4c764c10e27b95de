/*
 * Finds the title, championship color strip and the minutes, matches and goals text views of one
 * competition row in the constructor, so each row is searched only once.
 */
package net.valsavik.mobile.adapters.stats;

import android.view.View;
import android.widget.TextView;

import net.valsavik.mobile.R;

/**
 * A holder for the competition cells with minutes, matches and goals
 */
public final class CompetitionHolder {

	public TextView title;

	public View championshipColor;

	public TextView minutes;

	public TextView matches;

	public TextView goals;

	/**
	 * The stub should contain these ids; any that are missing leave their field null.
	 */
	public CompetitionHolder(View stub) {
		this.title = (TextView) stub.findViewById(R.id.title);
		this.championshipColor = stub.findViewById(R.id.color_championship);
		this.minutes = (TextView) stub.findViewById(R.id.minutes);
		this.matches = (TextView) stub.findViewById(R.id.matchs);
		this.goals = (TextView) stub.findViewById(R.id.buts);
	}
}
