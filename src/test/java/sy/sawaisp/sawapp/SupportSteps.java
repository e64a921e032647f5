package sy.sawaisp.sawapp;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.db.DatabaseHandler;

/** Steps the chat, push and notifications tests share: a fresh start, a bound subscriber, taps. */
final class SupportSteps {

    private SupportSteps() {
    }

    /**
     * A server fresh from its seed (StandIns also drops the database helper, a static that would
     * otherwise still point at the files of an earlier test's app).
     */
    static Context fresh(String... serverOptions) throws Exception {
        StandIns.restartServer(serverOptions);
        return RuntimeEnvironment.getApplication();
    }

    static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Taps the main list's support row and waits for the chat to load its history. */
    static void openChat(Home home) {
        HomeTest.tap(home, R.string.online_support);
        pass(1100);
    }

    /** The chat rows as shown: "me: " or "support: ", the text, " | " and the date label. */
    static List<String> chat(Home home) {
        ListView view = home.findViewById(R.id.messagesContainer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            LinearLayout row = (LinearLayout) view.getAdapter().getView(i, null, view);
            rows.add(((row.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END ? "me: " : "support: ")
                    + ((TextView) row.findViewById(R.id.chat_text)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.chat_date)).getText());
        }
        return rows;
    }

    static void send(Home home, String text) {
        ((TextView) home.findViewById(R.id.messageEdit)).setText(text);
        home.findViewById(R.id.chatSendButton).performClick();
    }

    /** How many chat messages the local history holds. */
    static int saved(Context context) {
        return DatabaseHandler.getInstance(context).getAllMessages().size();
    }

    /** How many chat messages the server has been sent so far (its log is kept across runs). */
    static int sent() {
        return StandIns.serverLog().split("GET /mobile/send\\?", -1).length - 1;
    }
}
