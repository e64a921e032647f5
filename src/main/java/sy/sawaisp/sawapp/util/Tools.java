/*
 * Static helpers shared by the screens. They cover toasts and alert dialogs, and a connectivity
 * check that can also show an error to the user. A loading popup is shown and hidden through
 * LoaderPopUp, and epoch seconds are converted into a Calendar or a year/month/day string.
 */
package sy.sawaisp.sawapp.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.views.custom.LoaderPopUp;
import sy.sawaisp.sawapp.controller.views.main.Activation;
import sy.sawaisp.sawapp.controller.views.main.MainList;
import sy.sawaisp.sawapp.controller.views.main.News;

public class Tools {

   public static final String BASE_URL = "https://api.provider.example/mobile/";


    public static void msg(String msg, Context c){
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean test_internet_connection(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns true only when the active network is connected or connecting and also available.
        // A network that exists but is unavailable returns false with no message.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            if(activeNetwork.isAvailable()){
                return true;
            }else{
                return false;
            }
        }else{
            // The cast runs before the try, so when there is no network the context must be an
            // AppCompatActivity, or a ClassCastException reaches the caller.
            AppCompatActivity activity = (AppCompatActivity) c;
            try {
                // Nothing is shown while News is the current fragment. On Activation a toast
                // appears; on any other activity NetworkErrorFragment replaces frame_container.
                if(!(MainList.currentFragment instanceof News)){
                    if(activity instanceof Activation){
                        msg(activity.getString(R.string.no_internet_connection),activity);
                   }else{
                       activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,new NetworkErrorFragment()).commit();
                   }
                }
            }catch (Exception e){
                // A failed fragment transaction is only logged, and the method still returns
                // false.
                Log.d("SAWA UTIL","Can't get the fragment manager with this");
            }
        }
        return false;
    }


    public static ProgressDialog pDialog ;


    public static void showDialog(String title , String message, int icon,Context c) {

        try{
            AlertDialog alertDialog = new AlertDialog.Builder(c).create();
            // Set Dialog Title
            alertDialog.setTitle(title);
            // Set Dialog Message
            alertDialog.setMessage(message);
            alertDialog.setIcon(icon);
            alertDialog.show();
        }catch (Exception ex){
            Log.d("Dialog Error :", "Show Dialog: " + ex.getMessage());
        }
    }

    public static void createpdialog(Context c){

    }

    public static void showpDialog(FragmentActivity a) {
        LoaderPopUp.show(a);
    }

    public static void hidepDialog() {
        LoaderPopUp.dismissLoader();

    }

    public static String convertdate(long bookingDate){
        Calendar current= Calendar.getInstance();
        // The input is in seconds, so it is scaled to milliseconds. The device's default time zone
        // decides which day it falls on.
        current.setTimeInMillis(bookingDate * 1000L);
        // Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded, so month index 2
        // prints as 3, not 03.
        return current.get(Calendar.YEAR)+ "/"+ (current.get(Calendar.MONTH)+1) +"/"+ current.get(Calendar.DAY_OF_MONTH);

    }

    public static Calendar GetDate (long bookingDate){
        Calendar current= Calendar.getInstance();
        current.setTimeInMillis(bookingDate * 1000L);
        return current;
    }

    public static Boolean CompareNowDate(Calendar cal){

        Calendar now = Calendar.getInstance();
        Log.v("Now date", now.getTime().toString());
        // Returns true only if cal is strictly later than now; the same instant or any past time
        // gives false.
        if(now.before(cal)){
            return true;
        }else {
            return false;
        }
    }

}
