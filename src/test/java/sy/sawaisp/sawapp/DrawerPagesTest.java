/*
 * Opens the drawer pages of a guest Home: contact, about, the opinion form and the offline error
 * screen. guestHome builds a fresh Home before each test, and sendOpinion types into the opinion
 * field and taps send. The opinion tests check both the screen and the request log read through
 * Flows.log. The last two tests wrap the send in Screens.failingServer or Screens.answering to set
 * what the server replies.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;

import sy.sawaisp.sawapp.controller.views.main.Home;

/** Jobs 19, 20 and 25: contact us and about us, your opinion, the offline screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerPagesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Home home;

    @Before
    public void guestHome() {
        // Flows.restart runs first so that each test gets its own Home.
        Flows.restart();
        home = StandIns.home();
    }

    private void sendOpinion(String text) {
        ((EditText) home.findViewById(R.id.user_opinion)).setText(text);
        home.findViewById(R.id.send_opinion).performClick();
    }

    @Test
    public void contactAndAboutShowTheirTextAndTitle() throws Exception {
        // Each drawer page sets the toolbar title, which is checked through tv_title.
        Flows.tapDrawer(home, R.string.nav_item_contact);
        StartApp.save(home, "target/job19-contact.png");
        assertEquals(context.getString(R.string.nav_item_contact), StandIns.text(home, R.id.tv_title));
        assertEquals(context.getString(R.string.contact_us_text), StandIns.text(home, R.id.contact_text));

        Flows.tapDrawer(home, R.string.about);
        StartApp.save(home, "target/job19-about.png");
        assertEquals(context.getString(R.string.about), StandIns.text(home, R.id.tv_title));
        assertEquals(context.getString(R.string.about_us_text), StandIns.text(home, R.id.about_text));
    }

    @Test
    public void anOpinionIsSentAndConfirmed() throws Exception {
        Flows.tapDrawer(home, R.string.opinion);
        sendOpinion("خدمة ممتازة");
        StandIns.waitFor(() -> !StandIns.text(home, R.id.successfully_sent).isEmpty());
        StartApp.save(home, "target/job20-opinion.png");
        assertEquals(context.getString(R.string.successfully_sent), StandIns.text(home, R.id.successfully_sent));
        // A sent opinion clears the field.
        assertEquals("", ((EditText) home.findViewById(R.id.user_opinion)).getText().toString());
        // The guest is sent as id=-1, and the note is URL-encoded as UTF-8, as DataLoader's encode
        // does.
        assertTrue(Flows.log().contains("/mobile/saveOpinion?id=-1&note=" + URLEncoder.encode("خدمة ممتازة", "UTF-8")));
    }

    @Test
    public void emptyAndLongOpinionsAreRefused() {
        Flows.tapDrawer(home, R.string.opinion);
        EditText opinion = home.findViewById(R.id.user_opinion);
        sendOpinion("");
        assertEquals(context.getString(R.string.please_enter_text), String.valueOf(opinion.getError()));
        // 401 characters are refused as too long.
        sendOpinion("x".repeat(401));
        assertEquals(context.getString(R.string.long_message), String.valueOf(opinion.getError()));
        // Idles the main looper before the log check, so that a send posted there would already
        // have run.
        ShadowLooper.idleMainLooper();
        assertFalse(Flows.log().contains("saveOpinion"));
    }

    /** A failed opinion hides the loader under the error screen; the answer to one sent before leaving is dropped. */
    @Test
    public void aFailedOpinionHidesTheLoaderAndAnAnswerAfterLeavingIsDropped() throws Exception {
        Flows.tapDrawer(home, R.string.opinion);
        Screens.failingServer(() -> {
            sendOpinion("خدمة ممتازة");
            StandIns.waitFor(() -> !StandIns.text(home, R.id.network_error).isEmpty());
        });
        assertFalse(Screens.loading());
        // The page is opened again and an opinion sent, then the page is left at once.
        Flows.tapDrawer(home, R.string.opinion);
        sendOpinion("خدمة ممتازة");
        Screens.leaveBeforeTheAnswer(home, null);
    }

    /** An opinion the server did not accept is told so and stays typed. */
    @Test
    public void anOpinionNotAcceptedIsToldAndKept() throws Exception {
        Flows.tapDrawer(home, R.string.opinion);
        // A reply with result "0" means the opinion was not accepted.
        Screens.answering("{\"result\":\"0\"}", () -> {
            sendOpinion("خدمة ممتازة");
            StandIns.waitFor(() -> !StandIns.text(home, R.id.successfully_sent).isEmpty());
        });
        assertEquals(context.getString(R.string.request_not_sent), StandIns.text(home, R.id.successfully_sent));
        assertEquals("خدمة ممتازة", StandIns.text(home, R.id.user_opinion));
    }

    @Test
    public void offlineTheErrorScreenShowsAndRetryPutsTheScreenBack() throws Exception {
        Flows.tapDrawer(home, R.string.opinion);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the connection can be restored for the retry.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the send shows the no-internet screen.
        shadowOf(manager).setActiveNetworkInfo(null);
        sendOpinion("خدمة ممتازة");
        ShadowLooper.idleMainLooper();
        StartApp.save(home, "target/job25-offline.png");
        assertEquals(context.getString(R.string.no_internet_connection), StandIns.text(home, R.id.network_error));
        // The form's explanation is empty while the error screen is up.
        assertEquals("", StandIns.text(home, R.id.explain));

        shadowOf(manager).setActiveNetworkInfo(network);
        // With the network back, retry shows the form's explanation again and clears the error
        // text.
        home.findViewById(R.id.check_connection).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.opinion_explain), StandIns.text(home, R.id.explain));
        assertEquals("", StandIns.text(home, R.id.network_error));
    }
}
