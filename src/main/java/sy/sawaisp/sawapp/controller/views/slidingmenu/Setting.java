/*
 * Builds the settings screen. On view creation, getSetting reads four boolean preferences through
 * PreferencesHelper: display notification, sound, vibration and night mode. It turns each into an
 * "on"/"off" SettingItem and hands the array to SettingListAdapter for the ListView. Building the
 * list also applies the stored night-mode value app-wide through AppCompatDelegate, so the theme
 * follows the preference whenever this screen is created. After wiring the list, the fragment
 * posts a String event on the default EventBus.
 */
package sy.sawaisp.sawapp.controller.views.slidingmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.SettingListAdapter;
import sy.sawaisp.sawapp.model.items.SettingItem;
import sy.sawaisp.sawapp.util.GPSTracker;
import sy.sawaisp.sawapp.util.PreferencesHelper;

public class Setting extends Fragment {
    private View rootView;
    /**
     * Public and static, so it is shared by every instance and readable from elsewhere; it holds
     * the items of the most recently created view, in the order notification, sound, vibration,
     * night.
     */
    public static List<SettingItem> settingItems;
    SettingItem[] settingArray;
    GPSTracker gpsTracker;
    ListView settingListView;
    String statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Must be replaced before getSetting runs, otherwise a second view creation would append
        // four more items after the previous four.
        settingItems = new ArrayList<>();
        settingListView = rootView.findViewById(R.id.setting_list);
        settingArray = getSetting();

        final SettingListAdapter adapter =
                new SettingListAdapter(getActivity(),
                        settingArray);

        // Adding items to listview
        settingListView.setAdapter(adapter);
        // Posts a plain String on the default bus each time the view is created; any subscriber
        // registered for String events receives it.
        EventBus.getDefault().post("الإعدادات");
        return rootView;
    }


    /**
     * Each preference maps to exactly "on" or "off", and the order of the add calls below fixes
     * the row order shown by the adapter.
     */
    private SettingItem[] getSetting() {

        String notification;
        String sound;
        String vibration;
        String night;
        if (PreferencesHelper.get_display_notification(getActivity())) {
            notification = "on";
        } else {
            notification = "off";
        }
        SettingItem Notification = new SettingItem(getString(R.string.display_Notification), notification);
        if (PreferencesHelper.get_notification_sound(getActivity())) {
            sound = "on";
        } else {
            sound = "off";
        }
        SettingItem Sound = new SettingItem(getString(R.string.notification_sound), sound);
        if (PreferencesHelper.get_notification_vibrate(getActivity())) {
            vibration = "on";
        } else {
            vibration = "off";
        }
        SettingItem Vibration = new SettingItem(getString(R.string.notification_vibrate), vibration);


        if (PreferencesHelper.getNightMode(getActivity())) {
            night = "on";
        } else {
            night = "off";
        }
        SettingItem Night = new SettingItem(getString(R.string.night_mode), night);

        // Since night is only ever "on" or "off", one of these two branches always runs; the mode
        // is set only when it differs from the current default, so an unchanged preference leaves
        // AppCompat alone.
        if(night.equalsIgnoreCase("on")){
            if(AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
        else if(night.equalsIgnoreCase("off")){
            if(AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }
        settingItems.add(Notification);
        settingItems.add(Sound);
        settingItems.add(Vibration);
        settingItems.add(Night);
        // Passing a zero-length array lets ArrayList allocate a SettingItem[] of the right size,
        // here four.
        return settingItems.toArray(new SettingItem[0]);

    }


}
