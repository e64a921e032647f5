package sy.sawaisp.sawapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;


import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sy.sawaisp.sawapp.controller.views.main.Home;

/** Shared steps of this tests: starting Home, tapping its rows, following started activities. */
final class Flows {

    private Flows() {
    }

    static final String DEVICE = "robolectric-device";

    private static int logMark;

    /** A fresh server stand-in from its seed; log() then holds only what it logs from now on. */
    static void restart() {
        StandIns.restartServer();
        logMark = StandIns.serverLog().length();
    }

    /** What the server stand-in logged since restart(). */
    static String log() {
        return StandIns.serverLog().substring(logMark);
    }

    /** Taps the drawer's row with this title. */
    static void tapDrawer(Home home, int title) {
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        int position = HomeTest.drawer(home).indexOf(home.getString(title)) + drawer.getHeaderViewsCount();
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Taps "my services" of the guest list, then sends the number (see send). */
    static void register(Home home, String phone) {
        HomeTest.tap(home, R.string.services_op);
        send(home, phone);
    }

    /** Types the number on the Registration screen shown, sends it and confirms the dialog. */
    static void send(Home home, String phone) {
        ((EditText) home.findViewById(R.id.phone)).setText(phone);
        home.findViewById(R.id.registerbtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the activity to start another one, and returns that activity's intent. */
    static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        StandIns.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The last activation code the server stand-in sent by SMS. */
    static String lastCode() {
        Matcher m = Pattern.compile("activation code (\\d+)").matcher(log());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }
}
