/*
 * Lets the user pick a city and then a region from two spinners filled from the local database,
 * then asks the server for that region's sales points and lists them in a RecyclerView.
 * onCreateView fills the city spinner. Choosing a city with a positive id fills the area spinner
 * with its regions behind a prompt entry. Choosing a region with a positive id while online calls
 * searchSalesPoint, whose JSON reply goes to parseJsonSalesPoints. Both spinners share this
 * fragment as their listener, and the static salespoints list is the list every adapter here
 * displays.
 */
package sy.sawaisp.sawapp.controller.views.main.sub_main;

import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.error.ANError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.PRParentSpinnerAdapter;
import sy.sawaisp.sawapp.controller.adapters.SalesPointAdapter;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.db.DatabaseHandler;
import sy.sawaisp.sawapp.model.items.CityItem;
import sy.sawaisp.sawapp.model.items.RegionItem;
import sy.sawaisp.sawapp.model.items.SalesPointItem;
import sy.sawaisp.sawapp.util.NetworkErrorFragment;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class SearchSalesPoints extends Fragment implements AdapterView.OnItemSelectedListener {
    private static final String TAG = SearchSalesPoints.class.getSimpleName();
    View rootView;
    RecyclerView rvSP;
    /**
     * Each SalesPointAdapter built in parseJsonSalesPoints wraps this list. A fresh empty list is
     * assigned on every onCreateView, and search results are cleared and appended in place.
     */
    public static List<SalesPointItem> salespoints;
    SalesPointAdapter salesPointAdapter;
    /**
     * Regions of the currently chosen city, rebuilt on each valid city selection, with the prompt
     * entry at index 0.
     */
    List<RegionItem> regions = new ArrayList<RegionItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_sales_points, container,
                false);
        // Replaced on each view creation, so rows from an earlier visit are not shown again.
        salespoints = new ArrayList<SalesPointItem>();
        rvSP = rootView.findViewById(R.id.sp_list);
        TextView tv_area = rootView.findViewById(R.id.tv_area);
        tv_area.setTypeface(Home.elham);
        TextView tv_state = rootView.findViewById(R.id.tv_state);
        tv_state.setTypeface(Home.elham);
        Spinner cities_spinner = (Spinner) rootView
                .findViewById(R.id.state_spinner);
        // Android spinners report their initial selection once laid out, so the first city also
        // passes through onItemSelected and may fill the area spinner without a tap.
        cities_spinner.setOnItemSelectedListener(this);
        List<CityItem> cities = new ArrayList<CityItem>();
        DatabaseHandler db = DatabaseHandler.getInstance(getActivity());
        try {
            // The database must be created before getAllCities is queried. An IOException is
            // turned into an Error, which is not caught here.
            db.createDataBase(getActivity().getApplicationContext());
            cities = db.getAllCities();
            PRParentSpinnerAdapter<CityItem> adapter = new PRParentSpinnerAdapter<CityItem>(getActivity(),
                    android.R.layout.simple_spinner_item, cities);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cities_spinner.setAdapter(adapter);
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            // Opened after the city query; an SQLException is rethrown unchanged.
            db.openDataBase(getActivity().getApplicationContext());
        } catch (SQLException sqle) {
            throw sqle;
        }
        // Posts this screen's fixed Arabic label to the default EventBus, for any subscriber
        // listening for String events.
        EventBus.getDefault().post("البحث عن نقاط البيع");
        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // Both spinners send their selections here, so the parent view's id decides which one
        // changed.
        switch (parent.getId()) {
            case R.id.state_spinner:
                DatabaseHandler db = DatabaseHandler.getInstance(getActivity());
                try {
                    CityItem city_item = (CityItem) parent.getItemAtPosition(pos);
                    int city_id = city_item.getId();
                    // A city id of zero or less leaves the area spinner untouched, with whatever
                    // adapter it had before, or none.
                    if (city_id > 0) {
                        Spinner area_spinner = rootView.findViewById(R.id.area_spinner);
                        // The area spinner gets this listener only after a valid city is chosen,
                        // so it reports nothing before then.
                        area_spinner.setOnItemSelectedListener(this);
                        db.createDataBase(getActivity().getApplicationContext());
                        regions = db.getAllRegions(city_id);
                        // Inserts a prompt entry with id -1 at position 0. For regions A (id 7)
                        // and B (id 9) the list becomes [prompt, A, B], and picking position 0
                        // yields -1, which the area case below rejects.
                        regions.add(
                                0,
                                new RegionItem(-1, getResources().getString(R.string.choose_area), -1));

                        PRParentSpinnerAdapter areas_adapter = new PRParentSpinnerAdapter(
                                getActivity(),
                                android.R.layout.simple_spinner_item, regions);
                        areas_adapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        area_spinner.setAdapter(areas_adapter);
                    }
                } catch (IOException ioe) {
                    throw new Error("Unable to create database");
                }
                try {
                    db.openDataBase(getActivity().getApplicationContext());
                } catch (SQLException sqle) {
                    throw sqle;
                }
                break;
            case R.id.area_spinner:
                // Without a connection the region choice is ignored and no message is shown.
                if (Tools.test_internet_connection(getActivity())) {
                    int area_id = ((RegionItem) parent.getItemAtPosition(pos))
                            .getId();
                    if (area_id > 0) {
                        searchSalesPoint(area_id);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void searchSalesPoint(int area_id) {

        // Creates and shows the progress dialog; the error callbacks and the JSON success callback
        // hide it again.
        Tools.createpdialog(getActivity());
        Tools.showpDialog(getActivity());
        // The stored user id and the region id go in as query parameters, so region 12 gives
        // region_id=12.
        String url = "https://api.provider-app.example/mobile/SalesPointSearch?" + "unique_id=" + PreferencesHelper.get_user_id(getActivity()) + "&region_id=" + area_id;
        Log.e("SP :", url);

        DataLoader.getRequest(getActivity(), url, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(int resultCode, String resultDesc) {
                Tools.hidepDialog();
                // The dialog is hidden first. The callback then stops if the fragment has left its
                // activity, since getActivity would return null.
                if (!isAdded()) return;
                // Swaps the content of frame_container for the network error screen.
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container,
                                new NetworkErrorFragment()).commit();
            }

            @Override
            public void onConnectionError(ANError error) {
                Tools.hidepDialog();
                if (!isAdded()) return;
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container,
                                new NetworkErrorFragment()).commit();
            }

            @Override
            public void onConnectionSuccess(String resultResponse) {
            }

            @Override
            public void onConnectionSuccess(JSONObject response) {
                Tools.hidepDialog();
                if (!isAdded()) return;
                // A null reply leaves the current list as it is.
                if (response != null) {
                    parseJsonSalesPoints(response);
                }
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Parses the sales points response and shows them in the list
     */
    private void parseJsonSalesPoints(JSONObject response) {
        try {
            if (response.has("results")) {
                // On the first search there is no adapter yet, and the list is already empty from
                // onCreateView. Later searches clear the old rows first.
                if(salesPointAdapter != null){
                    salespoints.clear();
                    salesPointAdapter.notifyDataSetChanged();
                }
                JSONArray results = response.getJSONArray("results");
                Log.e("The response", results.toString());
                // Each result becomes one row. Name, address and phone are copied only when
                // present, so missing keys stay unset on the item.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject point = (JSONObject) results.get(i);
                    SalesPointItem _sp = new SalesPointItem();
                    if (point.has("name"))
                        _sp.set_name(point.getString("name"));
                    if (point.has("address"))
                        _sp.set_address(point.getString("address"));
                    if (point.has("phone"))
                        _sp.set_phoneNumber(point.getString("phone"));
                    salespoints.add(_sp);
                }
            }
            else {
                // A reply without a results key is shown as a single apology row, with the
                // try-again text in the phone field.
                SalesPointItem _sp = new SalesPointItem();
                _sp.set_phoneNumber(getResources().getString(R.string.TryAgain));
                _sp.set_name(getResources().getString(R.string.Apologize));
                _sp.set_address(getResources().getString(R.string.NoPoints));
                salespoints.add(_sp);
            }

            // A new adapter is built on every parse and attached to the RecyclerView, wrapping the
            // same static list object.
            salesPointAdapter = new SalesPointAdapter(getActivity(), salespoints);
            rvSP.setAdapter(salesPointAdapter);
        } catch (JSONException e) {
            // If parsing fails midway, the rows already added stay and the apology row is appended
            // after them. A bad third element, for example, leaves two points plus the apology.
            e.printStackTrace();
            SalesPointItem _sp = new SalesPointItem();
            _sp.set_phoneNumber(getResources().getString(R.string.TryAgain));
            _sp.set_name(getResources().getString(R.string.Apologize));
            _sp.set_address(getResources().getString(R.string.NoPoints));
            salespoints.add(_sp);

            salesPointAdapter = new SalesPointAdapter(getActivity(), salespoints);
            rvSP.setAdapter(salesPointAdapter);
        }
    }
}
