/*
 * Caches the title, subtitle, thumbnail, time and view count views of a video row, found once by
 * id when the holder is created. It also registers the whole row for clicks handled by this
 * holder's onClick.
 */
package net.valsavik.mobile.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import net.valsavik.mobile.R;

public final class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleView;
    public NetworkImageView thumbImage;
    public TextView subtitleView;
    public TextView timeView;
    public TextView viewsView;

    public VideoViewHolder(final View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.video_title);
        subtitleView = (TextView) itemView.findViewById(R.id.video_subtitle);
        // As a NetworkImageView, the thumbnail is filled by giving it a URL and an image loader
        // rather than a bitmap.
        thumbImage = (NetworkImageView) itemView.findViewById(R.id.video_thumb);
        timeView = (TextView) itemView.findViewById(R.id.video_time);
        viewsView = (TextView) itemView.findViewById(R.id.video_views);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
    }
}
