/*
 * Lists playlists with a checkbox showing whether a PLAYLIST push config is stored for each
 * playlist key, and toggles push registration when a row is tapped. The checked state is read from
 * PushConfig each time a row is bound, not from the item. onClick acts only when the network is
 * available. It flips the checkbox at once and asks PushRegistrar to register or unregister the
 * key. Enabling also sends an analytics event labelled with the playlist name.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.KeyValueItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PushRegistrar;
import net.valsavik.mobile.objects.Playlist;
import net.valsavik.mobile.objects.PushConfig;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;

public final class PlaylistAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Fetched from AppUtils the first time a push is enabled, and kept for later clicks.
     */
    public Tracker tracker;
    private ArrayList<KeyValueItem> items;
    private Context context;
    private Fragment fragment;

    public PlaylistAdapter(ArrayList<KeyValueItem> items, Context context, Fragment fragment) {
        super();
        this.items = items;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private KeyValueItem itemAt(int p) {
        return items.get(p);
    }

    @Override
    public Object getItem(int p) {
        return itemAt(p);
    }

    @Override
    public long getItemId(int p) {
        // Every row reports id 0. Rows are identified by the key stored in the row tag.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.item_dialog_list_playlist, parent, false);
        }

        KeyValueItem item = itemAt(position);

        TextView name = (TextView) row.findViewById(R.id.name_item);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox_item);

        // This runs a lookup for every bound row. A stored config means the playlist is
        // subscribed, so the checkbox is set in both branches to override any recycled state.
        PushConfig pushConfig = PushConfig.findByIdAndType(context, itemAt(position).key, TypeRegisterPush.PLAYLIST);

        if (pushConfig != null) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        name.setText(item.value);

        row.setOnClickListener(this);
        // The playlist key is the row tag, which onClick casts back to String.
        row.setTag(item.key);

        return row;
    }

    /**
     * When clicking a row, register or unregister the given push.
     *
     * @param view The view.
     */
    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_item);

        if (AppUtils.isNetworkAvailable(context)) {
            // Case cochée : désinscription du push, sinon inscription
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);

                // The checkbox is changed before registration is requested, so it shows the new
                // state without waiting for the request. The final false argument is the
                // unregister case and true below is the register case.
                PushRegistrar.registerPush(context, TypeRegisterPush.PLAYLIST, (String) view.getTag(), null, false);
            } else {
                checkBox.setChecked(true);

                PushRegistrar.registerPush(context, TypeRegisterPush.PLAYLIST, (String) view.getTag(), null, true);

                // The playlist is looked up by the same key only for the analytics label. If it is
                // missing, registration has still been requested but no event is sent.
                Playlist item = Playlist.findById(context, (String) view.getTag());

                if (item != null) {
                    String name = item.name;

                    if (tracker == null) {
                        tracker = AppUtils.getAnalyticsTracker(context);
                    }

                    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

                    // Suivi analytique à l'enregistrement d'une notification
                    String category = "Vidéos - Home";
                    String action = "Activer pushs";

                    // Besides the standard category, action and label, the event carries a custom
                    // parameter keyed by the category text whose value is the action text.
                    eventBuilder.set(category, action);
                    eventBuilder.setCategory(category);
                    eventBuilder.setAction(action);
                    eventBuilder.setLabel(name);

                    tracker.send(eventBuilder.build());

                    Log.d("analytics", name);
                }
            }
        } else {
            // When offline, the checkbox and the registration stay unchanged and only an error
            // toast is shown.
            Toast.makeText(context, context.getString(R.string.message_error_unable_connect), Toast.LENGTH_SHORT).show();
        }
    }
}
