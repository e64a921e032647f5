/*
 * Robolectric tests of Start, the launcher. They cover what Start does with the user id saved in
 * PreferencesHelper, and how it reports a missing network, a failing server or an app below the
 * server's minimum version. launch() builds Start, runs one second of main-looper time, then polls
 * until Start has started an activity or an AlertDialog exists. A test therefore gets Home's
 * intent, or null with a dialog to inspect. told() builds Start the same way but waits for a given
 * toast text.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.Start;
import sy.sawaisp.sawapp.util.PreferencesHelper;

/** Job 1: the launcher Start checks the saved id with the server and opens Home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts Start as Android does and returns the activity it starts next, or null. */
    static Intent launch() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Runs main-looper tasks due within one second of clock time, so delayed steps of Start
        // fire before the polling begins.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait.
        // getNextStartedActivity removes it from the queue, so it is read only here. next[0] stays
        // null when a dialog ended the wait.
        StandIns.waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return next[0];
    }

    @Test
    public void newInstallEndsOnTheGuestList() {
        StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent home = launch();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // A new install is saved as id "-1", and the intent it returns builds a Home whose first
        // operation is services_op.
        assertEquals("-1", PreferencesHelper.get_user_id(app));
        Home shown = Robolectric.buildActivity(Home.class, home).setup().get();
        assertEquals(app.getString(R.string.services_op), HomeTest.operations(shown).get(0));
    }

    @Test
    public void boundSubscriberKeepsItsIdAndUnknownIdIsCleared() throws Exception {
        StandIns.restartServer();
        Application app = RuntimeEnvironment.getApplication();
        // The id returned by bind is saved before launching, so Start checks an id the restarted
        // server has bound to this number.
        String id = StandIns.bind("011-5498765");
        PreferencesHelper.set_user_id(app, id);
        Home shown = Robolectric.buildActivity(Home.class, launch()).setup().get();
        assertEquals(id, PreferencesHelper.get_user_id(app));
        assertTrue(PreferencesHelper.get_validation_status(app));
        assertEquals(app.getString(R.string.user_info), HomeTest.operations(shown).get(0));

        // The second launch saves id 1001 marked valid; after it Start must have reset the id to
        // "-1" and the status to false.
        PreferencesHelper.set_user_id(app, "1001");
        PreferencesHelper.set_validation_status(app, true);
        launch();
        assertEquals("-1", PreferencesHelper.get_user_id(app));
        assertTrue(!PreferencesHelper.get_validation_status(app));
    }

    /** Waits for the toast that Start shows. */
    static void told(int message) {
        // Any activity Start opens is ignored; only the latest toast is compared with the
        // resource's text.
        Robolectric.buildActivity(Start.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String text = RuntimeEnvironment.getApplication().getString(message);
        StandIns.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noNetworkOrNoServerIsToldOnTheSplash() throws Exception {
        StandIns.server();
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active NetworkInfo is kept so it can be restored. Without that, the failing-server
        // case would also run offline and look for the wrong toast.
        NetworkInfo active = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        network.setActiveNetworkInfo(null);
        told(R.string.no_internet_connection);
        network.setActiveNetworkInfo(active);
        Screens.failingServer(() -> told(R.string.some_error));
    }

    @Test
    public void appBelowTheServersMinimumShowsTheUpdateDialog() {
        // The server is restarted with min_version 99. launch() must return null because the
        // update dialog replaces the move to Home. The finally block restarts the server with
        // defaults for the tests that follow.
        StandIns.restartServer("-Dmin_version=99");
        try {
            assertNull(launch());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            assertEquals("New version is available !!", shadowOf(dialog).getMessage().toString());
        } finally {
            StandIns.restartServer();
        }
    }
}
