/*
 * Logs in to a home router and shows its line statistics. FactoryRouterChoice builds an
 * IRouterChoice chosen by the fragment's "id" argument. onCreateView makes the first attempt at
 * once with default credentials. The button makes later attempts with the IP, user name and
 * password the user typed in. LoginTask calls Login and SaveRouterStatistics in the background,
 * then in onPostExecute either reveals the input fields after a connection or credential failure,
 * or opens a full-screen dialog with the results. The sentFirst flag is shared between attempts
 * and decides whether a failure message is shown.
 */
package sy.sawaisp.sawapp.controller.views.main.sub_main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.AppController;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.items.routers.FactoryRouterChoice;
import sy.sawaisp.sawapp.model.items.routers.IRouterChoice;
import sy.sawaisp.sawapp.util.Tools;

public class RouterSettings extends Fragment{

    private static final String TAG = RouterSettings.class.getSimpleName();
    View rootView;
    Button but;
    EditText ip, username, password;
    /**
     * This is false until the first failed attempt. After that, every failure also writes its
     * message into the result2 view.
     */
    boolean sentFirst = false;

    Bundle bundle;

    IRouterChoice iRouterChoice;

    public RouterSettings() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG,"In frag's on create view");
        rootView = inflater.inflate(R.layout.fragment_router_settings, container, false);

        but = rootView.findViewById(R.id.button);
        ip = rootView.findViewById(R.id.ip);
        username = rootView.findViewById(R.id.username);
        password = rootView.findViewById(R.id.password);


        // The fragment requires arguments; the id defaults to 1 when the key is absent.
        bundle = getArguments();
        int i = bundle.getInt("id", 1);

        // Ids 5 and 6 each get their own default user name and password, and every other id shares
        // a third pair. All of them use the same base URL.
        if (i == 5) iRouterChoice = FactoryRouterChoice.getChoiceObj(i, "http://192.168.1.1", "admin", "password");
        else if (i == 6) iRouterChoice = FactoryRouterChoice.getChoiceObj(i, "http://192.168.1.1", "guest", "guest");
        else iRouterChoice = FactoryRouterChoice.getChoiceObj(i, "http://192.168.1.1", "admin", "admin");
        // The automatic first attempt runs before the user has entered anything.
        new LoginTask().execute(iRouterChoice);


        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                final InputMethodManager inputManager =
                        (InputMethodManager)
                                getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(
                        getActivity().getWindow().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // The id is read again from the arguments, so a retry uses the same router type as
                // the first attempt.
                int i = getArguments().getInt("id", 1);
                iRouterChoice = FactoryRouterChoice.getChoiceObj(i, formatIP(ip.getText().toString()),
                        username.getText().toString(), password.getText().toString());
                new LoginTask().execute(iRouterChoice);
            }
        });

        return rootView;
    }

    public String formatIP( String ip) {
        if (!ip.contains("http://"))
            return "http://" + ip;
        return ip;
    }

    /**
     * title holds the string returned by Login, which onPostExecute compares with the failure
     * messages. ce keeps the router object so its results can be read after the login finishes.
     */
    private class LoginTask extends AsyncTask<IRouterChoice, Void, Void> {

        String title;
        IRouterChoice ce;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Tools.createpdialog(getActivity());
            Tools.showpDialog(getActivity());
        }

        @Override
        protected Void doInBackground( IRouterChoice... params) {
            // Only the first argument is used.
            IRouterChoice i = params[0];

            // The login uses the activity, while the statistics are saved with the application
            // context.
            title = i.Login(getActivity());
            i.SaveRouterStatistics(AppController.getAppContext());
            ce = i;
            return null;
        }

        @Override
        protected void onPostExecute( Void result) {

            Tools.hidepDialog();
            // The dialog is hidden first, so it closes even when the fragment is gone. Only then
            // do the view updates stop.
            if (!isAdded()) return;
            but.setVisibility(View.VISIBLE);

            TextView result_view = rootView.findViewById(R.id.result);
            result_view.setTypeface(Home.elham);

            TextView result_view2 = rootView.findViewById(R.id.result2);
            result_view2.setTypeface(Home.elham);

            // A failure is recognised only by matching the returned title against two localized
            // string resources. The first failure just reveals the input fields without a message.
            if ((title.equals(getActivity().getString(R.string.no_connection)) ||
                    title.equals(getActivity().getString(R.string.name_pass_error))) && !sentFirst) {
                ip.setVisibility(View.VISIBLE);
                username.setVisibility(View.VISIBLE);
                password.setVisibility(View.VISIBLE);
                but.setVisibility(View.VISIBLE);
                sentFirst = true;


            } else if ((title.equals(getActivity().getString(R.string.no_connection)) ||
                    title.equals(getActivity().getString(R.string.name_pass_error))) && sentFirst) {

                // On later failures the message is shown, and the fields stay visible for another
                // try.
                result_view2.setText(title);
                ip.setVisibility(View.VISIBLE);
                username.setVisibility(View.VISIBLE);
                password.setVisibility(View.VISIBLE);
                but.setVisibility(View.VISIBLE);
                sentFirst = true;

            } else {
                // This is the success path. It clears any old error, and the results list must
                // hold at least five entries, because indexes 0 to 4 fill the dialog's five text
                // views.
                result_view2.setText("");
                final ArrayList<String> results = ce.DisplayRouterSettingsResults(getActivity());
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.setContentView(R.layout.router_settings_dialog);

                TextView SNR_title = dialog.findViewById(R.id.SNR_margin_title);
                SNR_title.setTypeface(Home.elham);
                SNR_title.setText(results.get(0));

                TextView SNR_details = dialog.findViewById(R.id.SNR_margin_details);
                SNR_details.setTypeface(Home.elham);
                SNR_details.setText(results.get(1));
                // For enabling scrolling
                SNR_details.setMovementMethod(new ScrollingMovementMethod());

                TextView attenuation_title = dialog.findViewById(R.id.attenuation_title);
                attenuation_title.setTypeface(Home.elham);
                attenuation_title.setText(results.get(2));

                TextView attenuation_details = dialog.findViewById(R.id.attenuation_details);
                attenuation_details.setTypeface(Home.elham);
                attenuation_details.setText(results.get(3));
                // For enabling scrolling
                attenuation_details.setMovementMethod(new ScrollingMovementMethod());

                TextView speed_title = dialog.findViewById(R.id.speed_title);
                speed_title.setTypeface(Home.elham);
                speed_title.setText(results.get(4));

                // For ids 1, 7 and 8 the speed title is hidden.
                if (bundle.getInt("id", 1) == 1 || bundle.getInt("id", 1) == 7
                        || bundle.getInt("id", 1) == 8)
                    speed_title.setVisibility(View.GONE);


                dialog.show();

                Button ok = dialog.findViewById(R.id.ok);
                ok.setText(getActivity().getString(R.string.positive_button));

                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Pressing OK closes the dialog and starts the Home activity.
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), Home.class);
                        startActivity(intent);
                    }
                });
            }

            // The fragment's router object is replaced by the one that just ran, whatever the
            // outcome.
            iRouterChoice = ce;
        }

    }
}
