/*
 * Drives Home through four account operations for a subscriber and checks both the screen and what
 * the server holds afterwards. Each test opens Home for a phone number with Subscriber.home and
 * taps an entry with HomeTest.tap. Because answers come back on the main thread after a background
 * request, it then waits with StandIns.waitFor until a view is filled. Screens are saved under
 * target. StandIns.restartServer runs before every test, and the password and bill assertions
 * compare against the values the server starts with.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sy.sawaisp.sawapp.controller.views.main.BillInfo;
import sy.sawaisp.sawapp.controller.views.main.Home;

/** Jobs 5, 6, 9 and 10 (subscriber info, bill, change password, extend subscription) from Home's list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    @Before
    public void freshServer() {
        StandIns.restartServer();
    }

    @Test
    public void subscriberInfoShowsTheServersUserNameAndPassword() throws Exception {
        Home home = Subscriber.home("011-6612345");
        HomeTest.tap(home, R.string.user_info);
        // The test reads both fields only after the password field is no longer empty.
        StandIns.waitFor(() -> !StandIns.text(home, R.id.confirm).isEmpty());
        StartApp.save(home, "target/job5-user-info.png");
        // The subscriber-info page reuses the newpassword and confirm views: the first shows the
        // user name, the second the password.
        assertEquals("ahmad.k@provider.example", StandIns.text(home, R.id.newpassword));
        assertEquals("ah1234", StandIns.text(home, R.id.confirm));
        assertEquals("كلمة المرور مؤلفة من 6 محارف", StandIns.text(home, R.id.passChars));
    }

    @Test
    public void billShowsStatusMessagesAndTheUsedPercentageInTheCircle() throws Exception {
        Home home = Subscriber.home("011-6612345");
        HomeTest.tap(home, R.string.bill_op);
        StandIns.waitFor(() -> !StandIns.text(home, R.id.bill_details).isEmpty());
        // Advances the main looper clock by 3.5 seconds so that work posted with a delay runs
        // before the screenshot and the ring check.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        StartApp.save(home, "target/job6-bill.png");
        assertEquals(home.getString(R.string.active_account), StandIns.text(home, R.id.tv_status));
        assertEquals("رصيدك الحالي 20000 ل.س\n ينتهي اشتراكك بتاريخ 2030-06-30\n باقتك 4M ADSL Shared، المستهلك 12.5 من 50 غيغا\n ",
                StandIns.text(home, R.id.bill_details));
        // A used share of 12.5 out of 50 gigabytes is 12.5 / 50 = 0.25.
        assertUsed(home, 0.25);
    }

    @Test
    public void aBillAnsweredAfterLeavingIsDropped() throws Exception {
        // Hands a new BillInfo to Screens.leaveBeforeTheAnswer, which holds this test's checks.
        Screens.leaveBeforeTheAnswer(Subscriber.home("011-6612345"), new BillInfo());
    }

    @Test
    public void suspendedSubscribersBillShowsItsStatusAndPercentage() throws Exception {
        Home home = Subscriber.home("031-2777888");
        HomeTest.tap(home, R.string.bill_op);
        StandIns.waitFor(() -> !StandIns.text(home, R.id.bill_details).isEmpty());
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(home.getString(R.string.sus_account), StandIns.text(home, R.id.tv_status));
        assertTrue(StandIns.text(home, R.id.bill_details).contains("انتهى اشتراكك بتاريخ 2026-01-31"));
        assertUsed(home, 0.64);
    }

    /** The ring is filled up to the share and no further. */
    private static void assertUsed(Home home, double share) {
        View circle = home.findViewById(R.id.circleDisplay);
        int colour = home.getResources().getColor(R.color.colorPrimaryDark);
        // Checks the ring one point either side of the share: for 0.25 it must be drawn at 0.24
        // and not at 0.26, so it is neither short nor overfilled.
        assertTrue(Subscriber.ringDrawn(circle, share - 0.01, colour));
        assertFalse(Subscriber.ringDrawn(circle, share + 0.01, colour));
    }

    @Test
    public void changedPasswordIsSetByTheServerAndShownInSubscriberInfo() throws Exception {
        Home home = Subscriber.home("011-6612345");
        HomeTest.tap(home, R.string.change_password_op);
        ((EditText) home.findViewById(R.id.newpassword)).setText("new.pw9");
        ((EditText) home.findViewById(R.id.confirm)).setText("new.pw9");
        home.findViewById(R.id.changepasswordbtn).performClick();
        // Clicking change opens a confirmation dialog, whose message is checked before its
        // positive button is pressed.
        AlertDialog confirm = Subscriber.dialogAfter(null);
        assertEquals(home.getString(R.string.change_password_decision), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> !StandIns.text(home, R.id.op_success).isEmpty());
        StartApp.save(home, "target/job9-password.png");
        // The expected text is the success message, then the new-password label, then the password
        // typed above.
        assertEquals(home.getString(R.string.change_password_success) + home.getString(R.string.new_password_is) + "new.pw9",
                StandIns.text(home, R.id.op_success));

        // Going back and idling the looper returns to the list, so subscriber info can be tapped
        // again and shows what the server now holds.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        HomeTest.tap(home, R.string.user_info);
        StandIns.waitFor(() -> !StandIns.text(home, R.id.confirm).isEmpty());
        assertEquals("new.pw9", StandIns.text(home, R.id.confirm));
    }

    @Test
    public void passwordFormRefusesEmptyShortLongAndMismatched() throws Exception {
        Home home = Subscriber.home("011-6612345");
        HomeTest.tap(home, R.string.change_password_op);
        EditText password = home.findViewById(R.id.newpassword), confirm = home.findViewById(R.id.confirm);
        // Each row holds the password, its confirmation and the name of the expected error string:
        // empty, 2 characters, 13 characters, and two different 3-character entries.
        String[][] cases = {{"", "", "enter_new_password"}, {"ab", "ab", "min_password_length_excceeded"},
                {"abcdefghijklm", "abcdefghijklm", "max_password_length_excceeded"}, {"abc", "abd", "pasword_mismatch"}};
        for (String[] c : cases) {
            password.setText(c[0]);
            // Errors are cleared before each click, so an error left from the previous row cannot
            // satisfy this row's check.
            password.setError(null);
            confirm.setText(c[1]);
            confirm.setError(null);
            home.findViewById(R.id.changepasswordbtn).performClick();
            // Only the mismatch is reported on the confirmation field; every other case is
            // reported on the password field.
            EditText refused = c[2].equals("pasword_mismatch") ? confirm : password;
            assertEquals(home.getString(home.getResources().getIdentifier(c[2], "string", home.getPackageName())),
                    String.valueOf(refused.getError()));
        }
        // No dialog means no case got as far as the confirmation step.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // The server still holds the starting password, so no refused case changed it.
        assertTrue(StandIns.get("/mobile/getUsernamePassword?unique_id=1001").contains("\"password\":\"ah1234\""));
    }

    @Test
    public void extendShowsTheServersAnswerAndHidesTheButton() throws Exception {
        Home home = Subscriber.home("011-6612345");
        HomeTest.tap(home, R.string.extend);
        home.findViewById(R.id.deactivebtn).performClick();
        // The extension counts as done once the button is hidden.
        StandIns.waitFor(() -> !home.findViewById(R.id.deactivebtn).isShown());
        StartApp.save(home, "target/job10-extend.png");
        assertEquals("تم تمديد اشتراكك حتى تاريخ 2030-07-07", StandIns.text(home, R.id.deactivedetails));
        // The server's bill now carries the new end date shown on the screen.
        assertTrue(StandIns.get("/mobile/getAdslBillInfo?unique_id=1001").contains("2030-07-07"));
    }
}
