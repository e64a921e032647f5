/*
 * Robolectric tests of Home, the activity that shows a list of operations in R.id.frame_container
 * next to a drawer ListView. The static helpers read titles from the op_list RecyclerView and from
 * the drawer adapter, tap rows by their string title, and report the fragment shown. Flows,
 * LaunchTest, NewsTest and PackageJobsTest also call them. The tests compare a guest with a
 * subscriber whose validation status is set in PreferencesHelper, check a reused drawer row, and
 * walk from the drawer and the main list through several screens and back. Taps are followed by
 * idling the main looper, so fragment transactions and posted work finish before the asserts.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import sy.sawaisp.sawapp.controller.views.main.AllNotifications;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.MainList;
import sy.sawaisp.sawapp.controller.views.main.SalesPointsMethods;
import sy.sawaisp.sawapp.controller.views.main.sub_main.NearestSalesPoints;
import sy.sawaisp.sawapp.controller.views.slidingmenu.AboutUs;
import sy.sawaisp.sawapp.controller.views.slidingmenu.ContactUs;
import sy.sawaisp.sawapp.controller.views.slidingmenu.InActivation;
import sy.sawaisp.sawapp.controller.views.slidingmenu.Opinion;
import sy.sawaisp.sawapp.controller.views.slidingmenu.Setting;
import sy.sawaisp.sawapp.model.db.DatabaseHandler;
import sy.sawaisp.sawapp.model.items.CityItem;
import sy.sawaisp.sawapp.util.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The operation titles the main list shows, in order. */
    static List<String> operations(Home home) {
        // Idles first so pending fragment commits and adapter updates are applied before any row
        // is read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = Subscriber.rows(home, R.id.op_list);
        List<String> names = new ArrayList<>();
        // Only attached children are read, so a title whose row is not laid out would be missing
        // from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.op_name)).getText().toString());
        }
        return names;
    }

    /** Taps the row of the list shown in Home (main list or sales-point methods) with this title. */
    static void tap(Home home, int title) {
        // Called only for its side effect: the looper is idle and Subscriber.rows has run on
        // op_list before the children are searched. The returned titles are discarded.
        operations(home);
        RecyclerView list = home.findViewById(R.id.op_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares against the localized text of the resource, and clicks the first row whose
            // op_name matches.
            if (((TextView) list.getChildAt(i).findViewById(R.id.op_name)).getText().toString().equals(home.getString(title))) {
                list.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A missing row fails the calling test, with the title in the message, instead of tapping
        // nothing.
        throw new AssertionError("no row " + home.getString(title));
    }

    /**
     * The fragment now in frame_container, which the tests compare by class after each navigation.
     */
    static Fragment shown(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Adapter positions from getHeaderViewsCount() onward map to index 0 and up. Flows.tapDrawer
     * adds the header count back to turn a title into a click position.
     */
    static List<String> drawer(Home home) {
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        List<String> titles = new ArrayList<>();
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getAdapter().getCount(); i++) {
            // A row without a TextView at R.id.title adds an empty string, so indexes keep lining
            // up with adapter positions.
            titles.add(drawer.getAdapter().getView(i, null, drawer)
                    .findViewById(R.id.title) instanceof TextView
                    ? ((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.title)).getText().toString() : "");
        }
        return titles;
    }

    @Test
    public void guestAndSubscriberSeeTheirOperationsAndDrawer() {
        StandIns.server();
        Context context = RuntimeEnvironment.getApplication();
        Home guest = Robolectric.buildActivity(Home.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> ops = operations(guest);
        assertEquals(context.getString(R.string.services_op), ops.get(0));
        assertTrue(!ops.contains(context.getString(R.string.bill_op)));
        assertEquals(List.of(context.getString(R.string.nav_item_home), context.getString(R.string.nav_item_contact),
                context.getString(R.string.about), context.getString(R.string.opinion)), drawer(guest));

        // The flag is set before a second Home is built; that Home must show the subscriber's
        // operations and the deactivation drawer row.
        PreferencesHelper.set_validation_status(context, true);
        Home subscriber = Robolectric.buildActivity(Home.class).setup().get();
        ShadowLooper.idleMainLooper();
        ops = operations(subscriber);
        assertEquals(context.getString(R.string.user_info), ops.get(0));
        assertTrue(ops.contains(context.getString(R.string.bill_op)));
        assertTrue(!ops.contains(context.getString(R.string.services_op)));
        assertTrue(drawer(subscriber).contains(context.getString(R.string.nav_item_deactive)));
    }

    /** Back on the list, the user opens another page before the token comes. */
    @Test
    public void leavingTheListBeforeTheTokenComesIsQuiet() {
        StandIns.server();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // commitNow attaches a fresh MainList at once, so op_list exists right after this line.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new MainList()).commitNow();
        RecyclerView list = home.findViewById(R.id.op_list);
        // Measuring and laying out by hand over a 1080 by 20000 area creates the rows without a
        // drawing pass, so getChildAt(1) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        list.getChildAt(1).performClick();
        // Runs the transaction the click started, then the looper. The test passes only if this
        // raises nothing and MainList is no longer shown.
        home.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertTrue(!(shown(home) instanceof MainList));
    }

    /** A drawer row that hid its counter, reused for the notifications row, shows the count. */
    @Test
    public void aReusedDrawerRowShowsTheNotificationCount() {
        StandIns.server();
        Context context = RuntimeEnvironment.getApplication();
        PreferencesHelper.set_validation_status(context, true);
        PreferencesHelper.set_notifications_no(context, 3);
        ListView drawer = Robolectric.buildActivity(Home.class).setup().get().findViewById(R.id.list_slidermenu);
        int home = drawer.getHeaderViewsCount();
        // The view built for the home row is passed as convertView for the next position. The
        // counter must then read 3 and be VISIBLE, so the compared string is "3 0", because
        // View.VISIBLE is 0.
        TextView count = drawer.getAdapter().getView(home + 1, drawer.getAdapter().getView(home, null, drawer), drawer).findViewById(R.id.counter);
        assertEquals("3 " + View.VISIBLE, count.getText() + " " + count.getVisibility());
    }

    @Test
    public void homeSavesTheServersPlacesSendsTheTokenAndNavigates() {
        StandIns.server();
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        db.addCity(new CityItem(99, "قديمة", false));
        PreferencesHelper.set_user_id(context, "1002");
        PreferencesHelper.set_validation_status(context, true);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The token is read from preferences on each poll, so the log must hold the call for id
        // 1002 with the token that is stored when it matches.
        StandIns.waitFor(() -> StandIns.serverLog().contains("insertFcmToken?unique_id=1002&token=" + PreferencesHelper.get_token(context)));
        // Waits for exactly five cities and three regions of city 1. The city stored above with id
        // 99 is part of the state these counts are checked against.
        StandIns.waitFor(() -> db.getAllCities().size() == 5 && db.getAllRegions(1).size() == 3);
        assertEquals("دمشق", db.getAllCities().get(1).getName());

        ListView drawer = home.findViewById(R.id.list_slidermenu);
        // screens[i] and titles[i] belong to drawer position i + 2. Position 1 is clicked
        // afterwards and must clear the title and show the logo.
        Class<?>[] screens = {AllNotifications.class, ContactUs.class, AboutUs.class, Opinion.class, Setting.class, InActivation.class};
        String[] titles = {"الإشعارات", "اتصل بنا", "من نحن", "شاركنا رأيك", "الإعدادات", "إلغاء التفعيل"};
        for (int i = 0; i < screens.length; i++) {
            // The view is null and the id is 0, so only the position drives the drawer's click
            // handling.
            drawer.performItemClick(null, i + 2, 0);
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], shown(home).getClass());
            assertEquals(titles[i], StandIns.text(home, R.id.tv_title));
        }
        drawer.performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("", StandIns.text(home, R.id.tv_title));
        assertTrue(home.findViewById(R.id.iv_logo).isShown());

        // The main list opens SalesPointsMethods, and its nearest_sps row opens
        // NearestSalesPoints. Each back press then returns one step, so both screens must be on
        // the back stack in that order.
        tap(home, R.string.nearest_sales_point_op);
        tap(home, R.string.nearest_sps);
        assertEquals(NearestSalesPoints.class, shown(home).getClass());
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(SalesPointsMethods.class, shown(home).getClass());
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(MainList.class, shown(home).getClass());
    }
}
