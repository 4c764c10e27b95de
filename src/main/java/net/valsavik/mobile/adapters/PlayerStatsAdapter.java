/*
 * Feeds an ExpandableListView with a player's statistics: each SectionGroup is a header row and
 * its entries list gives the child rows. Group and child rows are recycled through a holder kept
 * in the view's tag. getGroupView remembers the parent list so that onGroupExpanded can select the
 * newly opened group; until a group view has been built, expanding does nothing extra.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.stats.CompetitionHolder;
import net.valsavik.mobile.adapters.stats.CountryHolder;
import net.valsavik.mobile.adapters.stats.SectionGroup;
import net.valsavik.mobile.adapters.stats.StandingEntry;
import net.valsavik.mobile.commons.AppUtils;

/**
 * Adapter de la liste des statistiques d'un joueur
 */
public final class PlayerStatsAdapter extends BaseExpandableListAdapter {

    /**
     * Liste des groupes de statistiques
     */
    private final ArrayList<SectionGroup> groups;
    /**
     * Context de l'activité
     */
    public Context context;
    /**
     * Inflater
     */
    public LayoutInflater inflater;
    /**
     * Liste extensible affichant les groupes
     */
    private ExpandableListView expandableListView;

    /**
     * The palmares list is kept by reference, so changes made to it appear once the list redraws.
     */
    public PlayerStatsAdapter(Context context, ArrayList<SectionGroup>
            palmares, LayoutInflater inflater) {
        this.context = context;
        this.groups = palmares;
        this.inflater = inflater;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's entries; a group with no entries expands to
        // nothing.
        return groups.get(groupPosition).entries.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).entries.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are all 0 and hasStableIds is false, so the list cannot track rows
        // by id across data changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View
            convertView, ViewGroup parent) {
        CountryHolder holder;
        // L'item n'a pas été préalablement créé. On crée la vue à partir du
        // layout XML, on initialise le viewHolder et l'on définit les différentes
        // références pour plus de rapidité
        if (convertView == null) {
            // Inflated with a null parent, so layout params declared on the XML root are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.item_player_stats_title,
                    null);
            holder = new CountryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CountryHolder) convertView.getTag();
        }
        SectionGroup group = (SectionGroup) getGroup(groupPosition);
        holder.title.setText(group.title);
        // The group's subtitle is used as the logo image URL.
        holder.logo.setImageUrl(group.subtitle, AppUtils
                .getImageLoader(context));
        // The goals, matches and minutes columns show the group's position, sectionId and count,
        // in that order.
        holder.goals.setText(String.valueOf(group.position));
        holder.matches.setText(String.valueOf(group.sectionId));
        holder.minutes.setText(String.valueOf(group.count));

        // Saved here so onGroupExpanded has a list to act on; this cast needs the parent to be the
        // ExpandableListView itself.
        expandableListView = (ExpandableListView) parent;
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final StandingEntry standingEntry = (StandingEntry)
                getChild(groupPosition, childPosition);
        CompetitionHolder holder;
        // L'item n'a pas été préalablement créé. On crée la vue à partir du
        // layout XML, on initialise le viewHolder et l'on définit les différentes
        // références pour plus de rapidité
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_player_stats_item,
                    null);
            holder = new CompetitionHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CompetitionHolder) convertView.getTag();
        }
        holder.title.setText(standingEntry.name);
        // points is used as the color of the championship stripe, not shown as text.
        holder.championshipColor.setBackgroundColor(standingEntry.points);
        holder.goals.setText(String.valueOf(standingEntry.played));
        holder.minutes.setText(String.valueOf(standingEntry.wins));
        // The matches column shows rank, while played and wins go to goals and minutes.
        holder.matches.setText(String.valueOf(standingEntry.rank));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // After the default handling, the expanded group is selected so the list moves it into
        // view; skipped while no group view has been built yet.
        super.onGroupExpanded(groupPosition);
        if (expandableListView != null) {
            expandableListView.setSelectedGroup(groupPosition);
        }
    }
}
