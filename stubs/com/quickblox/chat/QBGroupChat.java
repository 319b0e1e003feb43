// Stand-in for the QuickBlox chat SDK (not served): a room handle: join, occupants, messages, typing and delivered/read marks, routed to the other occupants in-process; a message is pushed to the room's subscribed members who are not in it.
package com.quickblox.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quickblox.chat.listeners.QBIsTypingListener;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBMessageSentListener;
import com.quickblox.chat.listeners.QBParticipantListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBPresence;
import com.quickblox.core.LocalServer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBGroupChat {
    private final QBChatService service;
    private final String jid;
    private volatile QBDialog dialog;
    private final Set<QBMessageListener<QBGroupChat>> messageListeners = new CopyOnWriteArraySet<>();
    private final Set<QBParticipantListener> participantListeners = new CopyOnWriteArraySet<>();
    private final Set<QBIsTypingListener<QBGroupChat>> typingListeners = new CopyOnWriteArraySet<>();
    private final Set<QBMessageSentListener<QBGroupChat>> sentListeners = new CopyOnWriteArraySet<>();

    QBGroupChat(QBChatService service, String jid) {
        this.service = service;
        this.jid = jid;
    }

    private boolean isJoined() {
        return dialog != null;
    }

    public void join(DiscussionHistory history, QBEntityCallback<Void> callback) {
        LocalServer server = LocalServer.get();
        List<QBChatMessage> replay = new ArrayList<>();
        synchronized (server) {
            QBDialog found = null;
            for (QBDialog candidate : server.dialogs) {
                if (candidate.getRoomJid().equals(jid)) {
                    found = candidate;
                }
            }
            if (!service.isLoggedIn() || found == null) {
                LocalServer.error(callback, found == null ? "Room not found: " + jid : "You are not logged in chat");
                return;
            }
            dialog = found;
            server.occupants.computeIfAbsent(jid, key -> new LinkedHashSet<>()).add(this);
            server.members.computeIfAbsent(jid, key -> new LinkedHashSet<>()).add(service.user.getId());
            List<QBChatMessage> stored = server.messages.get(found.getDialogId());
            // Only maxStanzas is read here, and a value below one replays nothing, whereas an XMPP
            // room server also honours the maxchars, seconds and since limits of the history
            // request.
            int max = history == null ? 0 : Math.max(0, Math.min(stored.size(), history.getMaxStanzas()));
            for (QBChatMessage message : stored.subList(stored.size() - max, stored.size())) {
                replay.add(new QBChatMessage(message));
            }
        }
        QBChatService.debug("join " + jid + " as " + service.user.getId());
        for (QBChatMessage message : replay) {
            deliver(message);
        }
        presence(QBPresence.Type.online);
        LocalServer.success(callback, null, new Bundle());
    }

    void leave() {
        if (isJoined()) {
            presence(QBPresence.Type.offline);
            LocalServer server = LocalServer.get();
            synchronized (server) {
                server.occupants.get(jid).remove(this);
                dialog = null;
            }
        }
    }

    public Collection<Integer> getOnlineUsers() throws XMPPException {
        Set<Integer> ids = new LinkedHashSet<>();
        for (QBGroupChat occupant : occupants()) {
            ids.add(occupant.service.user.getId());
        }
        return ids;
    }

    public void addMessageListener(QBMessageListener<QBGroupChat> listener) {
        messageListeners.add(listener);
    }

    public void addParticipantListener(QBParticipantListener listener) {
        participantListeners.add(listener);
    }

    public void addIsTypingListener(QBIsTypingListener<QBGroupChat> listener) {
        typingListeners.add(listener);
    }

    public void addMessageSentListener(QBMessageSentListener<QBGroupChat> listener) {
        sentListeners.add(listener);
    }

    public void sendMessage(final QBChatMessage message) throws SmackException.NotConnectedException {
        Integer sender = checkJoined().getId();
        message.setSenderId(sender);
        message.setDialogId(dialog.getDialogId());
        message.setDateSent(System.currentTimeMillis() / 1000);
        if (message.getDeliveredIds() == null) {
            message.setDeliveredIds(new ArrayList<>(Collections.singletonList(sender)));
        }
        if (message.getReadIds() == null) {
            message.setReadIds(new ArrayList<>(Collections.singletonList(sender)));
        }
        QBChatMessage sent = new QBChatMessage(message);
        LocalServer server = LocalServer.get();
        synchronized (server) {
            if ("1".equals(message.getProperty("save_to_history"))) {
                server.messages.get(dialog.getDialogId()).add(new QBChatMessage(sent));
            }
        }
        QBChatService.debug("send " + sent);
        for (QBGroupChat occupant : occupants()) {
            occupant.deliver(new QBChatMessage(sent));
        }
        push(sent.getBody());
        for (final QBMessageSentListener<QBGroupChat> listener : sentListeners) {
            LocalServer.post(() -> listener.processMessageSent(this, message));
        }
    }

    public void sendIsTypingNotification() throws XMPPException, SmackException.NotConnectedException {
        typing(checkJoined().getId(), true);
    }

    public void sendStopTypingNotification() throws XMPPException, SmackException.NotConnectedException {
        typing(checkJoined().getId(), false);
    }

    /** Marks a received markable message as delivered to this user and tells its sender. */
    public void deliverMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        mark(message, false);
    }

    /** Marks a received markable message as read (and delivered) by this user and tells its sender. */
    public void readMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        mark(message, true);
    }

    private void mark(QBChatMessage message, boolean read) throws SmackException.NotConnectedException {
        Integer reader = checkJoined().getId();
        if (!message.isMarkable()) {
            return;
        }
        String dialogId = dialog.getDialogId();
        List<QBChatService> senders = new ArrayList<>();
        LocalServer server = LocalServer.get();
        synchronized (server) {
            for (QBChatMessage stored : server.messages.get(dialogId)) {
                if (stored.equals(message)) {
                    addOnce(stored.getDeliveredIds(), reader);
                    if (read) {
                        addOnce(stored.getReadIds(), reader);
                    }
                }
            }
            for (QBChatService connection : server.connected) {
                if (connection.user.getId().equals(message.getSenderId())) {
                    senders.add(connection);
                }
            }
        }
        for (QBChatService connection : senders) {
            connection.getMessageStatusesManager().notify(message.getId(), dialogId, reader, read);
        }
    }

    private static void addOnce(Collection<Integer> ids, Integer id) {
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    private QBUser checkJoined() throws SmackException.NotConnectedException {
        QBUser user = service.user;
        if (user == null || !isJoined()) {
            throw new SmackException.NotConnectedException("not joined to " + jid);
        }
        return user;
    }

    private List<QBGroupChat> occupants() {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            Set<QBGroupChat> room = server.occupants.get(jid);
            return room == null ? new ArrayList<QBGroupChat>() : new ArrayList<>(room);
        }
    }

    /**
     * The server's push to each subscribed member of the room who is not in it, as the push service delivers it: a
     * RECEIVE service intent for the app that holds the subscription's token (the InstanceID stand-in keeps them under
     * "sender|scope"), from that sender, the message in its extras. A token the app deleted gets nothing.
     */
    private void push(String message) {
        List<String> tokens = new ArrayList<>();
        LocalServer server = LocalServer.get();
        synchronized (server) {
            Set<Integer> absent = new LinkedHashSet<>(server.members.get(jid));
            for (QBGroupChat occupant : server.occupants.get(jid)) {
                absent.remove(occupant.service.user.getId());
            }
            for (QBSubscription subscription : server.subscriptions) {
                if (absent.contains(subscription.getUserId())) {
                    tokens.add(subscription.getRegistrationID());
                }
            }
        }
        for (String token : tokens) {
            final Context app = QBSettings.getInstance().getContext();
            for (Map.Entry<String, ?> held : app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).getAll().entrySet()) {
                if (token.equals(held.getValue())) {
                    final Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                            .putExtra("from", held.getKey().substring(0, held.getKey().indexOf('|'))).putExtra("message", message);
                    LocalServer.post(() -> app.startService(push));
                }
            }
        }
    }

    private void deliver(final QBChatMessage message) {
        for (final QBMessageListener<QBGroupChat> listener : messageListeners) {
            LocalServer.post(() -> listener.processMessage(this, message));
        }
    }

    private void presence(QBPresence.Type type) {
        final QBPresence presence = new QBPresence(service.user.getId(), type);
        for (final QBGroupChat occupant : occupants()) {
            for (final QBParticipantListener listener : occupant.participantListeners) {
                LocalServer.post(() -> listener.processPresence(occupant, presence));
            }
        }
    }

    private void typing(final Integer userId, final boolean started) {
        for (final QBGroupChat occupant : occupants()) {
            for (final QBIsTypingListener<QBGroupChat> listener : occupant.typingListeners) {
                LocalServer.post(() -> {
                    if (started) {
                        listener.processUserIsTyping(occupant, userId);
                    } else {
                        listener.processUserStopTyping(occupant, userId);
                    }
                });
            }
        }
    }
}
