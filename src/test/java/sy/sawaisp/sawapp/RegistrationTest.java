/*
 * Walks the registration screens in order: Home's number form, then Activation, getUserName and
 * Welcome, and finally Home again. It fills fields and clicks buttons, then builds each next
 * activity from the intent Flows.next returns for the current one. freshServer calls Flows.restart
 * before every test, so requests and codes from one test do not carry into the next. The tests
 * check screen texts, the ids and codes kept through PreferencesHelper, and what Flows.log
 * recorded. They cover a working path, numbers, codes and names rejected on screen, server answers
 * that pick the next screen, and an activation the server refuses.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sy.sawaisp.sawapp.controller.views.main.Activation;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.Welcome;
import sy.sawaisp.sawapp.controller.views.main.getUserName;
import sy.sawaisp.sawapp.util.PreferencesHelper;

/** Jobs 3 and 4: registering the app to a line, activating it, giving a name, the welcome. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegistrationTest {

    /**
     * Application context, used to resolve string resources and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshServer() {
        Flows.restart();
    }

    /**
     * Registers the number from Home, then builds Activation from the intent Home started; setup()
     * runs create, start and resume.
     */
    private static Activation activation(Home home, String phone) {
        Flows.register(home, phone);
        return Robolectric.buildActivity(Activation.class, Flows.next(home)).setup().get();
    }

    /**
     * Types the code and taps activate, then builds getUserName from the intent Activation
     * started.
     */
    private static getUserName activate(Activation activation, String code) {
        ((EditText) activation.findViewById(R.id.codetext)).setText(code);
        activation.findViewById(R.id.activationbtn).performClick();
        return Robolectric.buildActivity(getUserName.class, Flows.next(activation)).setup().get();
    }

    /**
     * Same pattern for the name screen; Welcome is built from the intent the name button started.
     */
    private static Welcome name(getUserName screen, String name) {
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        screen.findViewById(R.id.name_btn).performClick();
        return Robolectric.buildActivity(Welcome.class, Flows.next(screen)).setup().get();
    }

    @Test
    public void aSubscribersNumberOpensActivationWithANewRequest() throws Exception {
        Home home = StandIns.home();
        Activation activation = activation(home, "011-6612345");
        StartApp.save(activation, "target/job3-activation.png");
        // The activation screen shows the wait message, and the log holds an SMS to that number
        // carrying the code Flows.lastCode returns.
        assertEquals(context.getString(R.string.waite_for_msg), StandIns.text(activation, R.id.act_response));
        assertTrue(Flows.log().contains("SMS to 011-6612345: activation code " + Flows.lastCode()));

        // A fresh Home's services entry now leads straight to Activation instead of the number
        // form.
        Home again = StandIns.home();
        HomeTest.tap(again, R.string.services_op);
        assertEquals(Activation.class.getName(), Flows.next(again).getComponent().getClassName());
    }

    @Test
    public void theCodeActivatesAndTheNameIsGreeted() throws Exception {
        getUserName screen = activate(activation(StandIns.home(), "011-6612345"), Flows.lastCode());
        Welcome welcome = name(screen, "Ahmad");
        StartApp.save(welcome, "target/job4-welcome.png");
        // The greeting is welcome_msg + Mr_s + " " + name; this subscriber has an empty member
        // type and user id 1001.
        assertEquals(context.getString(R.string.welcome_msg) + context.getString(R.string.Mr_s) + " Ahmad",
                StandIns.text(welcome, R.id.welcom));
        assertEquals("", StandIns.text(welcome, R.id.memberType));
        assertEquals("1001", PreferencesHelper.get_user_id(context));

        // Runs main-looper tasks due within 2 seconds before Flows.next reads the intent Welcome
        // started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Home home = Robolectric.buildActivity(Home.class, Flows.next(welcome)).setup().get();
        ShadowLooper.idleMainLooper();
        StartApp.save(home, "target/job4-home.png");
        // Once activated, Home's first operation is user_info, the drawer offers deactivation, and
        // check_valid_id for id 1001 reports active.
        assertEquals(context.getString(R.string.user_info), HomeTest.operations(home).get(0));
        assertTrue(HomeTest.drawer(home).contains(context.getString(R.string.nav_item_deactive)));
        assertTrue(StandIns.get("/mobile/check_valid_id?unique_id=1001&version=20").contains("\"active\":\"true\""));
    }

    @Test
    public void theNumberIsCheckedBeforeAnythingIsSent() {
        Home home = StandIns.home();
        HomeTest.tap(home, R.string.services_op);
        EditText phone = home.findViewById(R.id.phone);
        // Empty, too few digits after the dash, no dash, and a dash in the wrong place all get
        // phone_error on the field. The number used elsewhere, 011-6612345, has three digits, a
        // dash and seven digits.
        for (String number : new String[]{"", "011-66123", "0116612345", "0116-612345"}) {
            // Clears the error before each try so the assertion sees the error from this click,
            // not one left by the previous number.
            phone.setError(null);
            phone.setText(number);
            home.findViewById(R.id.registerbtn).performClick();
            assertEquals(number, context.getString(R.string.phone_error), String.valueOf(phone.getError()));
        }
        // No dialog and no register request: the form stops every one of these before anything is
        // sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(Flows.log().contains("/mobile/register"));
    }

    @Test
    public void theServersAnswerDecidesTheNextScreen() throws Exception {
        Home home = StandIns.home();
        // 011-661234 is not among the numbers refused on the spot, so its phone_error is awaited
        // rather than read at once.
        Flows.register(home, "011-661234");
        StandIns.waitFor(() -> ((EditText) home.findViewById(R.id.phone)).getError() != null);
        assertEquals(context.getString(R.string.phone_error), String.valueOf(((EditText) home.findViewById(R.id.phone)).getError()));

        // A number that is not a subscriber's is answered with the unsubsecriber text in
        // exist_msg.
        Flows.send(home, "021-2233445");
        StandIns.waitFor(() -> !StandIns.text(home, R.id.exist_msg).isEmpty());
        assertEquals(context.getString(R.string.unsubsecriber), StandIns.text(home, R.id.exist_msg));

        // After the number is bound, sending it skips activation and opens getUserName with the
        // exist text and user id 1001.
        StandIns.bind("011-6612345");
        Flows.send(home, "011-6612345");
        getUserName screen = Robolectric.buildActivity(getUserName.class, Flows.next(home)).setup().get();
        assertEquals(context.getString(R.string.exist), StandIns.text(screen, R.id.existent));
        assertEquals("1001", PreferencesHelper.get_user_id(context));
    }

    /** The restarted server has no pending request, so activate answers "failed". */
    @Test
    public void aFailedActivationKeepsTheCode() throws Exception {
        Activation activation = activation(StandIns.home(), "011-6612345");
        String code = Flows.lastCode();
        // Restarting after the request was made leaves the typed code with no request on the
        // server to match.
        Flows.restart();
        ((EditText) activation.findViewById(R.id.codetext)).setText(code);
        activation.findViewById(R.id.activationbtn).performClick();
        // The error dialog is reached through Subscriber.dialogAfter from the latest AlertDialog,
        // and its message must be error_occure.
        assertEquals(context.getString(R.string.error_occure), shadowOf(Subscriber.dialogAfter(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString());
        // The refused code is still kept in preferences.
        assertEquals(code, PreferencesHelper.get_user_code(context));
    }

    @Test
    public void theCodeOrNationalIdActivatesAndTheNameIsChecked() throws Exception {
        Activation activation = activation(StandIns.home(), "011-5498765");
        ((EditText) activation.findViewById(R.id.codetext)).setText("1");
        activation.findViewById(R.id.activationbtn).performClick();
        assertEquals(context.getString(R.string.wrong_code), String.valueOf(((EditText) activation.findViewById(R.id.codetext)).getError()));
        assertFalse(Flows.log().contains("/mobile/activate"));

        // An 11-digit value, the national id of the test's name, activates in place of the SMS
        // code.
        getUserName screen = activate(activation, "02030405060");
        ((EditText) screen.findViewById(R.id.name)).setText("L");
        screen.findViewById(R.id.name_btn).performClick();
        assertEquals(context.getString(R.string.enter_name), String.valueOf(((EditText) screen.findViewById(R.id.name)).getError()));
        Welcome welcome = name(screen, "Lina");
        // This second subscriber is shown as vip_member and stored as user id 1002.
        assertEquals(context.getString(R.string.vip_member), StandIns.text(welcome, R.id.memberType));
        assertEquals("1002", PreferencesHelper.get_user_id(context));
    }
}
