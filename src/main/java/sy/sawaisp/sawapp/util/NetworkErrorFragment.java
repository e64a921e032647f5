/*
 * Shows a network-error screen with a retry button. Pressing the button puts
 * MainList.currentFragment back into frame_container, so retrying returns to the screen the error
 * replaced. Tools.test_internet_connection is what swaps this fragment in.
 */
package sy.sawaisp.sawapp.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.MainList;

public class NetworkErrorFragment extends Fragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.network_error, container, false);
        ((TextView) v.findViewById(R.id.network_error)).setTypeface(Home.elham);
        Button b = v.findViewById(R.id.check_connection);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must contain frame_container, and MainList.currentFragment
                // must hold a fragment, or this replace cannot show anything.
                getActivity().getSupportFragmentManager()
                        .beginTransaction().replace(R.id.frame_container, MainList.currentFragment).commit();
            }
        });

        return v;
    }




}
