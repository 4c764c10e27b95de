/*
 * Keeps the views of one match row: both team names and logos, the date, score, status, comment
 * count and an arrow. With no constructor, the code that inflates the row assigns these fields.
 */
package net.valsavik.mobile.adapters.matches;

import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import net.valsavik.mobile.ui.customs.RobotoLightTextView;
import net.valsavik.mobile.ui.customs.RobotoMediumTextView;

/**
 * A ViewHolder used by lists of Matches
 */
public final class MatchDetailHolder {

	public RobotoLightTextView team1NameView;
	public RobotoLightTextView team2NameView;

	public NetworkImageView team1Logo;
	public NetworkImageView team2Logo;

	public RobotoLightTextView dateView;
	public RobotoMediumTextView scoreView;
	public RobotoMediumTextView statusView;

	public RobotoMediumTextView commentsView;

	public ImageView arrowView;
}
