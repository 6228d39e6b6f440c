/*
 * Turns each incoming Firebase message into a system notification. onMessageReceived scans the
 * data payload, taking the title from any key containing "title" and the text from any key
 * containing "body", with both defaulting to the app name. sendNotification then posts them with a
 * tap action that opens SplashViewController, carrying the text as the "messageBody" extra.
 */
package com.norlelin.custom.firebase;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norlelin.R;
import com.norlelin.SplashViewController;
import com.norlelin.custom.Global;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private NotificationManager notificationManager = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Global.ShowLog("zzm-onMessageReceived");
        String strTitle = this.getString(R.string.app_name);
        String strMessage = this.getString(R.string.app_name);
        try {
			if(remoteMessage.getData() != null){
				for (String key : remoteMessage.getData().keySet()) {
				    // Skips keys that contain "google", empty keys, and keys containing "null" in
				    // any case. The matching below is a substring test, so if several keys match,
				    // the last one iterated wins.
				    if (!key.contains("google") && !key.equalsIgnoreCase("")  && !key.toLowerCase().contains("null")) {
				        String value = "";
						try {
							value = remoteMessage.getData().get(key);
					        Global.ShowLog("keyValue-key = " + key + " , value = " + value);
					        // Empty values are ignored so the app-name default survives; for
					        // example, title="" keeps the app name.
					        if(key.contains("title") && !value.equalsIgnoreCase(""))
					        	strTitle  = value;
					        if(key.contains("body") && !value.equalsIgnoreCase(""))
					        	strMessage  = value;
						} catch (Exception e) {
					        Global.ShowLog("keyValue-inner-error = " + e.getMessage());
						}
				    } 
				}
			}
		} catch (Exception e) {
	        Global.ShowLog("keyValue-key-error = " + e.getMessage());
		}
        sendNotification(strTitle,strMessage);
    }
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private void sendNotification(String strTitle, String strMessage) { 
   		
		Intent objIntent = new Intent(this, SplashViewController.class);
		objIntent.putExtra("messageBody", strMessage);
    	// Request code 0 with FLAG_ONE_SHOT means this pending intent can be fired only once.
    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,objIntent, PendingIntent.FLAG_ONE_SHOT);
    	Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	
    	Notification.Builder builder =  new Notification.Builder(this)
        .setPriority(Notification.PRIORITY_MAX)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(strTitle)
        .setContentText(strMessage)
		.setAutoCancel(true)
        .setSound(soundUri)
        .setContentIntent(pendingIntent);
    	
		notificationManager =(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
        // The fixed notification id 0 means each new message replaces the previous notification
        // rather than adding another.
        notificationManager.notify(0, builder.build());
    }
}
