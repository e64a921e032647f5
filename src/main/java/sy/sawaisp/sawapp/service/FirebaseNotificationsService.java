/*
 * Handles Firebase Cloud Messaging events for the app. A new device token is stored in preferences
 * and then posted through DataLoader. An incoming data message is routed by its "type" field. A
 * support chat message is saved through ChatMessageManager, then either broadcast locally to the
 * open chat screen or shown as a system notification; a notification-only message goes straight to
 * sendNotification. The static OnlineSupport.active flag is the only shared state that chooses
 * between the broadcast and the notification.
 */
package sy.sawaisp.sawapp.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.managers.ChatMessageManager;
import sy.sawaisp.sawapp.controller.views.main.Home;
import sy.sawaisp.sawapp.controller.views.main.OnlineSupport;
import sy.sawaisp.sawapp.model.items.ChatMessageItem;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class FirebaseNotificationsService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        //send new device token to server
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("fcm_token", token);
        // The token is saved before the request, so it is kept locally whatever happens to the
        // post.
        PreferencesHelper.set_token(this,token);
        //updated user with new token;
        DataLoader.postRequest(this,"",params,null);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // type 0: support chat message, saved and shown in the chat or notified; type 1: notification only
        if(remoteMessage.getData().size() > 0 && remoteMessage.getData().get("type") != null){
            String type = remoteMessage.getData().get("type");
            if(type.equalsIgnoreCase("0")){
                //new incoming message
                String message = remoteMessage.getData().get("message");
                // The message is wrapped with the stored user id and a label made of the
                // message_sent string plus the current local date and time, so the saved entry
                // records when it reached this device.
                ChatMessageItem msgPacket = new ChatMessageItem(PreferencesHelper.get_user_id(getApplicationContext()),message,false,getResources().getString(R.string.message_sent)+" "+DateFormat.getDateTimeInstance().format(new Date()));
                ChatMessageManager.InsertMessage(getApplicationContext(),msgPacket);
                // This static flag is read from the messaging service, so it must track whether
                // the chat screen is showing. If it doesn't, messages are broadcast with no
                // receiver listening, or notified while the chat is open.
                if(OnlineSupport.active){
                    DisplayMessage(message);
                }else{
                    sendNotification("الدعم الفني",message);
                }
            }else if(type.equalsIgnoreCase("1")){
                sendNotification("الدعم الفني",remoteMessage.getData().get("message"));
            }
        }

    }


    private void DisplayMessage(String message){
        // A receiver must register with LocalBroadcastManager for this exact action string and
        // read the "message" extra; the broadcast stays inside the app process.
        Intent intent = new Intent("custom-event-name");
        // add data
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private  void sendNotification(String title , String mesg){
        Intent intent = new Intent(this,Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once. Tapping the notification opens
        // Home, and CLEAR_TOP closes any activities above an existing Home.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat
                .Builder(this,"AtcineChannelId")
                .setSmallIcon(R.drawable.sawa_logo).setContentTitle(title).setContentText(mesg).setStyle(new NotificationCompat.BigTextStyle().bigText(mesg))
                .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Oreo and later devices, create a channel for notifications
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "AtcineChannelId";// The id of the channel.
            CharSequence name = "Notifications";// The user-visible name of the CHANNEL
            int importance = NotificationManager.IMPORTANCE_HIGH;// The user-visible importance of the Channel
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Id 0 is reused for every notification, so each new message replaces the previous one and
        // only the latest stays in the shade.
        notificationManager.notify(0,notificationBuilder.build());

    }

}
