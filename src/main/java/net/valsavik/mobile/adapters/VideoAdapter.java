/*
 * Binds a list of Video items to RecyclerView cards using one layout and VideoViewHolder, showing
 * the title, formatted date, view count and thumbnail. The subtitle is sized only after layout. A
 * task posted to the title view counts the lines the title took and gives the subtitle what is
 * left of a four-line budget.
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
import net.valsavik.mobile.adapters.viewholders.VideoViewHolder;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Video;

public final class VideoAdapter extends
		RecyclerView.Adapter {

    // INSTANCE FIELDS
	public ArrayList<Video> videos;
	private LayoutInflater inflater;
	private Context context;
    private android.support.v4.app.FragmentManager fragmentManager;

	// CONSTRUCTORS
    public VideoAdapter(Context context,
                        ArrayList<Video> videos, android.support.v4.app.FragmentManager fragmentManager) {
        inflater = LayoutInflater.from(context);
        this.videos = videos;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

	// INSTANCE METHODS
	@Override
	public final int getItemViewType(int position) {
		// A single view type, so every holder comes from the same layout.
		return 0;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
        View view = inflater.inflate(R.layout.item_video, parent, false);
        VideoViewHolder vh = new VideoViewHolder(view);
        return vh;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onBindViewHolder(
            RecyclerView.ViewHolder viewHolder, int position) {
        final Video video = this.videos.get(position);
        final VideoViewHolder holder = (VideoViewHolder) viewHolder;

        holder.titleView.setText(video.getTitle());
        holder.timeView.setText(AppUtils.formatTimeOrDate(video.getDate()));
        holder.viewsView.setText(String.valueOf(video.getViews()));
        holder.thumbImage.setImageUrl(video.getThumb(), AppUtils.getImageLoader(context));

        // The check is posted so it runs after the title has been laid out, since getLineCount
        // reports 0 while no layout exists yet.
        holder.titleView.post(new Runnable() {
            @Override
            public void run() {
                int lines = holder.titleView.getLineCount();
                // The subtitle is hidden first so a recycled holder never shows a subtitle left
                // over from an earlier video.
                holder.subtitleView.setVisibility(View.GONE);
                // Title and subtitle share four lines: a 1-line title leaves 3 subtitle lines and
                // a 3-line title leaves 1. With 0 lines, or 4 or more, the subtitle stays hidden.
                if(lines < 4 && lines > 0) {
                    holder.subtitleView.setText(video.getSubtitle());
                    holder.subtitleView.setMaxLines(4 - lines);
                    holder.subtitleView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return videos.size();
    }
}
