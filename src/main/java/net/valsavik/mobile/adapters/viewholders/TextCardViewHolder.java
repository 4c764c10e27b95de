/*
 * Caches the title, body text and image views of a text card, found once by id when the holder is
 * created.
 */
package net.valsavik.mobile.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.valsavik.mobile.R;

public final class TextCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * This field hides the superclass's itemView but is set to the same view passed to super.
     */
    public View itemView;
    public TextView titleView;
    public TextView contentView;
    public ImageView newsImage;

    public TextCardViewHolder(final View v) {
        super(v);
        itemView = v;
        titleView = (TextView) itemView.findViewById(R.id.text_title);
        contentView = (TextView) itemView.findViewById(R.id.text_content);
        newsImage = (ImageView) itemView.findViewById(R.id.news_img);
    }
}
