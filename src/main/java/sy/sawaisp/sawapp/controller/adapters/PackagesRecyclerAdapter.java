/*
 * Lists chargeable packages, each with a charge button, and sends a charge request for the chosen
 * package to the server. If the package is available, tapping the button shows a confirmation
 * dialog; if not, it shows the item's reason text. Confirming calls sendChargeRequest, which shows
 * a progress dialog, sends a GET request through DataLoader and hides the progress dialog in every
 * callback. If the server reply carries a "message" field, that text is shown in a dialog. The
 * context must be a FragmentActivity because the request step casts it to one.
 */
package sy.sawaisp.sawapp.controller.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.MainList;
import sy.sawaisp.sawapp.model.items.PackageChargeItem;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class PackagesRecyclerAdapter extends RecyclerView.Adapter<PackagesRecyclerAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list, so the adapter shares the caller's list; setItems swaps
     * in a different one.
     */
    private List<PackageChargeItem> chargeItems = new ArrayList<>();
    private Context mContext;

    public PackagesRecyclerAdapter(Context context, List<PackageChargeItem> items) {
        this.chargeItems = items;
        mContext = context;
    }

    @Override
    public PackagesRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_charge, parent, false);

        return new PackagesRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reads the item at the holder's current adapter position. The click listener below
        // captures this item, so the button acts on the package that was bound until the row is
        // bound again.
        final PackageChargeItem packageChargeItem = chargeItems.get(holder.getAdapterPosition());

        holder.tvVolume.setText(packageChargeItem.getName());
        holder.tvPrice.setText(packageChargeItem.getPrice());
        holder.btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (packageChargeItem.getAvailable()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setMessage(R.string.charge);
                    alertDialogBuilder.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Tools.createpdialog runs before sendChargeRequest, which then calls
                            // Tools.showpDialog with the same context.
                            Tools.createpdialog(mContext);
                            sendChargeRequest(packageChargeItem.getId());
                        }
                    });

                    alertDialogBuilder.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The message TextView exists only after the dialog is shown, so the builder's
                    // show() must come before the lookup that centres and restyles the text.
                    AlertDialog confirmDialog = alertDialogBuilder.show();
                    TextView textView = confirmDialog.findViewById(android.R.id.message);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTypeface(MainList.elham);
                    confirmDialog.show();

                } else {
                    // An unavailable package gets a dialog with the item's reason text and a
                    // single fixed positive button. Back presses and outside taps cannot cancel
                    // it; only that button dismisses it.
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setMessage(packageChargeItem.getReason());
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "موافق", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }

    private void sendChargeRequest(int id) {
        // The query carries the package id and the user id read from default shared preferences
        // under the R.string.userid key. If no id is stored, the literal "null" is sent.
        String url = "https://api.isp.example/mobile/charged_Gb" + "?pkgId= " + id +
                "&unique_id=" + PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.userid), "null");

        // Throws ClassCastException if the adapter was built with a context that is not a
        // FragmentActivity.
        Tools.showpDialog((FragmentActivity) mContext);
        DataLoader.getStringRequest(mContext, url, new HashMap<>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(int code, String description) {
                // The error callbacks only hide the progress dialog and show nothing to the user.
                // Any exception thrown while hiding it is printed, not propagated.
                try {
                    Tools.hidepDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ANError anError) {
                try {
                    Tools.hidepDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionSuccess(JSONObject jsonObject) {
                Tools.hidepDialog();
            }

            @Override
            public void onConnectionSuccess(String response) {
                Tools.hidepDialog();
                try {
                    // If the response is not a JSON object, or has no "message" field, nothing is
                    // shown, because parse errors are caught and ignored.
                    JSONObject object = new JSONObject(response);
                    if (object.has("message")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setMessage(object.optString("message"));
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "حسناً", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chargeItems.size();
    }

    public void setItems(List<PackageChargeItem> items) {
        // Replaces the list reference and redraws every row, because no finer-grained change
        // notification is sent.
        this.chargeItems = items;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvVolume;
        private Button btnCharge;
        private TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);

            tvVolume = itemView.findViewById(R.id.tv_volume);
            btnCharge = itemView.findViewById(R.id.btn_charge);
            tvPrice = itemView.findViewById(R.id.tv_price);

            // Typefaces are set once when the holder is created, so binding only changes the text
            // and the click listener.
            tvVolume.setTypeface(Home.elham);
            btnCharge.setTypeface(Home.elham);
            tvPrice.setTypeface(Home.elham);
        }
    }
}
