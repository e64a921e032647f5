/*
 * Provides the fixed list of bank entries, each pairing a bank name with its account text, both
 * read from string resources. A lazily created, process-wide instance is returned by getInstance,
 * but it holds no state. getBanksData builds a new list on every call, resolving the strings
 * through the Context it is given.
 */
package sy.sawaisp.sawapp.model.Lists;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.model.items.BankItem;

public class BankList {



    private static BankList instance;



    private BankList(Context context) {

    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls return it
     * unchanged whatever context they pass.
     */
    public static synchronized BankList getInstance(Context context) {
        if (BankList.instance == null) {
            BankList.instance = new BankList(context.getApplicationContext());
        }
        return BankList.instance;
    }

    /**
     * Returns a new mutable list of seven entries in a fixed order; changes a caller makes to it
     * do not affect later calls.
     */
    public List<BankItem> getBanksData(Context context) {
        List<BankItem> bankItemList = new ArrayList<>();
        bankItemList.add(new BankItem(context.getString(R.string.audeh_name),context.getString(R.string.audeh_account)));
        bankItemList.add(new BankItem(context.getString(R.string.islamic_syria_name),context.getString(R.string.islamic_syria_account)));
        bankItemList.add(new BankItem(context.getString(R.string.barakeh_name),context.getString(R.string.barakeh_account)));
        bankItemList.add(new BankItem(context.getString(R.string.sham_name),context.getString(R.string.sham_account)));
        bankItemList.add(new BankItem(context.getString(R.string.arabic_name),context.getString(R.string.arabic_account)));
        bankItemList.add(new BankItem(context.getString(R.string.international_trade_finanace_name),context.getString(R.string.international_trade_finanace_account)));
        bankItemList.add(new BankItem(context.getString(R.string.real_estate_name),context.getString(R.string.real_estate_account)));
        return bankItemList;
    }

}
