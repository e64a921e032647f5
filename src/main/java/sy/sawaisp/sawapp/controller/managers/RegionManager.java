/*
 * Turns the server's region list into RegionItem objects, each tied to a city id, and caches them
 * in the local database on a background thread. No hint is added while parsing; InsertHint
 * supplies one separately. As in the other managers, database work goes create, write, then open.
 */
package sy.sawaisp.sawapp.controller.managers;

import android.content.Context;
import android.database.SQLException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.model.db.DatabaseHandler;
import sy.sawaisp.sawapp.model.items.RegionItem;

public class RegionManager {
    /**
     * Each element needs integer cityId and regionId and string regionText. On a malformed element
     * the loop stops, and the regions parsed so far are still saved and returned.
     */
    public static ArrayList<RegionItem> JSONParser(JSONArray regionArray, Context context) {
        ArrayList<RegionItem> regionList = new ArrayList<>();
        try {
            for (int i = 0; i < regionArray.length(); i++) {
                JSONObject o = (JSONObject) regionArray.get(i);
                RegionItem region = new RegionItem();
                region.setCityId(o.getInt("cityId"));
                region.setId(o.getInt("regionId"));
                region.setName(o.getString("regionText"));
                regionList.add(region);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same list object is both returned to the caller and iterated by the saving thread.
        saveRegions(context, regionList);
        return regionList;
    }

    /**
     * Both the id and the city id are 0, and the label is the same choose_area text as the city
     * hint.
     */
    public static RegionItem InsertHint(Context context){
        RegionItem item = new RegionItem();
        item.setName(context.getResources().getString(R.string.choose_area));
        item.setId(0);
        item.setCityId(0);
        return item;
    }

    /**
     * Starts a thread and returns at once; an IOException inside it becomes an Error on that
     * thread.
     */
    public static void saveRegions(final Context context, final ArrayList<RegionItem> regionItems) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHandler db = DatabaseHandler.getInstance(context);
                try {
                    db.createDataBase(context);
                    for (RegionItem region : regionItems){
                        db.addRegion(region);
                    }
                } catch (IOException ioe) {
                    throw new Error("Unable to create database");
                }

                try {
                    db.openDataBase(context);
                } catch(SQLException sqle){
                    throw sqle;
                }
            }
        });
        thread.start();
    }
}
