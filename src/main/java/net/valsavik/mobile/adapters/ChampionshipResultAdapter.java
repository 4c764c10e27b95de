/*
 * Feeds a championship results list that mixes group header rows with match rows. getItemViewType
 * returns each item's type, so recycling hands a header layout only to header rows and a match
 * layout only to match rows. Header rows show only the group title and cannot be clicked. Match
 * rows show team names, logos, goal texts and an optional status line. Each match row also shows a
 * score cell and an indicator icon chosen from its state, and its id is stored as the row tag.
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
 * Rows of view type 0 are group titles and rows of type 1 are matches. The view type is read from
 * each item's type field.
 */
public final class ChampionshipResultAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ChampionshipResultItem> items;
    private Context context;

    public ChampionshipResultAdapter(LayoutInflater inflater, ArrayList<ChampionshipResultItem> items, Context context) {
        super();
        this.items = items;
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires getItemViewType to return values from 0 to getViewTypeCount() - 1. An
        // item type outside 0..1 breaks view recycling.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return itemAt(position).type;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        return items != null ? items.size() : 0;
    }

    private ChampionshipResultItem itemAt(int p) {
        return items.get(p);
    }

    @Override
    public Object getItem(int p) {
        return itemAt(p);
    }

    @Override
    public long getItemId(int p) {
        // Header rows report id 0 and match rows report their own id. For example, an item of type
        // 1 with id 57 returns 57.
        return items.get(p).type == 1 ? items.get(p).id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_championship_result_title, parent, false);
            }

            // This is set on every bind, so a header row never responds to clicks, even when its
            // view was recycled.
            convertView.setClickable(false);

            ChampionshipResultItem item = itemAt(position);

            TextView group = (TextView) convertView.findViewById(R.id.group);
            group.setText(item.title);
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_championship_result, parent, false);
            }

            ChampionshipResultItem item = itemAt(position);

            RobotoLightTextView team1 = (RobotoLightTextView) convertView.findViewById(R.id.team1);
            RobotoLightTextView team2 = (RobotoLightTextView) convertView.findViewById(R.id.team2);
            RobotoMediumTextView score = (RobotoMediumTextView) convertView.findViewById(R.id.score);
            RobotoLightTextView state = (RobotoLightTextView) convertView.findViewById(R.id.state);
            RobotoMediumTextView status = (RobotoMediumTextView) convertView.findViewById(R.id.status);
            NetworkImageView team1Logo = (NetworkImageView) convertView.findViewById(R.id.img_team1);
            NetworkImageView team2Logo = (NetworkImageView) convertView.findViewById(R.id.img_team2);
            ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
            RobotoLightTextView goals1 = (RobotoLightTextView) convertView.findViewById(R.id.display_goals_1);
            RobotoLightTextView goals2 = (RobotoLightTextView) convertView.findViewById(R.id.display_goals_2);


            team1.setText(String.valueOf(item.team1Name));
            team2.setText(String.valueOf(item.team2Name));
            goals1.setText(String.valueOf(item.goals1Text));
            goals2.setText(String.valueOf(item.goals2Text));

            // Team 1 logo
            team1Logo.setImageUrl(item.team1Image, AppUtils.getImageLoader(context));
            team2Logo.setImageUrl(item.team2Image, AppUtils.getImageLoader(context));

            // Status
            if (item.statusText.isEmpty()) {
                status.setVisibility(View.GONE);
            } else {
                status.setVisibility(View.VISIBLE);
                status.setText(item.statusText);
            }

            // The indicator's background color comes from the item, and the icon drawn over it is
            // chosen below from the state.
            indicator.setBackgroundColor(item.indicatorColor);

            // Etat
            if (item.state == 0) {
                indicator.setImageResource(R.mipmap.ic_calendar);
                score.setText(AppUtils.timeFormat.format(item.date));
                state.setText("");

            } else if (item.state == 1) {
                indicator.setImageResource(R.mipmap.ic_chrono_empty);
                score.setText(item.team1Score + " - " + item.team2Score);

                // Mi-temps : libellé abrégé
                if (!item.stateLabel.equalsIgnoreCase(context.getString(R.string.middle_time))) {
                    state.setText(item.stateText);
                } else {
                    state.setText(context.getString(R.string.middle_time_abrv));
                }

            } else if (item.state == 2) {
                indicator.setImageResource(R.mipmap.ic_chrono_full);
                score.setText(item.team1Score + " - " + item.team2Score);

                state.setText(context.getString(R.string.home_cards_finished_match));

            } else {
                indicator.setImageResource(R.drawable.ic_club_checkbox_empty);
                score.setText(item.team1Score + " - " + item.team2Score);
                state.setText("");
            }

            // Set tag
            convertView.setTag(item.id);
        }

        return convertView;
    }

}
