/*
 * Builds list rows for NotificationItem objects, each with a header made from the item's id and
 * name and a details line below it. Each getView call inflates a new row and does not reuse the
 * view it is given.
 */
package sy.sawaisp.sawapp.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.items.NotificationItem;

public class NotificationAdapter extends ArrayAdapter<NotificationItem> {
    private final Context context;
    /**
     * The same list is passed to the ArrayAdapter superclass; getView and getItem read it directly
     * by position.
     */
    private final List<NotificationItem> list;


    public NotificationAdapter(Context context, List<NotificationItem> list) {
        super(context, R.layout.notification_item, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.notification_item, parent, false);
        TextView header = rowView.findViewById(R.id.notification_name);
        // The header joins the id and name with a hyphen; for example, id 7 and name "Offer" give
        // "7-Offer".
        header.setText(list.get(position).getId() + "-" + list.get(position).getName());
        header.setTypeface(Home.elham);
        TextView details = rowView.findViewById(R.id.notification_details);
        details.setText(list.get(position).getDetails());
        details.setTypeface(Home.elham);


        return rowView;
    }

    @Override
    public NotificationItem getItem(int position) {
        return list.get(position);
    }
}
