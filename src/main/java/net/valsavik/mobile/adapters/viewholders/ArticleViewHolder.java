/*
 * Holds the subviews of a news article row. They are looked up once by id when the holder is
 * built, so binding code can set text and image URLs without searching the view tree again. The
 * whole row is registered as a click target handled by this holder.
 */
package net.valsavik.mobile.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import net.valsavik.mobile.R;

public final class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleView;
    public TextView subtitleView;
    public NetworkImageView imageView;
    public View indicatorView;
    public TextView timeView;
    public TextView leagueView;
    public TextView commentsView;
    public NetworkImageView flashImage;

    /**
     * Each cast requires the inflated layout to have that id with that widget type. A wrong type
     * throws ClassCastException here, and a missing id leaves the field null.
     */
    public ArticleViewHolder(final View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.text_title);
        subtitleView = (TextView) itemView.findViewById(R.id.news_article_card_subtitle);
        imageView = (NetworkImageView) itemView.findViewById(R.id.news_article_card_img);
        indicatorView = itemView.findViewById(R.id.news_card_color_indicator);
        timeView = (TextView) itemView.findViewById(R.id.news_card_time);
        leagueView = (TextView) itemView.findViewById(R.id.news_card_league);
        commentsView = (TextView) itemView.findViewById(R.id.news_card_nb_comments);
        flashImage = (NetworkImageView) itemView.findViewById(R.id.picto_flash);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {

    }
}
