/*
 * Registers the device by phone number. A button tap reads the phone field, checks its format,
 * checks connectivity and then asks for confirmation in a dialog. Accepting sends the number and
 * the device's Android ID to the register endpoint. The JSON reply decides the next step: a field
 * error, an unsubscribed notice, saving the returned id and opening getUserName for an existing
 * user, or saving the temporary id, activation code and national id and opening Activation for a
 * new one. The phone field is shared between the click handler and the dialog, and the static
 * user_id and activation_code are filled from the reply.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class Registration extends Fragment {
    public EditText phonetext;
    /**
     * Set on each button tap and read later by the dialog's positive button, so the request sends
     * the number as it was at tap time.
     */
    public  String phone;
    TextView existmsg;
    EditText nameText;
    /**
     * Static, so the values written by the response handler outlive this fragment instance.
     */
    public static  String user_id, activation_code;
    String nameString,nationalId;
    View rootView;
    /**
     * Filled by check_validation with characters 1 and 2 of the number.
     */
    String city = "";
    int phone_length = 6;
    private static String TAG = Registration.class.getSimpleName();

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.register, container, false);
        // Pan mode moves the window instead of resizing it, so the focused phone field stays
        // visible when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Tools.createpdialog(getActivity());
        Button registerbtn = rootView.findViewById(R.id.registerbtn);
        existmsg = rootView.findViewById(R.id.exist_msg);
        existmsg.setTypeface(MainList.elham);
        phonetext = rootView.findViewById(R.id.phone);
        phonetext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only flags the field once it passes 12 characters. It neither truncates the
                // text nor blocks the tap, and check_validation has no upper bound. A 13-character
                // number with a dash at index 3 still goes through.
                if(phonetext.getText().toString().length()>12)
                    phonetext.setError(getResources().getString(R.string.max_phone_length_excceeded));
            }
        });

        registerbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = phonetext.getText().toString();

                // Format is checked first so that field errors show even when offline. The dialog
                // opens only when both checks pass.
                if (check_validation(phone))
                    if (Tools.test_internet_connection(getActivity()))
                        open();
            }
        });
        // Posts a fixed string on the default EventBus each time this view is built.
        EventBus.getDefault()
                .post("تفعيل التطبيق");
        return rootView;
    }

    // Expects at least 10 characters with a dash right after the area code (e.g. 0XX-...)
    private boolean check_validation(String phoneString) {
        // For example, "011-234567" has length 10 and gets past this check, while "011-23456" is
        // rejected.
        if (phoneString.length() < 10) {
            phonetext.setError(getResources().getString(R.string.phone_error));
            return false;
        } else {
            // For "011-234567" this gives "11". It runs before the dash test, so city is updated
            // even when validation then fails.
            city = phoneString.substring(1, 3);
            // indexOf finds the first dash only, so "011-23-4567" passes and "0112-34567" fails.
            if (phoneString.contains("-"))
                if (phoneString.indexOf("-") == 3)
                    return true;
                else {
                    phonetext.setError(getResources().getString(R.string.phone_error));
                    return false;
                }
            else {
                phonetext.setError(getResources().getString(R.string.phone_error));
                return false;
            }
        }
    }



    public void open() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.activationConfirmation)
                .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is stored before the request goes out, so it is true even if
                        // the request later fails.
                        PreferencesHelper.set_registration_sent(getActivity(), true);
                        makeRegistrationRequest(phone);
                    }
                })
                .setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // findViewById on the dialog finds the message view only once the dialog has been shown,
        // which is why the styling comes after builder.show().
        AlertDialog dialog = builder.show();
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTypeface(MainList.elham);
        dialog.show();
    }

    private void makeRegistrationRequest(final String phone) {

        // Uri.encode escapes characters such as spaces or "+" in the typed number. The Android ID
        // is appended as returned.
        String API_CALL = "https://api.provider.example/mobile/register?phone_number=" + Uri.encode(phone)
                + "&device_id=" + Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Tools.showpDialog(getActivity());
        DataLoader.getStringRequest(getActivity(), API_CALL, new HashMap<>(), new ConnectionDelegate() {
            @Override
            public void onConnectionSuccess(String Response) {
                // The progress dialog is hidden before the isAdded check so it does not stay up
                // when the fragment has been detached. The early return avoids using getActivity()
                // and resources without a host.
                Tools.hidepDialog();
                if (!isAdded()) return;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                Log.d(TAG, Response.toString());

                try {
                    JSONObject registerResponse = new JSONObject(Response);
                    // These are the defaults for missing keys. With no "valid" key the phone field
                    // shows an error, and with no "existent" key nothing else happens.
                    boolean phoneValid = false;
                    String existent = "false";
                    if (registerResponse.has("valid"))
                        phoneValid = registerResponse.getBoolean("valid");
                    if (registerResponse.has("existent"))
                        existent = registerResponse.getString("existent");
                    // This does not stop processing; the existent branch below still runs.
                    if (!phoneValid) {
                        phonetext.setError(getResources().getString(R.string.phone_error));
                    }
                    // "existent" is compared as text. "true" leads to status handling and "-2"
                    // shows the unsubscribed message. Any other value shows nothing more.
                    if (!existent.equalsIgnoreCase("true")) {
                        if (existent.equalsIgnoreCase("-2")) {
                            existmsg.setVisibility(View.VISIBLE);
                            existmsg.setText(getResources().getString(R.string.unsubsecriber));
                        }
                    } else {
                        if (registerResponse.has("status")) {
                            String statusType = registerResponse.getString("status");
                            // A status other than "already_active" or "new" leaves the screen
                            // unchanged.
                            if (statusType.equalsIgnoreCase("already_active")) {
                                if (registerResponse.has("unique_id")) {
                                    user_id = registerResponse.getString("unique_id");
                                    Log.v("user_id", user_id);
                                    PreferencesHelper.set_user_id(getActivity(), user_id);
                                    PreferencesHelper.set_validation_status(getActivity(), true);
                                    Intent i = new Intent(getActivity(), getUserName.class);
                                    i.putExtra("Status", "existent");
                                    startActivity(i);
                                } else
                                    Log.e("Error", "user id missing from respone");
                            } else if (statusType.equalsIgnoreCase("new")) {
                                // getString and getInt throw when a key is missing, which jumps to
                                // the catch. activation_code may already be set by then, but the
                                // preferences below are written only after all three values are
                                // read.
                                activation_code = registerResponse.getString("code");
                                int id = registerResponse.getInt("id");
                                 nationalId = registerResponse.getString("national_id").trim();
                                Intent i = new Intent(getActivity(), Activation.class);
                                i.putExtra("Status", "inexistent");
                                PreferencesHelper.set_user_temp_id(getActivity(), String.valueOf(id));
                                PreferencesHelper.set_user_code(getActivity(), activation_code);
                                PreferencesHelper.set_id(getActivity(), nationalId);

                                startActivity(i);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parse error text goes into existmsg, alongside the generic error
                    // message.
                    existmsg.setText(e.getMessage());
                    Tools.msg(getString(R.string.some_error), getActivity());

                }
            }

            @Override
            public void onConnectionError(int errorNum, String error) {
                // Both error overloads behave the same way: hide the progress dialog, then show a
                // generic error if the fragment is still attached.
                Tools.hidepDialog();
                if (!isAdded()) return;
                Tools.msg(getString(R.string.some_error), getActivity());
            }

            @Override
            public void onConnectionError(ANError error) {
                Tools.hidepDialog();
                if (!isAdded()) return;
                Tools.msg(getString(R.string.some_error), getActivity());
            }

            @Override
            public void onConnectionSuccess(JSONObject jsonObject) {

            }
        });
    }
}
