package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.util.PreferencesHelper;

/** Job 15: the online support chat, from the main list's row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineSupportTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = SupportSteps.fresh();
        SupportSteps.subscriber(context);
    }

    @Test
    public void typedMessageIsShownSentSavedAndReloaded() throws Exception {
        Home home = StandIns.home();
        SupportSteps.openChat(home);
        Dialog playServices = ShadowDialog.getLatestDialog();
        assertTrue(playServices.isShowing());

        SupportSteps.send(home, "لا يعمل الانترنت");
        String label = context.getString(R.string.message_sent) + " ";
        List<String> rows = SupportSteps.chat(home);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("me: لا يعمل الانترنت | " + label));
        assertEquals("", StandIns.text(home, R.id.messageEdit));
        String sent = "/mobile/send?userId=1001&regId=" + PreferencesHelper.get_token(context)
                + "&msg=" + URLEncoder.encode("لا%20يعمل%20الانترنت", "UTF-8");
        StandIns.waitFor(() -> { SupportSteps.pass(300); return SupportSteps.saved(context) == 1; });
        assertTrue(StandIns.serverLog().contains(sent));
        StartApp.save(home, "target/online_support.png");

        home.onBackPressed();
        SupportSteps.openChat(home);
        assertEquals(rows, SupportSteps.chat(home));
    }

    @Test
    public void emptyIsNotSentAwayIsToldAndAFailedSendIsMarked() throws Exception {
        Home home = StandIns.home();
        SupportSteps.openChat(home);
        int before = SupportSteps.sent();
        SupportSteps.send(home, "");
        SupportSteps.pass(3000);
        assertEquals(0, SupportSteps.chat(home).size());
        assertEquals(before, SupportSteps.sent());

        StandIns.restartServer("-Dsupport_online=false");
        SupportSteps.send(home, "مرحبا");
        StandIns.waitFor(() -> { SupportSteps.pass(500); return ShadowToast.getTextOfLatestToast() != null; });
        assertEquals(context.getString(R.string.away), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, SupportSteps.sent());

        String server = System.getProperty("provider.server");
        int closed;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("provider.server", "http://127.0.0.1:" + closed);
        try {
            SupportSteps.send(home, "هل من أحد؟");
            StandIns.waitFor(() -> { SupportSteps.pass(500); return SupportSteps.chat(home).get(1).endsWith(context.getString(R.string.message_not_sent)); });
        } finally {
            System.setProperty("provider.server", server);
        }
        assertEquals(context.getString(R.string.message_not_sent), ShadowToast.getTextOfLatestToast());
        SupportSteps.pass(2000);
        home.onBackPressed();
        SupportSteps.openChat(home);
        List<String> rows = SupportSteps.chat(home);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("me: مرحبا | "));
    }
}
