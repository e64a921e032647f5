/*
 * The contact screen as a fragment. It inflates contact_us and sets the Home.elham typeface on its
 * text. Each time its view is created, it posts a fixed Arabic title string on the default
 * EventBus for subscribers taking String events.
 */
package sy.sawaisp.sawapp.controller.views.slidingmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;

public class ContactUs extends Fragment {

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public ContactUs() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_us, container, false);
        TextView text = rootView.findViewById(R.id.contact_text);
        text.setTypeface(Home.elham);
        EventBus.getDefault().post("اتصل بنا");
        return rootView;
    }
}
