/*
 * Lists linked teams or players with a name and a logo. A tap first tells the owning fragment,
 * then asks the host to open the team or player. onClick casts the fragment to Refreshable and the
 * context to MatchActionListener, so both must implement those interfaces or the tap throws
 * ClassCastException. getView stores the id and the kind as row tags for onClick to read.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.ClubItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.host.MatchActionListener;
import net.valsavik.mobile.ui.host.Refreshable;

public final class TeamLinkAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<ClubItem> items;
    private Context context;
    private Fragment fragment;

    public TeamLinkAdapter(ArrayList<ClubItem> items, Context context, Fragment fragment) {
        super();
        this.items = items;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private ClubItem itemAt(int p) {
        return items.get(p);
    }

    @Override
    public Object getItem(int p) {
        return itemAt(p);
    }

    @Override
    public long getItemId(int p) {
        // The club item's id is the adapter item id and is also stored as the tag_id tag.
        return items.get(p).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.item_team_link, parent, false);
        }

        ClubItem item = itemAt(position);

        TextView name = (TextView) row.findViewById(R.id.name_item);
        NetworkImageView logo = (NetworkImageView) row.findViewById(R.id.logo_item);

        name.setText(item.name);
        logo.setImageUrl(item.image, AppUtils.getImageLoader(context));

        row.setOnClickListener(this);
        // onClick casts tag_id back to Long and compares tag_type with "team" to choose between
        // openTeam and openPlayer.
        row.setTag(R.string.tag_id, item.id);
        row.setTag(R.string.tag_type, item.type);

        return row;
    }

    /**
     * When clicking a row, notify the fragment and pass the team or player id to the host.
     *
     * @param view The view.
     */
    @Override
    public void onClick(View view) {
        ((Refreshable) fragment).onRowChosen();

        // The fragment is told before the host is. "team" rows call openTeam,
        // and all other rows call openPlayer.
        if (view.getTag(R.string.tag_type).equals("team")) {
            ((MatchActionListener) context).openTeam((Long) view.getTag(R.string.tag_id), true);
        } else {
            ((MatchActionListener) context).openPlayer((Long) view.getTag(R.string.tag_id), true);
        }
    }
}
