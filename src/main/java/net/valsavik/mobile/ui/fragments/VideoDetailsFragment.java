/*
 * Shows one video's player, title, description, view count and date, and offers a share action.
 * newInstance stores the video id, and onActivityCreated loads the Video record for it. The views
 * are filled only when a VIDEO_PAGE_CHANGED broadcast names this same video, while any other such
 * broadcast pauses the player. onPause also pauses playback, and the share action builds a link
 * from the loaded video.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Video;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.customs.DMWebVideoView;

public final class VideoDetailsFragment extends BaseFragment {

    private TextView commentCount;
    private TextView videoTime;
    private DMWebVideoView videoView;
    private TextView videoTitle;
    private TextView videoDescription;
    /**
     * Loaded in onActivityCreated and may be null when no record matches; handleBroadcast does
     * nothing for page changes while it is null.
     */
    private Video video;

    public VideoDetailsFragment() {
    }


    public static VideoDetailsFragment newInstance(String videoId) {
        VideoDetailsFragment fragment = new VideoDetailsFragment();
        Bundle args = new Bundle();
        args.putString("id", videoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_details, container, false);
        videoTime = (TextView) view.findViewById(R.id.video_time);
        commentCount = (TextView) view.findViewById(R.id.video_nb_comments);
        videoTitle = (TextView) view.findViewById(R.id.video_title);
        videoView = (DMWebVideoView) view.findViewById(R.id.video);
        videoDescription = (TextView) view.findViewById(R.id.video_description);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read under the same "id" key that newInstance writes.
        String videoId = getArguments().getString("id");

        this.video = Video.getById(getActivity(), videoId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback whenever the fragment leaves the foreground, through the player's
        // command interface.
        videoView.sendPlayerCommand("pause");
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the share item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_video_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_share:
                // The shared link is the base URL followed by the video's id. video must be
                // non-null here.
                String videoLink = getString(R.string.dailymotion_base_url) + video.getIdVideo();
                AppUtils.shareText(getActivity(), videoLink);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Page-change broadcasts are handled here, and every other action is passed on to
     * BaseFragment.
     */
    @Override
    public void handleBroadcast(Context context, Intent intent) {

        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

        // The broadcast carries the id of the video now on screen. The comparison ignores case, so
        // "x1ab" matches "X1AB".
        if ("net.valsavik.mobile.VIDEO_PAGE_CHANGED".equals(action)) {
            String id = intent.getStringExtra("net.valsavik.mobile.EXTRA_VIDEO_ID");
            if (video != null) {
                if (video.getIdVideo().equalsIgnoreCase(id)) {
                    // Checked because the broadcast can arrive while the fragment is detached, and
                    // the count text needs the activity's resources.
                    if (getActivity() != null) {
                        videoView.setVideoId(video.getIdVideo());
                        videoTitle.setText(video.getTitle());
                        videoDescription.setText(video.getDescription());
                        // The count is followed by the localized word, for example "1200 views".
                        commentCount.setText(video.getViews() + " " + getActivity().getResources().getString(R.string.views));
                        videoTime.setText(AppUtils.formatTimeOrDate(video.getDate()));
                    }
                } else {
                    // Another video is now on screen, so this player is paused.
                    videoView.sendPlayerCommand("pause");
                }
            }
        } else {
            super.handleBroadcast(context, intent);
        }
    }
}
