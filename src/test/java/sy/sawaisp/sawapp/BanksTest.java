package sy.sawaisp.sawapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.SalesPointsMethods;
import sy.sawaisp.sawapp.controller.views.main.sub_main.BanksFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BanksTest {

    /** Nothing in the app opens BanksFragment: Home hosts it as the host would, then back is pressed. */
    @Test
    public void showsTheSevenBanksWithTheirAccounts() {
        Home home = Screens.home();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new BanksFragment()).commit();
        ShadowLooper.idleMainLooper();
        List<String> banks = Screens.rows(home, R.id.banks_list, R.id.bank_name, R.id.bank_account);
        Screens.shot(home, "banks");
        assertEquals(home.getString(R.string.bank_accounts), StandIns.text(home, R.id.tv_title));
        assertEquals(7, banks.size());
        assertEquals("بنك عوده | 0100-000001-01", banks.get(0));
        assertEquals("المصرف العقاري | 0700-000007-01", banks.get(6));

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.shown(home) instanceof SalesPointsMethods);
    }
}
