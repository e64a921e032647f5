/*
 * Fills banks_list from BankList's bank data. An inline ArrayAdapter writes each bank's name and
 * account into a bank_item row in the Home.elham typeface. Then the bank_accounts string is posted
 * on the default EventBus.
 */
package sy.sawaisp.sawapp.controller.views.main.sub_main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.model.Lists.BankList;
import sy.sawaisp.sawapp.model.items.BankItem;

/**
 * Lists the banks with the account numbers to pay into.
 */
public class BanksFragment extends Fragment {

    /**
     * Empty public constructor, which the fragment framework needs to recreate the fragment.
     */
    public BanksFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.banks, container, false);
        ListView banksList = rootView.findViewById(R.id.banks_list);
        // The data is fetched again every time the view is created, on the calling thread.
        List<BankItem> banks = BankList.getInstance(getActivity()).getBanksData(getActivity());
        banksList.setAdapter(new ArrayAdapter<BankItem>(getActivity(), R.layout.bank_item, banks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflates its own row because ArrayAdapter's default view expects the layout
                    // to be a single TextView.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.bank_item, parent, false);
                }
                BankItem bank = getItem(position);
                TextView name = convertView.findViewById(R.id.bank_name);
                name.setText(bank.getName());
                name.setTypeface(Home.elham);
                TextView account = convertView.findViewById(R.id.bank_account);
                account.setText(bank.getAccount());
                account.setTypeface(Home.elham);
                return convertView;
            }
        });
        // Posted each time the view is created; any subscriber on the default bus that takes
        // String events receives it.
        EventBus.getDefault().post(getString(R.string.bank_accounts));
        return rootView;
    }
}
