package fr.valretro.home;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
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
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import fr.valretro.R;
import fr.valretro.activity.ChatActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.service.ChatService;
import fr.valretro.service.ChatTokenListenerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 57: supervisor messages pushed while the chat is not on screen, and the device's push token. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest extends ChatBase {

    NotificationManager nm() {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A push as the push service hands it to the app, with the given screen on top. */
    Notification push(Class<?> top, String message) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(ctx, top);
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Bundle data = new Bundle();
        data.putString("message", message);
        Robolectric.setupService(ChatService.class).onMessageReceived("100000000001", data);
        return shadowOf(nm()).getNotification(2);
    }

    @Test
    public void pushedMessagesAreNotifiedAndOpenTheChat() {
        chatIntentFromHome();
        push(MainActivity.class, "En voiture 3.");
        Notification n = push(MainActivity.class, "Le bar est ouvert.");
        assertEquals("valreTro : 2 nouveaux messages", shadowOf(n).getContentTitle().toString());
        assertEquals("En voiture 3.\nLe bar est ouvert.", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("extra_notification_click", false));
        openChat(open);
        assertEquals(0, ChatService.getMessageList().size()); // the chat on screen clears them
    }

    @Test
    public void noNotificationOnTheChatWhenSwitchedOffOrExpired() {
        Intent chat = chatIntentFromHome();
        assertNull(push(ChatActivity.class, "Bonjour"));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_switch_4", false).commit();
        assertNull(push(MainActivity.class, "Bonjour"));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_switch_4", true).commit();
        Bundle extras = chat.getExtras();
        extras.putLong("extra_expiration_date", System.currentTimeMillis() - 1000);
        fr.valretro.utility.QuickBloxUtils.setChatExtras(ctx, extras);
        assertNull(push(MainActivity.class, "Bonjour"));
    }

    @Test
    public void leavingTheChatSubscribesTheDeviceAndComingBackUnsubscribes() {
        SharedPreferences prefs = ctx.getSharedPreferences("chat_preferences", Context.MODE_PRIVATE);
        Robolectric.setupService(ChatTokenListenerService.class).onTokenRefresh(); // no Play services: nothing registered
        settle();
        assertNull(prefs.getString("chat_register_id", null));

        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, chatIntentFromHome()).setup();
        waitFor("the chat joined", () -> c.get().findViewById(R.id.relativeLayoutChatFooter).isShown());
        answerPermission(c.get(), true);
        c.pause().stop();
        waitFor("the push subscription", () -> prefs.getString("chat_register_id", null) != null);
        assertEquals(prefs.getString("chat_register_id", null), LocalServer.get().subscriptions.get(0).getRegistrationID());
        c.restart().start().resume();
        waitFor("the push subscription removed", () -> !prefs.contains("chat_register_id"));
    }
}
