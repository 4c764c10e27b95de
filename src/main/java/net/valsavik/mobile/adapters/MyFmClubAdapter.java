/*
 * Lists clubs that the user toggles on or off, keeping the choices in the clubSelection map of the
 * hosting MyFmConfigActivity. getView takes a row's checked state from that map first; only for
 * clubs missing from the map does it check whether PushSetting already holds the team, so choices
 * made on screen override the stored setting. Each row has this adapter as its click listener.
 * onClick reads the club id back from the view id and flips both the map entry and the row's look.
 * The context must be that activity, since both paths cast it.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.matches.SelectableHolder;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.ui.MyFmConfigActivity;

/**
 * MyFm club adapter
 *
 */
public final class MyFmClubAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<Team> clubs;
    private int type;

    /**
     * Constructor
     *
     * @param clubs   A list of club object
     * @param type    A type
     * @param context A context
     */
    public MyFmClubAdapter(ArrayList<Team> clubs, int type, Context context) {
        // The list is kept by reference and must not be null, since getCount calls size on it.
        this.clubs = clubs;
        this.context = context;
        this.type = type;
    }

    @Override
    public final int getCount() {
        return clubs.size();
    }

    @Override
    public final Object getItem(int position) {
        return clubs.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so the club id is carried in the row's view id instead.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SelectableHolder holder;
        // A new row gets its holder and its click listener once; recycled rows keep both and only
        // have their data rebound below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_myfm_club, parent, false);
            holder = new SelectableHolder();
            holder.titleView = (TextView) view.findViewById(R.id.name_club);
            holder.imageView = (NetworkImageView) view.findViewById(R.id.image_club);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_club);
            view.setTag(holder);
            view.setOnClickListener(this);
        } else {
            holder = (SelectableHolder) view.getTag();
        }
        // The club id is narrowed to int and set as the view id, so onClick can widen it back to
        // long as the clubSelection key.
        view.setId((int) clubs.get(position).id);
        holder.imageView.setImageUrl(clubs.get(position).image,
                AppUtils.getImageLoader(context));
        holder.titleView.setText(clubs.get(position).name);
        // A choice made on this screen wins even when it is false; only clubs with no entry fall
        // back to PushSetting, where a stored team shows as selected.
        if (((MyFmConfigActivity) context).clubSelection.containsKey(clubs.get(position).id)) {
            if (((MyFmConfigActivity) context).clubSelection.get(clubs.get(position).id)) {
                setSelectedState(view, holder.checkBox);
            } else {
                setUnselectedState(view, holder.checkBox);
            }
        } else
        if (PushSetting.getTeamById(context, clubs.get(position).id) != null) {
            setSelectedState(view, holder.checkBox);
        } else {
            setUnselectedState(view, holder.checkBox);
        }
        return view;
    }

    /**
     * The checkbox and the background always change together, so the row colour matches its box.
     */
    private void setSelectedState(View view, CheckBox checkBox) {
        checkBox.setChecked(true);
        view.setBackgroundColor(context.getResources().getColor(R.color.bg_club_selected));
    }

    private void setUnselectedState(View view, CheckBox checkBox) {
        checkBox.setChecked(false);
        view.setBackgroundColor(context.getResources().getColor(R.color.bg_club_not_selected));
    }

    @Override
    public final void onClick(View v) {
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox_club);
        // The box's current state decides the flip: a checked club is stored as false and shown
        // unselected, an unchecked one is stored as true and shown selected.
        if (checkBox.isChecked()) {
            ((MyFmConfigActivity) context).clubSelection.put((long) v.getId(), false);
            setUnselectedState(v, checkBox);
        } else {
            ((MyFmConfigActivity) context).clubSelection.put((long) v.getId(), true);
            setSelectedState(v, checkBox);
        }
    }
}
