/*
 * Shows a fixed list of six sales points, each with a name, an address and a phone number, in a
 * RecyclerView. onCreateView inflates the layout, reads the stored user id, creates the empty list
 * and finds the RecyclerView. Only then does it call getMainSalesPoints, which fills the list and
 * attaches a new SalesPointAdapter. Last, it posts a fixed title string to the default EventBus.
 * Nothing is fetched from the network or read from GPS.
 */
package sy.sawaisp.sawapp.controller.views.main.sub_main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.SalesPointAdapter;
import sy.sawaisp.sawapp.model.items.SalesPointItem;
import sy.sawaisp.sawapp.util.GPSTracker;

public class MainSalesPoints extends Fragment {
    private View rootView;
    private static final String TAG = MainSalesPoints.class.getSimpleName();
    private List<SalesPointItem> salespoints;
    private RecyclerView rvNSP;
    private String userid;
    double latitude = 0.0;
    double longitude = 0.0;

    private SalesPointAdapter salesPointAdapter ;
    private GPSTracker gps;

    public MainSalesPoints() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_location, container, false);

        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // If no user id has been stored yet, the string "-1" is used.
        userid = myPrefs.getString(getString(R.string.userid),"-1");

        // The list has to exist before getMainSalesPoints runs, because that method appends to it.
        salespoints = new ArrayList<SalesPointItem>();
        // rvNSP must be found before getMainSalesPoints is called, since that method sets the
        // adapter on it.
        rvNSP = rootView.findViewById(R.id.sp_list);
        getMainSalesPoints();
        // The title is posted on every view creation, after the list has been bound.
        EventBus.getDefault().post("مراكز سوا الرئيسية");
        return rootView;
    }

    /**
     * Every entry is built in code with the same placeholder phone number. They are added in a
     * fixed order, sp1 to sp6, and that order is how they are shown.
     */
    private void getMainSalesPoints(){

        SalesPointItem sp1 = new SalesPointItem();
        sp1.set_name("المركز الرئيسي");
        sp1.set_address("مدينة المثال - طريق النموذج - رقم 1");
        sp1.set_phoneNumber("000-0000");


        SalesPointItem sp2 = new SalesPointItem();
        sp2.set_name("مركز البرامكة");
        sp2.set_address("مدينة المثال - طريق النموذج - رقم 2");
        sp2.set_phoneNumber("000-0000");


        SalesPointItem sp3 = new SalesPointItem();
        sp3.set_name("مركز الشعلان");
        sp3.set_address("مدينة المثال - طريق النموذج - رقم 3");
        sp3.set_phoneNumber("000-0000");


        SalesPointItem sp4 = new SalesPointItem();
        sp4.set_name("مركز حماه");
        sp4.set_address("مدينة المثال - طريق النموذج - رقم 4");
        sp4.set_phoneNumber("000-0000");

        SalesPointItem sp5 = new SalesPointItem();
        sp5.set_name("مركز اللاذقية");
        sp5.set_address("مدينة المثال - طريق النموذج - رقم 5");
        sp5.set_phoneNumber("000-0000");

        SalesPointItem sp6 = new SalesPointItem();
        sp6.set_name("مركز السويداء");
        sp6.set_address("مدينة المثال - طريق النموذج - رقم 6");
        sp6.set_phoneNumber("000-0000");


        salespoints.add(sp1);
        salespoints.add(sp2);
        salespoints.add(sp3);
        salespoints.add(sp4);
        salespoints.add(sp5);
        salespoints.add(sp6);

        // A new adapter wraps the whole list. If the view is recreated, a new list is built as
        // well, so entries are never duplicated.
        salesPointAdapter = new SalesPointAdapter(getActivity(), salespoints);
        rvNSP.setAdapter(salesPointAdapter);

    }
}
