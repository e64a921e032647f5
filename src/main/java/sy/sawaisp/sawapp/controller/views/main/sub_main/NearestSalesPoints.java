/*
 * Finds sales points near the device and lists them in a RecyclerView. onCreateView either asks
 * for location permission or starts the lookup at once, and onRequestPermissionsResult starts the
 * same lookup once permission is granted. The lookup reads the position from GPSTracker and then
 * requests nearby points from a web service. parseJsonSalesPoints turns the JSON reply into
 * SalesPointItem rows in the shared salespoints list and binds a new adapter. When no usable
 * position or result is found, a single apology row made from string resources is shown in place
 * of real results.
 */
package sy.sawaisp.sawapp.controller.views.main.sub_main;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.error.ANError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.SalesPointAdapter;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.model.items.SalesPointItem;
import sy.sawaisp.sawapp.util.GPSTracker;
import sy.sawaisp.sawapp.util.PermissionsUtils;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class NearestSalesPoints extends Fragment {
    private View rootView;
    private static final String TAG = NearestSalesPoints.class.getSimpleName();
    private List<SalesPointItem> salespoints;
    private RecyclerView rvNSP;
    private String userid;
    double latitude = 0.0;
    double longitude = 0.0;

    private SalesPointAdapter salesPointAdapter ;
    private GPSTracker gps;

    public NearestSalesPoints() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_location, container, false);

        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This id goes into the request's unique_id parameter. A user with no stored id is sent as
        // "-1".
        userid = myPrefs.getString(getString(R.string.userid),"-1");

        // The list is created on every view creation. Later lookups append to this instance, and
        // each time a new adapter is built over the whole list.
        salespoints = new ArrayList<SalesPointItem>();
        rvNSP = rootView.findViewById(R.id.sp_list);

        // On API 23 and above, a missing permission triggers a location request, and the
        // lookup runs later from onRequestPermissionsResult. Below API 23 nothing is requested and
        // the list stays empty.
        if (!PermissionsUtils.checkLocationPermissions(getActivity())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions (new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, PermissionsUtils.ACCESS_FINE_LOCATION);
            }
        } else {
            getNearestSalePoint();
        }
        // The title is posted whether or not permission was granted or a lookup started.
        EventBus.getDefault().post("أقرب نقطة بيع");
        return rootView;
    }

    private void getNearestSalePoint(){
        // A new tracker is created on each lookup, so the position is read fresh every time.
        gps = new GPSTracker(getActivity());
        // check if GPS enabled
        if(gps.canGetLocation()){

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            // A latitude of exactly zero is treated as "no fix". The user then sees a single
            // apology row and no request is sent.
            if (latitude==0){
                SalesPointItem sp = new SalesPointItem();
                sp.set_name(getResources().getString(R.string.Apologize));
                sp.set_address(getResources().getString(R.string.NoPoints));
                sp.set_phoneNumber(getResources().getString(R.string.TryAgain));
                salespoints.add(sp);
                salesPointAdapter = new SalesPointAdapter(getActivity(), salespoints);
                rvNSP.setAdapter(salesPointAdapter);
            }
            else if(Tools.test_internet_connection(getActivity())){
                findSalesPoint(latitude,longitude);
            }

        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

    }

    /**
     * lat and lon are sent as the x and y query parameters.
     * Both error callbacks and the JSON success callback hide the progress dialog.
     */
    private void findSalesPoint(double lat,double lon){
        // The progress dialog is created and shown before the request. Each error callback and the
        // JSON success callback hide it.
        Tools.createpdialog(getActivity());
        Tools.showpDialog(getActivity());

        // Coordinates are joined in with Java's default double formatting. For example, userid
        // "-1", lat 33.5 and lon 36.3 give the query "?unique_id=-1&x=33.5&y=36.3".
        String url = "https://api.provider.example/mobile/getNearestSalesPoints" + "?unique_id=" + userid + "&x=" + lat + "&y="+lon;
        // All request data travels in the URL, so the parameter map stays empty.
        HashMap<String,String> params = new HashMap<>();

        DataLoader.getRequest(getActivity(), url, params, new ConnectionDelegate() {
            @Override
            public void onConnectionError(int code, String message) {
                // The dialog is hidden before the isAdded check, so it is closed even if the
                // fragment has been detached. The check then keeps getActivity from being used
                // when it may no longer be available.
                Tools.hidepDialog();
                if (!isAdded()) return;
                Tools.msg(getActivity().getString(R.string.some_error),getActivity());
            }

            @Override
            public void onConnectionError(ANError anError) {
                Tools.hidepDialog();
                if (!isAdded()) return;
                Tools.msg(getActivity().getString(R.string.some_error),getActivity());
            }

            @Override
            public void onConnectionSuccess(String result) {

            }

            @Override
            public void onConnectionSuccess(JSONObject jsonObj) {
                Tools.hidepDialog();
                // A reply that arrives after the fragment is detached is dropped. A null object is
                // also ignored, which leaves the list unchanged.
                if (!isAdded()) return;
                if (jsonObj!=null){
                    parseJsonSalesPoints(jsonObj);
                }

            }
        });
    }

    /**
     * Each element of the "results" array becomes one row. A missing name or address is left
     * unset, a missing phone becomes a single space, and x and y are set only when both are
     * present. They arrive as strings and are parsed to doubles. When the reply has no "results"
     * key, one apology row is added instead. An empty array adds nothing.
     */
    private void parseJsonSalesPoints(JSONObject jsonObj){
        try {
            if (jsonObj.has("results") ) {
                JSONArray results = jsonObj.getJSONArray("results");

                for (int i=0;i<results.length();i++){

                    JSONObject c = (JSONObject) results.get(i);

                    SalesPointItem sp = new SalesPointItem();

                    if (c.has("name")) {
                        sp.set_name(c.getString("name"));
                    }

                    if (c.has("address")) {
                        sp.set_address(c.getString("address"));
                    }

                    if (c.has("phone")) {
                        sp.set_phoneNumber(c.getString("phone"));
                    }else{
                        sp.set_phoneNumber(" ");
                    }

                    if (c.has("x") && c.has("y") ) {
                        sp.set_x(Double.parseDouble(c.getString("x")));
                        sp.set_y(Double.parseDouble(c.getString("y")));
                    }

                   salespoints.add(sp);
                }
            }
            else{
                SalesPointItem sp = new SalesPointItem();
                sp.set_name(getResources().getString(R.string.Apologize));
                sp.set_address(getResources().getString(R.string.NoPoints));
                sp.set_phoneNumber(getResources().getString(R.string.TryAgain));
                salespoints.add(sp);
            }

            // The adapter is bound only after the whole array has been read. If a JSONException
            // occurs partway through, the catch skips this step, so rows added so far are not
            // shown until the next bind.
            salesPointAdapter = new SalesPointAdapter(getActivity(), salespoints);
            rvNSP.setAdapter(salesPointAdapter);
        }

        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code is the one passed to requestPermissions above. Empty result arrays mean the
        // request was cancelled, and only the first permission's result is checked.
        switch (requestCode) {
            case PermissionsUtils.ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, so the same lookup as in onCreateView runs now. If
                    // permission is denied, nothing happens and the list stays empty.
                    getNearestSalePoint();

                }
                return;
            }

        }
    }




}
