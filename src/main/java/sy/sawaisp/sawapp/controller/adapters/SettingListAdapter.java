/*
 * Renders the settings list, where each row pairs a setting's name and value text with a checkbox.
 * Changes are written back both to the SettingItem array and to PreferencesHelper. Rows are
 * identified by comparing the item name with string resources. The notification-period row hides
 * its checkbox and opens a choice dialog when tapped, and every other row toggles an "on"/"off"
 * value. After any change, notifyDataSetChanged rebuilds all rows, so values changed on other
 * items, such as sound and vibrate being switched off, show at once.
 */
package sy.sawaisp.sawapp.controller.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.items.SettingItem;
import sy.sawaisp.sawapp.util.PreferencesHelper;

public class SettingListAdapter extends ArrayAdapter<SettingItem> {
    final static int CUSTOM_DIALOG_ID1 = 1;
    private final Context context;
    /**
     * The same array is given to the superclass. The listeners index it with the row position
     * captured when the row was built.
     */
    private final SettingItem[] values;
    Button btn_ViewPopUp;
    ListView listView_Actions;
    /**
     * Label picked in the most recent period dialog; set by showPeriodDialog's click handler.
     */
    String period;
    ArrayAdapter<String> actionsAdapter;
    ArrayList<String> actionsArrayList;

    public SettingListAdapter(Context context, SettingItem[] values) {
        super(context, R.layout.sp_item, values);
        this.context = context;
        this.values = values;

    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A fresh row is inflated on every call and the passed-in view is ignored. Because each
        // checkbox is new, its initial setChecked below runs before any listener is attached, so
        // that call saves nothing.
        final View rowView = inflater.inflate(R.layout.setting_item, parent, false);
        final TextView header = rowView.findViewById(R.id.setting_name);
        header.setText(values[position].getName());
        header.setTypeface(Home.elham);
        TextView details = rowView.findViewById(R.id.setting_value);
        details.setText(values[position].getValue());
        details.setTypeface(Home.elham);
        final CheckBox checkBox = rowView.findViewById(R.id.settingcheckbox);

        // On other rows the box is ticked only when the value is "on", ignoring case; "off" or any
        // other text leaves it clear. The period row gets a clear box with a transparent button
        // drawable, so no box is drawn there.
        if (!values[position].getName().equalsIgnoreCase(context.getString(R.string.notification_period))) {
            if (values[position].getValue().equalsIgnoreCase("on")) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setChecked(false);
            checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the period row opens its dialog. Every row then toggles its checkbox; on
                // the period row this only triggers a refresh, because the listener skips that
                // row.
                if (values[position].getName().equalsIgnoreCase(context.getString(R.string.notification_period))) {
                    showPeriodDialog(position);
                }
                checkBox.toggle();
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!values[position].getName().equalsIgnoreCase(context.getString(R.string.notification_period))) {
                    if (checkBox.isChecked()) {
                        values[position].setValue("on");
                    } else {
                        values[position].setValue("off");
                    }
                    // The item name decides which preference is written. A row that matches none
                    // of these four names only updates its "on"/"off" value in the array.
                    if (values[position].getName().equalsIgnoreCase(context.getString(R.string.notification_sound))) {
                        PreferencesHelper.set_notification_sound(context, checkBox.isChecked());
                    } else

                    if (values[position].getName().equalsIgnoreCase(context.getString(R.string.notification_vibrate))) {
                        PreferencesHelper.set_notification_vibrate(context, checkBox.isChecked());
                    } else

                    if (values[position].getName().equalsIgnoreCase(context.getString(R.string.night_mode))) {

                        PreferencesHelper.setNightMode(context, checkBox.isChecked());
                        // Besides storing the flag, this switches the app's default night mode at
                        // once, which AppCompat applies to the running activities.
                        if (isChecked) {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        } else {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        }
                    } else

                    if (values[position].getName().equalsIgnoreCase(context.getString(R.string.display_Notification))) {
                        PreferencesHelper.set_display_notification(context, checkBox.isChecked());
                        // Turning notifications off also forces sound and vibrate off, both in
                        // preferences and in the matching array items, so those rows show unticked
                        // after the refresh. Turning notifications back on restores neither.
                        if (!checkBox.isChecked()) {
                            PreferencesHelper.set_notification_sound(context, false);
                            PreferencesHelper.set_notification_vibrate(context, false);
                            for (SettingItem item : values) {
                                if (item.getName().equalsIgnoreCase(context.getString(R.string.notification_sound))
                                        || item.getName().equalsIgnoreCase(context.getString(R.string.notification_vibrate)))
                                    item.setValue("off");
                            }
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });
        return rowView;
    }


    public void showPeriodDialog(final int position) {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

        // Four duration labels from string resources, shown in this order.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getContext().getResources().getString(R.string.oneHour));
        arrayAdapter.add(getContext().getResources().getString(R.string.threeHours));
        arrayAdapter.add(getContext().getResources().getString(R.string.fourHours));
        arrayAdapter.add(getContext().getResources().getString(R.string.eightHours));


        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                period = arrayAdapter.getItem(which);
                // Stores the chosen label itself as the row's value text, so the row shows that
                // label after the refresh.
                values[position].setValue(period);
                // the leading number of the chosen label is the period in hours
                int h = Integer.parseInt(period.substring(0, period.indexOf(" ")));
                // Each label must start with a whole number followed by a space; for example, a
                // label "8 x" stores 8. A label with no space makes substring throw.
                PreferencesHelper.set_notifications_period(getContext(), h);
                notifyDataSetChanged();
            }

        });
        builderSingle.show();
    }

}
