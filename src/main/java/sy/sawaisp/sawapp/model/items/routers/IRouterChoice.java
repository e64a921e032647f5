package sy.sawaisp.sawapp.model.items.routers;

import android.content.Context;

import java.util.ArrayList;

public interface IRouterChoice {
    /*
    * this abstract method return result after try to login to route if succeeded
    * it return "true"
    * */
    String Login(Context context);
    /**
     * Implementations store the parsed values on the router and signal success through is_value
     * rather than throwing.
     */
    void getInformation();
    ArrayList<String> DisplayRouterSettingsResults(Context context);
    void SaveRouterStatistics(Context context);
}
