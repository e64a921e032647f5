/*
 * Deactivates the app for the stored user. The user id is read from default preferences when the
 * view is built, and the button gets a click handler only if a connection exists at that moment. A
 * click sends the user id and the device's ANDROID_ID to the server. A status of inactive clears
 * preferences through PreferencesHelper and starts Start, any other status shows an error in the
 * details text, and an unparseable reply shows a toast.
 */
package sy.sawaisp.sawapp.controller.views.slidingmenu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidnetworking.error.ANError;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.MainList;
import sy.sawaisp.sawapp.controller.views.main.Start;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class InActivation extends Fragment {
    private static String TAG = InActivation.class.getSimpleName();
    Button deactivebtn;
    private String userid;
    View rootview;
    Button backbt;
    private TextView res;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Tools.createpdialog(getActivity());
        rootview = inflater.inflate(R.layout.deactivation, container, false);
        // Falls back to the literal string null when no id is stored, and that text is what the
        // request would then carry.
        userid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.userid), "null");
        TextView t = rootview.findViewById(R.id.deactivedetails);
        t.setTypeface(Home.elham);
        // Connectivity is checked once here. When offline, the button has no listener and does
        // nothing until the view is built again.
        if (Tools.test_internet_connection(getActivity())) {
            deactivebtn = rootview.findViewById(R.id.deactivebtn);


            deactivebtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Uses the id captured in onCreateView, not a fresh read of preferences.
                    inactive_app(userid);

                }
            });
        }
        EventBus.getDefault().post("إلغاء التفعيل");
        return rootview;
    }

    private void inactive_app(String userid) {


        String url = "https://api.provider-app.example/mobile/deactivate?" + "unique_id=" + userid
                + "&device_id="
                + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        Tools.showpDialog(getActivity());
        // This is the same details view shown at start, so error text replaces the explanation.
        res = rootview.findViewById(R.id.deactivedetails);
        res.setTypeface(MainList.elham);
        Log.e("Deactive :  ", url);
        DataLoader.getStringRequest(getActivity(), url, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(int resultCode, String resultDesc) {
                // Network failures only hide the dialog; nothing is shown to the user.
                Tools.hidepDialog();
            }

            @Override
            public void onConnectionError(ANError error) {
                Tools.hidepDialog();
            }

            @Override
            public void onConnectionSuccess(String resultResponse) {
                Log.d(TAG, resultResponse.toString());
                Tools.hidepDialog();
                // Stops if the fragment has left its activity, because getActivity and
                // getResources below need it attached.
                if (!isAdded()) return;

                try {
                    JSONObject response = new JSONObject(resultResponse);
                    // A missing status key throws JSONException and ends in the toast below.
                    String res_msg = response.getString("status");
                    if (res_msg.equals("inactive")) {
                        PreferencesHelper.clear_pref(getActivity());
                        startActivity(new Intent(getActivity(), Start.class));
                    } else {
                        res.setText(getResources().getString(R.string.error_occure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.server_not_response), Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onConnectionSuccess(JSONObject response) {

            }
        });
    }


    /**
     * Writing null for the userid key removes it from shared preferences, and commit writes
     * synchronously.
     */
    public void remove_user_id() {

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.userid), null);
        editor.commit();

    }

}
