/*
 * Base class for a router whose line statistics are read over its web interface. Subclasses
 * override Login and getInformation to fetch a status page with the stored URL and credentials.
 * They fill valueAttenuation, valueSNRMargin and sometimes valueSpeed, and set is_value when
 * parsing succeeds. The base Login returns "" and the base getInformation does nothing. After a
 * successful Login, DisplayRouterSettingsResults turns the three values into localized text and
 * SaveRouterStatistics sends the two numbers to a remote endpoint. Both read fields that start at
 * zero or empty, so they only show real data once a subclass has read them.
 */
package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;
import android.util.Log;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.select.Elements;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class Router implements IRouterChoice{


    /**
     * Read only by ResultLine_Attenuation, which indexes it with the whole-number part of
     * valueAttenuation; it has 71 entries, so valid indexes run from 0 to 70.
     */
    public static double[] router_pbx_distance = {0, 0.07, 0.15, 0.22, 0.29, 0.36, 0.43, 0.51, 0.58, 0.65, 0.72, 0.8, 0.87, 0.94, 1.01, 1.09, 1.16, 1.23, 1.3, 1.38, 1.45, 1.52, 1.59, 1.67, 1.74, 1.81, 1.88, 1.96, 2.03, 2.1, 2.17, 2.25, 2.32, 2.39, 2.46, 2.53, 2.61, 2.68, 2.75, 2.82, 2.9, 2.97, 3.04, 3.11, 3.19, 3.26, 3.33, 3.4, 3.48, 3.55, 3.62, 3.69, 3.77, 3.84, 3.91, 3.98, 4.06, 4.13, 4.2, 4.27, 4.35, 4.42, 4.49, 4.56, 4.63, 4.71, 4.78, 4.85, 4.92, 5.0, 5.07};
    /**
     * The constructor replaces this default, and subclasses append page paths that start with "/"
     * to it.
     */
    public String URL = "http://192.168.1.1";
    /**
     * Only TP_LinkTD_W8960N fills this, from a response cookie in Login, and sends it back in its
     * getInformation.
     */
    public String SessionID = "";
    public String Username = "";
    public String Password = "";
    /**
     * Zero means not read yet; SaveRouterStatistics sends nothing while this or valueAttenuation
     * is zero.
     */
    public double valueSNRMargin = 0;
    public double valueAttenuation = 0;
    /**
     * Raw rate text from the router; getValueSpeed adds the " kbps" unit when it is missing.
     */
    private String valueSpeed = "";
    public Elements elements;
    /**
     * Subclasses set this true only after the status page yields matching cells, and reset it to
     * false on any parse or network failure; their Login returns "true" only when it is set.
     */
    protected boolean is_value = false;

    public Router(String URL, String Username, String Password) {
        this.URL = URL;
        this.Username = Username;
        this.Password = Password;
        this.is_value = false;
    }

    @Override
    public String Login(Context context) {
        return "";
    }

    @Override
    public void getInformation() {

    }

    /**
     * Returns two strings: the distance looked up from the table, and a near or far verdict based
     * on the same attenuation.
     */
    public ArrayList<String> ResultLine_Attenuation(Context context) {

        ArrayList<String> num = new ArrayList<>();

        // Attenuation in dB maps to the distance table; values past its end use the last entry
        int distanceIndex = (int) Math.max(0, Math.min(this.valueAttenuation, router_pbx_distance.length - 1));
        // Example: an attenuation of 35.6 gives index 35, so the text shows 2.53 KM; an
        // attenuation of 85 is clamped to index 70 and shows 5.07.
        num.add(context.getString(R.string.router_pbx_distance) + "\n\n" + router_pbx_distance[distanceIndex] + " " + context.getString(R.string.KM));
        // The comparison is strict, so exactly 70 still counts as near.
        if (this.valueAttenuation > 70)
            num.add(context.getString(R.string.router_far_from_pbx) + "\n");
        else num.add(context.getString(R.string.router_near_pbx) + "\n");

        return num;

    }

    @Override
    public ArrayList<String> DisplayRouterSettingsResults(Context context) {
        // Always five entries in fixed order: SNR title and verdict, distance and verdict, then
        // speed.
        ArrayList<String> allResult = new ArrayList<String>();
        allResult.addAll(ResultSNRMargin(context));
        allResult.addAll(ResultLine_Attenuation(context));
        allResult.add(getValueSpeed(context));
        return allResult;
    }

    public ArrayList<String> ResultSNRMargin(Context context) {

        ArrayList<String> num = new ArrayList<>();

        // The margin is truncated for display, so 9.8 shows as 9.
        num.add(context.getString(R.string.SNR_title) + "\n\n" + (int) this.valueSNRMargin);

        // Strictly greater than 12, so a margin of exactly 12.0 gets the smaller-margin message,
        // which also ends with an extra blank line.
        if (this.valueSNRMargin > 12)
            num.add(context.getString(R.string.SNR_margin_bigger_12) + "\n");
        else num.add(context.getString(R.string.SNR_margin_smaller_12) + "\n\n");
        return num;
    }


    @Override
    public void SaveRouterStatistics(final Context context) {

        // A reading of exactly zero in either value skips the request entirely, and no callback or
        // message follows.
        if (this.valueSNRMargin != 0 && this.valueAttenuation != 0) {
            // The numbers go into the query string in Java's double form (35.6 becomes "35.6"),
            // and the user id comes from stored preferences; the params map stays empty.
            String url = "https://api.isp.example/mobile/" + "saveRouterStatistics" + "?unique_id=" + PreferencesHelper.get_user_id(context) + "&snr_margin=" + this.valueSNRMargin + "&attenuation=" + this.valueAttenuation;
            HashMap<String, String> params = new HashMap<>();
            // Every callback except the string success hides the progress dialog; the string
            // variant does nothing.
            DataLoader.getRequest(context, url, params, new ConnectionDelegate() {
                @Override
                public void onConnectionSuccess(String response) {

                }

                @Override
                public void onConnectionSuccess(JSONObject response) {
                    Log.d("Response", response.toString());
                    try {
                        Tools.hidepDialog();

                        // Any result other than 1 asks the user to resend. A missing "result" key
                        // throws JSONException, which is only logged, after the dialog is already
                        // hidden.
                        int result = response.getInt("result");
                        if (result != 1) {
                            Tools.msg(context.getString(R.string.resend_request), context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectionError(int errno, String error) {
                    // Both error callbacks show the same not-sent message.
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

    /**
     * Stores the suffixed text back into valueSpeed, so repeated calls do not append the unit
     * twice. Example: "1024" becomes "1024 kbps", and an unset speed shows just " kbps".
     */
    public String getValueSpeed(Context context) {
        if (!valueSpeed.contains("kbps"))
            valueSpeed = valueSpeed + " kbps";
        return context.getString(R.string.router_speed) + "\n\n" + valueSpeed;
    }

    public void setValueSpeed(String valueSpeed) {
        this.valueSpeed = valueSpeed;
    }

}
