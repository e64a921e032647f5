/*
 * Feeds FirebaseNotificationsService data maps shaped like incoming push payloads and checks what
 * the app does with each one. With the support chat open, a type "0" message is added to that chat
 * and no system notification is posted. With the chat closed it becomes one notification, and
 * SupportSteps.saved reports 1. A type "1" message leaves a single notification carrying the new
 * text, and other or missing types change nothing. setUp gets a context from SupportSteps.fresh,
 * binds a subscriber number and only then creates the service, so every test starts from that
 * state.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.service.FirebaseNotificationsService;
import sy.sawaisp.sawapp.util.PreferencesHelper;

/** Job 18: push messages, handed to FirebaseNotificationsService as the push service hands them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushMessagesTest {

    /**
     * Used both to reach the NotificationManager and to resolve strings and preferences.
     */
    private Context context;
    private FirebaseNotificationsService service;

    @Before
    public void setUp() throws Exception {
        context = SupportSteps.fresh();
        Subscriber.bind("011-6612345");
        // Robolectric runs the service's onCreate here, and the tests then call its callbacks
        // directly.
        service = Robolectric.buildService(FirebaseNotificationsService.class).create().get();
    }

    /**
     * Takes keys and values in turn: push("type", "0", "message", "x") builds {type=0, message=x}.
     * An odd count throws ArrayIndexOutOfBoundsException on the last key's missing value, and a
     * repeated key keeps its later value.
     */
    private void push(String... data) {
        Map<String, String> map = new java.util.HashMap<>();
        for (int i = 0; i < data.length; i += 2) {
            map.put(data[i], data[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(map));
        // Gives the app 100 ms after every message, before callers read chat rows or
        // notifications.
        SupportSteps.pass(100);
    }

    private List<Notification> notifications() {
        // Returns every notification posted through the system NotificationManager, read from
        // Robolectric's shadow; an empty list means none was posted.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void supportReplyShowsInTheOpenChatAndStaysInItsHistory() throws Exception {
        Home home = StandIns.home();
        SupportSteps.openChat(home);
        SupportSteps.send(home, "متى يعود الخط؟");
        // Waits until the question is counted as saved, so the reply pushed next arrives after it
        // and becomes the second row.
        StandIns.waitFor(() -> { SupportSteps.pass(300); return SupportSteps.saved(context) == 1; });

        push("type", "0", "message", "خلال ساعة");
        List<String> rows = SupportSteps.chat(home);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("me: متى يعود الخط؟ | "));
        // With the chat on screen, the reply row carries the message_sent string and a time, and
        // no notification is posted.
        assertTrue(rows.get(1), rows.get(1).startsWith("support: خلال ساعة | " + context.getString(R.string.message_sent) + " "));
        assertEquals(0, notifications().size());
        StartApp.save(home, "target/push_chat.png");

        // Leaving and reopening the chat rebuilds its rows, which must equal the earlier ones once
        // their clock times are stripped.
        home.onBackPressed();
        SupportSteps.openChat(home);
        // The reply is saved and shown with clocks read apart, which may fall in different seconds.
        assertEquals(rows.toString().replaceAll("\\d+:\\d\\d:\\d\\d", ""), SupportSteps.chat(home).toString().replaceAll("\\d+:\\d\\d:\\d\\d", ""));
    }

    @Test
    public void closedChatAndType1NotifyOtherTypesAreIgnoredAndANewTokenIsSaved() throws Exception {
        Home home = StandIns.home();
        SupportSteps.openChat(home);
        // Opening the chat and then leaving it gives the closed-chat state that the pushes below
        // rely on.
        home.onBackPressed();
        SupportSteps.pass(100);

        push("type", "0", "message", "تم حل المشكلة");
        // With the chat closed, the reply becomes exactly one notification titled with the support
        // name and counts as one saved message.
        assertEquals(1, notifications().size());
        Notification chat = notifications().get(0);
        assertEquals("الدعم الفني", chat.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("تم حل المشكلة", chat.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, SupportSteps.saved(context));

        push("type", "1", "message", "عرض جديد");
        // Type 1 reuses the single notification: its text is replaced, and the count stays 1 as
        // checked below.
        assertEquals("عرض جديد", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // Type 2 and a message with no type key post nothing new and save nothing.
        push("type", "2", "message", "؟");
        push("message", "بلا نوع");
        assertEquals(1, notifications().size());
        assertEquals("عرض جديد", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, SupportSteps.saved(context));

        // A new token is written straight to preferences and read back through
        // PreferencesHelper.get_token.
        service.onNewToken("new-token-1");
        assertEquals("new-token-1", PreferencesHelper.get_token(context));
    }
}
