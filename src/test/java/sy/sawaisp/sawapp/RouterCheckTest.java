package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.Routers;

/** Job 23, the router line check, against the router stand-in reached through the JVM's HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RouterCheckTest {

    /** Home hosting Routers (MainList builds its item but does not list it), the model at this row tapped. */
    static Home tapModel(int row) {
        Home home = Screens.home();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new Routers()).commit();
        ShadowLooper.idleMainLooper();
        Screens.rows(home, R.id.routers_list, R.id.op_name);
        ListView list = home.findViewById(R.id.routers_list);
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
        return home;
    }

    static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void theDefaultTryShowsTheLineAndTheServerStoresIt() throws Exception {
        StandIns.router("--snr", "9.5", "--att", "41.0", "--rate", "6144");
        Home home = tapModel(8);  // TP-Link TD-W8960N, default admin/admin
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.SNR_margin_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        Subscriber.shot(window, "target/router_results.png");
        for (int id : new int[]{R.id.SNR_margin_title, R.id.SNR_margin_details, R.id.attenuation_title, R.id.attenuation_details, R.id.speed_title}) {
            System.out.println(text(dialog, id));
        }
        assertEquals(home.getString(R.string.SNR_title) + "\n\n9", text(dialog, R.id.SNR_margin_title));
        assertEquals(home.getString(R.string.SNR_margin_smaller_12) + "\n\n", text(dialog, R.id.SNR_margin_details));
        assertEquals(home.getString(R.string.router_pbx_distance) + "\n\n2.97 " + home.getString(R.string.KM), text(dialog, R.id.attenuation_title));
        assertEquals(home.getString(R.string.router_speed) + "\n\n6144 kbps", text(dialog, R.id.speed_title));
        StandIns.waitFor(() -> StandIns.serverLog().contains("saveRouterStatistics?unique_id=-1&snr_margin=9.5&attenuation=41.0"));
    }
}
