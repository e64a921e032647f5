/*
 * Tests changing speed and charging a package from Home's list. Each test has a restarted server
 * and a subscriber Home from Subscriber.home for a phone number. speeds and charges open the two
 * screens and wait for exactly 10 and 4 rows. choose and charge tap a row and return the
 * AlertDialog that Subscriber.dialogAfter reports. result confirms a speed dialog and reads
 * op_success, while confirmed confirms a charge dialog and reads the message of the next dialog.
 * Changes are checked both on screen and in the server's getPackagesInfo answer.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sy.sawaisp.sawapp.controller.views.main.Home;

/** Jobs 7 and 8 (change speed, charge a package) from Home's list, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PackageJobsTest {

    /**
     * Restarting before each test keeps one test's changes, such as a new current package or a
     * pending request, from reaching the next.
     */
    @Before
    public void freshServer() {
        StandIns.restartServer();
    }

    /** Opens change speed and waits for the server's packages. */
    private static RecyclerView speeds(Home home) {
        HomeTest.tap(home, R.string.change_package_op);
        // getChildCount counts laid-out rows only, so all ten packages must fit at this screen
        // size.
        StandIns.waitFor(() -> Subscriber.rows(home, R.id.package_list).getChildCount() == 10);
        return Subscriber.rows(home, R.id.package_list);
    }

    /** Chooses the row, taps change and returns the dialog that asks. */
    private static AlertDialog choose(Home home, RecyclerView speeds, int row) {
        speeds.getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.submit_change_package).performClick();
        // null is passed as the earlier dialog; confirmed passes the confirm dialog so it gets the
        // one shown after it.
        return Subscriber.dialogAfter(null);
    }

    private static String result(Home home, AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server's answer fills op_success, then returns that text.
        StandIns.waitFor(() -> !StandIns.text(home, R.id.op_success).isEmpty());
        return StandIns.text(home, R.id.op_success);
    }

    private static String row(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void higherSpeedIsConfirmedAndChangedNowWithTheVipAnswer() throws Exception {
        Home home = Subscriber.home("011-6612345");
        RecyclerView speeds = speeds(home);
        // Row 3 shows name and price joined by a space. Choosing it asks decisionBigger, the
        // answer is highSpeedVIP, and afterwards the server reports package 26 as current.
        assertEquals("8M ADSL Shared 7000", row(speeds, 3, R.id.package_name) + " " + row(speeds, 3, R.id.package_price));
        AlertDialog confirm = choose(home, speeds, 3);
        assertEquals(home.getString(R.string.decisionBigger), shadowOf(confirm).getMessage().toString());
        assertEquals(home.getString(R.string.highSpeedVIP), result(home, confirm));
        StartApp.save(home, "target/job7-change-speed.png");
        assertTrue(StandIns.get("/mobile/getPackagesInfo?unique_id=1001").contains("\"current_package_id\":26"));
    }

    @Test
    public void nothingChosenIsRefusedAndALowerSpeedAsksTheCauseAndIsQueued() throws Exception {
        Home home = Subscriber.home("011-6612345");
        RecyclerView speeds = speeds(home);
        // Submitting with no row chosen must only show the select_please toast.
        home.findViewById(R.id.submit_change_package).performClick();
        assertEquals(home.getString(R.string.select_please), ShadowToast.getTextOfLatestToast());

        // Row 0 asks for a cause. Clicking the third item, prices, and confirming gives
        // wait_for_change instead of an immediate change.
        AlertDialog cause = choose(home, speeds, 0);
        assertEquals(home.getString(R.string.cause), shadowOf(cause).getTitle().toString());
        assertEquals(home.getString(R.string.prices), shadowOf(cause).getItems()[2].toString());
        shadowOf(cause).clickOnItem(2);
        assertEquals(home.getString(R.string.wait_for_change), result(home, cause));

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Reopening the screen shows the pending request in op_success.
        HomeTest.tap(home, R.string.change_package_op);
        StandIns.waitFor(() -> !StandIns.text(home, R.id.op_success).isEmpty());
        assertEquals("لديك طلب تغيير إلى باقة 1M ADSL Shared قيد الانتظار، ينفذ في بداية الفترة القادمة",
                StandIns.text(home, R.id.op_success));
    }

    @Test
    public void regularSpeedIsChangedNow() throws Exception {
        // Another subscriber, id 1005, choosing row 1 gets change_package_success, and the server
        // then reports package 114 as current.
        Home home = Subscriber.home("021-2287654");
        AlertDialog confirm = choose(home, speeds(home), 1);
        assertEquals(home.getString(R.string.change_package_success), result(home, confirm));
        assertTrue(StandIns.get("/mobile/getPackagesInfo?unique_id=1005").contains("\"current_package_id\":114"));
    }

    /** Opens charge a package and waits for the server's packages. */
    private static RecyclerView charges(Home home) {
        HomeTest.tap(home, R.string.packages);
        StandIns.waitFor(() -> Subscriber.rows(home, R.id.rv_packages).getChildCount() == 4);
        return Subscriber.rows(home, R.id.rv_packages);
    }

    /** Taps the row's charge button and returns the dialog shown. */
    private static AlertDialog charge(RecyclerView charges, int row) {
        charges.getChildAt(row).findViewById(R.id.btn_charge).performClick();
        return Subscriber.dialogAfter(null);
    }

    /** Confirms the dialog and returns the message of the server's answer. */
    private static String confirmed(AlertDialog confirm) {
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shadowOf(Subscriber.dialogAfter(confirm)).getMessage().toString();
    }

    @Test
    public void availablePackageIsChargedAfterConfirmingAndAnUnavailableOneShowsItsReason() throws Exception {
        Home home = Subscriber.home("011-6612345");
        RecyclerView charges = charges(home);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.add(row(charges, i, R.id.tv_volume) + " " + row(charges, i, R.id.tv_price));
        }
        // For row 0 the first dialog is the confirmation carrying the charge message; the server's
        // answer comes in a second dialog.
        AlertDialog confirm = charge(charges, 0);
        assertEquals(List.of("5 غيغا 1000 ل.س", "10 غيغا 1800 ل.س", "25 غيغا 4000 ل.س", "50 غيغا 7500 ل.س"), shown);
        assertEquals(home.getString(R.string.charge), shadowOf(confirm).getMessage().toString());
        assertEquals("تم شحن باقة 5 غيغا بنجاح، حجم باقتك الآن 55 غيغا ورصيدك 19000 ل.س", confirmed(confirm));
        // The answer dialog's decor view is the one saved as the screenshot.
        View answer = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        Subscriber.shot(answer, "target/job8-charge.png");

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        // For row 3 of the reopened list, the reason comes as the first dialog, with no
        // confirmation step.
        AlertDialog reason = charge(charges(home), 3);
        assertEquals("باقة 50 غيغا متوقفة مؤقتاً بسبب أعمال صيانة", shadowOf(reason).getMessage().toString());
    }

    @Test
    public void chargeIsRefusedForTooLowABalanceAndASuspendedAccount() throws Exception {
        Home home = Subscriber.home("021-2287654");
        // A low balance is refused only after confirming. For the suspended account the refusal is
        // the first dialog, before any confirmation.
        assertEquals("رصيدك 800 ل.س لا يكفي لشحن باقة 5 غيغا وسعرها 1000 ل.س", confirmed(charge(charges(home), 0)));

        Home suspended = Subscriber.home("031-2777888");
        assertEquals("لا يمكن شحن باقة لأن حسابك موقوف، يرجى تجديد الاشتراك أولاً",
                shadowOf(charge(charges(suspended), 0)).getMessage().toString());
    }
}
