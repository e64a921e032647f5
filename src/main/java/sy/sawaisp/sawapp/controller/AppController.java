package sy.sawaisp.sawapp.controller;

import android.app.Application;
import android.content.Context;

import java.io.IOException;

import sy.sawaisp.sawapp.model.db.DatabaseHandler;

/**
 * The application class: keeps the application context for code that has no other, and copies the
 * bundled database before any screen opens it.
 */
public class AppController extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // On a fresh install the asset copy has to come before the first query, or the helper
        // creates an empty file that the copy then never replaces.
        try {
            DatabaseHandler.getInstance(this).createDataBase(this);
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
    }

    public static Context getAppContext() {
        return context;
    }
}
