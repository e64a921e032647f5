/*
 * Shows a menu of three sales-point screens: main points, nearest points and search. Each
 * OperationItem pairs a title, a fragment instance and an icon, and MainListAdapter draws the
 * list. The click callback swaps the tapped item's own fragment into frame_container. The static
 * operations list is rebuilt every time the view is created, and a fixed string is posted on the
 * default EventBus.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.MainListAdapter;
import sy.sawaisp.sawapp.controller.interfaces.MainListClick;
import sy.sawaisp.sawapp.controller.views.main.sub_main.MainSalesPoints;
import sy.sawaisp.sawapp.controller.views.main.sub_main.NearestSalesPoints;
import sy.sawaisp.sawapp.controller.views.main.sub_main.SearchSalesPoints;
import sy.sawaisp.sawapp.model.items.OperationItem;

public class SalesPointsMethods extends Fragment {
    RecyclerView salesPointMainList;
    MainListAdapter salesPointListAdapter;
    View rootView;
    /**
     * Static and reassigned in every onCreateView, so readers see the list from the most recently
     * built view.
     */
    public static List<OperationItem> operations;
    private static final String TAG = SalesPointsMethods.class.getSimpleName();

    public SalesPointsMethods() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "In frag's on create view");

        rootView = inflater.inflate(R.layout.sales_points_methods, container, false);
        salesPointMainList = rootView.findViewById(R.id.op_list);

        // Items are added in the order main, nearest, search, and that is the order passed to the
        // adapter.
        operations = new ArrayList<>();
        // Each handler fragment is created here, up front. One instance per item is reused for
        // every tap on that item while this list lives.
        OperationItem mainCenterItem = new OperationItem(getResources().getString(R.string.main_sps), new MainSalesPoints(), R.drawable.icno_main_centers);
        operations.add(mainCenterItem);
        OperationItem closeCenterItem = new OperationItem(getResources().getString(R.string.nearest_sps), new NearestSalesPoints(), R.drawable.icon_close_center);
        operations.add(closeCenterItem);
        OperationItem closeSearchItem = new OperationItem(getResources().getString(R.string.search_sps), new SearchSalesPoints(), R.drawable.icon_search_center);
        operations.add(closeSearchItem);

        salesPointListAdapter = new MainListAdapter(getActivity(), operations, new MainListClick() {
            @Override
            public void onClick(OperationItem item) {
                // The fragment stored in the item is placed directly into frame_container without
                // back-stack entry, so Back does not return to this menu.
                Fragment f_opHandler = item.getHandler();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, f_opHandler);
                fragmentTransaction.commit();
            }
        });
        salesPointMainList.setAdapter(salesPointListAdapter);

        // Posted on every view creation, after the adapter is attached.
        EventBus.getDefault()
                .post("مراكز دفع الفواتير");

        return rootView;
    }

}
