/*
 * Caches the views of a top article card: its title and network image, the clock and comments
 * icons, and the indicator, time, league and comment count views. All lookups run once in the
 * constructor, so a recycled card is rebound just by setting values on these fields.
 */
package net.valsavik.mobile.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import net.valsavik.mobile.R;

public final class TopArticleViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public NetworkImageView image;
    public ImageView commentsIcon;
    public ImageView clockIcon;
    public View indicatorView;
    public TextView timeView;
    public TextView leagueView;
    public TextView commentsView;

    public TopArticleViewHolder(final View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.news_top_article_card_title);
        image = (NetworkImageView) itemView.findViewById(R.id.news_top_article_card_img);
        // clockIcon uses the same news_ic_clock id as ResultsCardViewHolder.
        clockIcon = (ImageView) itemView.findViewById(R.id.news_ic_clock);
        commentsIcon = (ImageView) itemView.findViewById(R.id.news_ic_comments);
        indicatorView = itemView.findViewById(R.id.news_card_color_indicator);
        timeView = (TextView) itemView.findViewById(R.id.news_card_time);
        leagueView = (TextView) itemView.findViewById(R.id.news_card_league);
        commentsView = (TextView) itemView.findViewById(R.id.news_card_nb_comments);
    }
}
