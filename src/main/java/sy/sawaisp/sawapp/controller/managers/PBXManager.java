/*
 * Builds PBX lists for a city, either from a server JSON array or from the local database, each
 * ending with a localized prompt entry. Unlike the city and region parsers, this one does not save
 * parsed PBXs to the database.
 */
package sy.sawaisp.sawapp.controller.managers;

import android.content.Context;
import android.database.SQLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.model.db.DatabaseHandler;
import sy.sawaisp.sawapp.model.items.PBXItem;

public class PBXManager {
    /**
     * Each element needs integer CityID and PBXID and string PBXText. The hint is appended inside
     * the try, so a malformed element leaves a partial list without the hint.
     */
    public static ArrayList<PBXItem> JSONParser(JSONArray PBXArray, Context context) {
        ArrayList<PBXItem> PBXList = new ArrayList<>();
        try {
            for (int i = 0; i < PBXArray.length(); i++) {
                JSONObject o = (JSONObject) PBXArray.get(i);
                PBXItem PBX = new PBXItem();
                PBX.setCityId(o.getInt("CityID"));
                PBX.setId(o.getInt("PBXID"));
                PBX.setName(o.getString("PBXText"));
                PBXList.add(PBX);
            }
            PBXList.add(InsertHint(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return PBXList;
    }

    public static PBXItem InsertHint(Context context){
        PBXItem item = new PBXItem();
        item.setName(context.getResources().getString(R.string.choose_PBX));
        item.setId(0);
        return item;
    }

    /**
     * Reads only the PBXs stored for city_id. The prompt entry appended here is built with -1
     * values, not the id 0 that InsertHint uses, so code checking for a chosen PBX must allow for
     * whichever value its list came with.
     */
    public static List<PBXItem> GetDBPBXs(Context context, int city_id) {
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        List<PBXItem> items;
        try {
            db.createDataBase(context);
            items = db.getAllMaqsams(city_id);
            items.add(new PBXItem(-1, context.getString(R.string.choose_PBX), -1));
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            // Opens with the application context, where the other managers pass the context they
            // were given.
            db.openDataBase(context.getApplicationContext());
        } catch(SQLException sqle){
            throw sqle;
        }
        return items;
    }
}
