/*
 * Binds a list of match events to rows that show the minute, the label and an icon drawable taken
 * from the event's resource id. A null list counts as empty. Rows are reused without a holder, so
 * each bind looks up its three views again.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.EventItem;

/**
 * Associates match action data to list views.
 */
public final class MatchActionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<EventItem> items;
	private Context context;

    public MatchActionAdapter(LayoutInflater inflater, ArrayList<EventItem> items,
			Context context) {
    	this.items = items;
        this.inflater = inflater;
        this.context=context;
    }

    public final int getViewTypeCount() {
        return 1;
    }

    public final int getItemViewType(int position) {
    	return itemAt(position).iconResId;
    }

    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    private EventItem itemAt(int position) {
        return items.get(position);
    }
    
    public final Object getItem(int position) {
        return itemAt(position);
    }

    public final long getItemId(int position) {
        // The id comes from the event's hashCode, so it depends on how EventItem defines hashing,
        // and two events can share an id.
        return items.get(position).hashCode();
    }
    
    public final View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_match_action, parent, false);
        }

		EventItem item=itemAt(position);

		TextView tvMinute=(TextView)convertView.findViewById(R.id.minute);
		TextView tvLabel=(TextView)convertView.findViewById(R.id.label);
        ImageView imageView=(ImageView)convertView.findViewById(R.id.img_action);

		// String.valueOf turns the minute into text, so a numeric minute is displayed rather than
		// taken by setText as a string resource id.
		tvMinute.setText(String.valueOf(item.minute));
		tvLabel.setText(String.valueOf(item.label));
        // The drawable is resolved through the context's resources on every bind; iconResId must
        // be a valid drawable id or getDrawable throws Resources.NotFoundException.
        imageView.setImageDrawable(context.getResources().getDrawable(item.iconResId));

        return convertView;
    }
}
