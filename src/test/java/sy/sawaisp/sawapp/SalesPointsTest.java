package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import sy.sawaisp.sawapp.controller.views.main.Home;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SalesPointsTest {

    /** The device's position as the host gives it: location on, permission granted, a last fix. */
    static void locate(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    static List<String> points(Home home) {
        return Screens.rows(home, R.id.sp_list, R.id.sp_name, R.id.sp_address, R.id.sp_phone);
    }

    static void choose(Home home, int spinner, int position) {
        ((Spinner) home.findViewById(spinner)).setSelection(position, false);
        Screens.rows(home, R.id.frame_container);
        ShadowLooper.idleMainLooper();
    }

    static String apology(Home home) {
        return home.getString(R.string.Apologize) + " | " + home.getString(R.string.NoPoints) + " | " + home.getString(R.string.TryAgain);
    }

    @Test
    public void mainCentresNearestPointsAndARegionsPoints() {
        locate(33.5102, 36.2913);
        Home home = Screens.home();
        Screens.tap(home, R.string.nearest_sales_point_op);
        Screens.tap(home, R.string.main_sps);
        List<String> main = points(home);
        assertEquals(6, main.size());
        assertEquals("المركز الرئيسي | مدينة المثال - طريق النموذج - رقم 1 | 000-0000", main.get(0));

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        Screens.tap(home, R.string.nearest_sales_point_op);
        Screens.tap(home, R.string.nearest_sps);
        StandIns.waitFor(() -> points(home).size() > 0);
        Screens.shot(home, "nearest_sales_points");
        List<String> nearest = points(home);
        assertEquals(5, nearest.size());
        assertEquals("نقطة بيع باب توما | باب توما - الساحة | 011-5433004", nearest.get(0));
        assertEquals("نقطة بيع كفرسوسة | كفرسوسة - دوار كفرسوسة | 011-2122003", nearest.get(1));

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        Screens.tap(home, R.string.search_sps);
        choose(home, R.id.state_spinner, 1);
        choose(home, R.id.area_spinner, 1);
        StandIns.waitFor(() -> points(home).size() > 0);
        Screens.shot(home, "search_sales_points");
        assertEquals(List.of("نقطة بيع المزة | المزة - أوتستراد المزة - جانب الجامع | 011-6611001",
                "نقطة بيع المزة فيلات | المزة - فيلات غربية - شارع 8 | 011-6611002"), points(home));
    }

    @Test
    public void permissionIsAskedAndWithoutAFixTheApologyRowShows() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Home home = Screens.home();
        Screens.tap(home, R.string.nearest_sales_point_op);
        Screens.tap(home, R.string.nearest_sps);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertTrue(List.of(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(0, points(home).size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(apology(home)), points(home));
    }

    @Test
    public void noPointNearAndARegionWithoutPointsShowTheApologyRow() {
        locate(35.0, 39.5);
        Home home = Screens.home();
        Screens.tap(home, R.string.nearest_sales_point_op);
        Screens.tap(home, R.string.nearest_sps);
        StandIns.waitFor(() -> points(home).size() > 0);
        assertEquals(List.of(apology(home)), points(home));

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        Screens.tap(home, R.string.search_sps);
        Spinner cities = home.findViewById(R.id.state_spinner);
        assertEquals(5, cities.getCount());
        assertEquals("ريف دمشق", cities.getItemAtPosition(2).toString());
        choose(home, R.id.state_spinner, 2);
        Spinner regions = home.findViewById(R.id.area_spinner);
        assertEquals("صحنايا", regions.getItemAtPosition(2).toString());
        choose(home, R.id.area_spinner, 2);
        StandIns.waitFor(() -> points(home).size() > 0);
        assertEquals(List.of(apology(home)), points(home));
    }
}
