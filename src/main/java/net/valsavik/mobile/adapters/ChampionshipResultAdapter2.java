/*
 * Feeds a ListView with championship results mixed with group title rows, picking a title layout
 * or a match layout per row from the item's type field. getItemViewType returns that field and
 * getView relies on it. Type 0 fills a title row; any other value fills a match row with team
 * names, logos, goals text, status and either a score or a kickoff time chosen by the match state.
 * getViewTypeCount returns 2, so the list hands back only a recycled view of the same kind, and
 * getView can reuse convertView without checking its layout.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.ChampionshipResultItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.customs.RobotoLightTextView;
import net.valsavik.mobile.ui.customs.RobotoMediumTextView;

/**
 * Championship results adapter with group titles
 *
 */
public final class ChampionshipResultAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The caller's list is kept as is, not copied; a null list makes getCount report zero rows.
     */
    private ArrayList<ChampionshipResultItem> items;

    public ChampionshipResultAdapter2(LayoutInflater inflater,
                                      ArrayList<ChampionshipResultItem> items, Context context) {
        this.items = items;
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public final int getViewTypeCount() {
        // Because getItemViewType returns item.type directly, every item's type must stay within 0
        // and 1 to fit these two recycle pools.
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        ChampionshipResultItem item = getItemAt(position);
        return item.type;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, while getItemAt and getItemId index the list without that
        // guard.
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    private ChampionshipResultItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id comes from the item's own id, so ids follow the data rather than the
        // position.
        return items.get(position).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final int type = getItemViewType(position);
        // Type 0 is a group title; every other type value falls through to the match layout.
        if (type == 0) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_championship_result_title, parent, false);
            }
            // Title rows are explicitly made non-clickable and, unlike match rows, are never
            // tagged.
            view.setClickable(false);
            ChampionshipResultItem item = getItemAt(position);
            TextView groupTitle = (TextView) view.findViewById(R.id.group);
            groupTitle.setText(item.title);
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.item_championship_result, parent, false);
            }
            ChampionshipResultItem item = getItemAt(position);
            // These casts require the match layout to declare the Roboto custom views under these
            // ids; any other view class there throws ClassCastException.
            TextView mTeam1Name = (RobotoLightTextView) view.findViewById(R.id.team1);
            TextView mTeam2Name = (RobotoLightTextView) view.findViewById(R.id.team2);
            TextView mScore = (RobotoMediumTextView) view.findViewById(R.id.score);
            TextView mState = (RobotoLightTextView) view.findViewById(R.id.state);
            TextView mStatus = (RobotoMediumTextView) view.findViewById(R.id.status);
            NetworkImageView mTeam1Img = (NetworkImageView) view.findViewById(R.id.img_team1);
            NetworkImageView mTeam2Img = (NetworkImageView) view.findViewById(R.id.img_team2);
            ImageView mIndicator = (ImageView) view.findViewById(R.id.indicator);
            TextView goalsText1 = (RobotoLightTextView) view.findViewById(R.id.display_goals_1);
            TextView goalsText2 = (RobotoLightTextView) view.findViewById(R.id.display_goals_2);

            goalsText1.setText(item.goals1Text);
            goalsText2.setText(item.goals2Text);
            mTeam1Name.setText(String.valueOf(item.team1Name));
            mTeam2Name.setText(String.valueOf(item.team2Name));
            mTeam1Img.setImageUrl(item.team1Image, AppUtils.getImageLoader(context));
            mTeam2Img.setImageUrl(item.team2Image, AppUtils.getImageLoader(context));
            // statusText must not be null because isEmpty is called on it; an empty string hides
            // the status label and frees its space.
            if (item.statusText.isEmpty()) {
                mStatus.setVisibility(View.GONE);
            } else {
                mStatus.setVisibility(View.VISIBLE);
                mStatus.setText(item.statusText);
            }

            // The indicator background always takes the item's colour, whatever the state.
            mIndicator.setBackgroundColor(item.indicatorColor);
            // State codes: 0 shows the kickoff time, formatted by AppUtils.timeFormat, in place of
            // a score; 1 and 2 show the score.
            if (item.state == 0) { // Not started
                mIndicator.setImageResource(R.mipmap.ic_calendar);
                mScore.setText(AppUtils.timeFormat.format(item.date));
                mState.setText("");
            } else if (item.state == 1) {  // Live
                mIndicator.setImageResource(R.mipmap.ic_chrono_empty);
                mScore.setText(item.team1Score + " - " + item.team2Score);
                mState.setText(item.stateText);
                // The leading team's name gets the medium typeface and the other the light one;
                // for example 2 - 1 makes team 1 medium, and a draw such as 1 - 1 sets both light.
                if (item.team1Score < item.team2Score) {
                    mTeam1Name.setTypeface(AppUtils.getLightTypeface(context));
                    mTeam2Name.setTypeface(AppUtils.getMediumTypeface(context));
                } else if (item.team1Score > item.team2Score) {
                    mTeam1Name.setTypeface(AppUtils.getMediumTypeface(context));
                    mTeam2Name.setTypeface(AppUtils.getLightTypeface(context));
                } else {
                    mTeam1Name.setTypeface(AppUtils.getLightTypeface(context));
                    mTeam2Name.setTypeface(AppUtils.getLightTypeface(context));
                }
            } else if (item.state == 2) { // Finished
                mIndicator.setImageResource(R.mipmap.ic_chrono_full);
                mScore.setText(item.team1Score + " - " + item.team2Score);
                // Finished matches show a fixed string instead of the item's stateText.
                mState.setText(context.getString(R.string.home_cards_finished_match));
                if (item.team1Score < item.team2Score) {
                    mTeam1Name.setTypeface(AppUtils.getLightTypeface(context));
                    mTeam2Name.setTypeface(AppUtils.getMediumTypeface(context));
                } else if (item.team1Score > item.team2Score) {
                    mTeam1Name.setTypeface(AppUtils.getMediumTypeface(context));
                    mTeam2Name.setTypeface(AppUtils.getLightTypeface(context));
                } else {
                    mTeam1Name.setTypeface(AppUtils.getLightTypeface(context));
                    mTeam2Name.setTypeface(AppUtils.getLightTypeface(context));
                }
            } else {
                // Any state other than 0, 1 or 2 shows the score with a checkbox-style indicator
                // and no state text.
                mIndicator.setImageResource(R.drawable.ic_club_checkbox_empty);
                mScore.setText(item.team1Score + " - " + item.team2Score);
                mState.setText("");
            }
            // The match id is stored as the row tag.
            view.setTag(item.id);
        }

        return view;
    }
}
