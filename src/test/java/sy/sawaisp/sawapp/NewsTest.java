/*
 * Robolectric tests of the News screen reached from Home's list. They render with native graphics
 * at a fixed screen size, so Screens.shot can save an image. feed() joins four text views of each
 * visible row of R.id.list through Screens.rows, and image() reads one row's ImageView. One test
 * leaves News before the answer comes. The other loads four rows online and waits for the first
 * image. It then turns the network off, reopens News and expects the same rows.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.News;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsTest {

    static List<String> feed(Home home) {
        return Screens.rows(home, R.id.list, R.id.feed_name, R.id.feed_status, R.id.feed_time, R.id.feed_url);
    }

    static ImageView image(Home home, int row) {
        // getChildAt reads attached children only, so row must be on screen.
        return ((ListView) home.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.feed_image);
    }

    @Test
    public void anAnswerAfterLeavingTheNewsIsDropped() {
        Screens.leaveBeforeTheAnswer(Screens.home(), new News());
    }

    @Test
    public void showsTheServersFeedWithItsImagesThenTheCachedFeedOffline() {
        Home home = Screens.home();
        HomeTest.tap(home, R.string.news_op);
        StandIns.waitFor(() -> feed(home).size() == 4);
        StandIns.waitFor(() -> image(home, 0).getDrawable() != null);
        Screens.shot(home, "news");
        List<String> online = feed(home);
        assertEquals("عرض الشتاء | ضاعف سرعتك لشهر كامل عند التجديد لثلاثة أشهر | 2026-11-20 10:00 | "
                + "https://www.provider.example/offers/winter", online.get(0));
        // The second row is checked only by its prefix and its trailing separator, which shows an
        // empty URL field. Its image must stay null.
        assertTrue(online.get(1).startsWith("صيانة مجدولة | ") && online.get(1).endsWith(" | 2026-12-01 18:30 | "));
        assertNull(image(home, 1).getDrawable());

        // A null active network makes the device look offline. Going back and tapping news_op
        // again reloads the screen, and its rows must equal the ones shown online.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        HomeTest.tap(home, R.string.news_op);
        StandIns.waitFor(() -> feed(home).size() == 4);
        assertEquals(online, feed(home));
    }
}
