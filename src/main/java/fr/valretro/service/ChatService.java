/*
 * Receives GCM push messages for the chat and turns them into notifications. onMessageReceived
 * drops a message when stored chat extras hold an expiration date that QuickBloxUtils reports as
 * expired, when the pref_switch_4 preference is off, or when ChatActivity is the top activity. The
 * static messageList is shared process-wide, and the static title and message builders read it to
 * render a summary of up to five messages.
 */
package fr.valretro.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import fr.valretro.activity.ChatActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.utility.NotificationUtils;
import fr.valretro.utility.QuickBloxUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatService extends GcmListenerService {

    /**
     * Static and mutable, shared through getMessageList, which hands out the list itself.
     */
    private static List<String> messageList = new ArrayList<>();
    private static final int NUMBER_OF_MESSAGES = 5;

    public static List<String> getMessageList() {
        return messageList;
    }

    /**
     * Size 0 or 1 uses the singular, so an empty list gives "valreTro : 0 nouveau message".
     */
    public static String getNotificationTitle() {
        StringBuilder title = new StringBuilder("valreTro");
        int size = getMessageList().size();
        if (size > 1)
            title.append(" : " + size + " nouveaux messages");
        else
            title.append(" : " + size + " nouveau message");
        return title.toString();
    }

    /**
     * With two or more stored messages, joins the first five at most with newlines and appends
     * "\n..." when more exist; e.g. seven messages give entries 0 to 4 followed by "...". With
     * zero or one, returns currentMessage and ignores the list.
     */
    public static String getNotificationMessage(String currentMessage) {
        StringBuilder message = new StringBuilder("");
        int size = getMessageList().size();
        if (size > 1) {
            for (int i = 0; i < size && i < NUMBER_OF_MESSAGES; i++) {
                if (i > 0) {
                    message.append("\n");
                }
                message.append(messageList.get(i));
            }
            if (size > NUMBER_OF_MESSAGES)
                message.append("\n...");
        }
        else {
            message.append(currentMessage);
        }
        return message.toString();
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
       Bundle extras = QuickBloxUtils.getChatExtras(getApplicationContext());
        // Without stored extras or an expiration key, no expiry check happens and the message goes
        // on.
        if (extras != null && extras.containsKey("extra_expiration_date")) {
            long expirationDate = extras.getLong("extra_expiration_date");
            if (QuickBloxUtils.isChatExpired(expirationDate)) {
                return;
            }
        }

        // Defaults to true, so notifications stay on until the user turns the preference off.
        boolean notificationActivated = PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext())
                .getBoolean("pref_switch_4", true);

        if (notificationActivated) {

            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is requested; its top activity tells whether the chat screen is
            // already in front.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;

            // A null component, from an empty task list, counts as not being in the chat, so a
            // notification is shown.
            if (cn == null || !cn.getClassName().equals(ChatActivity.class.getName())) {
                String message = data.getString("message");

                // A push without a "message" key posts nothing but is still logged, with null as
                // its text.
                if (message != null) {
                    NotificationUtils.pushNotificationFromChat(getApplicationContext(), message);
                }
                Log.i("Quickblox", "Message reçu de GCM : " + message);
            }
        }
    }

}
