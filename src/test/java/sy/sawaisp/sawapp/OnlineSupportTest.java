/*
 * Tests the support chat reached from Home's list, with a context from SupportSteps.fresh and a
 * subscriber bound before each test. SupportSteps opens the chat, sends text and reads its rows as
 * "me: text | status". saved() counts messages stored locally, and sent() is compared before and
 * after a send to tell whether the server got it. The tests cover a message that is shown, posted
 * and reloaded; chat and notifications kept when an older database file is upgraded; and an empty
 * message, an away answer and a failed send.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
import sy.sawaisp.sawapp.model.db.DatabaseHandler;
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
        Subscriber.bind("011-6612345");
    }

    @Test
    public void typedMessageIsShownSentSavedAndReloaded() throws Exception {
        Home home = StandIns.home();
        SupportSteps.openChat(home);
        // Opening the chat must show a dialog; it is fetched right away and must be showing.
        Dialog playServices = ShadowDialog.getLatestDialog();
        assertTrue(playServices.isShowing());

        SupportSteps.send(home, "لا يعمل الانترنت");
        // A sent row ends with the message_sent label and a space, followed by a time that is not
        // compared.
        String label = context.getString(R.string.message_sent) + " ";
        List<String> rows = SupportSteps.chat(home);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("me: لا يعمل الانترنت | " + label));
        assertEquals("", StandIns.text(home, R.id.messageEdit));
        // URLEncoder writes spaces as "+", so the replace gives the %20 form the request in the
        // log is expected to use.
        String sent = "/mobile/send?userId=1001&regId=" + PreferencesHelper.get_token(context)
                + "&msg=" + URLEncoder.encode("لا يعمل الانترنت", "UTF-8").replace("+", "%20");
        // Each poll lets 300 ms pass, until exactly one message is saved locally; only then is the
        // server log searched.
        StandIns.waitFor(() -> { SupportSteps.pass(300); return SupportSteps.saved(context) == 1; });
        assertTrue(StandIns.serverLog().contains(sent));
        StartApp.save(home, "target/online_support.png");

        // Going back and reopening must give the same rows that were shown before.
        home.onBackPressed();
        SupportSteps.openChat(home);
        assertEquals(rows, SupportSteps.chat(home));
    }

    /** An update over an older database file keeps the saved chat and notifications, in the new file; the old one is removed. */
    @Test
    public void savedMessagesOutliveADatabaseUpgrade() throws Exception {
        String file = context.getDatabasePath("sawa.sqlite").getPath();
        // Rows are written straight into the existing file, and its version is set to 3, so the
        // app next opens a file at that older version.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("INSERT INTO tbl_messages VALUES (1001, 'قبل التحديث', '1', 'أمس')");
        old.execSQL("INSERT INTO tbl_notification VALUES (1, 7, 'إشعار', 'تفاصيل')");
        old.setVersion(3);
        old.close();
        Home home = StandIns.home();
        for (int i = 0; i < 2; i++) {  // the second time from a fresh connection
            SupportSteps.openChat(home);
            assertEquals(List.of("me: قبل التحديث | أمس"), SupportSteps.chat(home));
            home.onBackPressed();
        }
        // After both openings, no file with the DB_old suffix may remain next to the database.
        assertTrue(!new java.io.File(file + "DB_old").exists());
        assertEquals("إشعار", DatabaseHandler.getInstance(context).getAllNotificationsItems().get(0).getName());
    }

    @Test
    public void emptyIsNotSentAwayIsToldAndAFailedSendIsMarked() throws Exception {
        Home home = StandIns.home();
        SupportSteps.openChat(home);
        // An empty message must add no row and no server send, even after 3000 ms pass.
        int before = SupportSteps.sent();
        SupportSteps.send(home, "");
        SupportSteps.pass(3000);
        assertEquals(0, SupportSteps.chat(home).size());
        assertEquals(before, SupportSteps.sent());

        // With support_online=false the message still reaches the server, so sent() grows by one,
        // but the away toast is shown.
        StandIns.restartServer("-Dsupport_online=false");
        SupportSteps.send(home, "مرحبا");
        StandIns.waitFor(() -> { SupportSteps.pass(500); return ShadowToast.getTextOfLatestToast() != null; });
        assertEquals(context.getString(R.string.away), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, SupportSteps.sent());

        // While the server fails, the second row must end with message_not_sent. After reopening
        // only the first message remains, so the failed one is not kept.
        Screens.failingServer(() -> {
            SupportSteps.send(home, "هل من أحد؟");
            StandIns.waitFor(() -> { SupportSteps.pass(500); return SupportSteps.chat(home).get(1).endsWith(context.getString(R.string.message_not_sent)); });
        });
        assertEquals(context.getString(R.string.message_not_sent), ShadowToast.getTextOfLatestToast());
        SupportSteps.pass(2000);
        home.onBackPressed();
        SupportSteps.openChat(home);
        List<String> rows = SupportSteps.chat(home);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("me: مرحبا | "));
    }
}
