package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.util.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The operation titles the main list shows, in order. */
    static List<String> operations(Home home) {
        RecyclerView list = home.findViewById(R.id.op_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.op_name)).getText().toString());
        }
        return names;
    }

    static List<String> drawer(Home home) {
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        List<String> titles = new ArrayList<>();
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getAdapter().getCount(); i++) {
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

        PreferencesHelper.set_validation_status(context, true);
        Home subscriber = Robolectric.buildActivity(Home.class).setup().get();
        ShadowLooper.idleMainLooper();
        ops = operations(subscriber);
        assertEquals(context.getString(R.string.user_info), ops.get(0));
        assertTrue(ops.contains(context.getString(R.string.bill_op)));
        assertTrue(!ops.contains(context.getString(R.string.services_op)));
        assertTrue(drawer(subscriber).contains(context.getString(R.string.nav_item_deactive)));
    }
}
