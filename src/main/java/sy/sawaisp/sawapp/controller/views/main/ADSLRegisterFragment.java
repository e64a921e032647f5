/*
 * Builds the ADSL subscription request form: text fields for full name, landline and mobile
 * number, plus three spinners for city, PBX and speed, filled from CityManager, PBXManager and
 * ADSLManager. Picking a city with an id other than -1 reloads the PBX spinner with that city's
 * entries. The send button runs ValidateInputs, shows a progress dialog and, one second later,
 * hands the typed text and the three selected ids to ADSLManager.SendRegistration. The hosting
 * activity must implement OnFragmentInteractionListener, which onAttach enforces.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.PRParentSpinnerAdapter;
import sy.sawaisp.sawapp.controller.managers.ADSLManager;
import sy.sawaisp.sawapp.controller.managers.CityManager;
import sy.sawaisp.sawapp.controller.managers.PBXManager;
import sy.sawaisp.sawapp.model.items.ADSLItem;
import sy.sawaisp.sawapp.model.items.CityItem;
import sy.sawaisp.sawapp.model.items.PBXItem;
import sy.sawaisp.sawapp.util.Tools;

/**
 * Fragment with the ADSL subscription request form.
 * Activities that contain this fragment must implement the
 * {@link ADSLRegisterFragment.OnFragmentInteractionListener} interface.
 * Use the {@link ADSLRegisterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ADSLRegisterFragment extends Fragment {

    /**
     * All spinners except PBXSpinner are bound in onCreateView; PBXSpinner is looked up only when
     * a city with an id other than -1 is selected.
     */
    Spinner citySpinner, PBXSpinner, adslSpinner;
    /**
     * These lists back the spinner adapters; an item whose id is -1 is treated as "no choice" by
     * the city listener and by ValidateInputs.
     */
    ArrayList<CityItem> cityItems;
    ArrayList<PBXItem> PBXItemList;
    ArrayList<ADSLItem> adslItems;
    EditText fullName, phone, mobilePhone;

    /**
     * Set in onAttach and cleared in onDetach, so it is null while detached, which onButtonPressed
     * checks before calling it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment ADSLRegisterFragment.
     */
    public static ADSLRegisterFragment newInstance() {
        // No arguments are passed; all state is built in onCreateView.
        return new ADSLRegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_adslregister, container, false);
        fullName=rootView.findViewById(R.id.full_name);
        phone=rootView.findViewById(R.id.phone);
        mobilePhone=rootView.findViewById(R.id.mobile_phone);
        // The city list is loaded on each view creation and wrapped by the adapter below.
        cityItems=CityManager.GetDBCities(getActivity());
        citySpinner= rootView.findViewById(R.id.city);
        PRParentSpinnerAdapter<CityItem> cityadapter =
                new PRParentSpinnerAdapter<CityItem>(getActivity(), android.R.layout.simple_spinner_item,
                                        cityItems);
        cityadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityadapter);
        // Android also calls onItemSelected for the spinner's initial selection, so the PBX list
        // is filled when the form first shows if the first city has a real id.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // load the PBX list of the selected city
                if(((CityItem)citySpinner.getSelectedItem()).getId()!=-1) {
                    // A city with id -1 skips this block and leaves the PBX spinner as it was;
                    // otherwise a new adapter replaces the previous city's list.
                    PBXItemList =(ArrayList<PBXItem>) PBXManager.GetDBPBXs(getActivity(),
                            ((CityItem) citySpinner.getSelectedItem()).getId());
                    PBXSpinner = rootView.findViewById(R.id.PBX);
                    Log.v("PBXCount",String.valueOf(PBXItemList.size()));
                    PRParentSpinnerAdapter<PBXItem> pbxAdapter =
                            new PRParentSpinnerAdapter<PBXItem>(getActivity(), android.R.layout.simple_spinner_item, PBXItemList);
                    pbxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    PBXSpinner.setAdapter(pbxAdapter);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        adslItems=ADSLManager.GetADSLSpeeds(getActivity());
        adslSpinner= rootView.findViewById(R.id.adsl);
        PRParentSpinnerAdapter<ADSLItem> adslAdapter =
                new PRParentSpinnerAdapter<ADSLItem>(getActivity(), android.R.layout.simple_spinner_item,
                        adslItems);
        adslAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adslSpinner.setAdapter(adslAdapter);
        rootView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless every check passes.
                if(ValidateInputs()) {
                    Tools.createpdialog(getActivity());
                    Tools.showpDialog(getActivity());
                    // The three ids are captured now, at click time, while the text fields are
                    // read only when the delayed task runs 1000 ms later, so edits made in that
                    // second are what gets sent.
                    final int PBXId = ((PBXItem)PBXSpinner.getSelectedItem()).getId();
                    final int cityId = ((CityItem)citySpinner.getSelectedItem()).getId();
                    final int adslId = ((ADSLItem)adslSpinner.getSelectedItem()).getId();
                    // The handler is created inside a click callback, which runs on the main
                    // thread, so the Runnable runs on the main thread too.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            ADSLManager.SendRegistration(getActivity(),fullName.getText().toString(),
                                                            phone.getText().toString(),
                                                            mobilePhone.getText().toString(),
                                                            cityId,PBXId,adslId);
                        }
                    }, 1000);

                }
            }
        });
        // Posts a fixed string on the default EventBus each time the view is created.
        EventBus.getDefault().post("تسجيل طلب اشتراك");
        return  rootView;
    }
    /**
     * The checks do not stop at the first failure, so every bad field gets its own error mark in
     * one pass before the result is returned.
     */
    public Boolean ValidateInputs(){
        Boolean res=true;
        if(fullName.getText().toString().equals("")){
            fullName.setError(getString(R.string.enter_full_name));
            res= false;
        }
        // Landline must be 6 to 8 digits only: "1234567" passes, while "12345" or "123-456" fails.
        if(!phone.getText().toString().matches("^[0-9]{6,8}$")){
            phone.setError(getString(R.string.enter_right_phone));
            res= false;
        }
        // Mobile must be "9639" followed by exactly 8 digits, 12 digits in all: "963912345678"
        // passes, "0912345678" fails.
        if(!mobilePhone.getText().toString().matches("^9639\\d{8}$")){
            mobilePhone.setError(getString(R.string.enter_valid_mob));
            res= false;
        }
        // A city or speed still on its id -1 entry produces a single toast message instead of a
        // field error.
        if(((CityItem)citySpinner.getSelectedItem()).getId()==-1 ||
          ((ADSLItem)adslSpinner.getSelectedItem()).getId()==-1) {
            Tools.msg(getString(R.string.enter_other), getActivity());
            res = false;
        }
        return res;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Casting here makes a host that lacks the interface fail at once with a message naming the
     * activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
