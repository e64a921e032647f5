/*
 * Supplies the ADSL package choices for a registration form and sends a registration request to
 * the server. The package list starts with a localized hint entry, then fixed shared and extra
 * packages. SendRegistration builds a GET URL from the stored user id and the form fields. It then
 * reacts to the JSON result by replacing the activity's frame with a result screen or by showing a
 * toast.
 */
package sy.sawaisp.sawapp.controller.managers;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.error.ANError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.model.items.ADSLItem;
import sy.sawaisp.sawapp.util.DisplayResult;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class ADSLManager {

    /**
     * Builds a new list on each call: the hint at index 0, then the ten packages in ascending
     * speed, shared before extra. The ids are fixed here, not loaded from anywhere.
     */
    public static ArrayList<ADSLItem> GetADSLSpeeds(Context context) {
        ArrayList<ADSLItem> items = new ArrayList<ADSLItem>();
        ADSLItem mb1 = new ADSLItem(23, "1M ADSL Shared");
        ADSLItem mb2 = new ADSLItem(114, "2M ADSL Shared");
        ADSLItem mb4 = new ADSLItem(25, "4M ADSL Shared");
        ADSLItem mb8 = new ADSLItem(26, "8M ADSL Shared");
        ADSLItem mb16 = new ADSLItem(79, "16M ADSL Shared");
        ADSLItem extra1 = new ADSLItem(158, "1M ADSL Extra");
        ADSLItem extra2 = new ADSLItem(159, "2M ADSL Extra");
        ADSLItem extra4 = new ADSLItem(160, "4M ADSL Extra");
        ADSLItem extra8 = new ADSLItem(161, "8M ADSL Extra");
        ADSLItem extra16 = new ADSLItem(162, "16M ADSL Extra");
        items.add(InsertHint(context));
        items.add(mb1);
        items.add(mb2);
        items.add(mb4);
        items.add(mb8);
        items.add(mb16);
        items.add(extra1);
        items.add(extra2);
        items.add(extra4);
        items.add(extra8);
        items.add(extra16);
        return items;
    }

    /**
     * Placeholder entry with id 0 and the localized prompt text; none of the ten packages listed
     * above uses id 0.
     */
    public static ADSLItem InsertHint(Context context) {
        return new ADSLItem(0, context.getResources().getString(R.string.choose_adsl));
    }

    /**
     * Requires context to be an AppCompatActivity whose layout has frame_container, because the
     * success path casts it and swaps fragments there. The ids are sent as given, so a 0 taken
     * from the hint entry reaches the server unchanged.
     */
    public static void SendRegistration(final Context context, String full_name, String home_phone, String mobile, int city_id, int maqsam_id, int adsl_package_id) {
        String url = null;
        try {
            // Free-text fields are URL-encoded as UTF-8 so spaces and non-ASCII names survive in
            // the query string; the numeric ids need no encoding. Every Java runtime must support
            // UTF-8, so the catch is not expected to run.
            url = "https://api.provider.example/mobile/RegisterAdslRequest?unique_id=" + PreferencesHelper.get_user_id(context)
                    + "&full_name=" + URLEncoder.encode(full_name, "UTF-8") + "&phone=" + URLEncoder.encode(home_phone, "UTF-8")
                    + "&mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&city_id=" + city_id + "&maqsam_id=" + maqsam_id
                    + "&adsl_package_id=" + adsl_package_id;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DataLoader.getRequest(context, url, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionSuccess(JSONObject response) {
                // Each callback hides the Tools dialog first, so it is cleared however the request
                // ends.
                Tools.hidepDialog();
                try {
                    // getInt throws if "result" is missing, which lands in the catch below and
                    // leaves the screen unchanged apart from the hidden dialog.
                    int result = response.getInt("result");
                    // 1 shows the contract-sent screen, -1 the already-sent screen, and any other
                    // value, e.g. 0, only a not-sent toast.
                    if (result == 1) {
                        FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.frame_container, DisplayResult.newInstance(context.getString(R.string.contract_sent)));
                        // Adding to the back stack lets Back return from the result screen to the
                        // previous fragment.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else if (result == -1) {
                        FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.frame_container, DisplayResult.newInstance(context.getString(R.string.contract_already_sent)));
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        Tools.msg(context.getString(R.string.request_not_sent), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionSuccess(String response) {

            }

            @Override
            public void onConnectionError(int status, String messageResponse) {
                Tools.hidepDialog();
                Tools.msg(context.getString(R.string.request_not_sent), context);
            }

            @Override
            public void onConnectionError(ANError error) {
                Tools.hidepDialog();
                Tools.msg(context.getString(R.string.request_not_sent), context);
            }
        });
    }

}
