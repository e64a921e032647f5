/*
 * Checks the router line check. Tapping a model in Routers opens RouterSettings, whose login reads
 * SNR margin, attenuation and speed, shows them in a results dialog and sends SNR and attenuation
 * to the server's saveRouterStatistics. Each test first gives StandIns.router the page values and
 * credentials to serve. It then either drives the screens through tapModel and type, or calls the
 * model classes from FactoryRouterChoice directly. The last test pins Router's display texts at
 * the 12 dB SNR and 70 dB attenuation boundaries.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.Routers;
import sy.sawaisp.sawapp.controller.views.main.sub_main.RouterSettings;
import sy.sawaisp.sawapp.model.items.routers.FactoryRouterChoice;
import sy.sawaisp.sawapp.model.items.routers.Router;

import java.util.List;

/** Job 23, the router line check, against the router stand-in reached through the JVM's HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RouterCheckTest {

    /** Home hosting Routers (MainList builds its item but does not list it), the model at this row tapped. */
    static Home tapModel(int row) {
        // Hosts Routers in Home's frame and idles the looper so the fragment's list exists before
        // its rows are read and one is clicked; the row index is passed as both position and id.
        Home home = Screens.home();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new Routers()).commit();
        ShadowLooper.idleMainLooper();
        Screens.rows(home, R.id.routers_list, R.id.op_name);
        ListView list = home.findViewById(R.id.routers_list);
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Gives a view's text only while it is shown, so a hidden field compares as an empty string;
     * an id absent from the dialog makes findViewById return null and the call throw.
     */
    static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void theDefaultTryShowsTheLineAndTheServerStoresIt() throws Exception {
        StandIns.router("--snr", "9.5", "--att", "41.0", "--rate", "6144");
        // Row 8 here and model id 9 in the next test are both marked as the TD-W8960N.
        Home home = tapModel(8);  // TP-Link TD-W8960N, default admin/admin
        // Waits for the results dialog, recognised by its SNR title view, since the check answers
        // later.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.SNR_margin_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        // Lays the decor out at 720x1280 px, which is 360x640 dp at xhdpi's factor of 2, matching
        // the configured qualifiers, before the screenshot.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        Subscriber.shot(window, "target/router_results.png");
        for (int id : new int[]{R.id.SNR_margin_title, R.id.SNR_margin_details, R.id.attenuation_title, R.id.attenuation_details, R.id.speed_title}) {
            System.out.println(text(dialog, id));
        }
        // SNR 9.5 is shown as 9, cut to a whole number; being under 12 it gets the smaller_12
        // detail.
        assertEquals(home.getString(R.string.SNR_title) + "\n\n9", text(dialog, R.id.SNR_margin_title));
        assertEquals(home.getString(R.string.SNR_margin_smaller_12) + "\n\n", text(dialog, R.id.SNR_margin_details));
        // Attenuation 41.0 is shown as a distance of 2.97 km.
        assertEquals(home.getString(R.string.router_pbx_distance) + "\n\n2.97 " + home.getString(R.string.KM), text(dialog, R.id.attenuation_title));
        assertEquals(home.getString(R.string.router_speed) + "\n\n6144 kbps", text(dialog, R.id.speed_title));
        // The server receives the raw 9.5 and 41.0, with unique_id=-1 in this test.
        StandIns.waitFor(() -> StandIns.serverLog().contains("saveRouterStatistics?unique_id=-1&snr_margin=9.5&attenuation=41.0"));
    }

    /** Leaving the check while its login runs (as a rotation does): the line is still stored, the answer dropped. */
    @Test
    public void leavingWhileTheLoginRunsStillStoresTheLine() {
        StandIns.router("--snr", "8.5", "--att", "30.5");
        RouterSettings check = new RouterSettings();
        Bundle id = new Bundle();
        id.putInt("id", 9);  // TP-Link TD-W8960N
        check.setArguments(id);
        // The fragment gets model id 9 as its argument and is left before the login answers; the
        // test only waits for the line values in the server log.
        Screens.leaveBeforeTheAnswer(Screens.home(), check);
        StandIns.waitFor(() -> StandIns.serverLog().contains("snr_margin=8.5&attenuation=30.5"));
        // Runs what is left on the main looper before the test ends.
        ShadowLooper.idleMainLooper();
    }

    /** Each model's class, as RouterSettings calls it with typed credentials, logs in and reads its page; wrong ones it tells. */
    @Test
    public void eachModelReadsSnrAttenuationAndSpeedFromItsPageAndTellsWrongCredentials() {
        StandIns.router("--snr", "13.5", "--att", "27.5", "--rate", "10240", "--user", "user", "--pass", "secret");
        Context context = RuntimeEnvironment.getApplication();
        // For models 1 to 10, a wrong password yields name_pass_error and the right one yields
        // "true", with SNR and attenuation read exactly (delta 0).
        for (int model = 1; model <= 10; model++) {
            String message = "model " + model;
            Router wrong = (Router) FactoryRouterChoice.getChoiceObj(model, "http://192.168.1.1", "user", "wrong");
            assertEquals(message, context.getString(R.string.name_pass_error), wrong.Login(context));
            Router router = (Router) FactoryRouterChoice.getChoiceObj(model, "http://192.168.1.1", "user", "secret");
            assertEquals(message, "true", router.Login(context));
            assertEquals(message, 13.5, router.valueSNRMargin, 0);
            assertEquals(message, 27.5, router.valueAttenuation, 0);
            // Asus, SiteCom and Tenda read no speed (RouterSettings hides it for them)
            String speed = model == 1 || model == 7 || model == 8 ? " kbps" : "10240 kbps";
            assertEquals(message, context.getString(R.string.router_speed) + "\n\n" + speed, router.getValueSpeed(context));
        }
    }

    /** A status page with fewer cells than the model reads is no line to read, not a crash (the W951N finds its labels by text). */
    @Test
    public void aShorterStatusPageIsNoConnection() {
        // "--rows 2" serves a page with fewer cells; each of models 1 to 9 answers no_connection
        // instead of throwing.
        StandIns.router("--rows", "2", "--user", "user", "--pass", "secret");
        Context context = RuntimeEnvironment.getApplication();
        for (int model = 1; model <= 9; model++) {
            Router router = (Router) FactoryRouterChoice.getChoiceObj(model, "http://192.168.1.1", "user", "secret");
            assertEquals("model " + model, context.getString(R.string.no_connection), router.Login(context));
        }
    }

    /** A failed default try shows the address and credential fields; wrong typed credentials show the model's error, right ones the results. */
    @Test
    public void afterAFailedDefaultTryTypedCredentialsAreTried() {
        StandIns.router("--user", "home", "--pass", "s3cret");
        // Row 3 is D-Link; the page expects home/s3cret, so the default try fails and the address
        // and credential fields appear.
        Home home = tapModel(3);  // D-Link
        StandIns.waitFor(() -> StandIns.text(home, R.id.button).length() > 0);
        assertTrue(home.findViewById(R.id.ip).isShown() && home.findViewById(R.id.username).isShown() && home.findViewById(R.id.password).isShown());
        assertEquals("", StandIns.text(home, R.id.result2));
        // The password "secret" is wrong here, so result2 shows name_pass_error.
        type(home, "192.168.1.1", "home", "secret");
        StandIns.waitFor(() -> StandIns.text(home, R.id.result2).length() > 0);
        Screens.shot(home, "router_wrong_credentials");
        assertEquals(home.getString(R.string.name_pass_error), StandIns.text(home, R.id.result2));
        type(home, "192.168.1.1", "home", "s3cret");
        // With the right password result2 is cleared and the results dialog opens; no --rate was
        // given, and it shows 8192 kbps.
        StandIns.waitFor(() -> StandIns.text(home, R.id.result2).isEmpty() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.speed_title) != null);
        assertEquals(home.getString(R.string.router_speed) + "\n\n8192 kbps", text(ShadowDialog.getLatestDialog(), R.id.speed_title));
    }

    /**
     * Fills address, user and password in that order, focusing each field first, then taps the
     * button and idles. It needs at least three values, and any extra ones are ignored.
     */
    static void type(Home home, String... address_user_password) {
        int[] fields = {R.id.ip, R.id.username, R.id.password};
        for (int i = 0; i < fields.length; i++) {
            EditText field = home.findViewById(fields[i]);
            field.requestFocus();
            field.setText(address_user_password[i]);
        }
        home.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Router's texts: SNR verdict above 12 dB, distance from the attenuation's table (its last entry past the end), far above 70 dB, speed in kbps. */
    @Test
    public void routerTextsForBoundaryValues() {
        Context context = RuntimeEnvironment.getApplication();
        Router router = new Router("http://192.168.1.1", "admin", "admin");
        // SNR exactly 12 shows as 12 with the smaller_12 detail, so 12 itself is not above 12.
        // Attenuation 69.9 gives 5.0 km and the near text, and a bare "2048" gets " kbps"
        // appended.
        router.valueSNRMargin = 12;
        router.valueAttenuation = 69.9;
        router.setValueSpeed("2048");
        assertEquals(List.of(context.getString(R.string.SNR_title) + "\n\n12", context.getString(R.string.SNR_margin_smaller_12) + "\n\n",
                context.getString(R.string.router_pbx_distance) + "\n\n5.0 " + context.getString(R.string.KM), context.getString(R.string.router_near_pbx) + "\n",
                context.getString(R.string.router_speed) + "\n\n2048 kbps"), router.DisplayRouterSettingsResults(context));
        // SNR 12.5 also shows as 12 but gets bigger_12. Attenuation 70.5 gives 5.07 km and the far
        // text, and "2048 kbps" keeps its single unit.
        router.valueSNRMargin = 12.5;
        router.valueAttenuation = 70.5;
        router.setValueSpeed("2048 kbps");
        assertEquals(List.of(context.getString(R.string.SNR_title) + "\n\n12", context.getString(R.string.SNR_margin_bigger_12) + "\n",
                context.getString(R.string.router_pbx_distance) + "\n\n5.07 " + context.getString(R.string.KM), context.getString(R.string.router_far_from_pbx) + "\n",
                context.getString(R.string.router_speed) + "\n\n2048 kbps"), router.DisplayRouterSettingsResults(context));
    }
}
