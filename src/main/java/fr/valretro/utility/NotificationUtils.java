/*
 * Builds and posts three kinds of local notifications: a destination alert that opens a deep link,
 * a chat message alert and a chat information alert. The two chat alerts open ChatActivity. Each
 * kind is posted under its own fixed id, so a new one replaces the earlier notification of that
 * kind instead of stacking. All three share the same icon and auto-cancel, plus the vibration and
 * light settings built from integer resources by the two helpers at the end. Only the destination
 * alert honours the mute time and the user's preference switch.
 */
package fr.valretro.utility;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import fr.valretro.R;
import fr.valretro.activity.ChatActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.service.ChatService;

public class NotificationUtils {
	
	public static final int NOTIFICATION_WINGIT_ID = 1;
	public static final int NOTIFICATION_CHAT_ID = 2;
	public static final int NOTIFICATION_CHAT_INFORMATION_ID = 3;
	
	/**
	 * Epoch-millisecond cutoff before which destination alerts are dropped. The default 0 never
	 * mutes, since the current time is always later. It is public and mutable, and in this class
	 * only pushNotificationFromWingit reads it.
	 */
	public static long MUTE_NOTIFICATIONS_UNTIL_TIME = 0;

	/**
	 * Push notification Wingit.
	 * @param context The Context for the operation.
	 */
    public static void pushNotificationFromWingit(Context context, String deeplink, String city){
		if(deeplink == null || deeplink.equals("")){
			return;
		}
		
		long now = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
		if(now < MUTE_NOTIFICATIONS_UNTIL_TIME) {
			return;
		}
		boolean activated = true;
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext());
		// A missing preference counts as switched on; only an explicit false stops the alert.
		if (shared.contains("pref_switch_1")) {
			activated = shared.getBoolean("pref_switch_1", true);
		}
		if(!activated){
			return;
		}
		
    	// The deep link becomes the intent's data URI, so the system resolves whichever activity
    	// handles that URI. The extra marks the launch as coming from a notification.
    	Intent intentClick = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
    	intentClick.putExtra("extra_notification_click", true);
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
		// reused and its extras are replaced by this intent's.
		PendingIntent pendingIntentClick = PendingIntent.getActivity(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

		// Every {0} in the resource text is replaced by city, which must be non-null or
		// String.replace throws.
		String message = context.getResources().getString(R.string.destination_notification_message).replace("{0}", city);
		
		Notification notification = new android.support.v7.app.NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setContentTitle(context.getResources().getString(R.string.app_name))
	        .setContentText(message)
			.setContentIntent(pendingIntentClick)
	        .setAutoCancel(true) // Dismiss notification when clicked.
	        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
	        .setVibrate(getNotificationVibrationPattern(context)) // Defined in integers
			.setLights(
					getNotificationLightColor(context), 
					context.getResources().getInteger(R.integer.NOTIFICATION_LIGHT_DURATION), 
					context.getResources().getInteger(R.integer.NOTIFICATION_LIGHT_DELAY))
			.build();
		
		
		// Launch notification
		NotificationManagerCompat.from(context).notify(NOTIFICATION_WINGIT_ID, notification);
    }
    
    public static void pushNotificationFromChat(Context context, String message){
    	Bundle chatExtras = QuickBloxUtils.getChatExtras(context);
    	Intent intentClick = new Intent(context, ChatActivity.class);
    	intentClick.putExtra("extra_notification_click", true);
		if(chatExtras != null)intentClick.putExtras(QuickBloxUtils.getChatExtras(context));
		// Both chat methods build intents for the same component with request code 0. They
		// therefore share one PendingIntent, and the extras of the most recent call win.
		PendingIntent pendingIntentClick = PendingIntent.getActivity(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

		// The message joins ChatService's list before the notification title and text are
		// requested from ChatService.
		ChatService.getMessageList().add(message);
		
		Notification notification = new android.support.v7.app.NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setContentTitle(ChatService.getNotificationTitle())
	        .setContentText(ChatService.getNotificationMessage(message))
			.setContentIntent(pendingIntentClick)
	        .setAutoCancel(true) // Dismiss notification when clicked.
	        .setStyle(new NotificationCompat.BigTextStyle().bigText(ChatService.getNotificationMessage(message)))
	        .setVibrate(getNotificationVibrationPattern(context)) // Defined in integers
			.setLights(
					getNotificationLightColor(context), 
					context.getResources().getInteger(R.integer.NOTIFICATION_LIGHT_DURATION), 
					context.getResources().getInteger(R.integer.NOTIFICATION_LIGHT_DELAY))
			.build();

		
		// Launch notification
		NotificationManagerCompat.from(context).notify(NOTIFICATION_CHAT_ID, notification);
    }

	public static void pushNotificationInformationFromChat(Context context){
		Bundle chatExtras = QuickBloxUtils.getChatExtras(context);
		Intent intentClick = new Intent(context, ChatActivity.class);
		intentClick.putExtra("extra_notification_click", true);
		if(chatExtras != null)intentClick.putExtras(QuickBloxUtils.getChatExtras(context));
		// Nothing is posted unless the chat extras carry extra_supervisor_available set to true.
		// Otherwise the intent built above is discarded.
		if(chatExtras != null && chatExtras.containsKey("extra_supervisor_available")
				&& chatExtras.getBoolean("extra_supervisor_available")) {
			PendingIntent pendingIntentClick = PendingIntent.getActivity(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new android.support.v7.app.NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(context.getResources().getString(R.string.chat_notification_information_title))
					.setContentText(context.getResources().getString(R.string.chat_notification_information_message))
					.setContentIntent(pendingIntentClick)
					.setAutoCancel(true) // Dismiss notification when clicked.
					.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.chat_notification_information_message)))
					.setVibrate(getNotificationVibrationPattern(context)) // Defined in integers
					.setLights(
							getNotificationLightColor(context),
							context.getResources().getInteger(R.integer.NOTIFICATION_LIGHT_DURATION),
							context.getResources().getInteger(R.integer.NOTIFICATION_LIGHT_DELAY))
					.build();

			// Launch notification
			NotificationManagerCompat.from(context).notify(NOTIFICATION_CHAT_INFORMATION_ID, notification);
		}
	}
    
    /**
     * Define the notification vibration pattern.
     * @param context The Context for the operation.
     * @return a vibration pattern.
     */
    public static long[] getNotificationVibrationPattern(Context context){
    	// Android's pattern alternates off and on durations, starting with a wait, so this gives
    	// two pulses. For example, delay 200 and duration 300 mean wait 200, vibrate 300, wait
    	// 200, vibrate 300, for 1000 ms in all.
    	return new long[] { 
    			context.getResources().getInteger(R.integer.NOTIFICATION_VIBRATION_DELAY),
    			context.getResources().getInteger(R.integer.NOTIFICATION_VIBRATION_DURATION),
				context.getResources().getInteger(R.integer.NOTIFICATION_VIBRATION_DELAY),
				context.getResources().getInteger(R.integer.NOTIFICATION_VIBRATION_DURATION)
				};
    }
    
    /**
     * Define the notification light color.
     * @param context The Context for the operation.
     * @return a light color.
     */
    public static int getNotificationLightColor(Context context){
    	
    	// Packs alpha 0 with the R, V and B resource values (each expected in 0–255) as
    	// 0xAARRGGBB, so 255, 0, 0 gives 0x00FF0000.
    	return Color.argb(
    			0, 
    			context.getResources().getInteger(R.integer.NOTIFICATION_LIGHT_R), 
    			context.getResources().getInteger(R.integer.NOTIFICATION_LIGHT_V), 
    			context.getResources().getInteger(R.integer.NOTIFICATION_LIGHT_B) 
    			);
    }
}
