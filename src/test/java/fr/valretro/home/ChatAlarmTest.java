/*
 * Checks the chat reminder that home schedules during a trip, and the conditions under which the
 * receiver posts it or stays silent. homeSetsTheReminder stores a booking, moves the departure
 * into the past, opens home and returns the alarm home scheduled. fire clears all notifications,
 * hands that alarm's intent straight to ChatAlarmReceiver and reads back notification id 3.
 * newProcess is called wherever state held only in memory must be lost, as it is when the alarm
 * wakes the app fresh.
 */
package fr.valretro.home;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import fr.valretro.R;
import fr.valretro.activity.ChatActivity;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.entity.Parameter;
import fr.valretro.receiver.ChatAlarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ten minutes after departure, a reminder invites to open the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatAlarmTest extends ChatBase {

    /** Home on board just after departure: the supervisor block sets the reminder; returns it. */
    ShadowAlarmManager.ScheduledAlarm homeSetsTheReminder() {
        storeBooking();
        // A departure five minutes ago puts the trip on board, while the reminder at departure +
        // 10 minutes is still ahead.
        tripLeavesIn(-5 * MIN);
        View home = openHome();
        // Waits until the chat button is shown before reading the alarm, so the supervisor block
        // has already run.
        waitFor("the chat button", () -> home.findViewById(R.id.btnChatSupervisor) != null && home.findViewById(R.id.btnChatSupervisor).isShown());
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    NotificationManager nm() {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The system delivers the alarm to the app's receiver. */
    Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Cancelling first means a null result can only come from this delivery and not from an
        // earlier one.
        nm().cancelAll();
        new ChatAlarmReceiver().onReceive(ctx, shadowOf(alarm.operation).getSavedIntent());
        return shadowOf(nm()).getNotification(3);
    }

    @Test
    public void theReminderOpensTheChat() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = homeSetsTheReminder();
        // Worked example: a departure D five minutes ago must give a trigger at D + 10 * MIN, five
        // minutes from now.
        assertEquals(TrajetProcessor.get(ctx, DV, false).getDateDepart() + 10 * MIN, alarm.triggerAtTime);
        // Exactly one declared receiver must match the alarm's intent, or the system would have
        // nowhere to deliver it.
        assertEquals(1, ctx.getPackageManager().queryBroadcastReceivers(shadowOf(alarm.operation).getSavedIntent(), 0).size()); // declared
        newProcess(); // the alarm wakes the app in a new process
        Notification n = fire(alarm);
        assertEquals("Vous avez un nouveau message du chef de bord.", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // The notification carries the booking reference, so the chat it opens is for this trip.
        assertEquals(DV, open.getStringExtra("extra_dv"));
        ChatActivity chat = openChat(open);
        assertTrue(shown(chat), shown(chat).contains("à destination de Marseille"));
    }

    @Test
    public void noReminderOnceTheChatWasOpenedNorWhenSwitchedOffOrDisabled() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = homeSetsTheReminder();
        // Opening the chat once sets the in-memory flag that makes the next delivery post nothing.
        main.findViewById(R.id.btnChatSupervisor).performClick();
        openChat(started());
        assertNull(fire(alarm));
        newProcess(); // the opened-once flag lives in memory only
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_switch_4", false).commit();
        assertNull(fire(alarm));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_switch_4", true).commit();
        // The existing parameter row is deleted before the true value is inserted.
        ParameterProcessor.delete(ctx, ParameterProcessor.get(ctx, "Desactiver_CHAT"));
        ParameterProcessor.insert(ctx, new Parameter("Desactiver_CHAT", "string", "true"));
        assertNull(fire(alarm));
    }

    /** On board the seeded Montpellier trip's return, neither Léa nor Inès can chat: no chat button, and the reminder posts nothing. */
    @Test
    public void noChatButtonNorReminderWhenNoSupervisorCanChat() {
        dv = "RXH2AN";
        email = "helene.roux@example.fr";
        storeBooking();
        // The extra 72 hours puts the test on board the booking's return leg rather than its
        // outbound one.
        tripLeavesIn(-72 * HOUR - 5 * MIN);
        View home = openHome();
        shows(home, "Inès");
        assertFalse(home.findViewById(R.id.btnChatSupervisor).isShown());
        // An alarm is still scheduled here, and the check is that delivering it posts nothing.
        assertNull(fire(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm()));
    }
}
