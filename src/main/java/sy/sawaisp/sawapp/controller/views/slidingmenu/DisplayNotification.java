/*
 * Shows one notification whose id, name and detail arrive in the launching Intent's extras, and
 * reports it as seen to the server as soon as the screen is created. When the string reply
 * contains a seen key, the notification is deleted from the local database and the stored unread
 * count is lowered by one, never below zero. A home button opens Home and is hidden unless the
 * back_btn extra is true.
 */
package sy.sawaisp.sawapp.controller.views.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.error.ANError;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.db.DatabaseHandler;
import sy.sawaisp.sawapp.util.NetworkErrorFragment;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class DisplayNotification extends AppCompatActivity {
    TextView detailView;
    /**
     * Becomes true once the server's reply contains a seen key.
     */
    private Boolean seen_recieve = false;
    /**
     * Id from the notification_id extra, used both in the seen request and in the local delete.
     */
    String sid;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.display_notification);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Clearing the translucent flag and enabling system bar backgrounds lets setStatusBarColor
        // take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching Intent must carry extras; getExtras returns null otherwise and this line
        // fails.
        sid = extras.getString("notification_id");
        // The request is asynchronous, so the views below are filled before its reply arrives.
        send_seen();
        TextView dis_name = findViewById(R.id.display_name);
        String name = extras.getString("name");
        dis_name.setText(name);
        dis_name.setTypeface(Home.elham);
        detailView = findViewById(R.id.display_detail);
        String detail = extras.getString("detail");
        // Links are enabled only when the detail contains http, and Linkify.ALL then also links
        // e-mail addresses and phone numbers. The detail extra must not be null.
        if (detail.contains("http"))
            detailView.setAutoLinkMask(Linkify.ALL);
        detailView.setText(detail);
        detailView.setTypeface(Home.elham);
        // getBoolean returns false when the extra is absent, so the button stays hidden unless the
        // sender sets it to true.
        boolean visible = extras.getBoolean("back_btn");
        Button btn = findViewById(R.id.home_btn);
        if (!visible)
            btn.setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Starts Home without finishing this activity.
                Intent in = new Intent(getApplicationContext(), Home.class);
                startActivity(in);

            }
        });
    }

    private void send_seen() {
        Log.v("SID", sid);
        DataLoader.getStringRequest(this, "https://api.provider-app.example/mobile/notificationSeen?unique_id=" + PreferencesHelper.get_user_id(getApplicationContext())
                + "&id=" + sid, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(int resultCode, String resultDesc) {
                // On failure the frame_container view in this activity's layout is replaced with
                // the network error screen.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container
                        , new NetworkErrorFragment()).commit();
            }

            @Override
            public void onConnectionError(ANError error) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container
                        , new NetworkErrorFragment()).commit();
            }

            @Override
            public void onConnectionSuccess(String resultResponse) {
                Log.d("Response", resultResponse);
                try {
                    // Only the presence of the seen key is checked, not its value.
                    JSONObject obj = new JSONObject(resultResponse);
                    if (obj.has("seen")) {
                        seen_recieve = true;
                        DatabaseHandler db = DatabaseHandler
                                .getInstance(getApplicationContext());
                        try {
                            db.createDataBase(getApplicationContext());
                            Log.v("NotificationsNumber", String.valueOf(PreferencesHelper.get_notifications_no(getApplicationContext())));
                            db.deleteNotificationsItem(sid);
                            // Guards the count at zero: 3 becomes 2, while 0 stays 0.
                            if (PreferencesHelper.get_notifications_no(getApplicationContext()) != 0)
                                PreferencesHelper.set_notifications_no(getApplicationContext(), PreferencesHelper.get_notifications_no(getApplicationContext()) - 1);
                        } catch (IOException ioe) {
                           throw new Error("Unable to create database");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionSuccess(JSONObject response) {

            }
        });
    }
}
