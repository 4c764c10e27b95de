/*
 * Drives an ExpandableListView of a team's results. Each ItemGroup is a collapsible header, and
 * its items list holds MatchItem children. getGroupView stores the list and the header's arrow in
 * fields, and onGroupExpanded and onGroupCollapsed reuse them, so a header must be bound before
 * either callback runs. getChildView caches a row's views in a MatchDetailHolder kept as the view
 * tag, and fills them from a MatchItem whose commentsCount and status act as the two scores.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.matches.ItemGroup;
import net.valsavik.mobile.adapters.matches.MatchDetailHolder;
import net.valsavik.mobile.adapters.matches.MatchItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.customs.RobotoLightTextView;
import net.valsavik.mobile.ui.customs.RobotoMediumTextView;

public final class TeamResultsAdapter extends BaseExpandableListAdapter {

    private final ArrayList<ItemGroup> groups;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Set from the parent in getGroupView and null until the first header is bound.
     */
    private ExpandableListView listView;
    /**
     * Holds the arrow of the header bound most recently, not one per group.
     */
    private ImageView arrow;

    public TeamResultsAdapter(final Context context, final ArrayList<ItemGroup> groups,
                              final LayoutInflater inflater) {

        this.context = context;
        this.groups = groups;
        this.inflater = inflater;
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final int getChildrenCount(final int groupPosition) {
        return groups.get(groupPosition).items.size();
    }

    @Override
    public final Object getGroup(final int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public final Object getChild(final int groupPosition, final int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public final long getGroupId(final int groupPosition) {
        // Group and child ids are all 0, which goes with hasStableIds returning false.
        return 0;
    }

    @Override
    public final long getChildId(final int groupPosition, final int childPosition) {
        return 0;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView,
                                   final ViewGroup parent) {

        View v = convertView;

        if (v == null)
            v = inflater.inflate(R.layout.item_team_details_results_title, null);

        // The cast requires this adapter to be attached only to an ExpandableListView. The
        // reference is kept for onGroupExpanded.
        listView = (ExpandableListView) parent;
        ItemGroup group = (ItemGroup) getGroup(groupPosition);

        TextView title = (TextView) v.findViewById(R.id.name);
        title.setText(group.title);

        arrow = (ImageView) v.findViewById(R.id.arrow);

        // Both states are set because a recycled header may still show the other arrow.
        if (isExpanded) {
            arrow.setImageResource(R.drawable.ic_arrow_down);
        } else {
            arrow.setImageResource(R.drawable.ic_arrow_right);
        }

        return v;
    }

    @Override
    public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                                   final View convertView, final ViewGroup parent) {

        View v = convertView;
        MatchItem child = (MatchItem) getChild(groupPosition, childPosition);
        MatchDetailHolder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.item_team_details_results_item, null);
            holder = new MatchDetailHolder();
            holder.team1NameView = (RobotoLightTextView) v.findViewById(R.id.team1);
            holder.team2NameView = (RobotoLightTextView) v.findViewById(R.id.team2);
            holder.scoreView = (RobotoMediumTextView) v.findViewById(R.id.score);
            holder.dateView = (RobotoLightTextView) v.findViewById(R.id.day_label);
            holder.statusView = (RobotoMediumTextView) v.findViewById(R.id.minute);
            holder.commentsView = (RobotoMediumTextView) v.findViewById(R.id.status);
            holder.team1Logo = (NetworkImageView) v.findViewById(R.id.img_team1);
            holder.team2Logo = (NetworkImageView) v.findViewById(R.id.img_team2);
            holder.arrowView = (ImageView) v.findViewById(R.id.indicator);
            v.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so the findViewById lookups
            // run once per inflated row.
            holder = (MatchDetailHolder) v.getTag();
        }

        holder.team1NameView.setText(child.title);
        holder.team2NameView.setText(child.subtitle);
        holder.dateView.setText(AppUtils.formatDate(child.date) + " - " + child.score);

        // type 0 shows the match time, every other type shows the score
        if (child.typeId == 0) {
            holder.arrowView.setImageResource(R.mipmap.ic_calendar);
            holder.scoreView.setText(AppUtils.timeFormat.format(child.date));

        } else if (child.typeId == 1) {
            holder.arrowView.setImageResource(R.mipmap.ic_chrono_empty);
            // For example, commentsCount 2 and status 1 show "2 - 1".
            holder.scoreView.setText(child.commentsCount + " - " + child.status);

        } else if (child.typeId == 2) {
            holder.arrowView.setImageResource(R.mipmap.ic_chrono_full);
            holder.scoreView.setText(child.commentsCount + " - " + child.status);

        } else {
            holder.arrowView.setImageResource(R.drawable.ic_club_checkbox_empty);
            holder.scoreView.setText(child.commentsCount + " - " + child.status);
        }

        // The higher of commentsCount and status gets the medium typeface on that team's name. For
        // example, 2 against 1 makes team 1 medium and team 2 light, and a draw leaves both light.
        // Each branch sets both names because the row may be recycled from another match.
        if (child.commentsCount > child.status) {
            holder.team1NameView.setTypeface(AppUtils.getMediumTypeface(context));
            holder.team2NameView.setTypeface(AppUtils.getLightTypeface(context));
        } else if (child.commentsCount < child.status) {
            holder.team1NameView.setTypeface(AppUtils.getLightTypeface(context));
            holder.team2NameView.setTypeface(AppUtils.getMediumTypeface(context));
        } else {
            holder.team1NameView.setTypeface(AppUtils.getLightTypeface(context));
            holder.team2NameView.setTypeface(AppUtils.getLightTypeface(context));

        }

        // thumbUrl and imageUrl are shown as text, not loaded as images. An empty string hides the
        // view, and a null one throws on isEmpty. Both branches set visibility so a recycled row
        // drops the previous match's state.
        if (child.thumbUrl.isEmpty()) {
            holder.statusView.setVisibility(View.GONE);
        } else {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(child.thumbUrl);
        }

        if (child.imageUrl.isEmpty()) {
            holder.commentsView.setVisibility(View.GONE);
        } else {
            holder.commentsView.setVisibility(View.VISIBLE);
            holder.commentsView.setText(child.imageUrl);
        }

        // userDidRead is used directly as a color int for the indicator background.
        holder.arrowView.setBackgroundColor(child.userDidRead);
        // teamName1 and teamName2 hold the logo URLs handed to the shared image loader.
        holder.team1Logo.setImageUrl(child.teamName1, AppUtils.getImageLoader(context));
        holder.team2Logo.setImageUrl(child.teamName2, AppUtils.getImageLoader(context));

        return v;
    }

    @Override
    public final boolean isChildSelectable(final int arg0, final int arg1) {
        return true;
    }

    @Override
    public final void onGroupCollapsed(final int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Changes the arrow kept from the last getGroupView call, and throws NullPointerException
        // if no header has been bound yet.
        arrow.setImageResource(R.drawable.ic_arrow_right);
    }

    @Override
    public final void onGroupExpanded(final int groupPosition) {
        super.onGroupExpanded(groupPosition);
        arrow.setImageResource(R.drawable.ic_arrow_down);
        // Selecting the group scrolls the list so the expanded header sits at the top.
        listView.setSelectedGroup(groupPosition);
    }
}
