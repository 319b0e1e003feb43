package fr.valretro.home;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.LocalServer;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.valretro.R;
import fr.valretro.activity.ChatActivity;
import fr.valretro.receiver.NetworkObserver;
import fr.valretro.service.ChatService;
import fr.valretro.utility.QuickBloxUtils;

import static org.robolectric.Shadows.shadowOf;

/** Chat tests: the chat server (in-process) knows the supervisors as agents; the trip is on board. */
abstract class ChatBase extends HomeBase {

    /** A fresh chat server and the chat's in-memory state of a new process; Play services are known absent (no one-time dialog). */
    @Before
    public void freshChat() throws Exception {
        LocalServer.reset();
        freshChatState();
        ctx.getSharedPreferences("chat_preferences", Context.MODE_PRIVATE).edit().putBoolean("chat_google_play_activated", false).commit();
        for (int id = 1; id <= 7; id++) {
            QBUser agent = new QBUser(String.valueOf(id), "agent" + id);
            agent.setFullName("Agent " + id);
            agent.setTags(Collections.singletonList("Agent"));
            QBUsers.signUp(agent, null);
        }
    }

    /** A new process of the app (an alarm or a push usually wakes one): its static state starts over, the chat server keeps its rooms. */
    void newProcess() throws Exception {
        freshProcess();
        freshChatState();
    }

    private static void freshChatState() throws Exception {
        Field extras = QuickBloxUtils.class.getDeclaredField("chatExtras");
        extras.setAccessible(true);
        extras.set(null, null);
        QuickBloxUtils.setChatOpenedAtleastOnce(false);
        ChatService.getMessageList().clear();
        NetworkObserver.getInstance().deleteObservers();
    }

    /** Home on board, then the supervisor block's chat button: the Intent it starts. */
    Intent chatIntentFromHome() {
        storeBooking();
        tripLeavesIn(-HOUR);
        View home = openHome();
        waitFor("the chat button", () -> home.findViewById(R.id.btnChatSupervisor) != null && home.findViewById(R.id.btnChatSupervisor).isShown());
        home.findViewById(R.id.btnChatSupervisor).performClick();
        return started();
    }

    /** The chat screen, once it joined its room and shows its list. */
    static ChatActivity openChat(Intent intent) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitFor("the chat joined", () -> chat.findViewById(R.id.relativeLayoutChatFooter).isShown());
        return chat;
    }

    /** The user answers the phone-state permission request that the chat made when it joined its room. */
    static void answerPermission(ChatActivity chat, boolean grant) {
        String[] asked = {"android.permission.READ_PHONE_STATE"};
        Intent ask = shadowOf(chat).getNextStartedActivityForResult().intent;
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        shadowOf(chat).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** Types the text key by key into the message field. */
    static void type(ChatActivity chat, String text) {
        android.widget.EditText field = (android.widget.EditText) chat.findViewById(R.id.editTextMessage);
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    static String shown(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.listViewChat);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** A supervisor: a second participant of the chat server, signed in and in the room of the app's dialog. */
    static final class Supervisor {
        final QBChatService connection = new QBChatService();
        final List<String> received = new ArrayList<>();
        QBGroupChat room;

        Supervisor(int id) {
            connection.login(new QBUser(String.valueOf(id), "agent" + id), null);
            room = connection.getGroupChatManager().createGroupChat(LocalServer.get().dialogs.get(0).getRoomJid());
            room.addMessageListener(new QBMessageListener<QBGroupChat>() {
                @Override
                public void processMessage(QBGroupChat chat, QBChatMessage message) {
                    received.add(message.getBody());
                }

                @Override
                public void processError(QBGroupChat chat, QBChatException e, QBChatMessage message) {
                }
            });
            room.join(new DiscussionHistory(), null);
        }

        void says(String text) throws Exception {
            QBChatMessage message = new QBChatMessage();
            message.setBody(text);
            message.setProperty("save_to_history", "1");
            message.setProperty("isSupervisor", "true");
            message.setMarkable(true);
            room.sendMessage(message);
        }
    }
}
