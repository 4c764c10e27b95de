/*
 * Shows the user's push settings as swipeable rows, each with a name, an image and toggles for
 * live and news alerts, with this adapter as the single click handler for all rows. A toggle click
 * writes the new state into the PushSetting stored in the button's tag and registers it with
 * PushRegistrar. Without a network the toggle is flipped back and a toast is shown. Swiping
 * uncovers a remove button whose click deletes the stored setting, drops the row and syncs
 * installation properties, again only when the network is available.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.holders.SwipeItemHolder;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PushRegistrar;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.enums.TypePush;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;

public final class NotificationAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<PushSetting> items;

	public NotificationAdapter(LayoutInflater inflater, Context context, ArrayList<PushSetting> pushSettings) {
		this.items = pushSettings;
		this.inflater = inflater;
		this.context = context;
	}

	@Override public final int getCount() {
		return items.size();
	}

	@Override public final Object getItem(final int position) {
		return items.get(position);
	}

	@Override public final long getItemId(final int position) {
		return items.get(position).itemId;
	}

	@Override public final View getView(final int position, View convertView, ViewGroup parent) {
		final SwipeItemHolder holder;

		// A new row inflates the swipe layout, caches its views in a SwipeItemHolder and wires the
		// remove button and both toggles to this adapter; recycled rows keep those listeners.
		if (convertView == null) {
			holder = new SwipeItemHolder();
			convertView = inflater.inflate(R.layout.item_myfm_notification_list, parent, false);
			holder.label = (TextView)convertView.findViewById(R.id.name);
			holder.image = (NetworkImageView)convertView.findViewById(R.id.image);
			holder.notifyToggle = (ToggleButton)convertView.findViewById(R.id.switch_live);
			holder.favoriteToggle = (ToggleButton)convertView.findViewById(R.id.switch_news);
			holder.swipeLayout = (SwipeLayout)convertView.findViewById(R.id.swipe_layout);
			holder.container = (LinearLayout)convertView.findViewById(R.id.remove_button);
			holder.container.setOnClickListener(this);
			holder.notifyToggle.setOnClickListener(this);
			holder.favoriteToggle.setOnClickListener(this);
			convertView.setTag(holder);
		}
		else {
			holder = (SwipeItemHolder)convertView.getTag();
		}

		final PushSetting setting = items.get(position);

		// Both toggles are cleared first because a recycled row may still show the previous
		// setting's state.
		holder.notifyToggle.setChecked(false);
		holder.favoriteToggle.setChecked(false);

		holder.label.setText(items.get(position).name);
		// Only team settings show the live toggle; for any other type it is hidden, and only the
		// news toggle reflects the setting.
		if(setting.type == TypePush.TEAM){
			holder.notifyToggle.setVisibility(View.VISIBLE);
			// The checked state is applied later on the UI thread through post, after the clearing
			// above, and the runnable reads the setting captured for this position.
			holder.notifyToggle.post(new Runnable(){
				@Override
				public void run() {
					if(setting.pushLive){
						holder.notifyToggle.setChecked(true);
					}			
				}
			});
			holder.favoriteToggle.post(new Runnable(){
				@Override
				public void run() {
					if(setting.pushNews){
						holder.favoriteToggle.setChecked(true);
					}			
				}
			});
		}else{
			holder.notifyToggle.setVisibility(View.GONE);
			holder.favoriteToggle.post(new Runnable(){
				@Override
				public void run() {
					if(setting.pushNews){
						holder.favoriteToggle.setChecked(true);
					}		
				}
			});
		}
		holder.image.setImageUrl(items.get(position).image, AppUtils.getImageLoader(context));

		holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.container);
        
		// The tags let onClick recover which setting a toggle belongs to; they are reset on each
		// bind because a reused row may now show a different setting.
		holder.notifyToggle.setTag(setting);
        holder.favoriteToggle.setTag(setting);

        return convertView;
    }


	/**
	 * Dispatches on the clicked view's id; a toggle has already changed its checked state when
	 * this runs, so isChecked gives the new value.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
    	case R.id.switch_live:      
    		// When offline, the click is undone by flipping the toggle back, so the switch keeps
    		// matching the setting, which is left unchanged.
    		if(AppUtils.isNetworkAvailable(context)){
    			PushSetting push2 = (PushSetting) v.getTag();
    			push2.pushLive = ((CompoundButton)v).isChecked();
    			PushRegistrar.registerPush(context, TypeRegisterPush.LIVE,
    					String.valueOf(push2.itemId),
    					push2.type,
    					((CompoundButton)v).isChecked());
    		}else{
    			((CompoundButton)v).setChecked(((CompoundButton)v).isChecked()?false:true);
    			Toast.makeText(context, context.getString(R.string.message_error_unable_connect), Toast.LENGTH_SHORT).show();
    		}
    		break;
    	case R.id.switch_news:
    		if(AppUtils.isNetworkAvailable(context)){
    			PushSetting push = (PushSetting) v.getTag();
    			push.pushNews = ((CompoundButton)v).isChecked();
    			// Team settings register on the NEWS channel; every other type registers as
    			// PLAYER, matching the remove branch below, which looks non-team settings up as
    			// players.
    			if(push.type.equals(TypePush.TEAM)){		
    				PushRegistrar.registerPush(context, TypeRegisterPush.NEWS,
    						String.valueOf(push.itemId),
    						push.type,
    						((CompoundButton)v).isChecked());
    			}else{		
    				PushRegistrar.registerPush(context, TypeRegisterPush.PLAYER,
    						String.valueOf(push.itemId),
    						push.type,
    						((CompoundButton)v).isChecked());
    			}
    		}else{
    			((CompoundButton)v).setChecked(((CompoundButton)v).isChecked()?false:true);
    			Toast.makeText(context, context.getString(R.string.message_error_unable_connect), Toast.LENGTH_SHORT).show();
    		}
    		break;
    	case R.id.remove_button:
    		// The position is found from the row: the button's parent is taken as the row view and
    		// that view's parent as the ListView, so this relies on that nesting in the row
    		// layout.
    		View parent = (View)v.getParent();
    		ListView lv = (ListView)parent.getParent();
    		int position = lv.getPositionForView(parent);
    		PushSetting removePush ;
    		// The stored record is fetched again by id according to its type, and that fetched
    		// record is the one deleted.
    		if(items.get(position).type==TypePush.TEAM){
    			removePush = PushSetting.getTeamById(context, items.get(position).itemId);
    		}else{
    			removePush = PushSetting.getPlayerById(context, items.get(position).itemId);
    		}
    		// When offline nothing is deleted and the row stays; when online the stored setting is
    		// deleted first, then the row is removed, then installation properties are synced.
    		if(AppUtils.isNetworkAvailable(context)){
    			removePush.delete(context);
    			items.remove(position);
    			notifyDataSetChanged();
                PushRegistrar.syncInstallationProperties(context);
    		}else{
    			Toast.makeText(context, context.getString(R.string.message_error_unable_connect), Toast.LENGTH_SHORT).show();
    		}
    		break;
    	}
	}
}
