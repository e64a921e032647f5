/*
 * Supplies the rows of a navigation drawer list from a list of NavDrawerItem. Each row shows an
 * icon, a title and an optional counter. getView reads the night-mode preference on every call to
 * pick the tint for the icon and title, so a changed preference shows once the list redraws. The
 * adapter keeps the caller's list, not a copy, and also stores a selected position that callers
 * can set and read back.
 */
package sy.sawaisp.sawapp.controller.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.MainList;
import sy.sawaisp.sawapp.model.items.NavDrawerItem;
import sy.sawaisp.sawapp.util.PreferencesHelper;

public class NavDrawerListAdapter extends BaseAdapter {

    boolean enabled = true;
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Position stored by setSelectedItem and returned by getSelectedItem; nothing else in this
     * class changes it.
     */
    private int mSelectedItem;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(int position) {
        this.mSelectedItem = position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a reused view still carries its old text, tint and counter
        // visibility; that is why each of these is set again below on every call.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }


        final ImageView imgIcon = convertView.findViewById(R.id.icon);
        TextView txtTitle = convertView.findViewById(R.id.title);
        txtTitle.setTypeface(MainList.elham);
        TextView txtCount = convertView.findViewById(R.id.counter);
        txtCount.setTypeface(MainList.elham);

        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
        txtTitle.setText(navDrawerItems.get(position).getTitle());
        String mode = "";
        // The preference picks a mode string, and the mode picks the tint. "on" gives black1 to
        // the title and icon, and "off" gives white1. The icon tint uses MULTIPLY, so it combines
        // with the drawable's own colours.
        if (PreferencesHelper.getNightMode(context)) {
            mode = "on";
        } else {
            mode = "off";
        }

        if (mode.equalsIgnoreCase("on")) {
            txtTitle.setTextColor(context.getResources().getColor(R.color.black1));
            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.black1), PorterDuff.Mode.MULTIPLY);
        } else if (mode.equalsIgnoreCase("off")) {
            txtTitle.setTextColor(context.getResources().getColor(R.color.white1));
            imgIcon.setColorFilter(ContextCompat.getColor(context, R.color.white1), PorterDuff.Mode.MULTIPLY);
        }
        txtTitle.setTypeface(Home.elham);
        // displaying count
        // check whether it set visible or not
        if (navDrawerItems.get(position).getCounterVisibility()) {
            // A visible counter shows its text only when that text is not "0", ignoring case; for
            // example "5" is shown and "0" is hidden. Every branch sets the visibility explicitly,
            // which also hides a counter left visible on a recycled row.
            if (!navDrawerItems.get(position).getCount().equalsIgnoreCase("0")) {
                txtCount.setText(navDrawerItems.get(position).getCount());
                txtCount.setVisibility(View.VISIBLE);
            } else {
                // hide the counter view
                txtCount.setVisibility(View.GONE);
            }

        } else {
            // hide the counter view
            txtCount.setVisibility(View.GONE);
        }

        return convertView;
    }


}
