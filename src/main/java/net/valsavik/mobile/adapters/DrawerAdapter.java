/*
 * Backs the navigation drawer list, choosing between item rows and separator rows from each
 * NotificationItem's kind. Item rows show a title and an icon whose drawable id is carried in the
 * item's count field. findPosition maps a menu key or id to its row index. It builds a
 * NotificationItem like the expected row and calls indexOf, so the result depends on
 * NotificationItem.equals matching those constructor values.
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
import net.valsavik.mobile.adapters.items.NotificationItem;
import net.valsavik.mobile.objects.menu.Menu2;

public final class DrawerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<NotificationItem> items;
    private Context context;

    public DrawerAdapter(LayoutInflater inflater, ArrayList<NotificationItem> items, Context context) {
        super();
        this.items = items;
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A kind of 1 gives a separator row and any other kind gives a normal item row. Kinds must
        // stay within 0..1 to fit getViewTypeCount.
        return itemAt(position).kind;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private NotificationItem itemAt(int p) {
        return items.get(p);
    }

    @Override
    public Object getItem(int p) {
        return itemAt(p);
    }

    @Override
    public long getItemId(int p) {
        return items.get(p).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_drawer_separator, parent, false);
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_drawer_item, parent, false);
            }

            NotificationItem item = itemAt(position);

            TextView displayName = (TextView) convertView.findViewById(R.id.item_title);
            ImageView displayImage = (ImageView) convertView.findViewById(R.id.item_image);

            displayName.setText(item.title);
            // For drawer rows the count field holds a drawable resource id, as findPosition's
            // constructor calls pass icon ids in that position.
            displayImage.setImageResource(item.count);
        }

        return convertView;
    }

    /**
     * Returns the matching row index. Returns 0 when an exception occurs or when nothing matched
     * in the menu lookups, and -1 when indexOf finds no equal item. For example, a url "42" that
     * matches no menu code is parsed to 42, looked up by id, and matched against an item whose
     * last value is "42".
     */
    public int findPosition(String url) {
        int pos = 0;
        // The fixed entries are recognised by comparing the url with localized menu strings, so
        // the same strings must be used when the drawer items are built.
        if (url.equals(context.getString(R.string.menu_item_results))) {
            pos = items.indexOf(new NotificationItem(R.id.drawer_item_results, context.getString(R.string.menu_item_results), R.drawable.ic_menu_results, context.getString(R.string.menu_item_results)));
        } else if (url.equals(context.getString(R.string.menu_item_help))) {
            pos = items.indexOf(new NotificationItem(R.id.drawer_item_help, context.getString(R.string.menu_item_help), R.drawable.ic_menu_help, context.getString(R.string.menu_item_help)));
        } else if (url.equals(context.getString(R.string.menu_item_infos))) {
            pos = items.indexOf(new NotificationItem(R.id.drawer_item_infos, context.getString(R.string.menu_item_infos), R.drawable.ic_menu_infos, context.getString(R.string.menu_item_infos)));
        } else if (url.equals(context.getString(R.string.menu_item_transfer))) {
            // The transfer entry uses the custom-menu icon, so the probe must use that same icon
            // id to be equal to the row.
            pos = items.indexOf(new NotificationItem(R.id.drawer_item_transfers, context.getString(R.string.menu_item_transfer), R.drawable.ic_menu_custom, context.getString(R.string.menu_item_transfer)));
        } else {
            try {
                // Lookup by code comes first and lookup by numeric id second. The code path builds
                // its probe with menu.code as the last value, and the id path uses the id's text
                // instead.
                Menu2 menu = Menu2.findByCode(context, url);

                if (menu != null) {
                    pos = items.indexOf(new NotificationItem(menu.id, menu.name, R.drawable.ic_menu_custom, menu.code));
                } else {
                    // A url that is neither a known code nor a number makes Long.parseLong throw
                    // NumberFormatException, which the catch below turns into position 0.
                    menu = Menu2.findById(context, Long.parseLong(url));

                    if (menu != null) {
                        pos = items.indexOf(new NotificationItem(menu.id, menu.name, R.drawable.ic_menu_custom, String.valueOf(menu.id)));
                    }
                }
            } catch (Exception e) {
                // Any failure in the lookups falls back to the first row.
                pos = 0;
                e.printStackTrace();
            }
        }

        return pos;
    }
}
