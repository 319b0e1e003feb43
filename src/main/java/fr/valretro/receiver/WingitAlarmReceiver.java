/*
 * Schedules a single wake-up alarm that posts a city notification after a saved trip arrives at a
 * recognized destination. addAlarm takes the next trip from the stored list and skips trips whose
 * arrival is not a destination city. If the following trip departs before the notification time,
 * it moves on to that trip recursively. The alarm fires at arrival plus a configured delay and
 * carries the city, deeplink and arrival time as extras. onReceive posts the notification, sets a
 * shared mute deadline just past that time, then schedules the next alarm.
 */
package fr.valretro.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import fr.valretro.R;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.entity.Trajet;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.NotificationUtils;
import fr.valretro.utility.TrajetUtils;
import fr.valretro.utility.WingitUtils;

import java.util.Date;
import java.util.List;

public class WingitAlarmReceiver extends BroadcastReceiver {

    private static String EXTRA_CITY = "extra_city";
    private static String EXTRA_DEEPLINK = "extra_deeplink";
    private static String EXTRA_CURRENT_ARRIVAL_TIME = "extra_current_arrival_time";
    /**
     * Request code shared by addAlarm and deleteAlarm, so the same PendingIntent is replaced or
     * cancelled.
     */
    private static int ALARM_ID = 1;

    public WingitAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager)  context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();
        if (WingitUtils.isEnabled) {
            // All three extras must be present; otherwise nothing happens besides taking and
            // releasing the wake lock.
            if (intent.getExtras().containsKey(EXTRA_DEEPLINK) &&
                    intent.getExtras().containsKey(EXTRA_CITY) &&
                        intent.getExtras().containsKey(EXTRA_CURRENT_ARRIVAL_TIME)) {

                NotificationUtils.pushNotificationFromWingit(context, intent.getExtras().getString(EXTRA_DEEPLINK), intent.getExtras().getString(EXTRA_CITY));

                long currentTimestamp = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();

                // A deadline of 0 means none is set; the next alarm is chained only when no
                // deadline is set or it has passed.
                if (NotificationUtils.MUTE_NOTIFICATIONS_UNTIL_TIME == 0 || currentTimestamp > NotificationUtils.MUTE_NOTIFICATIONS_UNTIL_TIME) {
                    // Example: arrival A with delay D gives a deadline of A+D+60000, one minute
                    // past the alarm time.
                    NotificationUtils.MUTE_NOTIFICATIONS_UNTIL_TIME = intent.getExtras().getLong(EXTRA_CURRENT_ARRIVAL_TIME) + context.getResources().getInteger(R.integer.WINGIT_TIME_AFTER_ARRIVAL) + 60000; //on ajoute une minute de plus au cas ou après le wingit, il etait encore entre le temps MUTE_NOTIFICATIONS_UNTIL_TIME et WINGIT_TIME

                    addAlarm(context);
                }
            }
        }
        wl.release();
    }

    public static void addAlarm(Context context){
        addAlarm(context, null);
    }

    /**
     * A given trajet is the starting trip; null means starting from the next trip after the
     * current time.
     */
    public static void addAlarm(Context context, Trajet trajet) {

        if (context != null) {
            Trajet trajetTmp = null;
            if (trajet == null) {
                trajet = getNextTrajetForWingitAlarm(context);
                if (trajet == null){
                    return;
                }
            }

            // Advances through later trips until one arrives at a destination city or none remain.
            while (!TrajetUtils.isIDestination(context, trajet) && trajet != null) {
                trajet = getNextTrajetForWingitAlarm(context, trajet);
            }

                // Finds the trip after the chosen one, to check whether it departs before this
                // trip's notification moment.
                trajetTmp = getNextTrajetForWingitAlarm(context, trajet);

            // If the next trip departs before arrival plus delay, the notification would fall
            // during that trip, so scheduling recurses from it instead.
            if (trajet != null && trajetTmp != null && (trajet.getDateArrivee() + context.getResources().getInteger(R.integer.WINGIT_TIME_AFTER_ARRIVAL) > trajetTmp.getDateDepart())) {
                trajet = trajetTmp;
                addAlarm(context, trajet);
            } else {
                // Any pending alarm is cancelled before a new one is set; if no destination is
                // found, nothing replaces it.
                deleteAlarm(context);

                int index = -1;
                // -1 means the arrival station is not a destination city; the index selects
                // entries in the city name and deeplink arrays, which must stay aligned.
                if(trajet != null)
                    index = TrajetUtils.getIDestinationCityID(context, trajet.getGareArrivee());

                if(index != -1) {
                    String city = context.getResources().getStringArray(R.array.destination_city_name)[index];
                    String deeplink = context.getResources().getStringArray(R.array.destination_city_deeplink)[index];
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, WingitAlarmReceiver.class);
                    intent.putExtra(EXTRA_CITY, city);
                    intent.putExtra(EXTRA_DEEPLINK, deeplink);
                    long currentTrajetTimestamp = trajet.getDateArrivee();
                    intent.putExtra(EXTRA_CURRENT_ARRIVAL_TIME, currentTrajetTimestamp);
                    PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Example: arrival A with delay D sets the alarm at A+D in wall-clock
                    // RTC_WAKEUP time.
                    long timestampAlarm = currentTrajetTimestamp + context.getResources().getInteger(R.integer.WINGIT_TIME_AFTER_ARRIVAL);
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, timestampAlarm, pi);
                    Log.i("Alarm", "Alarme " + trajet.getGareDepart() + " -> " + trajet.getGareArrivee() + " programmée : " + DateUtils.dateToString(new Date(timestampAlarm), "dd/MM/yyyy HH:mm:ss", DateUtils.TIME_ZONE_FRANCE));
                }
            }
        }
    }

    public static void deleteAlarm(Context context){
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WingitAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pi);
    }

    private static Trajet getNextTrajetForWingitAlarm(Context ctx) {
        return getNextTrajetForWingitAlarm(ctx, null);
    }
    /**
     * Picks a stored trip whose arrival plus delay is after a reference time, skipping
     * currentTrajet itself. Without currentTrajet the reference is the current time; otherwise it
     * is that trip's arrival plus delay.
     */
    private static Trajet getNextTrajetForWingitAlarm(Context ctx, Trajet currentTrajet){
        long currentTimestamp = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();

        if (currentTrajet != null) {
            currentTimestamp = currentTrajet.getDateArrivee() + ctx.getResources().getInteger(R.integer.WINGIT_TIME_AFTER_ARRIVAL);
        }

        Trajet returnValue = null;

            List<Trajet> mesTrajets = TrajetProcessor.getList(ctx);
            // An empty list gives null, which makes addAlarm stop without scheduling.
            if (mesTrajets.size() == 0) {
                returnValue = null;
            } else {
                for (Trajet t : mesTrajets) {
                    if ((currentTrajet != null && t.equals(currentTrajet)) ||
                            (t.getDateArrivee() + ctx.getResources().getInteger(R.integer.WINGIT_TIME_AFTER_ARRIVAL) <= currentTimestamp)) {
                        continue;
                    }
                    // The first eligible trip becomes the candidate; a later one replaces it only
                    // if its arrival plus delay falls before the candidate's departure.
                    if (returnValue == null) {
                        returnValue = t;
                    }
                    if (t.getDateArrivee() + ctx.getResources().getInteger(R.integer.WINGIT_TIME_AFTER_ARRIVAL) < returnValue.getDateDepart()) {
                        returnValue = t;
                    }
                }
            }

        return returnValue;
    }
}
