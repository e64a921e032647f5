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
import sy.sawaisp.sawapp.model.items.CityItem;

public class CityManager {
    public static ArrayList<CityItem> JSONParser(JSONArray cityArray, Context context) {
        ArrayList<CityItem> cities = new ArrayList<>();
        try {
            for (int i = 0; i < cityArray.length(); i++){
                JSONObject o = (JSONObject) cityArray.get(i);
                CityItem city = new CityItem();
                city.setId(o.getInt("cityId"));
                city.setName(o.getString("cityText"));
                cities.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cities.add(InsertHint(context));
        saveCities(context, cities);
        return cities;
    }

    public static CityItem InsertHint(Context context){
        CityItem item = new CityItem();
        item.setName(context.getResources().getString(R.string.choose_area));
        item.setId(0);
        return item;
    }

    public static ArrayList<CityItem> GetDBCities(Context context) {
        ArrayList<CityItem> items = new ArrayList<>();
        DatabaseHandler db = DatabaseHandler.getInstance(context);

        try {
            db.createDataBase(context);
            items = (ArrayList<CityItem>) db.getAllCities();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            db.openDataBase(context);
        } catch(SQLException sqle){
            throw sqle;
        }
        return items;
    }

    public static void saveCities(final Context context, final ArrayList<CityItem> cityItems) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHandler db = DatabaseHandler.getInstance(context);
                try {
                    db.createDataBase(context);
                    for (CityItem city : cityItems){
                        db.addCity(city);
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
