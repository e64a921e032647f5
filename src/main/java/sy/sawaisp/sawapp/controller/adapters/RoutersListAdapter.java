/*
 * Shows RouterItem objects in a spinner. The closed view shows each item's name and image, while
 * drop-down rows use ArrayAdapter's standard rendering. The count, item and id overrides just
 * defer to the superclass.
 */
package sy.sawaisp.sawapp.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.items.RouterItem;

public class RoutersListAdapter extends ArrayAdapter<RouterItem> {

    public RoutersListAdapter(Context aContext, int aResourceId, List<RouterItem> objects) {
        super(aContext, aResourceId, objects);
    }

    @Override
    public int getCount() {
        return super.getCount();

    }

    @Override
    public RouterItem getItem(int aPosition) {
        return super.getItem(aPosition);
    }


    @Override
    public long getItemId(int aPosition) {
        return super.getItemId(aPosition);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Calls ArrayAdapter's own getView, not the override below. Drop-down rows therefore use
        // the layout passed to the constructor and show each item's toString() text.
        return super.getView(position, convertView, parent);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; a new row is inflated from main_list_item only when none is
        // passed in.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.main_list_item, null);
        }


        RouterItem item = getItem(position);

        // If the item or one of its views is null, that part of the row is left unchanged, so a
        // recycled row keeps its previous content there.
        if (item != null) {
            TextView txtName = (TextView) convertView
                    .findViewById(R.id.op_name);
            ImageView op_img = (ImageView) convertView
                    .findViewById(R.id.op_img);
            if (txtName != null) {
                txtName.setText(item.getName());
                txtName.setTypeface(Home.elham);
            }
            if (op_img != null) {
                op_img.setImageResource(item.getImageId());
            }
        }
        return convertView;
    }
}
