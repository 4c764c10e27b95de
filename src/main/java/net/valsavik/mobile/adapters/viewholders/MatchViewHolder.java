/*
 * Caches the views of a match row, found once by id at construction: the championship name, the
 * time, and each team's name, score and logo. The name and score views are cast to the app's
 * Roboto text view classes, so the row layout must declare exactly those types or construction
 * throws ClassCastException. Clicks on the whole row go to this holder's onClick.
 */
package net.valsavik.mobile.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.customs.RobotoLightTextView;
import net.valsavik.mobile.ui.customs.RobotoMediumTextView;

public final class MatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public RobotoLightTextView team1NameView;
    public RobotoMediumTextView team1ScoreView;

    public RobotoLightTextView team2NameView;
    public RobotoMediumTextView team2ScoreView;

    public RobotoLightTextView championshipView;
    public RobotoLightTextView timeView;

    public NetworkImageView team1Image;
    public NetworkImageView team2Image;

    public MatchViewHolder(final View itemView) {
        super(itemView);
        championshipView = (RobotoLightTextView) itemView.findViewById(R.id.championship_name);

        team1NameView = (RobotoLightTextView) itemView.findViewById(R.id.team1_name);
        team1ScoreView = (RobotoMediumTextView) itemView.findViewById(R.id.team1_score);
        timeView = (RobotoLightTextView) itemView.findViewById(R.id.time);

        team2NameView = (RobotoLightTextView) itemView.findViewById(R.id.team2_name);
        team2ScoreView = (RobotoMediumTextView) itemView.findViewById(R.id.team2_score);

        team1Image = (NetworkImageView) itemView.findViewById(R.id.team1_img);
        team2Image = (NetworkImageView) itemView.findViewById(R.id.team2_img);

        // The listener is set on the row view itself, so a tap anywhere in the row reaches the
        // holder.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {

    }
}
