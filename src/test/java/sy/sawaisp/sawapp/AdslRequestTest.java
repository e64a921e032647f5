/*
 * Checks the ADSL registration form on Home: its spinners, the fields it refuses, and that an
 * accepted form reaches the server. The helper send fills the form through view ids and picks the
 * city and speed by spinner position, while items reads a spinner back as text.
 * StandIns.restartServer runs before each test.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sy.sawaisp.sawapp.controller.views.main.Home;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdslRequestTest {

    @Before
    public void freshServer() {
        StandIns.restartServer();
    }

    /**
     * Lists a spinner's entries as their toString text in position order, including any prompt
     * entry.
     */
    static List<String> items(Home home, int spinner) {
        Spinner view = home.findViewById(spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            items.add(view.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** Fills the form (city and speed by their spinner positions) and taps send. */
    static void send(Home home, String name, String phone, String mobile, int city, int speed) {
        ((EditText) home.findViewById(R.id.full_name)).setText(name);
        ((EditText) home.findViewById(R.id.phone)).setText(phone);
        ((EditText) home.findViewById(R.id.mobile_phone)).setText(mobile);
        Screens.choose(home, R.id.city, city);
        Screens.choose(home, R.id.adsl, speed);
        home.findViewById(R.id.send).performClick();
    }

    @Test
    public void aFilledRequestIsSent() {
        Home home = Screens.home();
        HomeTest.tap(home, R.string.ADSL_reg);
        // Position 0 is the prompt, so city position 1 is the first city.
        assertEquals(List.of(home.getString(R.string.choose_state), "دمشق", "ريف دمشق", "حلب", "حمص"), items(home, R.id.city));
        assertEquals("4M ADSL Shared", items(home, R.id.adsl).get(3));
        // City 1 and speed 3, the "4M ADSL Shared" entry checked above, appear as city_id=1 and
        // adsl_package_id=25 in the server log.
        send(home, "سامر خليل", "6612345", "963944123456", 1, 3);
        // Choosing the city filled the exchange spinner, which has its prompt last instead of
        // first.
        assertEquals(List.of("مقسم المزة", "مقسم باب توما", home.getString(R.string.choose_PBX)), items(home, R.id.PBX));
        assertEquals(home.getString(R.string.contract_sent), Screens.result(home));
        Screens.shot(home, "adsl_request_sent");
        // The logged request must hold these parameters next to each other and in this order.
        assertTrue(StandIns.serverLog().contains("&phone=6612345&mobile=963944123456&city_id=1&maqsam_id=1&adsl_package_id=25"));
    }

    @Test
    public void refusesBadFieldsAndNoCityAndTheSamePhoneIsAlreadySent() {
        Home home = Screens.home();
        HomeTest.tap(home, R.string.ADSL_reg);
        // With every field empty and the prompt city, each field gets its own error and the
        // missing city is reported in a toast.
        send(home, "", "", "", 0, 0);
        assertEquals(home.getString(R.string.enter_full_name), Screens.error(home, R.id.full_name));
        assertEquals(home.getString(R.string.enter_right_phone), Screens.error(home, R.id.phone));
        assertEquals(home.getString(R.string.enter_valid_mob), Screens.error(home, R.id.mobile_phone));
        assertEquals(home.getString(R.string.enter_other), ShadowToast.getTextOfLatestToast());

        // Clears the last toast so that the null check below sees only this send.
        ShadowToast.reset();
        // A 5-digit phone and an 11-digit mobile are both refused; with a city chosen, no toast
        // appears.
        send(home, "سامر", "12345", "96394412345", 1, 1);
        assertEquals(home.getString(R.string.enter_right_phone), Screens.error(home, R.id.phone));
        assertEquals(home.getString(R.string.enter_valid_mob), Screens.error(home, R.id.mobile_phone));
        assertNull(ShadowToast.getTextOfLatestToast());

        // An 8-digit phone and a 12-digit mobile are accepted.
        send(home, "سامر", "66123456", "963944123456", 1, 1);
        assertEquals(home.getString(R.string.contract_sent), Screens.result(home));
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        HomeTest.tap(home, R.string.ADSL_reg);
        // Another name and mobile with the same phone are answered as already sent.
        send(home, "ليلى", "66123456", "963955123456", 1, 1);
        assertEquals(home.getString(R.string.contract_already_sent), Screens.result(home));
    }
}
