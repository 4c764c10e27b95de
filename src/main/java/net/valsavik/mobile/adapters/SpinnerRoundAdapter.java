/*
 * Supplies matchday names to a spinner, one text row per Matchday, and uses the matchday id as
 * both the item id and the row tag.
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
import net.valsavik.mobile.objects.Matchday;

public final class SpinnerRoundAdapter extends BaseAdapter {

    private ArrayList<Matchday> items;
    private Context context;

    public SpinnerRoundAdapter(ArrayList<Matchday> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int p) {
        return items.get(p);
    }

    @Override
    public long getItemId(int p) {
        return items.get(p).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.item_spinner_round, parent, false);
        }

        // The whole inflated row is cast, so the root of item_spinner_round must be a TextView.
        TextView textView = (TextView) row;
        textView.setText(items.get(position).name);

        // The row tag holds the same matchday id that getItemId returns.
        row.setTag(items.get(position).id);

        return row;
    }

}
