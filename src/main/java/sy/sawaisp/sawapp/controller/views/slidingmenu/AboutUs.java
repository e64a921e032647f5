/*
 * The about screen as a fragment. It inflates about_us and sets the Home.elham typeface on its
 * text. Each time its view is created, it posts a fixed Arabic title string on the default
 * EventBus, where subscribers taking String events receive it.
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

public class AboutUs extends Fragment {

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public AboutUs() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_us, container, false);
        TextView text = rootView.findViewById(R.id.about_text);
        text.setTypeface(Home.elham);
        EventBus.getDefault().post("من نحن");
        return rootView;
    }
}
