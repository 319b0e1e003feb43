/*
 * Tests the chat's push path against the in-process chat server. chatLeft opens the chat from
 * Home, grants the phone-state permission and leaves the screen, which stores a push registration
 * id. A Supervisor then posts to the room, and delivered() fakes the task on top, takes the next
 * service start the application received, runs the service the manifest resolves for it and reads
 * the notification it posted. The tests cover the notification's title, text and tap target, the
 * cases where nothing is posted, and the subscription made on leaving and removed on coming back.
 */
package fr.valretro.home;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.quickblox.core.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import fr.valretro.R;
import fr.valretro.activity.ChatActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.service.ChatService;
import fr.valretro.service.ChatTokenListenerService;
import fr.valretro.utility.QuickBloxUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A supervisor's messages pushed while the chat is closed, and the device's push token. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest extends ChatBase {

    NotificationManager nm() {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Same file that ChatBase.freshChat writes; the push registration id is stored in it under
     * chat_register_id.
     */
    SharedPreferences prefs() {
        return ctx.getSharedPreferences("chat_preferences", Context.MODE_PRIVATE);
    }

    /** The chat opened from Home, the phone-state permission granted, then left: the device is subscribed to pushes. */
    ActivityController<ChatActivity> chatLeft() {
        // Built through a controller rather than openChat, so the same activity can later be
        // paused, stopped and restarted.
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, chatIntentFromHome()).setup();
        waitFor("the chat joined", () -> c.get().findViewById(R.id.relativeLayoutChatFooter).isShown());
        answerPermission(c.get(), true);
        // Leaving the screen starts the subscription; the wait below ends only once a registration
        // id is stored.
        c.pause().stop();
        waitFor("the push subscription", () -> prefs().getString("chat_register_id", null) != null);
        return c;
    }

    /** What the system does with the push the chat server sent, the given screen on top: runs the service the manifest declares for it. */
    Notification delivered(Class<?> top) throws Exception {
        // The task list is faked with only the given screen on top, so the push handler sees that
        // screen as the one showing.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(ctx, top);
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent[] push = new Intent[1];
        // Polls the application's started services until one appears; push is a one-slot array so
        // the lambda can assign to it.
        waitFor("the push", () -> (push[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // The service class comes from resolving the Intent against the manifest, so the test runs
        // whatever service is declared for it.
        String service = ctx.getPackageManager().resolveService(push[0], 0).serviceInfo.name;
        // One full lifecycle: create, a single start command with start id 1, then destroy.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), push[0]).create().startCommand(0, 1).destroy();
        // Null when the service posted nothing under id 2, which the no-notification test asserts.
        return shadowOf(nm()).getNotification(2);
    }

    @Test
    public void aSupervisorsMessagesToTheClosedChatAreNotifiedAndOpenTheChat() throws Exception {
        chatLeft();
        // The supervisor joins before newProcess, which clears the app's static chat state while
        // the server keeps its rooms.
        Supervisor agent = new Supervisor(1);
        newProcess(); // a push usually wakes the app in a new process
        agent.says("En voiture 3.");
        // The first push is handled before the second message, so the second notification merges
        // both: the title counts 2 and the text lists both bodies on separate lines.
        delivered(MainActivity.class);
        agent.says("Le bar est ouvert.");
        Notification n = delivered(MainActivity.class);
        assertEquals("valreTro : 2 nouveaux messages", shadowOf(n).getContentTitle().toString());
        assertEquals("En voiture 3.\nLe bar est ouvert.", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("extra_notification_click", false));
        ChatActivity chat = openChat(open);
        assertTrue(shown(chat), shown(chat).contains("à destination de Marseille"));
        // ChatService's static list held both pushed messages; showing the chat empties it.
        assertEquals(0, ChatService.getMessageList().size()); // the chat on screen clears them
    }

    @Test
    public void noNotificationOnTheChatWhenSwitchedOffOrExpired() throws Exception {
        chatLeft();
        Supervisor agent = new Supervisor(1);
        agent.says("Bonjour");
        // With the chat itself on top, the push is handled but nothing is posted.
        assertNull(delivered(ChatActivity.class));
        // Switched off, this preference stops notifications even with another screen on top.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_switch_4", false).commit();
        agent.says("Bonjour");
        assertNull(delivered(MainActivity.class));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_switch_4", true).commit();
        // The stored chat extras are made to expire one second ago; with the preference back on, a
        // push still posts nothing.
        Bundle extras = QuickBloxUtils.getChatExtras(ctx);
        extras.putLong("extra_expiration_date", System.currentTimeMillis() - 1000);
        QuickBloxUtils.setChatExtras(ctx, extras);
        agent.says("Bonjour");
        assertNull(delivered(MainActivity.class));
    }

    @Test
    public void leavingTheChatSubscribesTheDeviceAndComingBackUnsubscribes() {
        // freshChat marks Play services absent, so a token refresh stores no registration id.
        Robolectric.setupService(ChatTokenListenerService.class).onTokenRefresh(); // no Play services: nothing registered
        // Nothing on screen signals the refresh's end, so settle waits a fixed 1.5 s.
        settle();
        assertNull(prefs().getString("chat_register_id", null));

        ActivityController<ChatActivity> c = chatLeft();
        // The stored id is the one the server holds in its first subscription.
        assertEquals(prefs().getString("chat_register_id", null), LocalServer.get().subscriptions.get(0).getRegistrationID());
        // Coming back to the same activity removes the stored id.
        c.restart().start().resume();
        waitFor("the push subscription removed", () -> !prefs().contains("chat_register_id"));
    }
}
