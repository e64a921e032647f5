/*
 * Spinner adapter for any item type that centres the text of both the closed spinner and its
 * drop-down rows and applies the app's shared typefaces. The count, item and id overrides simply
 * defer to ArrayAdapter.
 */
package sy.sawaisp.sawapp.controller.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.MainList;

public class PRParentSpinnerAdapter<T> extends ArrayAdapter<T> {

    public PRParentSpinnerAdapter(Context aContext, int aResourceId, List<T> objects) {
        super(aContext, aResourceId, objects);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public T getItem(int aPosition) {
        return super.getItem(aPosition);
    }


    @Override
    public long getItemId(int aPosition) {
        return super.getItemId(aPosition);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built by ArrayAdapter's getView from the constructor's layout, not
        // from a separate drop-down layout, and are then given larger 23sp text. That layout must
        // contain a TextView with id text1, or the lookup returns null.
        View mSpinnerView = super.getView(position, convertView, parent);
        TextView mSpinnerText = mSpinnerView.findViewById(android.R.id.text1);
        mSpinnerText.setTypeface(Home.elham);
        mSpinnerText.setTextSize(23f);
        mSpinnerText.setGravity(Gravity.CENTER);
        return mSpinnerView;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = super.getView(position, convertView, parent);
        TextView mSpinnerText = mView.findViewById(android.R.id.text1);
        mSpinnerText.setGravity(Gravity.CENTER);
        mSpinnerText.setTypeface(MainList.elham);
        return mView;
    }


}
