/*
 * Shows the ADSL account's billing text, account status and a usage percentage in a CircleDisplay.
 * The first view creation requests the billing info for the stored user id. On success, the text,
 * status and percentage are kept in fields and isInitialized is set, so a later onCreateView on
 * the same instance restores them without another request. The "billing_info" value is read as
 * text and parsed a second time as its own JSON object.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidnetworking.error.ANError;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.controller.views.custom.CircleDisplay;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class BillInfo extends Fragment {

    private static final String TAG = BillInfo.class.getSimpleName();
    /**
     * Read from the default shared preferences on each onCreateView; it is "null" when absent.
     */
    public String userid;
    private TextView bill_details;
    private CircleDisplay cd;
    private View rootView;
    /**
     * Built by appending message1 to message3 in order, each followed by "\n ". It is kept so the
     * text can be restored without refetching.
     */
    private String billing_info = "";
    private CharSequence status = "";
    /**
     * Taken from "percentage" via optDouble and shown out of 100.
     */
    private float percentage;
    /**
     * Set only after a successful parse. Until then, every onCreateView with a connection sends a
     * new request.
     */
    private Boolean isInitialized = false;
    private TextView tvStatus, tvLabel;


    public BillInfo() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.bill_info, container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userid = prefs.getString(getString(R.string.userid), "null");


        bill_details = rootView.findViewById(R.id.bill_details);
        tvStatus = rootView.findViewById(R.id.tv_status);
        tvLabel = rootView.findViewById(R.id.tv_label);

        bill_details.setTypeface(Home.elham);
        tvStatus.setTypeface(Home.elham);
        tvLabel.setTypeface(Home.elham);

        cd = rootView.findViewById(R.id.circleDisplay);
        // The chart draws a ring 30 percent wide, shows one decimal digit with a "%" unit, and has
        // touch disabled so it only displays.
        cd.setValueWidthPercent(30f);
        cd.setTextSize(32f);
        cd.setColor(getResources().getColor(R.color.colorPrimaryDark));
        cd.setDrawText(true);
        cd.setDrawInnerCircle(true);
        cd.setFormatDigits(1);
        cd.setUnit("%");
        cd.setEnabled(false);
        cd.setTouchEnabled(false);


        // The progress dialog is created before either branch; requestbillinfo is the one that
        // shows it.
        Tools.createpdialog(getActivity());
        // Restoring calls showValue with animation off, so the chart jumps straight to the cached
        // value.
        if (isInitialized) {
            bill_details.setText(billing_info);
            tvStatus.setText(status);
            cd.showValue(percentage, 100f, false);

        } else {

            if (Tools.test_internet_connection(getActivity())) {
                requestbillinfo(userid);

            }
        }
        EventBus.getDefault().post("الرصيد والفاتورة");

        return rootView;
    }

    public void requestbillinfo(String userid) {
        String url = "https://api.provider.example/mobile/getAdslBillInfo?unique_id=" + userid;
        Tools.showpDialog(getActivity());
        // Looked up again from rootView so the callbacks write to the current view.
        bill_details = rootView.findViewById(R.id.bill_details);

        DataLoader.getStringRequest(getActivity(), url, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(int responseCode, String s) {

                // getActivity returns null once the fragment is detached, and the try/catch keeps
                // any such failure inside the callback.
                try {
                    bill_details.setText(getActivity().getString(R.string.no_internet_connection));
                    Tools.hidepDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onConnectionError(ANError anError) {
                try {
                    bill_details.setText(getActivity().getString(R.string.no_internet_connection));
                    Tools.hidepDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onConnectionSuccess(String response) {
                Log.d("Response", response.toString());
                Tools.hidepDialog();
                // Callbacks that arrive after detach return early, once the dialog is hidden.
                if (!isAdded()) return;
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("billing_info")) {
                        // getString returns the value as text whether it is a nested object or a
                        // string, and that text is then parsed as its own object.
                        JSONObject billingJson = new JSONObject(jobj.getString("billing_info"));
                        if (billingJson.has("account_status")) {
                            String account_status = billingJson.getString("account_status");

                            // Only "Active" and "suspended", in any case, change the label; other
                            // values leave it as it was.
                            if (account_status.equalsIgnoreCase("Active")) {
                                tvStatus.setText(getString(R.string.active_account));
                            } else if (account_status.equalsIgnoreCase("suspended")) {
                                tvStatus.setText(getString(R.string.sus_account));
                            }
                        }
                        if (billingJson.has("message1")) {
                            // Example: message1 "A" and message3 "C" give "A\n C\n ".
                            billing_info += billingJson.getString("message1") + "\n ";
                        }
                        if (billingJson.has("message2")) {
                            billing_info += billingJson.optString("message2") + "\n ";
                        }
                        if (billingJson.has("message3")) {
                            billing_info += billingJson.getString("message3") + "\n ";
                        }


                        bill_details.setText(billing_info);

                        cd.setAnimDuration(3000);
                        cd.setStepSize(0.5f);
                        // optDouble yields NaN when "percentage" is missing or not a number.
                        percentage = (float) billingJson.optDouble("percentage");
                        cd.showValue(percentage, 100f, true);
                        // The label text is cached after the mapping above, so a restore shows the
                        // same text.
                        status = tvStatus.getText();

                        isInitialized = true;
                    } else {
                        // A response without "billing_info" shows a server-not-responding message
                        // and leaves isInitialized false.
                        bill_details.setText(getResources().getString(R.string.server_not_response));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Text that fails to parse shows the no-connection message.
                    bill_details.setText(getString(R.string.no_internet_connection));
                }
            }

            @Override
            public void onConnectionSuccess(JSONObject response) {

            }
        });
    }
}
