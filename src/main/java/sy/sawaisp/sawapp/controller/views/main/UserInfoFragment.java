/*
 * Shows the subscriber's account user name and password loaded from the server. onCreateView
 * builds the view only when the connection check passes. It binds three text views, then calls
 * getInfoRequest, which sends a string GET keyed by the stored user id. The String success
 * callback parses that body as JSON and fills the views.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidnetworking.error.ANError;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class UserInfoFragment extends Fragment {

    private static String TAG = UserInfoFragment.class.getSimpleName();
    private View rootView;
    private TextView tvUserName, tvPassword;
    private TextView tvPassChars;
    private String uri, userid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a connection nothing is inflated, rootView stays null and the fragment gets no
        // view.
        if (Tools.test_internet_connection(getActivity())) {
            rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
            // Pan mode moves the window for the keyboard instead of resizing the layout.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // The user name is shown in the view with id newpassword and the password in the view
            // with id confirm.
            tvUserName = rootView.findViewById(R.id.newpassword);
            tvUserName.setTypeface(Home.elham);

            tvPassChars = rootView.findViewById(R.id.passChars);
            tvPassChars.setTypeface(Home.elham);

            tvPassword = rootView.findViewById(R.id.confirm);
            tvPassword.setTypeface(Home.elham);

            userid = PreferencesHelper.get_user_id(getActivity());

            // The dialog must exist before getInfoRequest shows it.
            Tools.createpdialog(getActivity());
        /* call get user name and password information method*/
            getInfoRequest();
        }
        EventBus.getDefault().post("معلومات المشترك");

        return rootView;
    }

    /**
     * Loads the user's name and password from the server and shows them
     */

    private void getInfoRequest() {

        uri = "https://api.provider.example/mobile/getUsernamePassword?unique_id=" + PreferencesHelper.get_user_id(getActivity());

        Tools.showpDialog(getActivity());

        // A string request is used, so the body arrives in onConnectionSuccess(String); the
        // JSONObject overload only logs.
        DataLoader.getStringRequest(getActivity(), uri, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(int code, String message) {
                Tools.hidepDialog();
                Log.i("Response :", "str.toString()");
                if (!isAdded()) return;
                Tools.msg(getString(R.string.some_error), getActivity());
            }

            @Override
            public void onConnectionError(ANError error) {
                Tools.hidepDialog();
                Log.i("Response :", "str.toString()");
                if (!isAdded()) return;
                Tools.msg(getString(R.string.some_error), getActivity());
            }

            @Override
            public void onConnectionSuccess(String object) {
                Tools.hidepDialog();
                if (!isAdded()) return;

                try {
                    // An empty body leaves the views unchanged. optString yields "" for missing
                    // keys, so without "msg" the passChars view keeps its layout text.
                    if (!object.isEmpty()) {
                        // create jsonObject
                        JSONObject jsonmsg = new JSONObject(object);


                        if (!jsonmsg.optString("msg").equalsIgnoreCase("")) {
                            tvPassChars.setText(jsonmsg.optString("msg"));
                        }
                        // A fixed mail-domain suffix is appended to the returned user name.
                        tvUserName.setText(jsonmsg.optString("username") + "@provider.example");
                        tvPassword.setText(jsonmsg.optString("password"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported with the generic error message.
                    e.printStackTrace();
                    Tools.msg(getString(R.string.some_error), getActivity());
                }
            }

            @Override
            public void onConnectionSuccess(JSONObject object) {
                Log.i("Response :", "str.toString()");
            }
        });
    }
}
