/*
 * Shows a team's information as a list of three row kinds chosen by InfoItem.type: 1 is a
 * description with a title and text, 2 is a palmares line with a title and a position, and any
 * other value is a section title row. Rows are recycled by view type, so any convertView reused
 * here was inflated from the same layout.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.InfoItem;
import net.valsavik.mobile.ui.customs.RobotoLightTextView;
import net.valsavik.mobile.ui.customs.RobotoMediumTextView;

/**
 * Adapter de la liste des informations d'une équipe
 */
public final class TeamDetailsAdapter extends BaseAdapter {
    /**
     * Inflater
     */
    private LayoutInflater inflater;
    /**
     * Context de l'activité
     */
    private Context context;
    /**
     * Liste d'items
     */
    private ArrayList<InfoItem> items;

    public TeamDetailsAdapter(LayoutInflater inflater, ArrayList<InfoItem> items, Context context) {
        this.items = items;
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // Three view types, so InfoItem.type values must lie within 0 to 2 for the list's
        // recycling to work.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    private InfoItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position,
                        View convertView, ViewGroup parent) {
        // Child views are looked up by id on each bind, since no holder is stored in the tag.
        if (getItemViewType(position) == 1) {
            RobotoMediumTextView descriptionTitleView;
            RobotoLightTextView descriptionView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_team_details_infos_description, parent, false);
            }
            InfoItem item = getItemAt(position);
            descriptionTitleView = (RobotoMediumTextView) convertView.findViewById
                    (R.id.description_title);
            descriptionView = (RobotoLightTextView) convertView.findViewById(R.id
                    .description_item);
            descriptionTitleView.setText(item.title);
            descriptionView.setText(item.content);
        } else if (getItemViewType(position) == 2) {
            RobotoLightTextView locationPalmares;
            RobotoMediumTextView titlePalmares;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_team_details_infos_palmares, parent, false);
            }
            InfoItem item = getItemAt(position);
            locationPalmares = (RobotoLightTextView) convertView.findViewById
                    (R.id.position_in_palmares);
            titlePalmares = (RobotoMediumTextView) convertView.findViewById
                    (R.id.title_palmares);
            // The item's content goes into the palmares position field and its title into the
            // palmares title.
            locationPalmares.setText(item.content);
            titlePalmares.setText(item.title);
        } else {
            // Section title rows are inflated but nothing from the item is bound to them, so their
            // text is whatever the layout holds.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_team_details_infos_title_section, parent, false);
            }
        }
        return convertView;
    }
}
