/*
 * Lets the user confirm activation by typing a code. onCreate loads the stored code and id from
 * PreferencesHelper; on the button press, with a connection available, the typed text is compared
 * case-insensitively with either value, and a match sends a GET to the activation endpoint
 * carrying the temporary id and the stored code. A JSON reply whose status is "active" clears the
 * stored id and code, saves the returned unique_id with the validation and registration flags, and
 * opens getUserName with the vip value; any other status shows an error dialog.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.error.ANError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

/**
 * activation_code and id are read once in onCreate, so later changes to the stored values are not
 * seen by makeactivationRequest.
 */
public class Activation extends AppCompatActivity {
    TextView activationmsg;
    EditText codetext;
    private String activation_code ,enter_code,id,user_id;
    private static String TAG = Activation.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation);
        Window window = Activation.this.getWindow();
        // Translucent status must be cleared and system bar backgrounds enabled for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Activation.this.getResources().getColor(R.color.colorPrimaryDark));
        // Pan mode shifts the window so the focused code field stays visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        activation_code = PreferencesHelper.get_user_code(Activation.this);
        id = PreferencesHelper.get_id(Activation.this);
        activationmsg = findViewById(R.id.act_response);
        activationmsg.setText(getResources().getString(R.string.waite_for_msg));
        activationmsg.setTypeface(Home.elham);
        codetext = findViewById(R.id.codetext);

        // The progress dialog is created once here; the request path only shows and hides it.
        Tools.createpdialog(this);

        Button activation = findViewById(R.id.activationbtn);
        activation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the click does nothing here.
                if(Tools.test_internet_connection(Activation.this)) {
                    makeactivationRequest();
                }
            }
        });
    }

    /**
     * The typed code is checked locally first; only a match with the stored code or id makes a
     * network call, and a mismatch marks the field with the wrong_code error.
     */
    public void makeactivationRequest() {
            // Trimming lets a code typed with surrounding spaces still match.
            enter_code = codetext.getText().toString().trim();

            // the entered code may match either the stored code or the stored id
            if (activation_code.equalsIgnoreCase(enter_code) || id.equalsIgnoreCase(enter_code)) {
                HashMap<String, String> params = new HashMap<>();
                // The query sends the stored activation_code, not the typed text, and is built by
                // concatenation, so the params map stays empty.
                String url = "https://api.provider.example/mobile/activate?id=" +
                        PreferencesHelper.get_user_temp_id(Activation.this) + "&code=" + activation_code;

                Tools.showpDialog(Activation.this);
                DataLoader.getStringRequest(Activation.this,url, params, new ConnectionDelegate() {
                    @Override
                    public void onConnectionSuccess(String response) {
                        // The dialog is hidden first so it closes on every outcome, including a
                        // parse failure.
                        Tools.hidepDialog();
                        Log.d(TAG, response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String status = jObj.getString("status");

                            if(status.equalsIgnoreCase("active")){
                                 // The old id and code are blanked before the new unique_id and
                                 // flags are written.
                                 remove_user_things();
                                 user_id = jObj.getString("unique_id");
                                    PreferencesHelper.set_user_id(getApplicationContext(), user_id);
                                    PreferencesHelper.set_validation_status(getApplicationContext(), true);
                                    PreferencesHelper.set_registration_sent(getApplicationContext(), false);
                                 Intent login = new Intent(Activation.this, getUserName.class);
                                 // getInt throws JSONException if "vip" is missing or not numeric,
                                 // which lands in the catch below with no screen change.
                                 login.putExtra("vip",jObj.getInt("vip"));
                                 startActivity(login);
                            }
                            else{
                                Tools.showDialog(getResources().getString(R.string.error),
                                        getResources().getString(R.string.error_occure)
                                        , android.R.drawable.ic_dialog_alert,Activation.this);
                            }

                        } catch (JSONException e) {
                            // A malformed reply or a missing "status" or "unique_id" key also ends
                            // here with the registration_error toast.
                            e.printStackTrace();
                            Tools.msg(getResources().getString(R.string.registration_error)
                                    ,Activation.this.getApplicationContext());
                        }
                    }

                    @Override
                    public void onConnectionSuccess(JSONObject response) {

                    }

                    @Override
                    public void onConnectionError(int errorCode, String errorMessage) {
                        // Network errors only close the dialog; no message is shown.
                        Tools.hidepDialog();
                    }

                    @Override
                    public void onConnectionError(ANError anError) {
                        Tools.hidepDialog();
                    }
                });
            } else {
                codetext.setError(getResources().getString(R.string.wrong_code));
            }
    }

    @Override
    public void onBackPressed() {
        // Back starts Home instead of calling super, so the default finish of this activity does
        // not happen.
        Intent home = new Intent(this, Home.class);
        startActivity(home);
    }

    public  void remove_user_things()
    {
        // Keys come from string resources; commit writes synchronously, so the blanked values are
        // stored before this method returns.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.id), "");
        editor.putString(getString(R.string.user_code), "");
        editor.commit();
    }
}
