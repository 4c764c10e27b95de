/*
 * Caches the views of a compact news row, which has a title but no subtitle or main image, found
 * once by id when the holder is created. The indicator, time, league and comments ids are the ones
 * ArticleViewHolder looks up.
 */
package net.valsavik.mobile.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import net.valsavik.mobile.R;

public final class CompactArticleViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public View indicatorView;
    public TextView timeView;
    public TextView leagueView;
    public TextView commentsView;
    public NetworkImageView flashImage;

    public CompactArticleViewHolder(View itemView) {
        super(itemView);
        // text_title is also the id ArticleViewHolder and TextCardViewHolder use for their titles.
        titleView = (TextView) itemView.findViewById(R.id.text_title);
        indicatorView = itemView.findViewById(R.id.news_card_color_indicator);
        timeView = (TextView) itemView.findViewById(R.id.news_card_time);
        leagueView = (TextView) itemView.findViewById(R.id.news_card_league);
        commentsView = (TextView) itemView.findViewById(R.id.news_card_nb_comments);
        flashImage = (NetworkImageView) itemView.findViewById(R.id.picto_flash);
    }
}
