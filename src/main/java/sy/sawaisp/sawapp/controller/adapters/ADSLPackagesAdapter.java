/*
 * Backs a single-choice list of ADSL packages. Each row shows a package's name and price beside a
 * radio button, and the button's checked state comes only from selectedPosition. A tap stores that
 * row's position and redraws every row so the old choice unchecks. Callers then read the chosen
 * package's id and price, and setList swaps in a new list and drops the choice. Row text uses the
 * shared Home.elham typeface.
 */
package sy.sawaisp.sawapp.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.items.PackageItem;

/**
 * ADSL packages with a radio button each. Tapping a row selects it and clears the others; the
 * selected package's id and price are read back with getSelectedId and getSelectedPrice.
 */
public class ADSLPackagesAdapter extends RecyclerView.Adapter<ADSLPackagesAdapter.ViewHolder> {

    private List<PackageItem> packageItems;
    private Context mContext;
    /**
     * -1 means nothing is chosen; any other value indexes packageItems. The getters check bounds
     * again, so an index left past the end of a shrunken list reads as no selection.
     */
    private int selectedPosition = -1;

    public ADSLPackagesAdapter(Context context, List<PackageItem> packageItems) {
        mContext = context;
        this.packageItems = packageItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.package_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        PackageItem packageItem = packageItems.get(position);

        holder.name.setText(packageItem.getName());
        holder.price.setText(packageItem.get_price());
        // Set on every bind, true or false, because a recycled holder keeps the previous row's
        // checked state.
        holder.radio.setChecked(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is used instead of the captured position, which goes stale
                // once rows move. It can be -1 for a row being removed, and the getters treat that
                // as no selection.
                selectedPosition = holder.getAdapterPosition();
                // Redraws all rows so the previously checked radio is rebound unchecked; notifying
                // only the tapped row would leave the old one checked.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return packageItems.size();
    }

    /**
     * Returns "" when no package is selected.
     */
    public String getSelectedId() {
        if (selectedPosition < 0 || selectedPosition >= packageItems.size()) {
            return "";
        }
        return packageItems.get(selectedPosition).getId();
    }

    /**
     * Returns "" when no package is selected.
     */
    public String getSelectedPrice() {
        if (selectedPosition < 0 || selectedPosition >= packageItems.size()) {
            return "";
        }
        return packageItems.get(selectedPosition).get_price();
    }

    /**
     * Replaces the list reference, clears the selection and redraws every row.
     */
    public void setList(List<PackageItem> packageItems) {
        this.packageItems = packageItems;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RadioButton radio;
        TextView name;
        TextView price;

        ViewHolder(View itemView) {
            super(itemView);

            radio = itemView.findViewById(R.id.package_radio);
            name = itemView.findViewById(R.id.package_name);
            // Typefaces are set once per holder, since the same holder is rebound to many rows.
            name.setTypeface(Home.elham);
            price = itemView.findViewById(R.id.package_price);
            price.setTypeface(Home.elham);
        }
    }
}
