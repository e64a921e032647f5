/*
 * Lists the routers that RoutersList returns for this activity, using RoutersListAdapter. Tapping
 * a row replaces the content of frame_container with a RouterSettings fragment. The tapped
 * router's id is passed to it in the arguments Bundle under the key "id".
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.RoutersListAdapter;
import sy.sawaisp.sawapp.controller.views.main.sub_main.RouterSettings;
import sy.sawaisp.sawapp.model.Lists.RoutersList;
import sy.sawaisp.sawapp.model.items.RouterItem;

public class Routers extends Fragment {
    ListView routers_list;
    RoutersListAdapter routersListAdapter;
    View rootView;
    List<RouterItem> routersList;
    private static final String TAG = Routers.class.getSimpleName();

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public Routers() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG,"In frag's on create view");

        rootView = inflater.inflate(R.layout.fragment_routers, container, false);
        TextView choose_text_view=rootView.findViewById(R.id.choose_router);
        // Uses the typeface held in the static Home.elham field.
        choose_text_view.setTypeface(Home.elham);
        choose_text_view.setText(getResources().getString(R.string.choose_router));
        routers_list=rootView.findViewById(R.id.routers_list);





        // The same list object is handed to the adapter, so rows follow its order.
        routersList = RoutersList.getInstance(getActivity()).getRoutersData(getActivity());
        routersListAdapter = new RoutersListAdapter(getActivity(), R.layout.main_list_item,routersList);
        routers_list.setAdapter(routersListAdapter);

        routers_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Fragment f_opHandler = new RouterSettings();
                Bundle bundle = new Bundle();
                // The id comes from the adapter item at the tapped position, so it matches the row
                // the user sees.
                bundle.putInt("id", routersListAdapter.getItem(i).getId());
                f_opHandler.setArguments(bundle);
                // The transaction is not added to the back stack, so pressing Back does not
                // reverse this replacement.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, f_opHandler);
                fragmentTransaction.commit();
            }
        });



        return rootView;
    }

}
