/*
 * Builds a sectioned list from TimedText entries and picks a layout for each entry by its type: 1
 * gives a title row, 0 a named item row, and any other value a button row. Every call inflates a
 * new view and ignores convertView, so no row is recycled, and each layout's text view is filled
 * from the entry's text.
 */
package net.valsavik.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.TimedText;

public final class SelectionAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private ArrayList<TimedText> items;

    public SelectionAdapter(LayoutInflater inflater, ArrayList<TimedText> items) {
        this.items = items;
        this.inflater = inflater;
    }
    
    @Override public final Object getItem(int position) {
    	return this.itemAt(position);
    }
    
    @Override public final int getCount() {
        return items.size();
    }

    /**
     * All ids are zero, so entries cannot be told apart by id.
     */
    @Override public final long getItemId(int position) {
        return 0;
    }
    
    private TimedText itemAt(int position) {
        return items.get(position);
    }

    /**
     * The entry's type field decides which of the three layouts getView inflates.
     */
    @Override public final int getItemViewType(int position) {
    	return itemAt(position).type;
    }
    
    @Override public final View getView(int position, View convertView, ViewGroup parent) {
    	View view;
    	if(getItemViewType(position)==1){
    		view = inflater.inflate(R.layout.item_myfm_selection_title,parent,false);
    		TimedText item = itemAt(position);
    		TextView title = (TextView)view.findViewById(R.id.title);
    		title.setText(item.text);
    	}else if(getItemViewType(position)==0){
    		view = inflater.inflate(R.layout.item_myfm_selection_item,parent,false);
    		TimedText item = itemAt(position);
    		TextView title = (TextView)view.findViewById(R.id.name_item);
    		// Item rows leave the text unset when it is empty, so the layout's own text shows; the
    		// entry's text must not be null here.
    		if(item != null && !item.text.isEmpty()){
    			title.setText(item.text);
    		}
    	}else{
    		// Any type other than 0 or 1 falls through to the button layout.
    		view = inflater.inflate(R.layout.item_myfm_selection_button,parent,false);
    		TimedText item = itemAt(position);
    		TextView title = (TextView)view.findViewById(R.id.title_button);
    		title.setText(item.text);
    	}

        return view;
    }
}
