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
import java.util.concurrent.TimeUnit;

import sy.sawaisp.sawapp.controller.views.main.Home;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdslRequestTest {

    @Before
    public void freshServer() {
        StandIns.restartServer();
    }

    static List<String> items(Home home, int spinner) {
        Spinner view = home.findViewById(spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            items.add(view.getItemAtPosition(i).toString());
        }
        return items;
    }

    static void fill(Home home, String name, String phone, String mobile) {
        ((EditText) home.findViewById(R.id.full_name)).setText(name);
        ((EditText) home.findViewById(R.id.phone)).setText(phone);
        ((EditText) home.findViewById(R.id.mobile_phone)).setText(mobile);
    }

    /** Sends the form and waits for the result screen's text. */
    static String send(Home home) {
        home.findViewById(R.id.send).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StandIns.waitFor(() -> !StandIns.text(home, R.id.op_success).isEmpty());
        return StandIns.text(home, R.id.op_success);
    }

    @Test
    public void aFilledRequestIsSent() {
        Home home = Screens.home();
        Screens.tap(home, R.string.ADSL_reg);
        assertEquals(List.of(home.getString(R.string.choose_state), "دمشق", "ريف دمشق", "حلب", "حمص"), items(home, R.id.city));
        assertEquals("4M ADSL Shared", items(home, R.id.adsl).get(3));
        choose(home, 1, 3);
        assertEquals(List.of("مقسم المزة", "مقسم باب توما", home.getString(R.string.choose_PBX)), items(home, R.id.PBX));
        fill(home, "سامر خليل", "6612345", "963944123456");
        Screens.shot(home, "adsl_request_form");
        assertEquals(home.getString(R.string.contract_sent), send(home));
        Screens.shot(home, "adsl_request_sent");
        assertTrue(StandIns.serverLog().contains("RegisterAdslRequest?unique_id=-1&full_name=%D8%B3%D8%A7%D9%85%D8%B1+%D8%AE%D9%84%D9%8A%D9%84"
                + "&phone=6612345&mobile=963944123456&city_id=1&maqsam_id=1&adsl_package_id=25"));
    }

    static void choose(Home home, int city, int speed) {
        ((Spinner) home.findViewById(R.id.city)).setSelection(city, false);
        ShadowLooper.idleMainLooper();
        ((Spinner) home.findViewById(R.id.adsl)).setSelection(speed, false);
    }

    static String error(Home home, int field) {
        CharSequence error = ((EditText) home.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void refusesBadFieldsAndNoCityAndTheSamePhoneIsAlreadySent() {
        Home home = Screens.home();
        Screens.tap(home, R.string.ADSL_reg);
        home.findViewById(R.id.send).performClick();
        assertEquals(home.getString(R.string.enter_full_name), error(home, R.id.full_name));
        assertEquals(home.getString(R.string.enter_right_phone), error(home, R.id.phone));
        assertEquals(home.getString(R.string.enter_valid_mob), error(home, R.id.mobile_phone));
        assertEquals(home.getString(R.string.enter_other), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        fill(home, "سامر خليل", "12345", "96394412345");
        choose(home, 1, 1);
        home.findViewById(R.id.send).performClick();
        assertEquals(home.getString(R.string.enter_right_phone), error(home, R.id.phone));
        assertEquals(home.getString(R.string.enter_valid_mob), error(home, R.id.mobile_phone));
        assertNull(ShadowToast.getTextOfLatestToast());

        fill(home, "سامر خليل", "66123456", "963944123456");
        assertEquals(home.getString(R.string.contract_sent), send(home));
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        Screens.tap(home, R.string.ADSL_reg);
        choose(home, 1, 1);
        fill(home, "ليلى خليل", "66123456", "963955123456");
        assertEquals(home.getString(R.string.contract_already_sent), send(home));
    }
}
