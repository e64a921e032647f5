/*
 * Lets a subscriber pick a new ADSL package and submit the change. When the view is built, it
 * fetches the package list and the member's current price and fills an adapter. The change button
 * then checks the selection, sets the vip flag from the selected id and opens a confirmation
 * dialog whose content depends on whether the selected price is below or above the current price.
 * Confirming sends a change request, and the status code in the reply picks the message shown in a
 * DisplayResult fragment. Both network calls show the progress dialog from Tools and hide it in
 * their callbacks.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import sy.sawaisp.sawapp.controller.adapters.ADSLPackagesAdapter;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.model.items.PackageItem;
import sy.sawaisp.sawapp.util.DisplayResult;
import sy.sawaisp.sawapp.util.NetworkErrorFragment;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

/**
 * A simple {@link Fragment} subclass.
 */
public class AdslPackages extends Fragment {


    private static final String TAG = AdslPackages.class.getSimpleName();


    private RecyclerView rvADSLPackages;
    private ADSLPackagesAdapter adslPackagesAdapter;
    /**
     * Static, so it is shared across instances. Each onCreateView replaces it with a new empty
     * list, which parseJsonPackages fills before handing it to the adapter.
     */
    private static List<PackageItem> packageItems;
    /**
     * Price of the member's current package, from the "member_price" field of the package
     * response. It stays 0 until that response is parsed, and OpenChangeDialog compares the
     * selected price against it.
     */
    private int memberCurrentPrice = 0;
    /**
     * Set to 1 or 0 by the change button before the dialog opens. The change response handler
     * reads it later to choose between the VIP success message and the plain one.
     */
    private int vip = 0;
    /**
     * Wherever both are checked, this package id is preferred over the adapter selection. It
     * starts empty, and while it is empty the adapter's selected id is used instead.
     */
    private String p_id = "";

    public AdslPackages() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.adsl_packages, container, false);
        packageItems = new ArrayList<>();
        rvADSLPackages = rootView.findViewById(R.id.package_list);

        Button btnChangePackage = rootView.findViewById(R.id.submit_change_package);
        btnChangePackage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a connection the click does nothing further here.
                if (Tools.test_internet_connection(getActivity())) {
                    // When neither the adapter nor p_id holds an id, only a prompt to select is
                    // shown.
                    if (adslPackagesAdapter.getSelectedId().isEmpty() && p_id.equalsIgnoreCase("")) {
                        Tools.msg(getResources().getString(R.string.select_please), getActivity());
                    } else {
                        // Selected ids are compared as integers. For example, "30" gives vip 1,
                        // while "114" or "12" give vip 0. The VIP branch passes a single package
                        // id to the dialog; the other branch passes p_id and the selected id.
                        if (Integer.parseInt(adslPackagesAdapter.getSelectedId()) > 24 && Integer.parseInt(adslPackagesAdapter.getSelectedId()) != 114) {
                            vip = 1;
                            if (!p_id.equalsIgnoreCase("") && !p_id.isEmpty()) {
                                OpenChangeDialog(v, p_id, "");
                            } else if (!adslPackagesAdapter.getSelectedId().isEmpty()) {
                                OpenChangeDialog(v, adslPackagesAdapter.getSelectedId(), "");
                            }
                        } else {
                            vip = 0;
                            OpenChangeDialog(v, p_id, adslPackagesAdapter.getSelectedId());
                        }
                    }

                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvADSLPackages.setLayoutManager(linearLayoutManager);

        // The listener above reads this field at click time, so it is already set when any click
        // arrives. The list stays empty until parseJsonPackages calls setList.
        adslPackagesAdapter = new ADSLPackagesAdapter(getActivity(), new ArrayList<PackageItem>());
        rvADSLPackages.setAdapter(adslPackagesAdapter);


        // Packages are requested only when a connection is present; otherwise the list stays
        // empty.
        if (Tools.test_internet_connection(getActivity())) {
            get_package_array();
        }

        // Posts a fixed string on the default EventBus, where any subscriber registered for String
        // events receives it.
        EventBus.getDefault().post("\u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u0633\u0631\u0639\u0629");

        return rootView;
    }


    /**
     * Builds and shows the confirmation dialog for a package change. The form of the dialog comes
     * from comparing the adapter's selected price with memberCurrentPrice: a lower price shows a
     * single-choice list of reasons, a higher price shows a message, and an equal price shows only
     * the two buttons. When the positive button is pressed, p_id and the adapter selection are
     * read again to pick the package id for the request.
     */
    public void OpenChangeDialog(View v, final String data, final String info) {

        // A one-element array lets the anonymous listener write the chosen reason key while the
        // variable stays final. If no reason is chosen it stays empty, and that empty value is
        // sent as the cause.
        final String[] selectedCause = {""};
        // The order here matches the switch below: index 0 maps to "technical_problem", through
        // index 3, which maps to "personal_reasons".
        String[] cause = {getActivity().getString(R.string.technical_problem), getActivity().getString(R.string.no_need4_higher_speed), getActivity().getString(R.string.prices), getActivity().getString(R.string.personal_reasons)};
        if (adslPackagesAdapter.getSelectedId().isEmpty() && p_id.equalsIgnoreCase("")) {
            Tools.msg(getResources().getString(R.string.select_please), getActivity());

        } else {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());


            //if Change from big to small
            if (Integer.parseInt(adslPackagesAdapter.getSelectedPrice()) < memberCurrentPrice) {
                alertDialog.setTitle(R.string.cause);
                // -1 opens the list with no item checked.
                alertDialog.setSingleChoiceItems(cause, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only these fixed keys are stored, not the localized labels, so the
                        // request carries the same value in every language.
                        switch (which) {
                            case 0:
                                selectedCause[0] = "technical_problem";
                                break;
                            case 1:
                                selectedCause[0] = "no_need4_higher_speed";
                                break;
                            case 2:
                                selectedCause[0] = "prices";
                                break;
                            case 3:
                                selectedCause[0] = "personal_reasons";
                                break;
                        }

                    }
                });

            }
            //if change from small to big
            else if (Integer.parseInt(adslPackagesAdapter.getSelectedPrice()) > memberCurrentPrice) {
                alertDialog.setMessage(R.string.decisionBigger);

            }


            alertDialog.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // Same preference as the button: a non-empty p_id wins over the adapter
                    // selection.
                    if (!p_id.equalsIgnoreCase("") && !p_id.isEmpty()) {
                        change_package_request(p_id, selectedCause[0]);
                    } else if (!adslPackagesAdapter.getSelectedId().isEmpty()) {
                        change_package_request(adslPackagesAdapter.getSelectedId(), selectedCause[0]);
                    } else {
                        Tools.msg(getResources().getString(R.string.select_please), getActivity());

                    }

                }
            });
            alertDialog.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling swaps the container to MainList without adding the transaction to
                    // the back stack.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, new MainList()).commit();
                }
            });

            alertDialog.create();
            alertDialog.show();
        }
    }


    /**
     * Shows the progress dialog and requests the package list for the stored user id. A non-null
     * JSON response goes to parseJsonPackages, which hides the dialog. Either error callback hides
     * the dialog and shows a generic error. The String success callback does nothing here, and any
     * exception while building or sending the request is only printed.
     */
    public void get_package_array() {

        try {
            Tools.createpdialog(getActivity());
            Tools.showpDialog(getActivity());
            String url = "https://api.provider.example/mobile/getPackagesInfo?unique_id=" + PreferencesHelper.get_user_id(getActivity());
            Log.v("get_packages_info", url);

            DataLoader.getRequest(getActivity(), url, new HashMap<String, String>(), new ConnectionDelegate() {
                @Override
                public void onConnectionError(int responseCode, String s) {
                    Tools.hidepDialog();
                    Tools.msg(getActivity().getString(R.string.some_error), getActivity());

                }

                @Override
                public void onConnectionError(ANError anError) {
                    Tools.hidepDialog();
                    Tools.msg(getActivity().getString(R.string.some_error), getActivity());
                }

                @Override
                public void onConnectionSuccess(String response) {

                }

                @Override
                public void onConnectionSuccess(JSONObject response) {
                    if (response != null) {
                        parseJsonPackages(response);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress dialog, then reads "status": a value of -1 together with a "message"
     * replaces the screen with that message. Otherwise it stores "member_price" and appends one
     * PackageItem per element of "packages" to packageItems, reading id, name, price and icon as
     * strings, then passes the list to the adapter. A missing key or wrong type throws
     * JSONException, and a generic error is shown.
     */
    public void parseJsonPackages(final JSONObject jobj) {

        try {
            Tools.hidepDialog();
            if (jobj.getInt("status") == -1 && jobj.has("message")) {
                display_fragment(DisplayResult.newInstance(jobj.getString("message")));

            } else {
                // The change dialog's price comparison relies on this value, so it must be set
                // before the user confirms a change.
                memberCurrentPrice = jobj.getInt("member_price");
                JSONArray jarray = jobj.getJSONArray("packages");

                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jo = (JSONObject) jarray.get(i);
                    PackageItem packageItem = new PackageItem();
                    packageItem.setId(jo.getString("id"));
                    packageItem.setName(jo.getString("name"));
                    packageItem.set_price(jo.getString("price"));
                    packageItem.set_icon(jo.getString("icon"));

                    packageItems.add(packageItem);
                }
                adslPackagesAdapter.setList(packageItems);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.msg(getActivity().getString(R.string.some_error), getActivity());
        }
    }

    /**
     * Sends the package change as query parameters: user id, new package id and the reduce-speed
     * cause, which is empty unless a reason was picked. The reply is read as a string and parsed
     * here. Status "1" with vip 1 shows the VIP message, "1" alone shows the success message and
     * "2" shows a waiting message. Any other value, a missing status or unparsable text shows an
     * error message. Connection errors replace the screen with NetworkErrorFragment.
     */
    public void change_package_request(String packageId, String cause) {

        Tools.createpdialog(getActivity());
        String url = "https://api.provider.example/mobile/changeSubscriptionPackage?unique_id=" + PreferencesHelper.get_user_id(getActivity()) + "&new_package_id=" + packageId + "&reduce_speed_cause=" + cause;
        Tools.showpDialog(getActivity());
        Log.i("Change Package :  ", url);

        DataLoader.getStringRequest(getActivity(), url, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionError(int responseCode, String s) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new NetworkErrorFragment()).commit();
                Tools.hidepDialog();
            }

            @Override
            public void onConnectionError(ANError anError) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new NetworkErrorFragment()).commit();
                Tools.hidepDialog();
            }

            @Override
            public void onConnectionSuccess(String response) {
                Tools.hidepDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("status")) {
                        String status = obj.getString("status");
                        //code for vip
                        if (status.equalsIgnoreCase("1") && vip == 1) {
                            display_fragment(DisplayResult.newInstance(getString(R.string.highSpeedVIP)));

                        } else if (status.equalsIgnoreCase("1")) {
                            display_fragment(DisplayResult.newInstance(getString(R.string.change_package_success)));
                        } else if (status.equalsIgnoreCase("2")) {
                            display_fragment(DisplayResult.newInstance(getString(R.string.wait_for_change)));
                        } else {
                            display_fragment(DisplayResult.newInstance(getString(R.string.error_occure)));
                        }
                    } else {
                        display_fragment(DisplayResult.newInstance(getString(R.string.error_occure)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    display_fragment(DisplayResult.newInstance(getString(R.string.error_occure)));
                }
            }

            @Override
            public void onConnectionSuccess(JSONObject response) {

            }
        });

    }

    /**
     * Replaces the main container with the given fragment and adds the transaction to the back
     * stack, so Back returns to this screen. It uses the host activity's fragment manager, so the
     * fragment must be attached.
     */
    private void display_fragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * Shows a title-less dialog from the support_dialog layout, with the given text in the
     * Home.elham typeface. Its button only dismisses the dialog.
     */
    private void show_support_dialog(String msg) {

        final Display display = ((WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int rotation = display.getRotation();
        final Dialog dialog;

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.support_dialog);
        TextView tv_msg = dialog.findViewById(R.id.s_msg);
        tv_msg.setText(msg);
        tv_msg.setTypeface(Home.elham);
        Button button_ok = dialog.findViewById(R.id.cancel_dialog);
        button_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.update_dialog_bg);
        dialog.show();


    }


}
