/*
 * Walks the surveys screen against a server restarted from its seed before each test, so answers
 * one test sends don't carry into the next. Tests tap answer rows and the next or previous button,
 * then read what the server received from the last param in its log. The last test starts the
 * server from a changed seed and restores the usual one afterwards.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.MainList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SurveyTest {

    @Before
    public void freshServer() {
        StandIns.restartServer();
    }

    /**
     * Waits for either a question or the result message, so the same steps serve when no survey is
     * open.
     */
    static Home open() {
        Home home = Screens.home();
        HomeTest.tap(home, R.string.surveys);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StandIns.waitFor(() -> !StandIns.text(home, R.id.question).isEmpty() || !StandIns.text(home, R.id.op_success).isEmpty());
        return home;
    }

    /** Taps the answer rows at the positions, then the button. */
    static void answer(Home home, int button, int... rows) {
        // Lays the window out 720 by 20000 px so every choice row is a child; the child index is
        // then also the position and id passed to the click.
        Screens.rows(home, R.id.choices);
        ListView list = home.findViewById(R.id.choices);
        for (int row : rows) {
            list.performItemClick(list.getChildAt(row), row, row);
        }
        home.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The answers the server got, decoded once as a server does. */
    static String sent() throws Exception {
        String log = StandIns.serverLog();
        // The last "&param=" is taken because the log keeps earlier requests. The 7 skips the
        // length of "&param=", and the value ends at the first whitespace.
        String param = log.substring(log.lastIndexOf("&param=") + 7).split("\\s")[0];
        return URLDecoder.decode(param, "UTF-8");
    }

    @Test
    public void walksTheThreeQuestionTypesAndSendsTheAnswers() throws Exception {
        Home home = open();
        assertEquals("كيف تقيّم سرعة الاتصال لديك؟", StandIns.text(home, R.id.question));
        answer(home, R.id.next, 1);
        assertEquals("ما الخدمات التي تستخدمها؟", StandIns.text(home, R.id.question));
        answer(home, R.id.next, 0, 3);
        assertEquals(home.getString(R.string.send), StandIns.text(home, R.id.next));
        ((EditText) home.findViewById(R.id.textAnswer)).setText("سرعة أعلى مساءً");
        Screens.shot(home, "survey_text");
        answer(home, R.id.next);
        assertEquals(home.getString(R.string.survey_sent), Screens.result(home));
        // Row 1 of the first question, rows 0 and 3 of the second and the typed text give four
        // slash-separated pairs, in that order.
        assertEquals("102/مقبولة/104/التصفح/107/العمل عن بعد/108/سرعة أعلى مساءً", sent());
    }

    @Test
    public void previousDropsTheLastAnswerAndUnansweredQuestionsAddNone() throws Exception {
        Home home = open();
        answer(home, R.id.previous);
        assertEquals(home.getString(R.string.no_prev), ShadowToast.getTextOfLatestToast());
        answer(home, R.id.next, 0);
        answer(home, R.id.previous);
        assertEquals("كيف تقيّم سرعة الاتصال لديك؟", StandIns.text(home, R.id.question));
        assertEquals(home.getString(R.string.next), StandIns.text(home, R.id.next));
        answer(home, R.id.next, 2);
        answer(home, R.id.next);
        answer(home, R.id.previous);
        answer(home, R.id.next);
        answer(home, R.id.next);
        assertEquals(home.getString(R.string.survey_sent), Screens.result(home));
        // Only row 2 of the first question is sent. The row-0 answer taken back by previous leaves
        // nothing, and the questions passed with nothing chosen or typed add no pair.
        assertEquals("103/سيئة", sent());
    }

    /** Only the first row fits: the others are not among the list's children. */
    @Test
    public void aChoiceIsTakenWhenNotAllRowsFit() throws Exception {
        Home home = open();
        Screens.rows(home, R.id.choices);
        ListView list = home.findViewById(R.id.choices);
        View row = list.getChildAt(0);
        // Shrinks the list to one row's height, so only the first row is still a child when it is
        // clicked.
        list.layout(0, list.getTop(), 720, list.getTop() + row.getHeight());
        list.performItemClick(row, 0, 0);
        answer(home, R.id.next);
        answer(home, R.id.next);
        answer(home, R.id.next);
        assertEquals(home.getString(R.string.survey_sent), Screens.result(home));
        assertEquals("101/ممتازة", sent());
    }

    @Test
    public void leavingBeforeTheSurveyComesIsQuiet() {
        Home home = Screens.home();
        HomeTest.tap(home, R.string.surveys);
        home.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A ProgressDialog counts as an alert dialog here. One must have been shown by this point,
        // since the latest is read without a null check.
        StandIns.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(HomeTest.shown(home) instanceof MainList);
    }

    /** A server started from the seed with its survey closed. */
    @Test
    public void withNoOpenSurveyTheNoSurveysScreenShows() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        // Edits a temporary copy, so stubs/server/seed.json itself stays unchanged; every "open":
        // true in it becomes false.
        Files.writeString(seed, Files.readString(Path.of("stubs/server/seed.json")).replace("\"open\": true", "\"open\": false"));
        try {
            StandIns.restartServerFrom(seed.toString());
            Home home = open();
            assertEquals(home.getString(R.string.no_surveys), Screens.result(home));
        } finally {
            // The provider.server property outlives this test, so the usual seed is restored even
            // when an assertion fails.
            StandIns.restartServer();
        }
    }
}
