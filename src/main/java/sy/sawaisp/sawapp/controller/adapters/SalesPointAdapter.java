/*
 * Displays sales points in a RecyclerView, one row per SalesPointItem showing its name, address
 * and phone number as plain text. The holder sets the typeface once at creation, and binding only
 * sets the three strings. setList swaps in a whole new list and redraws every row.
 */
package sy.sawaisp.sawapp.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.MainList;
import sy.sawaisp.sawapp.model.items.SalesPointItem;

public class SalesPointAdapter extends RecyclerView.Adapter<SalesPointAdapter.ViewHolder> {

    /**
     * The empty list is replaced by the constructor argument, so the adapter shares the caller's
     * list; a null argument makes getItemCount fail.
     */
    private List<SalesPointItem> salesPointItems = new ArrayList<>();
    private Context mContext;

    public SalesPointAdapter(Context context, List<SalesPointItem> salesPointItemList) {
        mContext = context;
        this.salesPointItems = salesPointItemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sp_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding uses the position argument directly and sets no listeners, so rebinding a
        // recycled holder just overwrites the three texts.
        final SalesPointItem salesPointItem = salesPointItems.get(position);

        holder.name.setText(salesPointItem.get_name());
        holder.address.setText(salesPointItem.get_address());
        holder.phone.setText(salesPointItem.get_phoneNumber());

    }

    @Override
    public int getItemCount() {
        return salesPointItems.size();
    }

    public void setList(List<SalesPointItem> salesPointItems) {
        this.salesPointItems = salesPointItems;
        notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView address;
        TextView phone;


        ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.sp_name);
            name.setTypeface(MainList.elham);
            address = itemView.findViewById(R.id.sp_address);
            address.setTypeface(MainList.elham);
            phone = itemView.findViewById(R.id.sp_phone);
            phone.setTypeface(MainList.elham);
        }
    }

}
