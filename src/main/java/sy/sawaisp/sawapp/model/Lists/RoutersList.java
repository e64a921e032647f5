/*
 * Provides the fixed list of router models shown to the user. Each RouterItem has a numeric id, a
 * name from string resources and a drawable. A lazily created, process-wide instance is returned
 * by getInstance but keeps no data. getRoutersData rebuilds the list on every call using the
 * Context it receives.
 */
package sy.sawaisp.sawapp.model.Lists;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.model.items.RouterItem;

public class RoutersList {

    private static RoutersList instance;


    private RoutersList(Context context) {

    }

    /**
     * Synchronized so that concurrent first calls yield one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized RoutersList getInstance(Context context) {
        if (RoutersList.instance == null) {
            RoutersList.instance = new RoutersList(context.getApplicationContext());
        }
        return RoutersList.instance;
    }

    /**
     * Ids run from 1 to 10 in list order, so position p in the returned list holds id p+1; every
     * entry uses the same drawable.
     */
    public List<RouterItem> getRoutersData(Context context) {
        List<RouterItem> routerList = new ArrayList<>();
        routerList.add(new RouterItem(1,context.getString(R.string.Asus),R.drawable.sawa_tran_logo));
        routerList.add(new RouterItem(2,context.getString(R.string.Billion),R.drawable.sawa_tran_logo));
        routerList.add(new RouterItem(3,context.getString(R.string.Cnet),R.drawable.sawa_tran_logo));
        routerList.add(new RouterItem(4,context.getString(R.string.Dlink),R.drawable.sawa_tran_logo));
        routerList.add(new RouterItem(5,context.getString(R.string.Netgear),R.drawable.sawa_tran_logo));
        routerList.add(new RouterItem(6,context.getString(R.string.NetIS),R.drawable.sawa_tran_logo));
        routerList.add(new RouterItem(7,context.getString(R.string.SiteCom),R.drawable.sawa_tran_logo));
        routerList.add(new RouterItem(8,context.getString(R.string.Tenda),R.drawable.sawa_tran_logo));
        routerList.add(new RouterItem(9,context.getString(R.string.TP_LinkTD_W8960N),R.drawable.sawa_tran_logo));
        routerList.add(new RouterItem(10,context.getString(R.string.TPLink_TD_w951N),R.drawable.sawa_tran_logo));
        return routerList;
    }


}
