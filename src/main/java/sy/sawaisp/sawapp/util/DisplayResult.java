/*
 * Shows a result screen with a message passed in through fragment arguments. newInstance stores
 * the text in a Bundle and onCreate reads it back. onCreateView then puts it into the success
 * layout, so the message survives the system recreating the fragment.
 */
package sy.sawaisp.sawapp.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;

public class DisplayResult extends Fragment {

    String  msg;

    public static final DisplayResult newInstance(String msg){
        DisplayResult f = new DisplayResult();
        Bundle bdl = new Bundle(2);
        bdl.putString("msg", msg);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msg = getArguments().getString("msg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.success,container,false);
        TextView tx = v.findViewById(R.id.op_success);
        // An empty message keeps the text the layout already has.
        if(msg.length() > 0){
            tx.setText(msg);
        }
        // Every message except the change-package success text swaps the action image for the done
        // drawable; that one message keeps the layout's own image.
        if(!msg.equalsIgnoreCase(getString(R.string.change_package_success))){
            ImageView im = v.findViewById(R.id.action);
            im.setImageDrawable(getResources().getDrawable(R.drawable.done));
        }
        // Home.elham is a static typeface, so the text uses whatever it holds when this view is
        // created.
        tx.setTypeface(Home.elham);
        return v;
    }
}
