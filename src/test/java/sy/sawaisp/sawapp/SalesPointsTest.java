/*
 * Opens the sales-points screens from Home's main list with a simulated GPS fix and reads the
 * shown rows as "name | phone" strings. It covers the main centres, the points nearest a fix, the
 * points of a chosen state and area, and the single apology row shown when there are none. Each
 * test calls locate before building Home. Other tests check the permission request made when no
 * fix is given, answers that arrive after the user left, and the bank accounts list, whose Back
 * returns to SalesPointsMethods.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.SalesPointsMethods;
import sy.sawaisp.sawapp.controller.views.main.sub_main.BanksFragment;
import sy.sawaisp.sawapp.controller.views.main.sub_main.NearestSalesPoints;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
/** Jobs 12 (sales points) and 24 (bank accounts, which Home.onBackPressed treats as a sales-points screen). */
public class SalesPointsTest {

    /** The host's location with GPS on; given a position, the permission granted and that fix. */
    static void locate(double... position) {
        // GPS is always enabled; only when coordinates are given are fine and coarse location
        // granted and a fix fed. Called with no arguments it leaves the permission to be asked.
        // Coordinates are latitude then longitude, and a single value throws
        // ArrayIndexOutOfBoundsException on position[1].
        ShadowLocationManager manager = shadowOf((LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (position.length > 0) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(position[0]);
            fix.setLongitude(position[1]);
            manager.simulateLocation(fix);
        }
    }

    /** Opens the screen of the title from Home's main list, through the sales-points screen. */
    static void open(Home home, int title) {
        // Runs pending main-looper work before tapping the sales-points entry and then the given
        // title.
        ShadowLooper.idleMainLooper();
        HomeTest.tap(home, R.string.nearest_sales_point_op);
        HomeTest.tap(home, title);
    }

    /** The shown points (name | phone), once there are some. */
    static List<String> points(Home home) {
        // Waits until the list has at least one row, then reads the name and phone columns.
        StandIns.waitFor(() -> Screens.rows(home, R.id.sp_list).size() > 0);
        return Screens.rows(home, R.id.sp_list, R.id.sp_name, R.id.sp_phone);
    }

    /**
     * The one-row list, in the same "name | phone" shape, that points returns when there is
     * nothing to show.
     */
    static List<String> apology(Home home) {
        return List.of(home.getString(R.string.Apologize) + " | " + home.getString(R.string.TryAgain));
    }

    @Test
    public void mainCentresNearestPointsAndARegionsPoints() {
        locate(33.5102, 36.2913);
        Home home = Screens.home();
        open(home, R.string.main_sps);
        // Six main centres are listed, the head office first.
        assertEquals(6, points(home).size());
        assertEquals("المركز الرئيسي | 000-0000", points(home).get(0));

        home.onBackPressed();
        open(home, R.string.nearest_sps);
        Screens.shot(home, "nearest_sales_points");
        // Five points near the fix, with the order of the first two fixed.
        assertEquals(5, points(home).size());
        assertEquals(List.of("نقطة بيع باب توما | 011-5433004", "نقطة بيع كفرسوسة | 011-2122003"), points(home).subList(0, 2));

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        HomeTest.tap(home, R.string.search_sps);
        // State 1 and area 1 list exactly two points, in this order.
        Screens.choose(home, R.id.state_spinner, 1);
        Screens.choose(home, R.id.area_spinner, 1);
        assertEquals(List.of("نقطة بيع المزة | 011-6611001", "نقطة بيع المزة فيلات | 011-6611002"), points(home));
        Screens.shot(home, "search_sales_points");
    }

    @Test
    public void permissionIsAskedAndWithoutAFixTheApologyRowShows() {
        locate();
        Home home = Screens.home();
        open(home, R.string.nearest_sps);
        // With no permission granted, opening the nearest points asks for fine location.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertTrue(List.of(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Both results are 0, PackageManager.PERMISSION_GRANTED, but no fix was fed, so the
        // apology row shows.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertEquals(apology(home), points(home));
    }

    @Test
    public void noPointNearAndARegionWithoutPointsShowTheApologyRow() {
        // A fix with no point near it and the state-2/area-2 region both give the apology row.
        locate(35.0, 39.5);
        Home home = Screens.home();
        open(home, R.string.nearest_sps);
        assertEquals(apology(home), points(home));

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        HomeTest.tap(home, R.string.search_sps);
        Screens.choose(home, R.id.state_spinner, 2);
        Screens.choose(home, R.id.area_spinner, 2);
        assertEquals(apology(home), points(home));
    }

    /** Answers that come after the user left (a region without points, a failed nearest points request) are dropped. */
    @Test
    public void answersAfterLeavingThePointsAreDropped() throws Exception {
        locate(33.5102, 36.2913);
        Home home = Screens.home();
        open(home, R.string.search_sps);
        Screens.choose(home, R.id.state_spinner, 2);
        Spinner area = home.findViewById(R.id.area_spinner);
        // Calls the area listener directly with position 2, so the request starts and Home is left
        // before its answer arrives.
        area.getOnItemSelectedListener().onItemSelected(area, null, 2, 2);
        Screens.leaveBeforeTheAnswer(home, null);
        // The same leaving, with the nearest points screen and a failing server, must not disturb
        // Home either.
        Screens.failingServer(() -> Screens.leaveBeforeTheAnswer(home, new NearestSalesPoints()));
    }

    /** Job 24: nothing in the app opens BanksFragment; Home hosts it as the host would. */
    @Test
    public void bankAccountsShowTheSevenBanksAndBackLeadsToTheSalesPoints() {
        Home home = Screens.home();
        // Hosts BanksFragment directly in Home's frame.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new BanksFragment()).commit();
        ShadowLooper.idleMainLooper();
        List<String> banks = Screens.rows(home, R.id.banks_list, R.id.bank_name, R.id.bank_account);
        Screens.shot(home, "banks");
        assertEquals(home.getString(R.string.bank_accounts), StandIns.text(home, R.id.tv_title));
        // Seven banks, with the first and the last pinned by name and account.
        assertEquals(7, banks.size());
        assertEquals("بنك عوده | 0100-000001-01", banks.get(0));
        assertEquals("المصرف العقاري | 0700-000007-01", banks.get(6));
        // Back from the banks leads to SalesPointsMethods, as it does from a sales-points screen.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof SalesPointsMethods);
    }
}
