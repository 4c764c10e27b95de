/*
 * Backs a ListView of championship standings from a list of MatchEventItem records that mixes two
 * row kinds: separator rows with a group title, and ranking rows with a team's stats and crest.
 * getItemViewType reads each item's type field, and getView uses it to pick which layout to
 * inflate and which fields to bind. ListView recycles views per type, so a reused view always
 * matches its row kind. Ranking rows reuse MatchEventItem fields for standings columns, such as
 * minute for the rank and homeScore for the points.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.MatchEventItem;
import net.valsavik.mobile.commons.AppUtils;

public final class ChampionshipRankingAdapter extends BaseAdapter {
	// INSTANCE FIELDS
	private LayoutInflater inflater;
	private ArrayList<MatchEventItem> items;
	private Context context;

	// CONSTRUCTORS
	public ChampionshipRankingAdapter(LayoutInflater inflater,
			ArrayList<MatchEventItem> items, Context context) {
		this.items = items;
		this.inflater = inflater;
		this.context = context;
	}

	// INSTANCE METHODS
	@Override
	public final int getViewTypeCount() {
		// Each item's type must fall in 0..1, because ListView requires every view type to be
		// below this count.
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		return getItemAt(position).type;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	private MatchEventItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public final long getItemId(int position) {
		// Separator rows report id 0 and other rows report the item's own id, so several
		// separators share one id.
		return getItemViewType(position) == MatchEventItem.SEPARATOR ? 0 : items.get(position).id;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// ListView passes back only a convertView of the same type, so a non-null view already has
		// the matching layout and can be rebound as is.
		if (getItemViewType(position) == MatchEventItem.SEPARATOR) {
			if (v == null) {
				v = inflater.inflate(R.layout.item_championship_ranking_title,
						parent, false);
			}
			MatchEventItem item = getItemAt(position);

			TextView textGroup = (TextView) v.findViewById(R.id.group);

			if (item.player.equals("")) {
				// no group name, so hide the view
				textGroup.setVisibility(View.GONE);
			} else {
				// Visibility is reset here because a recycled title view may have been hidden for
				// an earlier row with an empty group name. A group named A shows the localized
				// group label, a space, then A.
				textGroup.setVisibility(View.VISIBLE);
				textGroup.setText(context.getString(R.string.group) + " "
						+ item.player);
			}
		} else {
			if (v == null) {
				v = inflater.inflate(R.layout.item_championship_ranking,
						parent, false);
			}
			MatchEventItem item = getItemAt(position);

			TextView matchInfos1 = (TextView) v.findViewById(R.id.rank);
			TextView team = (TextView) v.findViewById(R.id.team_name);

			TextView points = (TextView) v.findViewById(R.id.points);
			TextView played = (TextView) v.findViewById(R.id.played);
			TextView win = (TextView) v.findViewById(R.id.win);
			TextView nul = (TextView) v.findViewById(R.id.nul);
			TextView defeat = (TextView) v.findViewById(R.id.defeat);
			TextView difference = (TextView) v.findViewById(R.id.difference);

			NetworkImageView teamMatchImg = (NetworkImageView) v
					.findViewById(R.id.team_img);

			matchInfos1.setText(String.valueOf(item.minute));
			team.setText(item.player);

			points.setText(String.valueOf(item.homeScore));
			played.setText(String.valueOf(item.awayScore));

			win.setText(String.valueOf(item.yellowCards));
			nul.setText(String.valueOf(item.redCards));
			defeat.setText(String.valueOf(item.assists));
			// The rating is rounded to a whole number by %.0f, so 2.6 shows as 3, using the
			// default locale's formatting.
			difference.setText(String.valueOf(String
					.format("%.0f", item.rating)));

			// The crest URL comes from the item's team field and is fetched through the shared
			// Volley image loader.
			teamMatchImg
					.setImageUrl(item.team, AppUtils.getImageLoader(context));

		}

		return v;
	}
}
