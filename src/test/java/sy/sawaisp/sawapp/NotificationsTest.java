/*
 * Tests the notifications list opened from Home's drawer, and the DisplayNotification activity
 * opened from one of its rows. Before each test, setUp takes a context from SupportSteps.fresh and
 * binds a subscriber. openList clicks drawer position 2 and reads each item's notification_name
 * through the adapter. open clicks a row and builds the activity from the intent Home started.
 * seen polls the server's notifications for subscriber 1001. The tests check the row order, a
 * linked detail, the seen flag on the server, and that an opened row moves below the others.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.slidingmenu.DisplayNotification;

/** Job 17: the drawer's notifications row, one notification opened and marked seen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = SupportSteps.fresh();
        Subscriber.bind("011-6612345");
    }

    /** Taps the drawer's notifications row (the second, after the header) and gives the rows shown. */
    private static List<String> openList(Home home) {
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, 2, 2);
        SupportSteps.pass(10);
        ListView list = home.findViewById(R.id.nlist);
        // Rows are read only once an adapter is set; before that getAdapter() returns null.
        StandIns.waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        // Reading through the adapter, not child views, counts every item whether or not it is on
        // screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.notification_name)).getText().toString());
        }
        return rows;
    }

    /** Whether the server has notification id of subscriber 1001 as seen. */
    private static boolean seen(int id) {
        try {
            // Each call fetches the whole list again. A matching id returns its seen flag, and an
            // absent id gives false, so the waits keep polling.
            JSONArray list = new JSONObject(StandIns.get("/mobile/getNotifications?unique_id=1001")).getJSONArray("notifications");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getInt("id") == id) {
                    return list.getJSONObject(i).getBoolean("seen");
                }
            }
            return false;
        } catch (Exception e) {
            // Checked JSON and request exceptions are wrapped so the helper can be used inside a
            // waitFor lambda.
            throw new RuntimeException(e);
        }
    }

    /** Taps a row of the list and starts the DisplayNotification it asks for. */
    private static DisplayNotification open(Home home, int row) {
        ((ListView) home.findViewById(R.id.nlist)).performItemClick(null, row, row);
        // The intent is read right after the click without waiting, so the row click must start
        // the activity at once.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DisplayNotification.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DisplayNotification.class, next).setup().get();
    }

    @Test
    public void subscriberOpensANotificationWithItsLinkAndTheServerMarksItSeen() throws Exception {
        Home home = StandIns.home();
        // Each row shows its notification id, a dash and the name; here the ids come in the order
        // 6, 3, 2, 1.
        assertEquals(List.of("6-عروض الصيف", "3-عرض خاص", "2-استهلاك الباقة", "1-تجديد الاشتراك"), openList(home));
        assertEquals(context.getString(R.string.nav_item_notifications), StandIns.text(home, R.id.tv_title));
        StartApp.save(home, "target/notifications.png");

        DisplayNotification shown = open(home, 0);
        assertEquals("عروض الصيف", StandIns.text(shown, R.id.display_name));
        TextView detail = shown.findViewById(R.id.display_detail);
        assertEquals("تفاصيل عروض الصيف على الرابط http://www.provider.example/offers", detail.getText().toString());
        // The detail must carry a URLSpan over the address, not only contain it as plain text.
        URLSpan[] links = ((Spanned) detail.getText()).getSpans(0, detail.length(), URLSpan.class);
        assertEquals("http://www.provider.example/offers", links[0].getURL());
        StandIns.waitFor(() -> seen(6));
        SupportSteps.pass(10);
        StartApp.save(shown, "target/notification.png");
    }

    @Test
    public void aSeenNotificationMovesBelowTheUnseenAndPlainDetailsHaveNoLinks() throws Exception {
        Home home = StandIns.home();
        openList(home);
        DisplayNotification shown = open(home, 1);
        TextView detail = shown.findViewById(R.id.display_detail);
        assertEquals("احصل على 5 غيغا إضافية بنصف السعر هذا الأسبوع", detail.getText().toString());
        // A mask of 0 means the view has no autoLink set for plain details.
        assertEquals(0, detail.getAutoLinkMask());
        StandIns.waitFor(() -> seen(3));
        shown.finish();
        // After id 3 is opened and marked seen, it moves below id 2, so the order becomes 6, 2, 3,
        // 1.
        assertEquals(List.of("6-عروض الصيف", "2-استهلاك الباقة", "3-عرض خاص", "1-تجديد الاشتراك"), openList(home));
    }
}
