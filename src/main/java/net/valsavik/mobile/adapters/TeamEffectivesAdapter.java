/*
 * Feeds a ListView of a team's squad from a list of TimelineEvent items, where each item's type
 * field chooses between a section header and a player row. getItemViewType, getItemId and getView
 * all read that field. The list hands getView a recycled view only from a position of the same
 * type, so getView can fill it without checking which layout it came from. The list is held by
 * reference, so when its owner changes it, the adapter must be notified before the rows update.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.TimelineEvent;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.customs.RobotoLightTextView;
import net.valsavik.mobile.ui.customs.RobotoMediumTextView;

public final class TeamEffectivesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<TimelineEvent> items;

    @Override
    public final Object getItem(final int position) {
        return itemAt(position);
    }

    public TeamEffectivesAdapter(final LayoutInflater inflater, final ArrayList<TimelineEvent> matchs,
                                 final Context context) {
        this.items = matchs;
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public final int getViewTypeCount() {
        // ListView requires every getItemViewType result to lie in 0 to 2 here, so each
        // TimelineEvent type must be 0, 1 or 2. A larger type is out of range for the list's view
        // recycler.
        return 3;
    }

    @Override
    public final int getItemViewType(final int position) {
        return itemAt(position).type;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    private TimelineEvent itemAt(final int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // only player rows (type 1) have an id
        return getItemViewType(position) == TimelineEvent.TEAM_EVENT ? items.get(position).id : 0;
    }

    @Override
    public final View getView(final int position, View contentView, final ViewGroup parent) {
        View innerView = contentView;

        // type 0 is a section header, any other type is a player row
        if (getItemViewType(position) == TimelineEvent.SEPARATOR) {
            // A recycled view is kept as it is, because the list only passes back one inflated for
            // the same type. Inflating with attachToRoot false applies the parent's layout params
            // without adding the row to the parent.
            if (innerView == null)
                innerView = inflater.inflate(R.layout.item_team_details_effectives_section, parent, false);

            TimelineEvent item = itemAt(position);

            RobotoMediumTextView title = (RobotoMediumTextView) innerView.findViewById(R.id.title);
            title.setText(item.title);

        } else {
            if (innerView == null)
                innerView = inflater.inflate(R.layout.item_team_details_effectives_content, parent, false);

            TimelineEvent item = itemAt(position);

            RobotoLightTextView nameMember = (RobotoLightTextView) innerView.findViewById(R.id.name_member);
            RobotoLightTextView ageMember = (RobotoLightTextView) innerView.findViewById(R.id.age_member);
            RobotoLightTextView nbMatchsMember = (RobotoLightTextView) innerView.findViewById(R.id.nb_matchs_member);
            RobotoLightTextView nbGoalsMember = (RobotoLightTextView) innerView.findViewById(R.id.nb_goals_member);
            NetworkImageView imageMember = (NetworkImageView) innerView.findViewById(R.id.image_player);

            // Player rows reuse TimelineEvent fields as TeamEffectivesFragment fills them: homeScore
            // is the age, awayScore the match count, minute the goals, subtitle the photo URL.
            nameMember.setText(item.title);
            // For example, homeScore 24 shows "24" directly followed by the years_old string.
            ageMember.setText(item.homeScore + context.getString(R.string.years_old));
            nbMatchsMember.setText(String.valueOf(item.awayScore));
            nbGoalsMember.setText(String.valueOf(item.minute));
            imageMember.setImageUrl(item.subtitle, AppUtils.getImageLoader(context));
        }

        return innerView;
    }
}
