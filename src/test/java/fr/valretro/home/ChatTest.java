/*
 * Drives the chat screen against the in-process chat server: opening it from Home, exchanging
 * messages with a Supervisor, refusing blank text, giving text back when sending fails, keeping
 * out a supervisor who cannot chat, hiding the chat button when a parameter disables it, erroring
 * on missing or expired trip extras, and reconnecting only once the network is back. Text is typed
 * and sent through the send button; answers come from a Supervisor logged in as one of the agents
 * freshChat signs up, and room histories are read from LocalServer. settleFor moves the main
 * looper's clock forward for the timed reconnect checks.
 */
package fr.valretro.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.valretro.R;
import fr.valretro.activity.ChatActivity;
import fr.valretro.activity.ChatConditionsActivity;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dto.SupervisorDTO;
import fr.valretro.model.entity.Parameter;
import fr.valretro.receiver.NetworkObserver;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The supervisors of the train and the chat with them; the chat follows the network observer. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatBase {

    @Test
    public void aMessageReachesTheSupervisorAndTheAnswerShows() throws Exception {
        Intent intent = chatIntentFromHome();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // Opening the chat from Home also stores the trip's DV in the chat preferences.
        assertEquals(DV, ctx.getSharedPreferences("chat_preferences", Context.MODE_PRIVATE).getString("chat_extra_dv", null));
        ChatActivity chat = openChat(intent);
        assertTrue(shown(chat), shown(chat).contains("à destination de Marseille"));

        // The agent id comes from the supervisors the Intent carries, so the Supervisor logs in as
        // the one the chat addresses.
        int id = ((ArrayList<SupervisorDTO>) intent.getSerializableExtra("extra_supervisors")).get(0).getId();
        Supervisor agent = new Supervisor(id);
        // Spaces on both ends: the supervisor receives the text trimmed.
        type(chat, "  Où est la voiture bar ?  ");
        chat.findViewById(R.id.btnSend).performClick();
        waitFor("the supervisor got the message", () -> agent.received.contains("Où est la voiture bar ?"));
        agent.says("En voiture 3, juste derrière vous.");
        // The answer row shows the agent's full name, set in freshChat, above the body.
        waitFor("the answer shown", () -> shown(chat).contains("Agent " + id + "\nEn voiture 3, juste derrière vous."));
        // The single room's history holds 2 messages, the one sent and the answer, both sent with
        // save_to_history.
        assertEquals(2, LocalServer.get().messages.values().iterator().next().size()); // both kept in the room's history
        chat.findViewById(R.id.imageViewRightActionBar).performClick();
        assertEquals(ChatConditionsActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankMessagesAreNotSentAndASendFailureGivesTheTextBack() {
        ChatActivity chat = openChat(chatIntentFromHome());
        // Only spaces: the click sends nothing, so the room's history stays at 0 messages.
        type(chat, "   ");
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals(0, LocalServer.get().messages.values().iterator().next().size());

        // Logging the app's own connection out makes the next send fail.
        QBChatService.getInstance().logout(null); // the chat connection is lost
        waitFor("the disconnection", () -> !QBChatService.getInstance().isLoggedIn());
        type(chat, "Bonjour");
        chat.findViewById(R.id.btnSend).performClick();
        // On failure the text stays in the field, no row is added to the list and a toast tells of
        // the reconnection.
        assertEquals("Bonjour", ((TextView) chat.findViewById(R.id.editTextMessage)).getText().toString());
        assertFalse(shown(chat).contains("Bonjour"));
        assertEquals("Connexion au chat perdue. Reconnexion…", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageTheServerReportsAsFailedIsPutBackWhole() {
        ChatActivity chat = openChat(chatIntentFromHome());
        type(chat, "Où est la voiture bar ?");
        chat.findViewById(R.id.btnSend).performClick();
        TextView field = (TextView) chat.findViewById(R.id.editTextMessage);
        // The field is cleared at send, before the server answers.
        assertEquals("", field.getText().toString());
        // the chat server then reports that message as failed: its whole text is back in the field
        ListView list = (ListView) chat.findViewById(R.id.listViewChat);
        // The last adapter item is the message just sent.
        QBChatMessage sent = (QBChatMessage) list.getAdapter().getItem(list.getCount() - 1);
        // Calls the activity's error callback directly, as the chat server would, with a null
        // chat.
        chat.processError(null, new QBChatException("not delivered"), sent);
        // The callback's effect reaches the field through the main looper, so the looper is idled
        // before reading it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Où est la voiture bar ?", field.getText().toString());
    }

    /** On board the seeded Montpellier trip, Léa cannot chat and Hugo can: the chat looks only for Hugo. */
    @Test
    public void theChatLeavesOutASupervisorWhoCannotChat() {
        // Switches to the seeded booking whose trip has one supervisor who can chat and one who
        // cannot.
        dv = "RXH2AN";
        email = "helene.roux@example.fr";
        ChatActivity chat = openChat(chatIntentFromHome());
        TextView title = (TextView) chat.findViewById(R.id.textViewActionBarTitle);
        // Waiting for one name and then settling lets a late second name appear; the title must
        // then hold only the first.
        waitFor("the supervisors found", () -> title.getText().toString().contains("Hugo"));
        settle();
        assertEquals("Hugo", title.getText().toString());
    }

    @Test
    public void aDisabledChatShowsTheSupervisorsWithoutTheChatButton() {
        storeBooking();
        tripLeavesIn(-HOUR);
        Intent start = launch();
        // The parameter is replaced after launch and before Home opens, so Home reads the disabled
        // value.
        ParameterProcessor.delete(ctx, ParameterProcessor.get(ctx, "Desactiver_CHAT"));
        ParameterProcessor.insert(ctx, new Parameter("Desactiver_CHAT", "string", "true"));
        android.view.View home = openHomeFrom(start);
        waitFor("the supervisors", () -> home.findViewById(R.id.linearLayoutBlockSupervisor) != null && home.findViewById(R.id.linearLayoutBlockSupervisor).isShown());
        assertFalse(home.findViewById(R.id.btnChatSupervisor).isShown());
    }

    @Test
    public void missingTripExtrasOrAnExpiredChatEndInAnError() {
        // Built with no Intent extras: the chat shows an error dialog and never shows its footer.
        ChatActivity bare = org.robolectric.Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertTrue(dialog(), dialog().length() > 0);
        assertFalse(bare.findViewById(R.id.relativeLayoutChatFooter).isShown());

        Intent intent = chatIntentFromHome();
        // An expiration date one second in the past makes the chat show its expiry error.
        intent.putExtra("extra_expiration_date", System.currentTimeMillis() - 1000);
        openChat(intent);
        waitFor("the expiry dialog", () -> dialog().contains(ctx.getString(R.string.error_chat_expired)));
    }

    /** While the network is gone, the lost chat waits; once it is back, the chat signs in again. */
    @Test
    public void theChatReconnectsOnlyOnceTheNetworkIsBack() {
        ChatActivity chat = openChat(chatIntentFromHome());
        answerPermission(chat, true);
        // The open chat is the network observer's only observer.
        assertEquals(1, NetworkObserver.getInstance().countObservers());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))); // registered by the app
        QBChatService.getInstance().logout(null);
        // Reports the connection lost after the logout, as the connection would on an error.
        chat.connectionClosedOnError(new Exception("connection lost"));
        offline();
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // as the system does on a change
        // 35 s of looper time lets the status checker run while offline; the chat stays signed
        // out.
        settleFor(35000);
        assertFalse(QBChatService.getInstance().isLoggedIn());
        online();
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The same 35 s once online: the next check signs the chat in again.
        settleFor(35000);
        waitFor("the chat signed in again", () -> QBChatService.getInstance().isLoggedIn());
    }

    /** Runs the main looper's clock forward (the chat's status checker runs on it). */
    static void settleFor(long ms) {
        // Runs the main looper's pending work up to the given time forward.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor("the replies", () -> true);
        settle();
    }
}
