package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;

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
        System.out.println(items(home, R.id.city));
        System.out.println(items(home, R.id.adsl));
        ((Spinner) home.findViewById(R.id.city)).setSelection(1, false);
        ShadowLooper.idleMainLooper();
        System.out.println(items(home, R.id.PBX));
        ((Spinner) home.findViewById(R.id.adsl)).setSelection(3, false);
        fill(home, "سامر خليل", "6612345", "963944123456");
        Screens.shot(home, "adsl_request_form");
        assertEquals(home.getString(R.string.contract_sent), send(home));
        Screens.shot(home, "adsl_request_sent");
    }
}
