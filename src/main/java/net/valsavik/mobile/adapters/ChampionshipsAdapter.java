/*
 * Feeds an expandable list where each group is a championship ListItem whose label is the header
 * text and whose value is an image URL, and each child is a string map from that group's rows
 * giving a name and a color. Headers reuse an ImageItemHolder and children a ChampionshipHolder,
 * each kept in the row's view tag. Each getGroupView call stores that header's arrow and the
 * parent list. The expand and collapse callbacks then switch the stored arrow, and expanding also
 * moves the list selection to the group.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.holders.ChampionshipHolder;
import net.valsavik.mobile.adapters.holders.ImageItemHolder;
import net.valsavik.mobile.adapters.items.ListItem;
import net.valsavik.mobile.commons.AppUtils;

public final class ChampionshipsAdapter extends BaseExpandableListAdapter {
	public Context context;
	public LayoutInflater inflater;

	private final ArrayList<ListItem> groups;

	/**
	 * Replaced on every getGroupView call by the arrow of the header just bound; onGroupCollapsed
	 * and onGroupExpanded read it, so they need getGroupView to have run at least once.
	 */
	private ImageView arrowView;
	private ExpandableListView expandableList;

	public ChampionshipsAdapter(Context context, ArrayList<ListItem> championships,
			LayoutInflater inflater) {
		this.context = context;
		this.groups = championships;
		this.inflater = inflater;
	}

	@Override public final int getGroupCount() {
		return groups.size();
	}

	@Override public final int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).rows.size();
	}

	@Override public final Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override public final Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).rows.get(childPosition);
	}

	/**
	 * Group and child ids are all zero and hasStableIds is false, so the list cannot tell entries
	 * apart by id.
	 */
	@Override public final long getGroupId(int groupPosition) {
		return 0;
	}

	@Override public final long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override public final boolean hasStableIds() {
		return false;
	}

	@Override public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ImageItemHolder holderGroup;

		// A new header is inflated and its holder stored in the tag; a recycled header hands back
		// its holder, so its views are not looked up again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_myfm_championships_title, null);
            holderGroup = new ImageItemHolder(convertView);
			convertView.setTag(holderGroup);
		}
		else {
            holderGroup = (ImageItemHolder)convertView.getTag();
		}

		ListItem group = (ListItem)getGroup(groupPosition);

		holderGroup.nameView.setText(group.label);
        group.value.split("/");
		// The arrow is set from isExpanded on every bind because a recycled header may still show
		// the state of another group.
		if (isExpanded) {
            holderGroup.arrowView.setImageResource(R.drawable.ic_arrow_down);
		}
		else {
            holderGroup.arrowView.setImageResource(R.drawable.ic_arrow_right);
		}

		arrowView = holderGroup.arrowView;
		// The cast needs the adapter to be attached to an ExpandableListView; onGroupExpanded uses
		// this reference to select the group.
		expandableList = (ExpandableListView)parent;

        holderGroup.imageView.setImageUrl(group.value, AppUtils.getImageLoader(context));

		return convertView;
	}

	@Override public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		// Rows are fetched untyped, so this cast relies on every row being a string map with name
		// and color keys.
		@SuppressWarnings("unchecked")
		HashMap<String, String> item = (HashMap<String, String>)getChild(groupPosition, childPosition);

		ChampionshipHolder holderChild;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_myfm_championships_item, null);
			holderChild = new ChampionshipHolder(convertView);
			convertView.setTag(holderChild);
		}
		else {
			holderChild = (ChampionshipHolder)convertView.getTag();
		}

		String name = item.get("name");
		// The color is kept as a decimal string of a packed ARGB int, for example "-65536" parses
		// to 0xFFFF0000; a missing key or non-numeric text throws NumberFormatException here.
		int color = Integer.parseInt(item.get("color"));

		holderChild.nameView.setText(name);
		holderChild.colorView.setBackgroundColor(color);

		return convertView;
	}

	@Override public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override public final void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);

		arrowView.setImageResource(R.drawable.ic_arrow_right);
	}

	@Override public final void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);

		arrowView.setImageResource(R.drawable.ic_arrow_down);

		// Moves the list selection to the group that was just expanded.
		expandableList.setSelectedGroup(groupPosition);
	}
}
