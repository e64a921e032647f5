/*
 * Splash activity. It styles the status bar and applies the stored night-mode setting. It loads
 * the saved user id and, only when the location-requested flag is set and GPS can provide it,
 * reads the current coordinates. One second later it checks connectivity and sends the id, a fixed
 * version, the coordinates and the URL-encoded user name to check_valid_id. The reply updates
 * preferences: validation status, or a full clear when the user is inactive, plus the location
 * flag, the new-version flag and the APK URL. It then either shows a non-cancelable update dialog
 * or opens Home.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.androidnetworking.error.ANError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.util.GPSTracker;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class Start extends AppCompatActivity {

    private static final String TAG =Start.class.getSimpleName() ;
    /**
     * Static, loaded from preferences in onCreate and sent as unique_id.
     */
    public static String userid;
    /**
     * These stay 0.0 unless the location flag is set and GPS can give a fix. They are sent as the
     * x and y query values.
     */
    double x = 0.0, y = 0.0;
    String catched="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.start);

        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // setStatusBarColor exists only from Lollipop, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        // The boolean is mapped to "on" or "off", so exactly one branch runs. The default night
        // mode is changed only when it differs from the current one.
        String on_off = PreferencesHelper.getNightMode(this) ? "on":"off";
        if (on_off.equalsIgnoreCase("on")){
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }else if (on_off.equalsIgnoreCase("off")){
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }

        userid = PreferencesHelper.get_user_id(getBaseContext());


        GPSTracker gps = new GPSTracker(this);
        Log.v("UserID", PreferencesHelper.get_user_id(getApplicationContext()));
        // Once a reply reports catched as "true" the flag is cleared, and later launches send 0.0
        // and 0.0.
        if (PreferencesHelper.get_location_requested(getApplicationContext())) {
            if (gps.canGetLocation()) {
                x = gps.getLatitude();
                y = gps.getLongitude();
            }
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Keep the splash screen up for a second before checking the user id
                if (test_internet_connection(Start.this)) {
                    // A stored id of "-1" resets the validation status to false. The check below
                    // still runs with that id.
                    if (userid.equals("-1")) {
                        PreferencesHelper.set_validation_status(getApplicationContext(), false);
                    }
                    check_id_validation(userid);

                } else {
                    // There is no retry: the splash stays up with only the message shown.
                    Tools.msg(getString(R.string.no_internet_connection), Start.this);
                }
            }
        }, 1000);
    }
    private void check_id_validation (String id) {
        String API_CALL = null;
        try {
            // Java turns the doubles into text such as "33.5". Only the name is URL-encoded; the
            // id is appended as stored.
            API_CALL = "https://api.provider.example/mobile/check_valid_id?unique_id=" + id + "&version=20"
                    + "&x=" + x + "&y=" + y
                    + "&name=" + URLEncoder.encode(PreferencesHelper.get_user_name(getApplicationContext()), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.v("check_valid_id", API_CALL);
        DataLoader.getStringRequest(this, API_CALL, new HashMap<>(), new ConnectionDelegate() {

            @Override
            public void onConnectionSuccess(String Response) {
                try {
                    Log.d("sdsadsad",Response);
                    JSONObject validResult = new JSONObject(Response);
                    // "active" is required: if it is missing, getString throws, the catch shows an
                    // error and no screen is opened.
                    String active = validResult.getString("active");
                    if (validResult.has("catched")) {
                        catched = validResult.getString("catched");
                        if (catched.equalsIgnoreCase("true")) {
                            // Clearing this flag stops coordinates being read on later launches.
                            PreferencesHelper.set_location_requested(getApplicationContext(), false);
                        }
                    }
                    if (active.equalsIgnoreCase("true")) {
                        PreferencesHelper.set_validation_status(getApplicationContext(), true);
                    } else {
                        // Any value other than "true" wipes all stored preferences.
                        PreferencesHelper.clear_pref(getApplicationContext());
                    }
                    if (validResult.has("new_version")) {
                        boolean newVersion = validResult.getBoolean("new_version");
                        PreferencesHelper.set_new_version(getApplicationContext(), newVersion);
                    }
                    if (validResult.has("apk_url")) {
                        String apkurl = validResult.getString("apk_url");
                        PreferencesHelper.set_apkurl(getApplicationContext(), apkurl);
                    }

                    // optBoolean returns false for a non-boolean value. So only a real true shows
                    // the dialog, and in that case Home is not opened.
                    if (validResult.has("has_update") && validResult.optBoolean("has_update")) {
                        showUpdateDialog();
                    } else {
                        Intent i = new Intent(Start.this, Home.class);
                        Start.this.startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Tools.msg(getString(R.string.some_error), Start.this);
                }
            }

            @Override
            public void onConnectionError(int errorNum, String error) {
                Tools.msg(getString(R.string.some_error), Start.this);
            }

            @Override
            public void onConnectionError(ANError error) {
                Tools.msg(getString(R.string.some_error), Start.this);
            }

            @Override
            public void onConnectionSuccess(JSONObject jsonObject) {

            }
        });
    }

    private void showUpdateDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage("New version is available !!");
        // The dialog cannot be cancelled and has only the Update button, so Back or a tap outside
        // does not close it.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String apkurl = PreferencesHelper.get_apkurl(Start.this);
                        // An empty stored APK URL falls back to a fixed download address.
                        intent.setData(Uri.parse(apkurl.isEmpty() ? "https://www.provider.example/downloads/website/app.apk" : apkurl));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }


    /**
     * Returns true only when an active network exists, is connected and is available; a missing
     * network info object gives false.
     */
    private boolean test_internet_connection(Context context) {
        ConnectivityManager cn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nf = cn.getActiveNetworkInfo();
        if (nf != null && nf.isConnected()) {
            if (nf.isAvailable()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
