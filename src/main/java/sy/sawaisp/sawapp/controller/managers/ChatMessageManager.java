/*
 * Sends chat messages to the server, keeps the chat list view in step, and reads and writes
 * message history in the local database. SendMessage encodes the text into a GET URL along with
 * the user id and the stored token. On success it stores the message locally after a one-second
 * delay; on failure it relabels the message as not sent in the adapter. History reads and single
 * inserts both go through the shared DatabaseHandler instance, creating the database before use
 * and opening it afterwards.
 */
package sy.sawaisp.sawapp.controller.managers;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.os.Handler;
import android.widget.ListView;

import com.androidnetworking.error.ANError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.adapters.ChatAdapter;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.model.db.DatabaseHandler;
import sy.sawaisp.sawapp.model.items.ChatMessageItem;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class ChatMessageManager {
    /**
     * Does not add the message to the adapter; it only changes the message's date label on failure
     * and stores the message on success.
     */
    public static void SendMessage(final ChatMessageItem chatMessage, final Context context, final ChatAdapter adapter, final List<ChatMessageItem> messages, final Activity activity){
        String url = null;
        try {
            // URLEncoder uses form encoding, which turns spaces into "+". Replacing "+" with %20
            // makes them read as spaces in a query string, e.g. "hi there" becomes "hi%20there". A
            // literal "+" in the text is already encoded as %2B, so it is unaffected.
            url = "https://api.provider.example/mobile/send?userId="+PreferencesHelper.get_user_id(context)+"&regId="
                    +PreferencesHelper.get_token(context)+"&msg="
                    + URLEncoder.encode(chatMessage.getName(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DataLoader.getStringRequest(context, url, new HashMap<String, String>(), new ConnectionDelegate() {
            @Override
            public void onConnectionSuccess(JSONObject response) {

            }

            @Override
            public void onConnectionSuccess(String response) {
                // Handler() binds to the calling thread's Looper, so this callback must run on a
                // thread that has one. The insert is scheduled before the reply is parsed, so the
                // message is stored even when the reply is not valid JSON.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InsertMessage(context, chatMessage);
                    }
                }, 1000);
                try {
                    JSONObject message = new JSONObject(response);
                    // A false "message" flag only shows the away notice; the message is still
                    // stored.
                    if (!message.getBoolean("message")){
                        Tools.msg(context.getString(R.string.away), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(int status, String messageResponse) {
                Tools.msg(context.getString(R.string.message_not_sent), context);
                markNotSent(adapter, chatMessage, context);
            }

            @Override
            public void onConnectionError(ANError error) {
                Tools.msg(context.getString(R.string.message_not_sent), context);
                markNotSent(adapter, chatMessage, context);
            }
        });
    }

    public static void displayMessage(ChatMessageItem message, ChatAdapter adapter, ListView listView) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll(listView);
    }

    public static void scroll(ListView listView) {
        // Selecting index count - 1 brings the newest row into view, e.g. the 10th row when there
        // are 10.
        listView.setSelection(listView.getCount() - 1);
    }

    public static void markNotSent(ChatAdapter adapter, ChatMessageItem message, Context context) {
        // The not-sent text replaces the message's date, so the row shows it where the time would
        // be.
        message.setDate(context.getString(R.string.message_not_sent));
        adapter.notifyDataSetChanged();
    }

    public static ArrayList<ChatMessageItem> loadHistory(Context context) {
        ArrayList<ChatMessageItem> items = new ArrayList<>();
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        try {
            // createDataBase runs before any query so the database exists. An IOException there is
            // rethrown as an Error, which callers catching Exception will not catch.
            db.createDataBase(context);
            items = (ArrayList<ChatMessageItem>) db.getAllMessages();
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

    /**
     * Runs on the calling thread; from SendMessage that is the Handler's thread, one second after
     * the reply arrives.
     */
    public static void InsertMessage(Context context, ChatMessageItem item){
        DatabaseHandler db = DatabaseHandler.getInstance(context);
        try {
            db.createDataBase(context);
            db.InsertMessage(item);
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            db.openDataBase(context);
        } catch(SQLException sqle){
            throw sqle;
        }
    }
}
