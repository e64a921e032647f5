/*
 * Checks whether ADSL ports are free for a landline number. A button click reads GPS coordinates
 * when GPSTracker can supply them, validates the number, refuses a repeat of the last submitted
 * value, and then calls check_availability_request, which sends a GET with the user id, number and
 * coordinates. parse_adsl_response turns the JSON reply into a message in gate_res that names the
 * office. oldvalue is shared between the click handler and the error callbacks, which clear it so
 * the same number can be retried after a failed request.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidnetworking.error.ANError;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.util.GPSTracker;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class Adsl extends Fragment {
    private View rootView;
    private TextView gate_res, tvLabel;
    private EditText phoneText;
    /**
     * oldvalue is the last number submitted while a connection was available; office keeps the
     * last place received and is not cleared between requests, so a reply without "place" reuses
     * it.
     */
    private String oldvalue = "",office="";
    GPSTracker gps;
    private static String TAG = Adsl.class.getSimpleName();
    /**
     * Stay 0.0 until a location is read, and keep the previous click's values if GPS is
     * unavailable later.
     */
    private double latitude=0.0,longitude=0.0;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.adsl_and_office, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        gate_res = rootView.findViewById(R.id.gate_res);
        tvLabel = rootView.findViewById(R.id.tv_label);
        gate_res.setTypeface(Home.elham);
        tvLabel.setTypeface(Home.elham);

        Button availabilityButton = rootView.findViewById(R.id.availabilty_btn);
        availabilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate all information and send request to the server
                gate_res.setText("");
                // A new tracker is built on every click.
                gps = new GPSTracker(getActivity());

                // check if GPS enabled
                if(gps.canGetLocation()){

                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();
                }

                // phoneText is assigned here before any request starts, which parse_adsl_response
                // relies on to set its error.
                phoneText = rootView.findViewById(R.id.gate_for_phone);
                phoneText.setTypeface(Home.elham);

                String phone_number = phoneText.getText().toString();
                // The same non-empty number as last time is refused without a request.
                if(oldvalue.equals(phoneText.getText().toString()) && !oldvalue.equals("")) {
                    phoneText.setError(getResources().getString(R.string.enter_new_Number));
                } else {
                    // With no connection nothing is validated and oldvalue is left unchanged.
                    if(Tools.test_internet_connection(getActivity())) {
                        if(phone_number.isEmpty()) {
                            phoneText.setError(getResources().getString(R.string.phone_number_require));
                        }else if(!(phone_number.indexOf("-") == 3)) {
                            phoneText.setError(getResources().getString(R.string.phone_error));
                        }else {
                            check_availability_request(phone_number);
                        }
                        // Stored even when validation failed, so submitting the same invalid
                        // number again gets the enter_new_Number error.
                        oldvalue = phoneText.getText().toString();
                    }
                }
                // The field is emptied after every click, whatever the outcome.
                phoneText.setText("");
            }
        });
        EventBus.getDefault().post("توافر البوابات");
        return rootView;
    }

    private void check_availability_request(final String number) {
        Tools.createpdialog(getActivity());
        // Latitude is sent as x and longitude as y.
        String url = "https://api.provider.example/mobile/checkAvailablePortsInMaqsam?unique_id="+
                        PreferencesHelper.get_user_id(getActivity()) +"&phone_number=" + number+
                        "&x=" + latitude + "&y=" + longitude;
        Log.v("URI",url);

        HashMap<String, String> params = new HashMap<>();

        Tools.showpDialog(getActivity());
        DataLoader.getStringRequest(getActivity(), url, params, new ConnectionDelegate() {
            @Override
            public void onConnectionSuccess(String response) {
                Tools.hidepDialog();
                // The dialog is hidden regardless, but the UI is only touched while the fragment
                // is still attached.
                if (!isAdded()) return;
                parse_adsl_response(response);
            }

            @Override
            public void onConnectionSuccess(JSONObject response) {
            }

            @Override
            public void onConnectionError(int errorCode, String errorMessage) {
                Tools.hidepDialog();
                // Clearing oldvalue lets the user resend the same number after a failure.
                oldvalue = "";
                if (!isAdded()) return;
                Tools.msg(getString(R.string.some_error), getActivity());
            }

            @Override
            public void onConnectionError(ANError anError) {
                Tools.hidepDialog();
                oldvalue = "";
                if (!isAdded()) return;
                Tools.msg(getString(R.string.some_error), getActivity());
            }
        });
    }

    /**
     * Outcomes: "valid" other than "true" marks the field with wrong_number; status "available" or
     * any other status shows the available or not-available message with the office; no "status"
     * shows no_office; a null or empty reply shows server_not_response.
     */
    public void parse_adsl_response(String response) {
        Log.d(TAG, response.toString());
        JSONObject jObj;
        try {
            if(response!=null && !response.isEmpty()) {
                jObj = new JSONObject(response);

                // A missing "valid" key throws JSONException, which shows the some_error toast.
                String valid = jObj.getString("valid");

                // The "valid" check ignores case, so "TRUE" passes, while "status" must equal
                // "available" exactly.
                if (!valid.equalsIgnoreCase("true")) {
                    phoneText.setError(getString(R.string.wrong_number));
                } else {
                    if(jObj.has("place"))
                        office = jObj.getString("place");
                    if(jObj.has("status")){
                        String status = jObj.getString("status");
                        if(status.equals("available"))
                            gate_res.setText(getString(R.string.adsl_available_at_office) + office);
                        else
                            gate_res.setText(getString(R.string.adsl_not_available_at_office) + office);
                    }

                    else
                    gate_res.setText(getString(R.string.no_office));
                }}
            else
            {
                gate_res.setText(getString(R.string.server_not_response));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ERROR", e.getMessage());
            Tools.msg(getString(R.string.some_error), getActivity());
        }
    }

}
