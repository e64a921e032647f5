/*
 * Wraps the app's default SharedPreferences as static getter and setter pairs, one pair per stored
 * value. Each key is the text of a string resource, so reads and writes must use the same
 * resource. Changing a resource's text leaves old values stranded under the old key. Stored values
 * include user ids and code, the device token, cached news, notification and night-mode settings,
 * and several status flags. clear_pref wipes them all at once.
 */
package sy.sawaisp.sawapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import sy.sawaisp.sawapp.R;

public class PreferencesHelper {



    public static String get_user_id(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // The "-1" default means no user id has been stored yet. Callers such as the messaging
        // service use whatever comes back, including this value.
        return sp.getString(c.getResources().getString(R.string.userid),"-1");
    }

    public static void set_user_id(Context c, String uid) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putString(c.getString(R.string.userid), uid);
        // commit writes synchronously and blocks the calling thread until the value is on disk.
        // Its boolean result is not read here, and every setter in this class works the same way.
        edt.commit();
    }

    public static String get_user_name(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // String values other than the user id default to an empty string when nothing has been
        // saved.
        return sp.getString(c.getResources().getString(R.string.user_name),"");
    }

    public static void set_user_name(Context c, String u) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putString(c.getString(R.string.user_name), u);
        edt.commit();
    }

    public static String get_user_temp_id(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        return sp.getString(c.getResources().getString(R.string.user_temp_id),"");
    }

    public static void set_user_temp_id(Context c, String uid) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putString(c.getString(R.string.user_temp_id), uid);
        edt.commit();
    }

    public static String get_user_code(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        return sp.getString(c.getResources().getString(R.string.user_code),"");
    }

    public static void set_user_code(Context c, String uc) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putString(c.getString(R.string.user_code), uc);
        edt.commit();
    }

    public static String get_cached_news(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // The cached news is kept as one string; an empty string means nothing has been cached.
        return sp.getString(c.getResources().getString(R.string.news_c),"");
    }


    public static void set_cached_news(Context c, String cached){
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putString(c.getString(R.string.news_c), cached);
        edt.commit();
    }

    public static Boolean get_display_notification(Context c){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // Notification display, sound and vibration all default to true, so they stay on until set
        // to false.
        return pref.getBoolean(c.getResources().getString(R.string.display_Notification),true);
    }

    public static void set_display_notification(Context c, Boolean display) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        // The value must not be null, because putBoolean takes a primitive and unboxing a null
        // Boolean throws NullPointerException. The same holds for every Boolean setter here.
        edt.putBoolean(c.getString(R.string.display_Notification), display);
        edt.commit();
    }

    public static Boolean get_notification_sound(Context c){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        return pref.getBoolean(c.getResources().getString(R.string.notification_sound), true);
    }

    public static void set_notification_sound(Context c, Boolean status) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putBoolean(c.getString(R.string.notification_sound), status);
        edt.commit();
    }

    public static Boolean get_registration_sent(Context c){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // Defaults to false, so a fresh install counts as not having sent registration.
        return pref.getBoolean(c.getResources().getString(R.string.registration_requested), false);
    }

    public static void set_registration_sent(Context c, Boolean status) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putBoolean(c.getString(R.string.registration_requested), status);
        edt.commit();
    }

    public static Boolean get_notification_vibrate(Context c){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        return pref.getBoolean(c.getResources().getString(R.string.notification_vibrate), true);
    }

    public static void set_notification_vibrate(Context c, Boolean vibrate) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putBoolean(c.getString(R.string.notification_vibrate), vibrate);
        edt.commit();
    }

    public static Boolean getNightMode(Context c){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // Night mode defaults to off.
        return pref.getBoolean(c.getResources().getString(R.string.night_mode), false);
    }

    public static void setNightMode(Context c, Boolean night) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putBoolean(c.getString(R.string.night_mode), night);
        edt.commit();
    }



    public static int get_notifications_period(Context c){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // This key is read with getInt, so it must only ever be written as an int;
        // SharedPreferences throws ClassCastException when a key holds another type. It defaults
        // to 1.
        return pref.getInt(c.getResources().getString(R.string.notification_period), 1);
    }

    public static void set_notifications_period(Context c, int period) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putInt(c.getString(R.string.notification_period), period);
        edt.commit();
    }



    public static int get_notifications_no(Context c){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // The count is read as an int and defaults to 0 on a fresh install.
        return pref.getInt(c.getResources().getString(R.string.notifications_number), 0);
    }

    public static void set_notifications_no(Context c, int no) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putInt(c.getString(R.string.notifications_number), no);
        edt.commit();
    }

    public static Boolean get_location_requested(Context c){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // Unlike the other status flags, this one defaults to true. It reads as already requested
        // until set_location_requested stores false.
        return pref.getBoolean(c.getResources().getString(R.string.location_requested), true);
    }

    public static void set_location_requested(Context c, Boolean requested) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putBoolean(c.getString(R.string.location_requested), requested);
        edt.commit();
    }

    public static Boolean get_validation_status(Context c){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // Defaults to false until a validation result is stored.
        return pref.getBoolean(c.getResources().getString(R.string.valid), false);
    }

    public static void set_validation_status(Context c, Boolean valid) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putBoolean(c.getString(R.string.valid), valid);
        edt.commit();
    }

    public static String get_id(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        return sp.getString(c.getResources().getString(R.string.id),"");
    }

    public static void set_id(Context c, String id) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putString(c.getString(R.string.id), id);
        edt.commit();
    }

    public static String get_token(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // Returns an empty string until set_token stores a value, as the messaging service does
        // when it gets a new token.
        return sp.getString(c.getResources().getString(R.string.token),"");
    }

    public static void set_token(Context c, String token) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putString(c.getString(R.string.token), token);
        edt.commit();
    }

    public static Boolean get_new_version(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // False until set.
        return sp.getBoolean(c.getResources().getString(R.string.new_version), false);
    }

    public static void set_new_version(Context c, Boolean newVersion) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putBoolean(c.getString(R.string.new_version), newVersion);
        edt.commit();
    }

    public static String get_apkurl(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // Returns an empty string when no apk_url has been saved.
        return sp.getString(c.getResources().getString(R.string.apk_url),"");
    }

    public static void  set_apkurl(Context c, String url) {
        SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(c).edit();
        edt.putString(c.getString(R.string.apk_url), url);
        edt.commit();
    }

    public static void clear_pref(Context c){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the default preferences, including keys not written by this class.
        // Afterwards each getter returns its default; for example, get_user_id gives "-1".
        editor.clear().commit();
    }


}
