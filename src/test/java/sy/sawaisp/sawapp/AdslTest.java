package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sy.sawaisp.sawapp.controller.views.main.Home;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdslTest {

    private static void check(Home home, String number) {
        ((EditText) home.findViewById(R.id.gate_for_phone)).setText(number);
        home.findViewById(R.id.availabilty_btn).performClick();
    }

    @Test
    public void showsTheExchangeOfANumberAndItsFreePorts() {
        Home home = Screens.home();
        Screens.tap(home, R.string.adsl_according_to_office_op);
        check(home, "011-6612345");
        StandIns.waitFor(() -> !StandIns.text(home, R.id.gate_res).isEmpty());
        Screens.shot(home, "adsl");
        assertEquals(home.getString(R.string.adsl_available_at_office) + "مقسم المزة", StandIns.text(home, R.id.gate_res));
    }

    private static String error(Home home) {
        CharSequence error = ((EditText) home.findViewById(R.id.gate_for_phone)).getError();
        return error == null ? null : error.toString();
    }

    /** What the screen shows for the number: the field's error, else the result line once it comes. */
    private static String answer(Home home, String number) {
        ((EditText) home.findViewById(R.id.gate_for_phone)).setError(null);
        check(home, number);
        StandIns.waitFor(() -> error(home) != null || !StandIns.text(home, R.id.gate_res).isEmpty());
        return error(home) != null ? error(home) : StandIns.text(home, R.id.gate_res);
    }

    @Test
    public void refusesBadNumbersAndShowsWhatTheServerComputes() {
        Home home = Screens.home();
        Screens.tap(home, R.string.adsl_according_to_office_op);
        assertEquals(home.getString(R.string.phone_number_require), answer(home, ""));
        assertEquals(home.getString(R.string.phone_error), answer(home, "0116612345"));
        assertEquals(home.getString(R.string.enter_new_Number), answer(home, "0116612345"));
        assertEquals(home.getString(R.string.adsl_not_available_at_office) + "مقسم باب توما", answer(home, "011-5412345"));
        assertEquals(home.getString(R.string.no_office), answer(home, "041-1234567"));
        assertEquals(home.getString(R.string.wrong_number), answer(home, "011-12"));
    }
}
