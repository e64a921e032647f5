/*
 * Checks the ADSL availability lookup on Home. The first test looks up a number whose exchange has
 * ADSL, and the second covers the refused inputs and the other answers the server gives.
 */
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

    /** What the screen shows for the number: the field's error, else the result line once it comes. */
    private static String check(Home home, String number) {
        EditText field = home.findViewById(R.id.gate_for_phone);
        // Clears the earlier error so that the wait below cannot end on a stale one.
        field.setError(null);
        field.setText(number);
        home.findViewById(R.id.availabilty_btn).performClick();
        // The answer arrives asynchronously, so the test waits for either outcome.
        StandIns.waitFor(() -> field.getError() != null || !StandIns.text(home, R.id.gate_res).isEmpty());
        return field.getError() != null ? field.getError().toString() : StandIns.text(home, R.id.gate_res);
    }

    @Test
    public void showsTheExchangeOfANumberAndItsFreePorts() {
        Home home = Screens.home();
        HomeTest.tap(home, R.string.adsl_according_to_office_op);
        assertEquals(home.getString(R.string.adsl_available_at_office) + "مقسم المزة", check(home, "011-6612345"));
        Screens.shot(home, "adsl");
    }

    @Test
    public void refusesBadNumbersAndShowsWhatTheServerComputes() {
        Home home = Screens.home();
        HomeTest.tap(home, R.string.adsl_according_to_office_op);
        assertEquals(home.getString(R.string.phone_number_require), check(home, ""));
        // The same badly formatted number entered twice gets a different message the second time.
        assertEquals(home.getString(R.string.phone_error), check(home, "0116612345"));
        assertEquals(home.getString(R.string.enter_new_Number), check(home, "0116612345"));
        // Here the exchange is known, but the number is reported as not available there.
        assertEquals(home.getString(R.string.adsl_not_available_at_office) + "مقسم باب توما", check(home, "011-5412345"));
        // A prefix with no known exchange.
        assertEquals(home.getString(R.string.no_office), check(home, "041-1234567"));
        // Too few digits after the prefix.
        assertEquals(home.getString(R.string.wrong_number), check(home, "011-12"));
    }
}
