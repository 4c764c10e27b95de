/*
 * Caches the views of a results card in a news list. These are the two team names, their logos, a
 * score and a clock icon, plus the indicator, time, league and comment count views. Lookups happen
 * once in the constructor, so binding code only sets values on these fields.
 */
package net.valsavik.mobile.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import net.valsavik.mobile.R;

public final class ResultsCardViewHolder extends RecyclerView.ViewHolder {

    public TextView team1View;
    public TextView team2View;
    public TextView scoreView;
    public ImageView clockIcon;
    public NetworkImageView team1Image;
    public NetworkImageView team2Image;
    public View indicatorView;
    public TextView timeView;
    public TextView leagueView;
    public TextView commentsView;

    public ResultsCardViewHolder(final View itemView) {
        super(itemView);
        scoreView = (TextView) itemView.findViewById(R.id.news_results_card_score);
        team1View = (TextView) itemView.findViewById(R.id.news_results_card_team1);
        team2View = (TextView) itemView.findViewById(R.id.news_results_card_team2);
        team1Image = (NetworkImageView) itemView.findViewById(R.id.news_results_card_team1_img);
        team2Image = (NetworkImageView) itemView.findViewById(R.id.news_results_card_team2_img);
        clockIcon = (ImageView) itemView.findViewById(R.id.news_ic_clock);

        // These four ids are the same ones ArticleViewHolder, CompactArticleViewHolder and
        // TopArticleViewHolder look up.
        indicatorView = itemView.findViewById(R.id.news_card_color_indicator);
        timeView = (TextView) itemView.findViewById(R.id.news_card_time);
        leagueView = (TextView) itemView.findViewById(R.id.news_card_league);
        commentsView = (TextView) itemView.findViewById(R.id.news_card_nb_comments);
    }
}
