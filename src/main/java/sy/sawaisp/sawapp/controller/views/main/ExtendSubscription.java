/*
 * Lets the subscriber ask for a subscription extension with one button. A click sends a GET
 * request with the user id stored in the default shared preferences. The server's "result" text
 * then replaces the details view, and the button is hidden. The button is wired only when a
 * connection is available at view creation, and every callback hides the progress dialog prepared
 * in onCreateView.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.os.Bundle;
import android.preference.PreferenceManager;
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
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class ExtendSubscription extends Fragment {
private static String TAG=ExtendSubscription.class.getSimpleName();
	
	Button extendButton;
	Button backbt;
	View rootview;
	private String userid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Tools.createpdialog(getActivity());
		rootview = inflater.inflate(R.layout.fragment_extend, container,
				false);
		// Falls back to the text "null" when no id is stored, and that text is then sent as the
		// id.
		userid = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString(getString(R.string.userid), "null");
		((TextView) rootview.findViewById(R.id.deactivedetails)).setTypeface(Home.elham);
		// Without a connection the button stays in the layout but has no listener, so clicks do
		// nothing.
		if (Tools.test_internet_connection(getActivity())) {
			extendButton = rootview.findViewById(R.id.deactivebtn);
			extendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendExtendRequest(userid);
				}
			});
		}

		EventBus.getDefault().post("تمديد الاشتراك");
		return rootview;
	}

	/**
	 * Set in sendExtendRequest before the request starts and used by the success callback to show
	 * the result.
	 */
	private TextView res;

	private void sendExtendRequest(String userid) {
		String uri = "https://api.provider.example/mobile/extendClient?unique_id="
				+ userid;
		Tools.showpDialog(getActivity());
		// The details view is reused to show the result and is switched to the MainList.elham
		// font.
		res = rootview.findViewById(R.id.deactivedetails);
		res.setTypeface(MainList.elham);
		DataLoader.getStringRequest(getActivity(), uri, new HashMap<String, String>(), new ConnectionDelegate() {
			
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
				Tools.hidepDialog();
			}
			
			@Override
			public void onConnectionSuccess(String response) {
				Log.d(TAG, response.toString());
				Tools.hidepDialog();
				JSONObject json;
				try {
					json = new JSONObject(response);
					// optString yields an empty string when "result" is absent, so the view is
					// cleared rather than throwing. Hiding the button stops a second request from
					// this view.
					res.setText(json.optString("result"));
					extendButton.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.server_not_response),
							Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
}
