/*
 * Shows the operations in a RecyclerView, one main_list_item row each. The tapped row's
 * OperationItem goes to the MainListClick passed to the constructor, so what a tap does is up to
 * that handler. Names use the MainList.elham typeface.
 */
package sy.sawaisp.sawapp.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.MainListClick;
import sy.sawaisp.sawapp.controller.views.main.MainList;
import sy.sawaisp.sawapp.model.items.OperationItem;

/**
 * Shows each operation's name and icon with main_list_item, and hands a tapped row's item to the
 * MainListClick given.
 */
public class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.ViewHolder> {

    private List<OperationItem> operations;
    private Context mContext;
    private MainListClick mainListClick;

    public MainListAdapter(Context context, List<OperationItem> operations, MainListClick mainListClick) {
        mContext = context;
        this.operations = operations;
        this.mainListClick = mainListClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Declared final so the click listener captures the item bound here. The tap reports the
        // item this holder was last bound to.
        final OperationItem operationItem = operations.get(position);

        holder.name.setText(operationItem.getName());
        // getImage holds a drawable resource id, not an address.
        holder.img.setImageResource(operationItem.getImage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on the UI thread with the item captured at bind time.
                mainListClick.onClick(operationItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return operations.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView img;

        ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.op_name);
            // Set once per holder, since holders are reused across rows.
            name.setTypeface(MainList.elham);
            img = itemView.findViewById(R.id.op_img);
        }
    }
}
