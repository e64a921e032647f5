/*
 * Lets the signed-in subscriber set a new password. A button validates the two entry fields and
 * asks for confirmation in a dialog. On confirmation it sends a GET request with the stored user
 * id and the URL-encoded new password, then shows the server's answer in a DisplayResult fragment
 * that replaces this one. The click handler fills newpassword, and the request method reads it
 * after the dialog, so a request only follows a successful validation. The progress dialog is
 * prepared once per view and shown and hidden around the request.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.error.ANError;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.util.DisplayResult;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class ChangePassword extends Fragment {
	private static String TAG = ChangePassword.class.getSimpleName();
	View rootView;
	EditText newpasswordtext, confirmText;
	/**
	 * Filled on each click and read later by make_changepassword_request; newpassword must still
	 * hold the validated value when the dialog's positive button fires.
	 */
	String newpassword, uri, confirm, userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and the button wired only when a connection is available; otherwise
		// rootView is returned unchanged.
		if (Tools.test_internet_connection(getActivity())) {
			rootView = inflater.inflate(R.layout.changepassword, container,
					false);
			// Pans the window instead of resizing it, so the focused field stays in view when the
			// soft keyboard opens.
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			TextView passChars = (TextView) rootView
					.findViewById(R.id.passChars);
			passChars.setTypeface(Home.elham);
			userid = PreferencesHelper.get_user_id(getActivity());
			// Prepares the progress dialog that make_changepassword_request shows and the response
			// callbacks hide.
			Tools.createpdialog(getActivity());
			Button changepasswordbtn = (Button) rootView
					.findViewById(R.id.changepasswordbtn);
			changepasswordbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The fields are looked up on every click, so the values checked are the ones
					// present at the moment of pressing.
					newpasswordtext = (EditText) rootView
							.findViewById(R.id.newpassword);
					newpassword = newpasswordtext.getText().toString();
					confirmText = (EditText) rootView
							.findViewById(R.id.confirm);
					confirm = confirmText.getText().toString();
					// Checks run in order and stop at the first failure: empty, fewer than 3
					// characters, more than 12, then a mismatch with the confirm field. For
					// example "ab" fails the minimum and the confirm field is never compared. Only
					// a password of 3 to 12 characters equal to its confirmation reaches open().
					if (newpassword.matches("")) {
						newpasswordtext.setError(getResources().getString(
								R.string.enter_new_password));

					}

					else if (newpassword.length() < 3) {
						newpasswordtext
								.setError(getResources()
										.getString(
												R.string.min_password_length_excceeded));
					} else if (newpassword.length() > 12) {
						newpasswordtext
								.setError(getResources()
										.getString(
												R.string.max_password_length_excceeded));
					} else if (!(newpassword.equals(confirm))) {
						confirmText.setError(getString(R.string.pasword_mismatch));
					} else {
						open();
					}

				}
			});
		}

		// Posts this screen's title on the EventBus; Home.onEvent shows any name other than
		// "MainList" as the toolbar title. This runs whether or not the view was built.
		EventBus.getDefault().post("تغيير كلمة المرور");
		return rootView;
	}

	/**
	 * Asks for confirmation; only the positive button sends the request, and the negative one just
	 * dismisses the dialog.
	 */
	public void open() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.change_password_decision);
		builder.setPositiveButton(R.string.positive_button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						make_changepassword_request();
					}
				});
		builder.setNegativeButton(R.string.negative_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void make_changepassword_request() {
		// Uri.encode escapes characters such as spaces or & in the password, so they cannot split
		// or end the new_pass query parameter.
		uri = "https://api.provider.example/mobile/changePasswordSubscription?unique_id="
				+ PreferencesHelper.get_user_id(getActivity())
				+ "&new_pass=" + Uri.encode(newpassword);
		Tools.showpDialog(getActivity());
		DataLoader.getStringRequest(getActivity(), uri,
				new HashMap<String, String>(), new ConnectionDelegate() {

					// On either error form the progress dialog is hidden and nothing else is
					// shown.
					@Override
					public void onConnectionError(int errorCode, String message) {
						Tools.hidepDialog();
					}

					@Override
					public void onConnectionError(ANError anError) {
						Tools.hidepDialog();
					}

					@Override
					public void onConnectionSuccess(JSONObject responseObject) {

					}

					@Override
					public void onConnectionSuccess(String response) {
						Tools.hidepDialog();
						String data = "";
						String new_password = "";
						JSONObject json;
						try {
							// An empty body counts as no answer, and a DisplayResult with the
							// server_not_response text is shown instead.
							if (!response.isEmpty()) {
								json = new JSONObject(response);
								data = json.getString("status");
								// A "success" status builds the success message, and "failed"
								// shows the generic error through Tools.msg while staying on this
								// screen. Any other status does nothing beyond hiding the dialog.
								if (data.equalsIgnoreCase("success")) {
									data = getResources().getString(
											R.string.change_password_success);
									// indexOf > 0 tests whether "new_pass" appears anywhere after
									// the first character of the raw text. That holds for a body
									// such as {"status":"success","new_pass":"x"}, and the
									// returned password is then appended to the message.
									if (response.indexOf("new_pass", 0) > 0) {
										new_password = json.getString(
												"new_pass");
										data += getResources().getString(
												R.string.new_password_is)
												+ new_password;
									}
									display_fragment(DisplayResult
											.newInstance(data));

								} else if (data.equalsIgnoreCase("failed")) {
									Tools.msg(
											getResources().getString(
													R.string.some_error),
											getActivity());
								}
							} else {
								display_fragment(DisplayResult
										.newInstance(getString(R.string.server_not_response)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							display_fragment(DisplayResult.newInstance(e
									.getMessage()));
						}

					}
				});
	}

	/**
	 * Replaces the content of the main frame container and records the transaction on the back
	 * stack without a name.
	 */
	private void display_fragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
}
