/*
 * Schedules and handles a single wake-up alarm that may notify the user about the chat after a
 * departure. addAlarm reads the departure time from the chat extras, cancels any pending alarm,
 * and sets a new one at departure plus a configured delay when that moment is still ahead. When
 * the alarm fires, onReceive holds a partial wake lock while it checks a preference switch and the
 * chat state before posting the notification.
 */
package fr.valretro.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import fr.valretro.R;
import fr.valretro.app.ApplicationContext;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.NotificationUtils;
import fr.valretro.utility.QuickBloxUtils;

public class ChatAlarmReceiver extends BroadcastReceiver {
    /**
     * Request code shared by addAlarm and deleteAlarm, so both build the same PendingIntent and a
     * cancel targets the alarm that was set.
     */
    private int ALARM_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager)  context.getSystemService(Context.POWER_SERVICE);
        // The wake lock keeps the CPU running until release, so the notification can be posted
        // before the device sleeps.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        // pref_switch_4 defaults to true, so the notification is allowed until the user turns it
        // off.
        if(PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext()).getBoolean("pref_switch_4", true)) {
            if (QuickBloxUtils.isChatActivated(context) && !QuickBloxUtils.isChatOpenedAtleastOnce()) {
                NotificationUtils.pushNotificationInformationFromChat(context);
            }
        }
        wl.release();
    }

    public void addAlarm(Context context){

        if (context != null) {
            Bundle extras = QuickBloxUtils.getChatExtras(context);
            if (extras != null) {
                // Cancelling first leaves at most one chat alarm pending, and none at all when the
                // target time has already passed.
                deleteAlarm(context);
                long departureTime = extras.getLong("extra_departure_date");
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, ChatAlarmReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Example: departure T with delay D schedules at T+D only if T+D is after the
                // current time; otherwise nothing is scheduled.
                if (departureTime + context.getResources().getInteger(R.integer.CHAT_TIME_AFTER_DEPARTURE) > DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis()) {
                    alarmMgr.set(AlarmManager.RTC_WAKEUP,
                            departureTime + context.getResources().getInteger(R.integer.CHAT_TIME_AFTER_DEPARTURE),
                            pi);
                }
            }
        }
    }

    public void deleteAlarm(Context context){
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ChatAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pi);
    }

}
