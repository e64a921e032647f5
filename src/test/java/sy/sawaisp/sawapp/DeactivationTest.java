/*
 * Deactivates a validated subscriber from Home's drawer and checks three results: Home hands over
 * to Start, the stored user is reset, and the server marks the id inactive. The test then starts
 * Start again from that Intent and follows it into Home, which now opens as a guest.
 */
package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.Start;
import sy.sawaisp.sawapp.util.PreferencesHelper;

/** Job 22: deactivating the app from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeactivationTest {

    @Test
    public void deactivationUnbindsTheDeviceAndClearsTheApp() throws Exception {
        Flows.restart();
        Context context = RuntimeEnvironment.getApplication();
        // The device is bound on the server and the preferences mark it as validated user 1001, so
        // Home opens as that subscriber.
        StandIns.bind("011-6612345");
        PreferencesHelper.set_user_id(context, "1001");
        PreferencesHelper.set_validation_status(context, true);
        PreferencesHelper.set_user_name(context, "Ahmad");
        Home home = StandIns.home();
        Flows.tapDrawer(home, R.string.nav_item_deactive);
        StartApp.save(home, "target/job22-deactivation.png");
        assertEquals("إلغاء التفعيل", StandIns.text(home, R.id.tv_title));
        home.findViewById(R.id.deactivebtn).performClick();
        // Flows.next returns the Intent that Home starts after deactivation.
        Intent start = Flows.next(home);
        assertEquals(Start.class.getName(), start.getComponent().getClassName());
        // An id of "-1" is also what a guest sends, as the saveOpinion request with id=-1 in the
        // drawer tests shows.
        assertEquals("-1", PreferencesHelper.get_user_id(context));
        assertEquals("", PreferencesHelper.get_user_name(context));
        assertTrue(StandIns.get("/mobile/check_valid_id?unique_id=1001&version=20").contains("\"active\":\"false\""));

        Start again = Robolectric.buildActivity(Start.class, start).setup().get();
        // Lets work that Start posts within one second run before its next Intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Home guest = Robolectric.buildActivity(Home.class, Flows.next(again)).setup().get();
        ShadowLooper.idleMainLooper();
        StartApp.save(guest, "target/job22-guest.png");
        // The guest list begins with the services entry.
        assertEquals(context.getString(R.string.services_op), HomeTest.operations(guest).get(0));
    }
}
