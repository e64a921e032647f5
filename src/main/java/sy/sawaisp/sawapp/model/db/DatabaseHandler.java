/*
 * Manages the app's SQLite file sawa.sqlite, which ships as an asset, through a process-wide
 * SQLiteOpenHelper. createDataBase copies the asset into the app's databases directory when no
 * file is there. onUpgrade swaps the installed file for a fresh asset copy and carries over the
 * rows of the messages and notifications tables. The remaining methods read and write
 * notifications, cities, regions, maqsams (PBX items) and chat messages through the helper's
 * shared connection. Many of them close that connection after use, and the helper reopens it on
 * the next getReadableDatabase or getWritableDatabase call.
 */
package sy.sawaisp.sawapp.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.model.items.ChatMessageItem;
import sy.sawaisp.sawapp.model.items.CityItem;
import sy.sawaisp.sawapp.model.items.NotificationItem;
import sy.sawaisp.sawapp.model.items.PBXItem;
import sy.sawaisp.sawapp.model.items.RegionItem;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sawa.sqlite";
    /**
     * Raising this number makes the helper call onUpgrade on the next open, which replaces the
     * file with the asset copy while keeping messages and notifications.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Holds the application context when created via getInstance; it is used for asset access and
     * paths in onUpgrade and for the placeholder city name.
     */
    private final Context myContext;
    private static DatabaseHandler instance;
    /**
     * Set only by openDataBase as a separate read-only connection, and released by close().
     */
    private SQLiteDatabase myDataBase;

    // Table Notifications Title and its Columns names
    private static final String TABLE_Notifications = "tbl_notification";
    /**
     * The local row key, distinct from n_id, which stores the notification's own id; lookups and
     * deletes below go by this _Id.
     */
    private static final String KEY_ID = "_Id";
    private static final String KEY_N_ID = "n_id";
    private static final String KEY_Title = "title";
    private static final String KEY_Details = "details";
    //Table Cities
    private static final String TABLE_Cities = "tbl_cities";
    private static final String cityID = "_id";
    private static final String cityName = "city_ar_name";
    //Table Areas
    private static final String TABLE_Areas = "tbl_regions";
    private static final String regionID = "_id";
    private static final String region_name = "region_name";
    private static final String regionCityID = "region_city_id";
    //Table MAQSAMS
    private static final String TABLE_MAQSAMS = "tbl_maqsams";
    private static final String maqsamID = "_id";
    private static final String maqsamName = "maqsam_name";
    private static final String maqsamCityID = "city_id";
    //Table Messages
    private static final String TABLE_MESSAGES = "tbl_messages";
    /**
     * Despite its name, this holds the message's id; the messages table declares no primary key,
     * so repeated ids are stored as separate rows.
     */
    private static final String userId = "_id";
    private static final String text = "text";
    private static final String isMe = "is_me";
    private static final String date = "date";




    /**
     * Keeps the application context rather than the caller's, so an Activity passed in is not held
     * for the life of the process.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        if (DatabaseHandler.instance == null) {
            DatabaseHandler.instance = new DatabaseHandler(context.getApplicationContext());
        }
        return DatabaseHandler.instance;
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String NUMBER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * is_me is a TEXT column; getAllMessages treats a message as the user's own only when that
     * text equals "1".
     */
    public static final String SQL_CREATE_TABLE_MESSAGES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + " (" +
                    userId + NUMBER_TYPE + " " + COMMA_SEP +
                    text + TEXT_TYPE + COMMA_SEP +
                    isMe + TEXT_TYPE + COMMA_SEP +
                    date + TEXT_TYPE +
                    " )";

    /**
     * _id is INTEGER PRIMARY KEY, so in SQLite it is the rowid and must be unique.
     */
    public static final String SQL_CREATE_TABLE_Cities =
            "CREATE TABLE IF NOT EXISTS " + TABLE_Cities + " (" +
                    cityID + " INTEGER PRIMARY KEY," +
                    cityName + TEXT_TYPE +
                    " )";
    public static final String SQL_CREATE_TABLE_Areas =
            "CREATE TABLE IF NOT EXISTS " + TABLE_Areas + " (" +
                    regionID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    region_name + TEXT_TYPE + COMMA_SEP +
                    regionCityID + NUMBER_TYPE +
                    " )";
    public static final String SQL_CREATE_TABLE_MAQSAMS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_MAQSAMS + " (" +
                    maqsamID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    maqsamName + TEXT_TYPE + COMMA_SEP +
                    maqsamCityID + NUMBER_TYPE +
                    " )";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        myContext = context;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase(Context context) throws IOException {

        boolean dbExist = checkDataBase(context);

        if(!dbExist) {
            // Opening once runs onCreate if needed and creates the databases directory, so the
            // FileOutputStream in copyDataBase has a folder to write into; the copy then
            // overwrites the empty file.
            this.getWritableDatabase();
            // Closed before the copy, so the open connection (and its journal) can't hide the copied file.
            this.close();
            try {
                copyDataBase(context);
            } catch (IOException e) {
                // A copy failure surfaces as an unchecked Error, not as the IOException the method
                // declares.
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(Context context){
        if (context != null) {
            String path = context.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME;
            // Only existence is tested, so a present file of any content or version counts as
            // installed and is never re-copied here.
            return myContext.getDatabasePath(path).exists();
        } else {
            return false;
        }
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * @param context
     */
    private void copyDataBase(Context context) throws IOException{
        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
        // Path to the just created empty db
        String outFileName = context.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME;
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks: a 3000-byte asset is written as 1024, 1024 and 952 bytes,
        // then read returns -1 and the loop ends.
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void openDataBase(Context context) throws SQLException {
        //Open the database
        String myPath = context.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME;
        // Opens its own read-only connection, independent of the helper's getReadableDatabase and
        // getWritableDatabase connection.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        // Closes the read-only connection from openDataBase before the helper's own connection, so
        // one call releases both.
        if(myDataBase != null)
            myDataBase.close();
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion ,int newVersion) {
        // Renames the installed file by appending DB_old to its name, copies the asset file into the
        // original path, then moves the saved messages and notifications into it.
        File dbFile = new File(myContext.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME);
        File dbrenamed = new File(myContext.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME + "DB_old");
        // After the rename, the original path is free for the asset copy, while the helper's db
        // argument still refers to the renamed file.
        dbFile.renameTo(dbrenamed);
        try {
            // A failed copy is only logged, and execution continues into the row transfer below.
            copyDataBase(myContext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try
        {
            // The renamed file is read through the helper's own connection: its upgrade transaction
            // keeps any other connection out of that file.
            SQLiteDatabase dbOld = db;
            // A second, read-write connection directly on the fresh copy receives the carried-over
            // rows.
            SQLiteDatabase dbNew = SQLiteDatabase.openDatabase(myContext.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
            // Only these two tables hold user data to keep; cities, regions and maqsams come from
            // the new asset as shipped.
            for (String table : new String[]{TABLE_MESSAGES, TABLE_Notifications}) {
                Cursor cursor = dbOld.query(table, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // Copies every column of the row, including the _Id or _id key, so the row
                    // keys from the old file are reused in the new one.
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    dbNew.insert(table, null, values);
                }
                cursor.close();
            }
            dbNew.close();
            File dbFileOld = new File(myContext.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME+"DB_old");
            dbFileOld.delete();
        }
        catch (Exception re)
        {
            // Any failure during the transfer is only logged; the helper still records the new
            // version once onUpgrade returns, so the upgrade is not retried.
            re.printStackTrace();
        }

    }
    /**
     * Creates only cities, messages, regions and maqsams; tbl_notification is not among them, so
     * the notification methods depend on the table being present in the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_Cities);
        db.execSQL(SQL_CREATE_TABLE_MESSAGES);
        db.execSQL(SQL_CREATE_TABLE_Areas);
        db.execSQL(SQL_CREATE_TABLE_MAQSAMS);
    }




    /**
     * Saves the item's name as title and its id as n_id; _Id is left for SQLite to fill.
     */
    public void addNotificationsItem(NotificationItem notificationItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_Title, notificationItem.getName());
        values.put(KEY_Details, notificationItem.getDetails());
        values.put(KEY_N_ID, notificationItem.getId());
        db.insert(TABLE_Notifications, null, values);
        db.close();
    }
    /**
     * The caller supplies the city id, and the connection stays open afterwards.
     */
    public void addCity(CityItem cityItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(cityID, cityItem.getId());
        values.put(cityName, cityItem.getName());
        db.insert(TABLE_Cities, null, values);
    }
    /**
     * Stores the region with the id of the city it belongs to, which getAllRegions later filters
     * on.
     */
    public void addRegion(RegionItem regionItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(regionID, regionItem.getId());
        values.put(region_name, regionItem.getName());
        values.put(regionCityID, regionItem.getCityId());
        db.insert(TABLE_Areas, null, values);
    }

    /**
     * Looks up a row by its local _Id; if no row matches, the cursor has no current row and the
     * getString calls below throw.
     */
    public NotificationItem getNotificationsItem(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_Notifications, new String[]{KEY_ID, KEY_N_ID,
                        KEY_Title, KEY_Details}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        // n_id is parsed as an int, so a non-numeric value throws NumberFormatException; the
        // returned item carries n_id, not _Id.
        NotificationItem not = new NotificationItem(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_N_ID))),
                cursor.getString(cursor.getColumnIndex(KEY_Title)), cursor.getString(cursor.getColumnIndex(KEY_Details)));
        cursor.close();
        db.close(); // Closing database connection
        return not;
    }

    /**
     * Returns the newest rows first, by descending _Id; each item's id is the local _Id, which is
     * the key deleteNotificationsItem and getNotificationsItem expect.
     */
    public List<NotificationItem> getAllNotificationsItems() {
        List<NotificationItem> notificationItemList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + DatabaseHandler.TABLE_Notifications + " ORDER BY " + DatabaseHandler.KEY_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NotificationItem notificationItem = new NotificationItem();
                notificationItem.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
                Log.v("NotificationID", cursor.getString(cursor.getColumnIndex(KEY_ID)));
                notificationItem.setName(cursor.getString(cursor.getColumnIndex(KEY_Title)));
                notificationItem.setDetails(cursor.getString(cursor.getColumnIndex(KEY_Details)));

                // Adding notification to list
                notificationItemList.add(notificationItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return notification list
        Log.v("Notifications List", notificationItemList.toString());
        return notificationItemList;
    }
    /**
     * There is no ORDER BY, so messages come back in whatever order SQLite returns them.
     */
    public List<ChatMessageItem> getAllMessages() {
        List<ChatMessageItem> messageItemList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + DatabaseHandler.TABLE_MESSAGES;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ChatMessageItem chatMessageItem = new ChatMessageItem();
                chatMessageItem.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(userId))));
                chatMessageItem.setName(cursor.getString(cursor.getColumnIndex(text)));
                chatMessageItem.setDate(cursor.getString(cursor.getColumnIndex(date)));
                // Only the exact text "1" marks the user's own message; any other value means
                // false, and a NULL makes equals throw.
                if(cursor.getString(cursor.getColumnIndex(isMe)).equals("1"))
                    chatMessageItem.setMe(true);
                else
                    chatMessageItem.setMe(false);
                Log.v("isMe", cursor.getString(cursor.getColumnIndex(isMe)));
                // Adding message to list
                messageItemList.add(chatMessageItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return message list
        Log.v("Messages List", messageItemList.toString());
        return messageItemList;
    }
    /**
     * getIsme is stored in the TEXT column is_me and read back as true only if its text form is
     * "1".
     */
    public void InsertMessage(ChatMessageItem chatMessageItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(userId, chatMessageItem.getId());
        values.put(text, chatMessageItem.getName());
        values.put(date, chatMessageItem.getDate());
        values.put(isMe, chatMessageItem.getIsme());
        db.insert(TABLE_MESSAGES, null, values);
        db.close();
    }

    /**
     * Rows whose _id is 0 or below are skipped, and a placeholder with id -1 is put first: ids 0,
     * 3 and 5 give [placeholder, 3, 5], in ascending id order.
     */
    public List<CityItem> getAllCities() {
        List<CityItem> cityList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + DatabaseHandler.TABLE_Cities + " ORDER BY " + cityID + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CityItem cityItem = new CityItem();
                int cid = Integer.parseInt(cursor.getString(cursor.getColumnIndex(cityID)));
                if (cid > 0) {
                    cityItem.setId(cid);
                    cityItem.setName(cursor.getString(cursor.getColumnIndex(cityName)));
                    // Adding city to list
                    cityList.add(cityItem);
                }
                // Logs every row, including the skipped ones.
                Log.i("CityName", cursor.getString(cursor.getColumnIndex(cityName)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Added after the query so the placeholder is always at index 0, even when the table is
        // empty.
        cityList.add(0, new CityItem(-1, myContext.getResources().getString(R.string.choose_state), true));
        // return city list
        return cityList;
    }
    /**
     * The int id is concatenated into the SQL, so only digits can enter the query; results are
     * sorted by name, and no placeholder is added, so the list is empty when nothing matches.
     */
    public List<RegionItem> getAllRegions(int id) {
        List<RegionItem> regionList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + DatabaseHandler.TABLE_Areas+" WHERE "+regionCityID+ " = "+id+" ORDER BY "+region_name
                + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                RegionItem regionItem = new RegionItem();
                regionItem.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(regionID))));
                // Sets the city id from the argument rather than from the column; the WHERE clause
                // makes the two equal.
                regionItem.setCityId(id);
                regionItem.setName(cursor.getString(cursor.getColumnIndex(region_name)));

                // Adding region to list
                regionList.add(regionItem);
                Log.i("regionName", cursor.getString(cursor.getColumnIndex(region_name)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return region list
        return regionList;
    }
    /**
     * Same pattern as getAllRegions, reading the maqsams table of one city into PBXItem objects
     * sorted by name.
     */
    public List<PBXItem> getAllMaqsams(int id) {
        List<PBXItem> maqsamlist = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + DatabaseHandler.TABLE_MAQSAMS+" WHERE "+maqsamCityID+ " = "+id+" ORDER BY "+maqsamName
                + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                PBXItem pbxItem = new PBXItem();
                pbxItem.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(maqsamID))));
                pbxItem.setCityId(id);
                pbxItem.setName(cursor.getString(cursor.getColumnIndex(maqsamName)));

                // Adding maqsam to list
                maqsamlist.add(pbxItem);
                Log.i("maqsamName", cursor.getString(cursor.getColumnIndex(maqsamName)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return maqsam list
        return maqsamlist;
    }


    /**
     * Matches the local _Id as a string argument, so this takes the ids that
     * getAllNotificationsItems sets on its items.
     */
    public void deleteNotificationsItem(String notitication_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DatabaseHandler.TABLE_Notifications, KEY_ID + " = ?",
                new String[]{notitication_id});
        db.close();
    }
    /**
     * Removes every row but keeps the table, so addRegion can refill it; the connection stays
     * open.
     */
    public void emptyRegions() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+  TABLE_Areas);
    }
    /**
     * Removes every city row while keeping the table; getAllCities afterwards returns only the
     * placeholder.
     */
    public void emptyCities() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+  TABLE_Cities);
    }
}
