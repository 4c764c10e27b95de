/*
 * Lists promo rows with a logo, a name and a checkbox, and adds or removes each row's team or
 * player from the user's followed set when the row is tapped. getView stores the promo id, its url
 * field (used as the row kind) and the Promo itself as row tags, and onClick reads those tags
 * back. Removing starts unregister tasks for the stored PushSetting's news and live pushes and
 * then deletes it. Adding saves a new PushSetting and sends an analytics event. Both paths end by
 * sending a local broadcast that carries the team or player id.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.Promo;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.enums.TypePush;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;
import net.valsavik.mobile.push.tasks.UnregisterPushTask;

import android.support.v4.content.LocalBroadcastManager;

public final class AddToMyFmAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<Promo> items;
    private Context context;

    public AddToMyFmAdapter(ArrayList<Promo> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private Promo itemAt(int p) {
        return items.get(p);
    }

    @Override
    public Object getItem(int p) {
        return itemAt(p);
    }

    @Override
    public long getItemId(int p) {
        // The promo id serves as the adapter's item id, and getView also stores it as the tag_id
        // tag.
        return items.get(p).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.item_dialog_add_to_my_fm, parent, false);
        }

        Promo promo = itemAt(position);

        TextView name = (TextView) row.findViewById(R.id.name_item);
        NetworkImageView logo = (NetworkImageView) row.findViewById(R.id.logo_item);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox_item);

        name.setText(promo.subtitle);
        // The logo URL is read from the promo's title field and the displayed name from its
        // subtitle field.
        logo.setImageUrl(promo.title, AppUtils.getImageLoader(context));

        // Both branches are needed because rows are recycled: a reused row would otherwise keep
        // the previous item's check state.
        if (promo.enabled) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        row.setOnClickListener(this);
        // onClick casts tag_id back to Long and compares tag_type with "team", so these two tags
        // are its only source for the id and the row kind.
        row.setTag(R.string.tag_id, promo.id);
        row.setTag(R.string.tag_type, promo.url);
        // The untagged slot holds the Promo itself so that onClick can update its enabled flag,
        // which the next getView reads.
        row.setTag(promo);

        return row;
    }

    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_item);

        Intent intent = new Intent("net.valsavik.mobile.ACTION_ADD_TO_FM");

        // The current checkbox state decides whether the tap removes or adds the item. The Promo's
        // flag is updated to match in either branch.
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            ((Promo) view.getTag()).enabled = false;

            PushSetting settingDelete;

            // Any tag_type other than "team" is handled as a player.
            if (view.getTag(R.string.tag_type).equals("team")) {
                long teamId = (Long) view.getTag(R.string.tag_id);
                intent.putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", teamId);

                settingDelete = PushSetting.getTeamById(context, teamId);

                Toast.makeText(context, context.getString(R.string.team_removed_from_my_fm), Toast.LENGTH_SHORT).show();
            } else {
                long playerId = (Long) view.getTag(R.string.tag_id);
                intent.putExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", playerId);

                settingDelete = PushSetting.getPlayerById(context, playerId);

                Toast.makeText(context, context.getString(R.string.player_removed_from_my_fm), Toast.LENGTH_SHORT).show();
            }

            // When no stored setting exists, only the checkbox, the Promo flag, the toast and the
            // broadcast change.
            if (settingDelete != null) {
                if (settingDelete.pushNews) {
                    // One unregister task is started for each push flag that is set, news first
                    // and then live. The setting is deleted right after both tasks are handed to
                    // AppUtils.executeTask.
                    UnregisterPushTask unregisterPushTask = new UnregisterPushTask(context, TypeRegisterPush.NEWS, String.valueOf(settingDelete.itemId), settingDelete.type);
                    AppUtils.executeTask(unregisterPushTask);
                }

                if (settingDelete.pushLive) {
                    UnregisterPushTask unregisterPushTask = new UnregisterPushTask(context, TypeRegisterPush.LIVE, String.valueOf(settingDelete.itemId), settingDelete.type);
                    AppUtils.executeTask(unregisterPushTask);
                }

                settingDelete.delete(context);
            }
        } else {
            if (view.getTag(R.string.tag_type).equals("team")) {
                long teamId = (Long) view.getTag(R.string.tag_id);
                intent.putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", teamId);

                // The new setting is created with both boolean arguments false and is saved before
                // the team is looked up.
                PushSetting pushSetting = new PushSetting(teamId, false, false, TypePush.TEAM);
                pushSetting.save(context);

                // The team is looked up only to get the name used as the analytics label.
                Team team = Team.findById(context, teamId);

                Toast.makeText(context, context.getString(R.string.team_added_to_my_fm), Toast.LENGTH_SHORT).show();

                trackAddEvent(team.name);
            } else {
                long playerId = (Long) view.getTag(R.string.tag_id);
                intent.putExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", playerId);

                PushSetting pushSetting = new PushSetting(playerId, false, false, TypePush.PLAYER);
                pushSetting.save(context);

                Player player = Player.getPlayerById(context, playerId);

                Toast.makeText(context, context.getString(R.string.player_added_to_my_fm), Toast.LENGTH_SHORT).show();

                trackAddEvent(player.name);
            }

            // The checkbox and the Promo flag are set only after the setting has been saved and
            // the event has been tracked.
            checkBox.setChecked(true);
            ((Promo) view.getTag()).enabled = true;
        }

        // The package name is added as the intent's category before the broadcast is sent through
        // LocalBroadcastManager.
        intent.addCategory(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends an event in the "News" category whose action is the localized add-to-my-fm string and
     * whose label is the given name. It also sets a custom "News" parameter to the same name.
     */
    private void trackAddEvent(String name) {
        Tracker tracker = AppUtils.getAnalyticsTracker(context);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

        eventBuilder.set("News", name);
        eventBuilder.setCategory("News");
        eventBuilder.setAction(context.getString(R.string.analytics_add_to_my_fm));
        eventBuilder.setLabel(name);

        tracker.send(eventBuilder.build());
    }
}
