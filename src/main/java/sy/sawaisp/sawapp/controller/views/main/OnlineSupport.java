/*
 * Runs the online support chat screen. Typed messages are shown at once and handed to
 * ChatMessageManager for sending one second later, while support replies arrive as local
 * broadcasts and are shown as messages from the other side. Saved history is loaded one second
 * after the view is built. A second receiver, active only while the screen is resumed, enables the
 * send button once preferences record that the token reached the server. Play services are checked
 * each time the view is created.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.AppController;
import sy.sawaisp.sawapp.controller.adapters.ChatAdapter;
import sy.sawaisp.sawapp.controller.managers.ChatMessageManager;
import sy.sawaisp.sawapp.model.items.ChatMessageItem;
import sy.sawaisp.sawapp.util.PreferencesHelper;

public class OnlineSupport extends Fragment {
    private static final String TAG = "OnlineSupport";
    /**
     * True only between onResume and onPause; being static, it is shared across all instances.
     */
    public static boolean active = false;
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ListView messagesContainer;
    private Button sendBtn;
    private EditText messageET;
    private ArrayList<ChatMessageItem> messages;
    private ChatAdapter adapter;


    public OnlineSupport() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here; onResume registers it and onPause unregisters it, so it acts only
        // while the screen is resumed. It only ever enables the button, never disables it.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    sendBtn.setEnabled(true);
                }
            }
        };
        // The reply receiver is a field set up when the fragment is constructed, so it already
        // exists here. It stays registered until onDestroy, longer than the view lives.
        LocalBroadcastManager.getInstance(AppController.getAppContext()).registerReceiver
                (mMessageReceiver, new IntentFilter("custom-event-name"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_online_support, container,
                false);

        initControls(v);
        checkPlayServices();

        EventBus.getDefault().post("الدعم المباشر");

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;

        LocalBroadcastManager.getInstance(AppController.getAppContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    public void onPause() {
        active = false;
        LocalBroadcastManager.getInstance(AppController.getAppContext()).unregisterReceiver
                (mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(AppController.getAppContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // Shows incoming support replies as messages from the other side
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            ChatMessageItem msg = new ChatMessageItem(PreferencesHelper.get_user_id(AppController.getAppContext()), message, false, getString(R.string.message_sent) + " " + DateFormat.getDateTimeInstance().format(new Date()));
            messages.add(msg);
            ChatMessageManager.displayMessage(msg, adapter, messagesContainer);
        }
    };

    private void initControls(View v) {
        messagesContainer = v.findViewById(R.id.messagesContainer);
        messageET = v.findViewById(R.id.messageEdit);
        sendBtn = v.findViewById(R.id.chatSendButton);
        messages = new ArrayList<>();
        // After 1000 ms the loaded history replaces the message list, a new adapter starts empty,
        // and each loaded message is shown one at a time through displayMessage.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                messages = ChatMessageManager.loadHistory(AppController.getAppContext());
                adapter = new ChatAdapter(getActivity(), new ArrayList<ChatMessageItem>());
                messagesContainer.setAdapter(adapter);
                Log.v("MEssageCount", String.valueOf(messages.size()));
                for (int i = 0; i < messages.size(); i++) {
                    Log.v("isMe", String.valueOf(messages.get(i).getIsme()));
                    ChatMessageManager.displayMessage(messages.get(i), adapter, messagesContainer);
                }
            }
        }, 1000);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String messageText = messageET.getText().toString();
                // Empty input is ignored and the field is left as it is.
                if (TextUtils.isEmpty(messageText)) {
                    return;
                }
                String datetime = DateFormat.getDateTimeInstance().format(new Date());
                final ChatMessageItem chatMessage = new ChatMessageItem(PreferencesHelper.get_user_id(AppController.getAppContext()), messageText, true, getString(R.string.message_sent) + " " + datetime);
                // The field is cleared at once. The send runs 1000 ms later on the main thread,
                // while the message is appended and displayed right away.
                messageET.setText("");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatMessageManager.SendMessage(chatMessage, AppController.getAppContext(), adapter, messages, getActivity());
                    }
                }, 1000);

                messages.add(chatMessage);
                ChatMessageManager.displayMessage(chatMessage, adapter, messagesContainer);
            }
        });
    }

    /**
     * A recoverable problem shows the Play services error dialog; any other finishes the host
     * activity. Both cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppController.getAppContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                getActivity().finish();
            }
            return false;
        }
        return true;
    }
}
