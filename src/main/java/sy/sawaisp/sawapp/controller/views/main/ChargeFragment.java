/*
 * Shows the packages a subscriber can charge. On view creation it reads the user id from the
 * default shared preferences and requests the package list for that id. The JSON array reply is
 * parsed into PackageChargeItem objects and handed to the RecyclerView adapter. The list stays
 * empty until the response arrives, and every callback hides the progress dialog shown for the
 * request.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.PackagesRecyclerAdapter;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.model.items.PackageChargeItem;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class ChargeFragment extends Fragment {
    private static final String TAG = ChargeFragment.class.getSimpleName();

    private RecyclerView rvPackages;
    private PackagesRecyclerAdapter packagesRecyclerAdapter;
    /**
     * Reassigned on each onCreateView; when no id is stored it holds the text "null", and the
     * request is sent with that text.
     */
    public String userid;
    private View	rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_charge, container, false);
        rvPackages = rootView.findViewById(R.id.rv_packages);

        TextView tvVolumeTitle = rootView.findViewById(R.id.tv_volume_title);
        tvVolumeTitle.setTypeface(MainList.elham);

        TextView tvPriceTitle = rootView.findViewById(R.id.tv_price_title);
        tvPriceTitle.setTypeface(Home.elham);

        TextView tvLabel = rootView.findViewById(R.id.tv_label);
        tvLabel.setTypeface(Home.elham);
        
        LinearLayoutManager llPackages = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvPackages.setLayoutManager(llPackages);

        // Starts with an empty list; setItems replaces the contents once the response has been
        // parsed.
        packagesRecyclerAdapter = new PackagesRecyclerAdapter(getActivity(), new ArrayList<PackageChargeItem>());
        rvPackages.setAdapter(packagesRecyclerAdapter);
        userid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.userid), "null");
        // The progress dialog must be prepared before requestPackages shows it.
        Tools.createpdialog(getActivity());
        // The request is issued every time the view is created, so returning to this screen
        // fetches the list again.
        requestPackages(userid);
		// Posts this screen's title for Home.onEvent to show in the toolbar.
		EventBus.getDefault().post("شحن الباقة");

        return rootView;
    }

    /**
     * Fetches the charge packages for the given id; the reply is expected as a JSON array in the
     * string callback.
     */
    public void requestPackages(String userid) {
        String uri = "https://api.provider.example/mobile/getChargedPkgs?unique_id=" + userid;
        Tools.showpDialog(getActivity());
        DataLoader.getStringRequest(getActivity(), uri, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionSuccess(String result) {
                Tools.hidepDialog();
                // The reply can arrive after the fragment is detached; returning then avoids
                // getString and adapter updates with no activity. The dialog is hidden first so it
                // is dismissed in both cases.
                if (!isAdded()) return;
                // Any parse failure, such as an object body instead of an array or an exception
                // inside parseList, shows the generic error and leaves the list as it was.
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    List<PackageChargeItem> packagesList = PackageChargeItem.parseList(jsonArray);
                    packagesRecyclerAdapter.setItems(packagesList);
                } catch (Exception e) {
                    e.printStackTrace();
                    Tools.msg(getString(R.string.some_error), getActivity());
                }
            }

            @Override
            public void onConnectionSuccess(JSONObject result) {
                // An object reply is not treated as a package list; only the dialog is hidden.
                Tools.hidepDialog();
            }

            @Override
            public void onConnectionError(int errorCode, String message) {
                // hidepDialog is wrapped so that an exception while dismissing does not escape the
                // error callback.
                try {
                    Tools.hidepDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ANError anError) {
                try {
                    Tools.hidepDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
