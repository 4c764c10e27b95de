/*
 * Feeds a RecyclerView of match cards, one per Match in the public matches list, all built from
 * one layout held by MatchViewHolder. onBindViewHolder fills the rubric label and colour, team
 * names, scores and crests. It then chooses the status text and score visibility from the match
 * state: finished, upcoming or live, with any other state shown as canceled. Each bind reads the
 * list directly, so code that changes matches has to notify the adapter for the cards to follow.
 */
package net.valsavik.mobile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.viewholders.MatchViewHolder;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.enums.MatchStatus;

public final class LiveTopAdapter extends
		RecyclerView.Adapter {

    // INSTANCE FIELDS
	public ArrayList<Match> matches;
	private LayoutInflater inflater;
	private Context context;
    private android.support.v4.app.FragmentManager fragmentManager;

	// CONSTRUCTORS
    public LiveTopAdapter(Context context,
                          ArrayList<Match> matches, android.support.v4.app.FragmentManager fragmentManager) {
        inflater = LayoutInflater.from(context);
        this.matches = matches;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

	// INSTANCE METHODS
	@Override
	public final int getItemViewType(int position) {
		// There is a single view type, so every holder is built from the same layout.
		return 0;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = inflater.inflate(R.layout.item_live_top, parent, false);
        MatchViewHolder vh = new MatchViewHolder(view);
        return vh;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onBindViewHolder(
            RecyclerView.ViewHolder viewHolder, int position) {
        final Match match = matches.get(position);
        MatchViewHolder holder = (MatchViewHolder) viewHolder;

        holder.championshipView.setText(match.getRubricName());
        holder.championshipView.setBackgroundColor(match.getRubricColor());
        holder.team1NameView.setText(match.getTeam1Name());
        holder.team2NameView.setText(match.getTeam2Name());
        // Concatenating with an empty string turns the score into text before it reaches setText.
        holder.team1ScoreView.setText(match.getScore1() + "");
        holder.team2ScoreView.setText(match.getScore2() + "");

        holder.team1Image.setImageUrl(match.getTeamImg1(), AppUtils.getImageLoader(context));
        holder.team2Image.setImageUrl(match.getTeamImg2(), AppUtils.getImageLoader(context));

        String stateString = "";
        // States are compared with MatchStatus ordinals, so the stored state numbers depend on the
        // order of the enum constants.
        if (match.getState() == MatchStatus.FINISHED.ordinal()) {
            stateString = context.getString(R.string.home_cards_finished_match);
            // Every branch sets score visibility explicitly, because a recycled holder may still
            // have the scores GONE from an upcoming match.
            holder.team1ScoreView.setVisibility(View.VISIBLE);
            holder.team2ScoreView.setVisibility(View.VISIBLE);
        } else if (match.getState() == MatchStatus.UPCOMING.ordinal()) {
            stateString = AppUtils.formatTimeOrDate(match.getDate());
            holder.team1ScoreView.setVisibility(View.GONE);
            holder.team2ScoreView.setVisibility(View.GONE);
        } else if (match.getState() == MatchStatus.LIVE.ordinal()) {
            holder.team1ScoreView.setVisibility(View.VISIBLE);
            holder.team2ScoreView.setVisibility(View.VISIBLE);
            // The period is compared, ignoring case, with the localized half-time string. Any
            // other period shows the minute: minute 45 with 2 extra shows 45+2', and with 0 extra
            // shows 45'.
            if (!match.getPeriod().equalsIgnoreCase(
                    context.getString(R.string.middle_time))) {
                stateString = match.getMinute() + "";
                if (match.getMinuteExtra() > 0)
                    stateString += "+" + match.getMinuteExtra() + "'";
                else
                    stateString += "'";

            } else {
                // At half time the abbreviation replaces the minute entirely.
                stateString = context.getString(R.string.middle_time_abrv);
            }
        } else {
            // Any state other than finished, upcoming or live falls through to the canceled label,
            // and score visibility is left as the recycled holder had it.
            stateString = context.getString(R.string.canceled);
        }
        holder.timeView.setText(stateString);
    }

    @Override
    public final int getItemCount() {
        return matches.size();
    }
}
