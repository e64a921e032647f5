/*
 * Collects a feedback text and sends it to the server with the device's location. A click reads
 * GPS coordinates when available, checks connectivity and validates the text. sendOpinionRequest
 * then builds a request with the URL-encoded note and the coordinates. The string reply goes to
 * parse_opinion_response, which clears the input on a result of 1 and writes the outcome into a
 * status TextView.
 */
package sy.sawaisp.sawapp.controller.views.slidingmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidnetworking.error.ANError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.util.GPSTracker;
import sy.sawaisp.sawapp.util.NetworkErrorFragment;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class Opinion extends Fragment {
    private static String TAG = Opinion.class.getSimpleName();
    EditText opinion;
    View rootview;
    /**
     * Latitude and longitude start at 0. They hold the last fix across clicks and are overwritten
     * only when a location is available.
     */
    double x = 0;
    double y = 0;
    GPSTracker gps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.opinion, container, false);
        Button btn_send_opinion = (Button) rootview
                .findViewById(R.id.send_opinion);
        opinion = rootview.findViewById(R.id.user_opinion);
        TextView explain = rootview.findViewById(R.id.explain);
        explain.setTypeface(Home.elham);
        TextView explain2 = rootview.findViewById(R.id.explain2);
        explain2.setTypeface(Home.elham);
        TextView explain3 = rootview.findViewById(R.id.explain3);
        explain3.setTypeface(Home.elham);
        TextView explain1 = rootview.findViewById(R.id.explain1);
        explain1.setTypeface(Home.elham);

        btn_send_opinion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A new tracker is built on every click.
                gps = new GPSTracker(getActivity());
                if (gps.canGetLocation()) {
                    x = gps.getLatitude();
                    y = gps.getLongitude();
                }
                // When offline, the click does nothing and no message is shown.
                if (Tools.test_internet_connection(getActivity())) {
                    // Whitespace-only text counts as empty.
                    if (opinion.getText().toString().trim().equals("")) {
                        opinion.setError(getResources().getString(R.string.please_enter_text));
                    } else if (opinion.getText().toString().length() > 400) {
                        opinion.setError(getResources().getString(R.string.long_message));
                    } else {
                        // The trimmed text is what gets sent.
                        sendOpinionRequest(opinion.getText().toString().trim());

                    }

                }
            }
        });
        EventBus.getDefault().post("شاركنا رأيك");
        return rootview;

    }

    public void sendOpinionRequest(String opinion) {
        Tools.createpdialog(getActivity());
        Tools.showpDialog(getActivity());
        String url = null  ;
        try {
            // The note is percent-encoded as UTF-8. The coordinates are appended with Java's
            // double formatting, so the defaults go out as 0.0.
            url = "https://api.provider-app.example/mobile/saveOpinion?" + "id="
                    + PreferencesHelper.get_user_id(getActivity()) + "&note="
                    + URLEncoder.encode(opinion, "UTF-8") + "&x=" + x + "&y=" + y;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so encode does not throw here.
            e.printStackTrace();
        }


        DataLoader.getStringRequest(getActivity(), url, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(int resultCode, String resultDesc) {
                Tools.hidepDialog();
                // Stops if the fragment has left its activity, before getActivity is used.
                if (!isAdded()) return;
                getActivity()
                        .getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container,
                                new NetworkErrorFragment()).commit();
            }

            @Override
            public void onConnectionError(ANError error) {
                Tools.hidepDialog();
                if (!isAdded()) return;
                getActivity()
                        .getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container,
                                new NetworkErrorFragment()).commit();
            }

            @Override
            public void onConnectionSuccess(String resultResponse) {
                Tools.hidepDialog();
                if (!isAdded()) return;
                // The raw reply string is handed over unparsed.
                parse_opinion_response(resultResponse);
            }

            @Override
            public void onConnectionSuccess(JSONObject response) {

            }
        });
    }


    public void parse_opinion_response(String response) {

        Log.d(TAG, response.toString());

        JSONObject obj = null;
        try {
            TextView success = (TextView) rootview
                    .findViewById(R.id.successfully_sent);
            success.setTypeface(Home.elham);
            // A null or empty reply shows the server-not-responding text.
            if (response != null && !response.isEmpty()) {
                obj = new JSONObject(response);

                // A result of 1, compared without regard to case, clears the input field and shows
                // the success text; any other value shows request_not_sent. A missing result key
                // throws JSONException.
                if (obj.getString("result").equalsIgnoreCase("1")) {
                    ((EditText) rootview.findViewById(R.id.user_opinion))
                            .setText("");
                    success.setText(getResources().getString(R.string.successfully_sent));
                } else {
                    success.setText(getString(R.string.request_not_sent));
                }
            } else {
                success.setText(getString(R.string.server_not_response));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ERROR", e.getMessage());
            // Parse failures are reported through Tools.msg with the generic error text.
            Tools.msg(getString(R.string.some_error), getActivity());
        }
    }

}
