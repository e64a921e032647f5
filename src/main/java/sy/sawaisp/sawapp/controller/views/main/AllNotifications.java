/*
 * Lists the user's notifications and opens one when it is tapped. When the view is built, the
 * stored unread count is reset to 0 and the notifications are requested as a string. The reply is
 * parsed into NotificationItem objects and bound to a NotificationAdapter, and an empty result
 * appears as a single placeholder item. Tapping a row starts DisplayNotification with that item's
 * title, details and id.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.NotificationAdapter;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.controller.views.slidingmenu.DisplayNotification;
import sy.sawaisp.sawapp.model.items.NotificationItem;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class AllNotifications extends Fragment {

    /**
     * Static flag shared by all instances and exposed through the static accessors below.
     */
    static public boolean db_in_use = false;
    private NotificationAdapter adapter;
    private ListView lv;
    /**
     * Filled by parseNotificationsObj. Each onCreateView creates it new, so a new view starts
     * empty.
     */
    private ArrayList<NotificationItem> list;
    private JSONArray jsonNotifArray;

    public AllNotifications() {

    }

    public static boolean isDb_in_use() {
        return db_in_use;
    }

    public static void setDb_in_use(boolean db_in_use) {
        AllNotifications.db_in_use = db_in_use;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.notifications, container, false);
        //-------------------------------------------------RESET COUNTER of notifications

        PreferencesHelper.set_notifications_no(getActivity(), 0);
        //-------------------------------------------------SET UP LIST OF NOTIFICATIONS
        list = new ArrayList<>();
        lv = rootView.findViewById(R.id.nlist);
        // The request is sent before the click listener is attached. The adapter the listener uses
        // is set only once the response has been parsed.
        getNotifications();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {


                // Items come from the adapter built in parseNotificationsObj, so this can be the
                // placeholder item.
                NotificationItem notification = adapter.getItem(position);

                Intent i = new Intent(getActivity(), DisplayNotification.class);
                i.putExtra("name", notification.getName());
                i.putExtra("detail", notification.getDetails());
                i.putExtra("back_btn", false);
                // The id is passed as a String extra.
                i.putExtra("notification_id", "" + notification.getId());
                startActivity(i);
            }
        });

        // Posts a fixed string on the default EventBus for String subscribers.
        EventBus.getDefault().post("الإشعارات");

        return rootView;
    }

    //-------------------------------------------------GET NOTIFACTIONS
    private void getNotifications() {


        // The user id comes from the default shared preferences under the key named by
        // R.string.userid, with "null" as the default.
        String url = "https://api.provider.example/mobile/getNotifications?unique_id=" + PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.userid), "null");
        Tools.showpDialog(getActivity());

        DataLoader.getStringRequest(getActivity(), url, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(int responseCode, String s) {
                Tools.hidepDialog();

            }

            @Override
            public void onConnectionError(ANError anError) {
                Tools.hidepDialog();

            }

            @Override
            public void onConnectionSuccess(String response) {
                Tools.hidepDialog();
                // getString and getActivity need the fragment attached, so a response that arrives
                // after removal is dropped once the dialog is hidden.
                if (!isAdded()) return;
                try {
                    JSONObject obj = new JSONObject(response);
                    parseNotificationsObj(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    Tools.msg(getString(R.string.some_error), getActivity());
                }
            }

            @Override
            public void onConnectionSuccess(JSONObject response) {
                Tools.hidepDialog();
            }
        });
    }

    //-------------------------------------------------parse notifications
    private void parseNotificationsObj(JSONObject jobj) throws InterruptedException {
        try {

            // A missing "notifications" array throws JSONException, which is only printed, and the
            // list is left without an adapter.
            this.jsonNotifArray = jobj.getJSONArray("notifications");
            NotificationItem item;

            for (int j = 0; j < jsonNotifArray.length(); j++) {
                JSONObject obj = (JSONObject) jsonNotifArray.get(j);
                item = new NotificationItem();
                item.setId(obj.getInt("id"));
                item.setName(obj.getString("title"));
                item.setDetails(obj.getString("description"));
                list.add(item);
            }

            if (list.size() > 0) {

                adapter = new NotificationAdapter(getActivity(), list);
                lv.setAdapter(adapter);

            } else {

                // The placeholder has id 1 and localized apology texts, so the list shows a row
                // instead of staying blank. Tapping it opens DisplayNotification like a real item.
                item = new NotificationItem();
                item.setName(getResources().getString(R.string.Apologize));
                item.setDetails(getResources().getString(R.string.NoNotifications));
                item.setId(1);
                list.add(item);
                adapter = new NotificationAdapter(getActivity(), list);
                adapter.notifyDataSetChanged();
                lv.setAdapter(adapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
