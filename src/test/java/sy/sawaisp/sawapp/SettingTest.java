/*
 * Drives the drawer's settings screen in a Home opened on an activated device. Each test reads the
 * four rows of the settings list by child index after a forced layout, taps them, and checks what
 * PreferencesHelper holds and what the rows show. The night-mode default, which AppCompatDelegate
 * keeps statically for the whole JVM, is reset after every test.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.util.PreferencesHelper;

/** Job 21: the settings screen of the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Home home;

    /**
     * The server call comes first because it also drops the database helper an earlier test left
     * behind. The saved values are set before Home is built, and sound is set off so the second
     * row starts as "off false".
     */
    @Before
    public void openSettings() {
        StandIns.server();
        PreferencesHelper.set_validation_status(context, true);
        PreferencesHelper.set_notification_sound(context, false);
        home = StandIns.home();
        Flows.tapDrawer(home, R.string.nav_item_setting);
    }

    /**
     * The first test sets night mode to yes, and that default is static, so without this reset
     * later tests in the same JVM would start in night colours.
     */
    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * A width of 720 px is the 360 dp screen at xhdpi. The height spec 0 is UNSPECIFIED, and
     * laying out 2000 px tall makes the list create a child for every row read here, so child
     * index i is row i.
     */
    private View row(int i) {
        ListView list = home.findViewById(R.id.setting_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 720, 2000);
        return list.getChildAt(i);
    }

    /** Each row as "name: value" and whether its box is ticked. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Reads rows 0 to 3, each through a fresh layout; a ticked row gives "<name>: on true" and
        // an unticked one "<name>: off false".
        for (int i = 0; i < 4; i++) {
            View row = row(i);
            rows.add(((TextView) row.findViewById(R.id.setting_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.setting_value)).getText() + " "
                    + ((CheckBox) row.findViewById(R.id.settingcheckbox)).isChecked());
        }
        return rows;
    }

    @Test
    public void theRowsShowTheSavedValuesAndNightModeSwitches() throws Exception {
        StartApp.save(home, "target/job21-settings.png");
        assertEquals(context.getString(R.string.nav_item_setting), StandIns.text(home, R.id.tv_title));
        assertEquals(List.of(context.getString(R.string.display_Notification) + ": on true",
                context.getString(R.string.notification_sound) + ": off false",
                context.getString(R.string.notification_vibrate) + ": on true",
                context.getString(R.string.night_mode) + ": off false"), rows());

        // AppCompat then recreates every open activity in night colours (not idled here: it would
        // also recreate the activities earlier tests left open in this JVM).
        row(3).performClick();
        assertTrue(PreferencesHelper.getNightMode(context));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void tickingARowSavesIt() {
        row(1).performClick();
        assertTrue(PreferencesHelper.get_notification_sound(context));
        row(2).performClick();
        assertFalse(PreferencesHelper.get_notification_vibrate(context));
        assertEquals(context.getString(R.string.notification_vibrate) + ": off false", rows().get(2));

        // Ticking vibrate again turns it back on. Yet after row 0 turns notifications off, all
        // three read false, so switching row 0 off also clears sound and vibrate.
        row(2).performClick();
        row(0).performClick();
        assertFalse(PreferencesHelper.get_display_notification(context));
        assertFalse(PreferencesHelper.get_notification_sound(context));
        assertFalse(PreferencesHelper.get_notification_vibrate(context));
        assertEquals(List.of(context.getString(R.string.display_Notification) + ": off false",
                context.getString(R.string.notification_sound) + ": off false",
                context.getString(R.string.notification_vibrate) + ": off false"), rows().subList(0, 3));
    }
}
