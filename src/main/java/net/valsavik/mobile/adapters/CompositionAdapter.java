/*
 * Renders a team composition list with three kinds of rows, chosen by each TitleItem's viewType.
 * Simple titles appear uppercased and in black in both columns. Rows with a subtitle put the title
 * on the left and the subtitle on the right. Any other viewType shows a separator with no data.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.TitleItem;

public final class CompositionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<TitleItem> items;
    private Context context;

    public CompositionAdapter(LayoutInflater inflater, ArrayList<TitleItem> items, Context context) {
        super();
        this.items = items;
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // Every item's viewType must lie from 0 to 2, or view recycling fails.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return itemAt(position).viewType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private TitleItem itemAt(int p) {
        return items.get(p);
    }

    @Override
    public Object getItem(int p) {
        return itemAt(p);
    }

    @Override
    public long getItemId(int p) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TitleItem.TYPE_SIMPLE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_composition_title, parent, false);
            }

            TitleItem item = itemAt(position);

            TextView left = (TextView) convertView.findViewById(R.id.left);
            TextView right = (TextView) convertView.findViewById(R.id.right);

            // The text color is set on every bind, so both columns of a title row are always
            // black, even on a recycled view.
            left.setTextColor(context.getResources().getColor(R.color.fab_material_black));
            right.setTextColor(context.getResources().getColor(R.color.fab_material_black));

            // The same title fills both columns. toUpperCase() uses the default locale.
            left.setText(item.title.toUpperCase());
            right.setText(item.title.toUpperCase());

        } else if (getItemViewType(position) == TitleItem.TYPE_WITH_SUBTITLE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_composition_item, parent, false);
            }

            TitleItem item = itemAt(position);

            TextView left = (TextView) convertView.findViewById(R.id.left);
            TextView right = (TextView) convertView.findViewById(R.id.right);

            left.setText(item.title);
            right.setText(item.subtitle);

        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_drawer_separator, parent, false);
            }
        }

        return convertView;
    }

}
