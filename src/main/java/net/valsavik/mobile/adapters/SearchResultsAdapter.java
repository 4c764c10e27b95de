/*
 * Lists search results as section headers followed by result rows: each NoticeItem's status is its
 * view type, 0 meaning a header and any other value a row with a name and a logo. Headers show the
 * section title with item.type in brackets and, unless showSeeAll is set, an underlined "see all"
 * link when type is above 5. Each row uses the item's date as its long id and as its view id, and
 * carries its status as the view tag.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.NoticeItem;
import net.valsavik.mobile.commons.AppUtils;

/**
 * Adapter de la liste des résultats de recherche
 */
public final class SearchResultsAdapter extends BaseAdapter implements View
        .OnClickListener {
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
    private ArrayList<NoticeItem> items;

    /**
     * Voir tout ?
     */
    private boolean showSeeAll;

    public SearchResultsAdapter(LayoutInflater inflater, ArrayList<NoticeItem>
            items, Context context, boolean showSeeAll) {
        this.items = items;
        this.inflater = inflater;
        this.context = context;
        this.showSeeAll = showSeeAll;
    }

    @Override
    public int getViewTypeCount() {
        // Four view types, so every status must lie within 0 to 3, since the list requires
        // getItemViewType to stay below this count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).status;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    private NoticeItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's date serves as its id.
        return items.get(position).date;
    }

    @Override
    public View getView(int position,
                        View convertView, ViewGroup parent) {
        // Because the view type is the status, a recycled convertView handed in here was built for
        // a row of the same kind, so the header and row layouts are never mixed.
        if (getItemViewType(position) == 0) {
            TextView sectionTitleView;
            TextView seeAllView;
            Log.d("group", String.valueOf(position));
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_search_title, parent, false);
            }
            NoticeItem item = getItemAt(position);
            sectionTitleView = (TextView) convertView.findViewById(R.id.title_section);
            seeAllView = (TextView) convertView.findViewById(R.id.see_all);
            sectionTitleView.setText(item.title + " (" + item.type + ")");
            // Example: type 8 with showSeeAll false gives "Title (8)" and an underlined link,
            // while type 5, or showSeeAll true, hides it. Visibility is set in both cases so
            // recycled headers don't keep the link.
            if (!showSeeAll && item.type > 5) {
                seeAllView.setVisibility(View.VISIBLE);
                SpannableString spannableString = new SpannableString
                        (seeAllView.getText());
                // The underline spans the link's whole current text.
                spannableString.setSpan(new UnderlineSpan(), 0, seeAllView.getText
                        ().length(), 0);
                seeAllView.setText(spannableString);
            } else {
                seeAllView.setVisibility(View.GONE);
            }
            convertView.setTag(item.status);
        } else {
            NetworkImageView logoView;
            TextView nameView;
            Log.d("item " + items.get(position).title, String.valueOf(position));
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_team_link, parent, false);
            }
            if (position == 5) {
                Log.d("tut", "tut");
            }
            NoticeItem item = getItemAt(position);
            nameView = (TextView) convertView.findViewById(R.id.name_item);
            logoView = (NetworkImageView) convertView.findViewById(R.id.logo_item);
            nameView.setText(String.valueOf(item.title));
            logoView.setImageUrl(item.url, AppUtils
                    .getImageLoader(context));
            // The long date is narrowed to int for the view id, so only its low 32 bits are kept.
            convertView.setId((int) item.date);
            convertView.setTag(item.status);
        }
        return convertView;
    }

    @Override
    public void onClick(final View v) {

    }
}
