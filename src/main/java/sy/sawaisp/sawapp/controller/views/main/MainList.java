/*
 * Builds the home menu: a RecyclerView of operation entries, each pairing a label and icon with a
 * fragment to open. The first onCreateView inflates the layout and starts background requests that
 * refresh the stored city and region tables. It also fetches the Firebase instance token, saves it
 * and sends it to the server, then builds the entry list from the saved validation status. Tapping
 * an entry swaps that entry's fragment into the activity's frame container, and starts the
 * activation screen as well when a registration has already been sent. The view is kept in a field
 * so later calls reuse it without repeating this work.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.error.ANError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.AppController;
import sy.sawaisp.sawapp.controller.adapters.MainListAdapter;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.controller.interfaces.MainListClick;
import sy.sawaisp.sawapp.controller.managers.CityManager;
import sy.sawaisp.sawapp.controller.managers.RegionManager;
import sy.sawaisp.sawapp.model.db.DatabaseHandler;
import sy.sawaisp.sawapp.model.items.OperationItem;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class MainList extends Fragment {


    /**
     * Set on each tap to the tapped entry's fragment before the null check, so it can end up
     * holding null.
     */
    public static Fragment currentFragment;
    /**
     * Loaded from the app's assets each time a new root view is built; being static, it is shared
     * by every instance of this fragment.
     */
    public static Typeface elham;
    private List<OperationItem> operations;
    private RecyclerView rvMainList;
    private MainListAdapter mainListAdapter;
    private View rootView;
    private Boolean requested = false;

    public MainList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onCreateView runs again whenever the fragment is shown anew. Returning the kept view
        // skips reinflating, the network requests and the list rebuild, so the entries and their
        // fragment instances persist.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_list, container, false);
            // Only starts asynchronous requests; their replies arrive later and do not touch the
            // list built below.
            getCities();
            operations = new ArrayList<>();
            rvMainList = rootView.findViewById(R.id.op_list);

            elham = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Elham.ttf");
            // The saved validation status picks which entries the menu shows.
            getOperation(PreferencesHelper.get_validation_status(getActivity()));
        }
        // Posted on every call, including when the kept view is reused.
        EventBus.getDefault().post("MainList");
        return rootView;
    }

    /**
     * Appends entries in display order, then attaches the adapter. Without validation the list
     * holds Registration plus the six shared entries, 7 in all; with validation it holds six
     * account entries plus the shared six, 12 in all. Each entry owns one fragment instance,
     * created here and reused on every tap.
     */
    private void getOperation(Boolean validated) {


        if (!validated) {
            OperationItem my_services = new OperationItem(this.getResources().getString(R.string.services_op), new Registration(), R.drawable.icon_my_services);
            operations.add(my_services);
        }

        if (validated) {
            OperationItem userinfo = new OperationItem(this.getString(R.string.user_info), new UserInfoFragment(), R.drawable.icon_user_info);
            operations.add(userinfo);

            OperationItem bill_details = new OperationItem(this.getResources().getString(R.string.bill_op), new BillInfo(), R.drawable.icon_bill);
            operations.add(bill_details);

            OperationItem change_package = new OperationItem(this.getResources().getString(R.string.change_package_op), new AdslPackages(), R.drawable.icon_change_speed);
            operations.add(change_package);

            OperationItem charge_wallet = new OperationItem(this.getResources().getString(R.string.packages), new ChargeFragment(), R.drawable.icon_charge);
            operations.add(charge_wallet);

            OperationItem change_password = new OperationItem(this.getString(R.string.change_password_op), new ChangePassword(), R.drawable.icon_password);
            operations.add(change_password);

            OperationItem extend_subscription = new OperationItem(this.getString(R.string.extend), new ExtendSubscription(), R.drawable.icon_extend);
            operations.add(extend_subscription);
        }

        OperationItem adsl_by_office = new OperationItem(this.getString(R.string.adsl_according_to_office_op), new Adsl(), R.drawable.icon_gates_availability);
        operations.add(adsl_by_office);

        OperationItem nearest_sales_point = new OperationItem(this.getString(R.string.nearest_sales_point_op), new SalesPointsMethods(), R.drawable.icon_centers);
        operations.add(nearest_sales_point);

        OperationItem whats_new = new OperationItem(this.getString(R.string.news_op), new News(), R.drawable.icon_offerss_ads);
        operations.add(whats_new);

        // Built but not shown in the list
        OperationItem router_settings = new OperationItem(this.getString(R.string.router_settings), new Routers(), R.drawable.icon_check_service);

        OperationItem ADSL_registeration = new OperationItem(this.getString(R.string.ADSL_reg), ADSLRegisterFragment.newInstance(), R.drawable.icon_new_account);
        operations.add(ADSL_registeration);

        OperationItem online_support = new OperationItem(this.getString(R.string.online_support), new OnlineSupport(), R.drawable.icon_online_support);
        operations.add(online_support);

        OperationItem surveys = new OperationItem(this.getString(R.string.surveys), Survey.newInstance(), R.drawable.icon_analyses);
        operations.add(surveys);

        /**************** CREATE ITEMS ADAPTER**************/
        mainListAdapter = new MainListAdapter(getActivity(), operations,
                new MainListClick() {
                    @Override
                    public void onClick(OperationItem op_item) {

                        FragmentManager manager = getFragmentManager();

                        // The same instance comes back on each tap of an entry, so it is placed
                        // into the container again rather than recreated.
                        Fragment frag = op_item.getHandler();
                        currentFragment = frag;
                        if (frag != null) {
                            // When a registration was already sent, the Activation activity is
                            // started, and the Registration fragment is still placed in the
                            // container beneath it.
                            if (frag instanceof Registration) {
                                Boolean sent = PreferencesHelper.get_registration_sent(getActivity());
                                if (sent) {
                                    Intent activationIntent = new Intent(getActivity(), Activation.class);
                                    startActivity(activationIntent);
                                }
                            }
                            // The transaction is not added to the back stack, so Back does not
                            // step back to this menu through it.
                            FragmentTransaction ft = manager.beginTransaction();
                            ft.replace(R.id.frame_container, frag);
                            ft.commit();
                        }
                    }
                });
        rvMainList.setAdapter(mainListAdapter);
    }

    private void getCities() {
        // Both table refreshes follow one pattern: on success the stored rows are emptied, then
        // the reply's result array goes to the manager to be stored. Errors and string replies do
        // nothing, so the stored rows stay as they were.
        DataLoader.getRequest(this.getActivity(), "https://api.provider.example/mobile/getCities", new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(ANError error) {

            }

            @Override
            public void onConnectionSuccess(JSONObject result) {
                // The reply can arrive after the fragment has left its activity; then nothing is
                // emptied or stored.
                if (getActivity() != null) {
                    DatabaseHandler.getInstance(getActivity()).emptyCities();
                    JSONArray json = result.optJSONArray("result");
                    CityManager.JSONParser(json, getActivity());
                }
            }

            @Override
            public void onConnectionSuccess(String result) {

            }

            @Override
            public void onConnectionError(int error, String request) {

            }
        });

        DataLoader.getRequest(this.getActivity(), "https://api.provider.example/mobile/getRegions", new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(ANError error) {

            }

            @Override
            public void onConnectionSuccess(JSONObject result) {
                if (getActivity() != null) {
                    DatabaseHandler.getInstance(getActivity()).emptyRegions();
                    JSONArray json = result.optJSONArray("result");
                    RegionManager.JSONParser(json, getActivity());
                }
            }


            @Override
            public void onConnectionSuccess(String result) {

            }

            @Override
            public void onConnectionError(int error, String request) {

            }
        });

        // The token arrives asynchronously; a failed task or a null result stores and sends
        // nothing.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                // Get new Instance ID token
                                String token = task.getResult().getToken();
                                // Saved with the application context before the attachment check,
                                // so the token is kept even if the fragment has left. Sending
                                // needs the activity and its resources, so it stops there.
                                PreferencesHelper.set_token(AppController.getAppContext(), token);
                                if (!isAdded()) return;
                                sendToServer(token);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the token together with the user id, read from default preferences under a key taken
     * from a string resource. Uri.encode escapes characters in the token that would break the
     * query string; replies are only logged.
     */
    private void sendToServer(String token) {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String userid = pm.getString(getString(R.string.userid), "null");
        String url = "https://api.provider.example/mobile/insertFcmToken?unique_id=" + userid + "&token=" + Uri.encode(token);
        DataLoader.getRequest(getActivity(), url, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(ANError e) {
                Log.d("", "");
            }

            @Override
            public void onConnectionSuccess(JSONObject result) {
                Log.d("", "");
            }

            @Override
            public void onConnectionSuccess(String result) {
                Log.d("", "");
            }

            @Override
            public void onConnectionError(int error, String request) {

            }
        });
    }

}
