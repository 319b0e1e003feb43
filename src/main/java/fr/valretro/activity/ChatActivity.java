/*
 * Runs a group chat between the traveller and the supervisors of one train, on the QuickBlox chat
 * SDK. onCreate reads the intent extras and, if they are valid, starts a chain of callbacks:
 * create a session, find or sign up the user, sign in, log in to chat, then find or create the
 * room named from date, train and user and join it. Joining starts the supervisor lookups, the
 * history load and the listener registration. Supervisor state in supervisorList and
 * supervisorDisplayedList, and messages in messageList, are shared with the list adapter and the
 * action bar, and are refreshed by chat callbacks and by a Handler loop (statusChecker) that polls
 * presences. The isReconnecting flag, set when the connection drops, silences error dialogs and
 * changes how the history load ends. SDK callbacks may arrive off the UI thread, so view work is
 * wrapped in runOnUiThread.
 */
package fr.valretro.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.microsoft.azure.engagement.EngagementAgent;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBGroupChatManagerListener;
import com.quickblox.chat.listeners.QBIsTypingListener;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBMessageSentListener;
import com.quickblox.chat.listeners.QBMessageStatusListener;
import com.quickblox.chat.listeners.QBParticipantListener;
import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBPresence;
import com.quickblox.content.QBContent;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.adapter.ListAdapterChatMessages;
import fr.valretro.library.CustomEditText;
import fr.valretro.library.CustomEditTextListener;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.GetSupervisorDTO;
import fr.valretro.model.dto.SupervisorDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Supervisor;
import fr.valretro.receiver.NetworkObserver;
import fr.valretro.rest.asynctask.AsyncTaskGetSupervisor;
import fr.valretro.service.ChatService;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.ActivityUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.KeyboardUtils;
import fr.valretro.utility.PermissionUtils;
import fr.valretro.utility.QuickBloxUtils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

/**
 * Activité de discussion entre l'utilisateur et les superviseurs
 */
public class ChatActivity extends GenericBackActivity implements TextWatcher, QBGroupChatManagerListener, QBIsTypingListener<QBGroupChat>, QBMessageListener<QBGroupChat>, QBMessageSentListener<QBGroupChat>, QBMessageStatusListener, QBParticipantListener, QBSystemMessageListener, CustomEditTextListener, ListenerContentWebService, Observer, ConnectionListener {
    //region ATTRIBUTS
    /**
     * Extras
     */
    public static final String EXTRA_SUPERVISORS = "extra_supervisors";
    /**
     * Date part of the room name; a null value makes onCreate show the error dialog instead of
     * starting the chat.
     */
    public static final String EXTRA_DATE = "extra_date";
    /**
     * Overrides the default userName; it is the chat login, the last part of the room name, and
     * the login used to sign up when no user exists.
     */
    public static final String EXTRA_DV = "extra_dv";
    /**
     * Destination, required by onCreate and inserted into the welcome message as {1}.
     */
    public static final String EXTRA_DESTINATION = "extra_destination";
    /**
     * Train number, read as an int; 0 (also the value when the extra is absent) counts as missing
     * in onCreate.
     */
    public static final String EXTRA_TRAIN_NUMBER = "extra_train_number";
    /**
     * Departure time in milliseconds; compared with the current time in finishWithAnimation and
     * sent in seconds (divided by 1000) to the supervisor web service.
     */
    public static final String EXTRA_DEPARTURE_DATE = "extra_departure_date";
    /**
     * Expiration time handed to QuickBloxUtils.isChatExpired on each send, each keystroke and each
     * room join.
     */
    public static final String EXTRA_EXPIRATION_DATE = "extra_expiration_date";
    /**
     * When true, retrieveHistory reloads the supervisors from the web service instead of only
     * relying on the supervisor list from the intent.
     */
    public static final String EXTRA_NOTIFICATION_CLICK = "extra_notification_click";
    public static final String EXTRA_SUPERVISOR_AVAILABLE = "extra_supervisor_available";
    /**
     * Constantes
     */
    private final String PERMISSION = "android.permission.READ_PHONE_STATE";
    /**
     * Booléen indiquant la reconnexion est en cours
     */
    private boolean isReconnecting = false;
    /**
     * Booléen indiquant si le réseau est disponible
     */
    private boolean isNetworkAvailable = true;
    /**
     * Date du chat
     */
    private String date;
    /**
     * Nom d'utilisateur du chat
     */
    private String userName = "DV1234";
    /**
     * Mot de passe du chat
     */
    private String userPassword = "CHAT_USER_PASSWORD";
    /**
     * Nom du salon
     */
    private String roomName = "20150707_0000_DV1234";
    /**
     * Destination du train
     */
    private String destination;
    /**
     * Numéro du train
     */
    private int trainNumber;
    /**
     * Date et heure de départ
     */
    private long departureDate;
    /**
     * Date et heure d'expiration du chat
     */
    private long expirationDate;
    /**
     * Clic de la push notification
     */
    private boolean notificationClicked = false;
    /**
     * Service de chat
     */
    private QBChatService chatService;
    /**
     * Session courante
     */
    private QBSession currentSession;
    /**
     * Utilisateur courant du chat
     */
    private QBUser currentUser;
    /**
     * Salon de chat courant
     */
    private QBDialog currentDialog;
    /**
     * Liste des messages du chat
     */
    private List<QBChatMessage> messageList = new ArrayList<QBChatMessage>();
    /**
     * Liste des superviseurs en ligne
     */
    private List<Supervisor> supervisorList = new ArrayList<>();
    /**
     * Liste des superviseurs en ligne affichés
     */
    private List<Supervisor> supervisorDisplayedList = new ArrayList<>();
    /**
     * Chat de groupe courant
     */
    private QBGroupChat currentGroupChat;
    /**
     * Liste view du chat
     */
    private ListView listViewChat;
    /**
     * Layout du footer de la liste view
     */
    private RelativeLayout relativeLayoutChatFooter;
    /**
     * Layout indiquant qu'un superviseur écrit
     */
    private LinearLayout linearLayoutWriting;
    /**
     * Bouton d'envoi d'un message
     */
    private Button btnSend;
    /**
     * Zone de saisie d'un message
     */
    private CustomEditText editTextMessage;
    /**
     * Adapter du chat
     */
    private ListAdapterChatMessages adapterChatMessages;
    /**
     * Vue textview du header du chat
     */
    private TextView textViewHeader;
    /**
     * Vue imageView indiquant si le superviseur écrit
     */
    private ImageView imageViewWriting;
    /**
     * Liste des superviseurs
     */
    private List<SupervisorDTO> supervisorDTOList = new ArrayList<>();
    /**
     * TAche asynchrone de récupération des superviseurs inscrit à un chat
     */
    private AsyncTaskGetSupervisor asyncTaskGetSupervisor;
    /**
     * Handler thread statusCheck
     */
    private Handler handler;
    //endregion

    //region METHODES
    //region Propriétés générales

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the "chat_duration" engagement job; onDestroy ends it under the same name, so
        // both strings must stay equal.
        EngagementAgent.getInstance(this).startJob("chat_duration", null);
        setContentView(R.layout.activity_chat);
        setupActionBar();
        // Views must be found before showHeader and showProgressBar run, since both touch them.
        findViews();
        showHeader();
        initProgressBar();
        // The list stays hidden behind the progress bar until the history load (or loadView) calls
        // showProgressBar(false, true), or an error path hides it.
        showProgressBar(true, false);
        // Extras are read before validation; fields keep their defaults when an extra is absent.
        getExtras();
        // Registered so update() tracks network availability; removed again in onDestroy.
        NetworkObserver.getInstance().addObserver(this);
        updateNotifications();
        // userName has a non-null default, so it is null only when the extra is present but holds
        // null; a trainNumber of 0 means the extra was missing.
        if (date == null || userName == null || destination == null || trainNumber == 0) {
            showProgressBar(false, false);
            showError();
        } else {
            // Flag cleared again by finishWithAnimation once the departure window has passed.
            QuickBloxUtils.setChatOpenedAtleastOnce(true);
            initChat();
        }
    }

    @Override
    protected void onRestart() {
        // After onStop the user was logged out, so the whole chain is rebuilt from createSession;
        // the progress bar is hidden again when the history is reloaded or an error path runs.
        showProgressBar(true, false);
        // When chatService is still null, initChat never ran and no session is started here.
        if (chatService != null && !chatService.isLoggedIn()) {
            createSession();
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Push registration happens only with the phone-state permission, and logout follows, so
        // while the screen is not visible messages can only arrive as pushes; joinGroupChat
        // unregisters again.
        if (PermissionUtils.hasPermission(this, PERMISSION)) {
            QuickBloxUtils.registerForGcm(this);
        }
        logout();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // logout checks isLoggedIn first, so calling it again after onStop does nothing.
        logout();
        // Removes pending statusChecker posts so the loop stops with the activity.
        stopStatusChecker();
        NetworkObserver.getInstance().deleteObserver(this);
        EngagementAgent.getInstance(this).endJob("chat_duration");
        super.onDestroy();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays come from an interrupted request; they are passed on to the superclass.
        if (permissions.length == 0 || grantResults.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Only the first permission and first result are inspected.
        final String permission = permissions[0];
        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE_PERMISSION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, a false rationale flag means the user chose not to be asked
                    // again, so the explanation dialog is shown; in the other case it is shown
                    // only for the phone-state permission.
                    final boolean isDenied = !shouldShowRequestPermissionRationale(permission);
                    if (isDenied) {
                        PermissionUtils.showRationale(this, getString(R.string.error_permission_dialog_content));
                    } else {
                        if (PERMISSION.equals(permission)) {
                            PermissionUtils.showRationale(this, getString(R.string.error_permission_dialog_content));
                        }
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * @see GenericBackActivity
     */
    @Override
    protected void finishWithAnimation() {
        // Clears the opened flag only when now (France time zone) is past departure plus
        // CHAT_TIME_AFTER_DEPARTURE; e.g. departure 1,000,000 ms and a resource value of 3,600,000
        // clears it once now exceeds 4,600,000 ms.
        if (DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis() > departureDate + getResources().getInteger(R.integer.CHAT_TIME_AFTER_DEPARTURE)) {
            QuickBloxUtils.setChatOpenedAtleastOnce(false);
        }
        // Goes back to the main screen intent instead of simply finishing.
        ActivityAnimationUtils.back(this, ActivityUtils.getMainIntent(this));
    }
    //endregion

    //region Lancement et affichage du chat

    /**
     * Permet de définir le titre de l'actionbar
     */
    private void setupActionBar() {
        setupActionBar(getResources().getString(R.string.chat_actionbar_title));

        // The info icon opens the chat conditions screen.
        View.OnClickListener imageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatActivity.this, ChatConditionsActivity.class));
            }
        };
        setRightImageView(getResources().getDrawable(R.drawable.ic_chat_info), imageListener);
    }

    /**
     * Permet de mettre à jour le titre de l'actionbar par le(s) nom(s) du (des) superviseur(s)
     */
    private void updateActionBarTitle() {
        // Posted to the UI thread because it is called from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder supervisorTitle = new StringBuilder();
                // Title is built from at most the first two displayed supervisors; new supervisors
                // are inserted at index 0, so the most recently found come first.
                if (supervisorDisplayedList.size() > 0) {
                    // Name choice: the DTO username if a DTO is attached, otherwise the QuickBlox
                    // full name, otherwise "Superviseur"; e.g. [B with DTO "Paul", A without DTO
                    // or full name] gives "Paul - Superviseur".
                    if (supervisorDisplayedList.get(0).getSupervisorDTO() == null) {
                        supervisorTitle.append(supervisorDisplayedList.get(0).getUser().getFullName() != null ? supervisorDisplayedList.get(0).getUser().getFullName() : "Superviseur");
                    } else {
                        supervisorTitle.append(supervisorDisplayedList.get(0).getSupervisorDTO().getUsername());
                    }
                    if (supervisorDisplayedList.size() > 1) {
                        supervisorTitle.append(" - ");
                        if (supervisorDisplayedList.get(1).getSupervisorDTO() == null) {
                            supervisorTitle.append(supervisorDisplayedList.get(1).getUser().getFullName() != null ? supervisorDisplayedList.get(1).getUser().getFullName() : "Superviseur");
                        } else {
                            supervisorTitle.append(supervisorDisplayedList.get(1).getSupervisorDTO().getUsername());
                        }
                    }
                    updateActionBarTitle(supervisorTitle.toString());
                    // The subtitle is refreshed only when a supervisor is displayed; the empty
                    // branch resets the title but leaves the subtitle as it was.
                    updateActionBarSubTitle();
                } else {
                    updateActionBarTitle(getResources().getString(R.string.chat_actionbar_title));

                }
            }
        });
    }

    /**
     * Permet de mettre à jour le sous-titre de l'actionbar selon la disponibilité des superviseurs
     */
    private void updateActionBarSubTitle() {
        // Reads supervisorList, not the displayed list; an empty or null list hides the subtitle.
        if (supervisorList != null && supervisorList.size() > 0) {
            // Starts true and is ANDed per supervisor, so "busy" is shown only when every
            // supervisor is busy; one busy and one free gives the online subtitle.
            boolean isBusy = true;
            for (Supervisor supervisor : supervisorList) {
                isBusy &= supervisor.isBusy();
            }

            String subtitle = getResources().getString(isBusy ? R.string.chat_actionbar_subtitle_busy : R.string.chat_actionbar_subtitle_online);
            updateActionBarSubTitle(subtitle);
            showActionBarSubTitle(true);
        } else {
            showActionBarSubTitle(false);
        }
    }

    /**
     * Permet de récupérer les extras de l'intent
     */
    private void getExtras() {
        // The serializable extra is cast to a raw ArrayList; when absent the list stays empty and
        // findSupervisors goes straight to the online lookup.
        if (getIntent().hasExtra(EXTRA_SUPERVISORS)) {
            supervisorDTOList = (ArrayList) getIntent().getExtras().getSerializable(EXTRA_SUPERVISORS);
        }
        if (getIntent().hasExtra(EXTRA_DATE)) {
            date = getIntent().getExtras().getString(EXTRA_DATE);
        }
        if (getIntent().hasExtra(EXTRA_DV)) {
            userName = getIntent().getExtras().getString(EXTRA_DV);
        }
        if (getIntent().hasExtra(EXTRA_DESTINATION)) {
            destination = getIntent().getExtras().getString(EXTRA_DESTINATION);
        }
        if (getIntent().hasExtra(EXTRA_TRAIN_NUMBER)) {
            trainNumber = getIntent().getExtras().getInt(EXTRA_TRAIN_NUMBER);
        }
        if (getIntent().hasExtra(EXTRA_DEPARTURE_DATE)) {
            departureDate = getIntent().getExtras().getLong(EXTRA_DEPARTURE_DATE);
        }
        if (getIntent().hasExtra(EXTRA_EXPIRATION_DATE)) {
            expirationDate = getIntent().getExtras().getLong(EXTRA_EXPIRATION_DATE);
        }
        if (getIntent().hasExtra(EXTRA_NOTIFICATION_CLICK)) {
            notificationClicked = getIntent().getExtras().getBoolean(EXTRA_NOTIFICATION_CLICK);
        }
    }

    /**
     * Permet de supprimer les notifications du chat
     */
    private void updateNotifications() {
        // Cancels the notifications with ids 2 and 3 and empties the message list held by
        // ChatService now that the chat is on screen.
        NotificationManagerCompat.from(this).cancel(2);
        NotificationManagerCompat.from(this).cancel(3);
        ChatService.getMessageList().clear();
    }

    /**
     * Permet de trouver les vues
     */
    private void findViews() {
        // Must run before any method that touches these views; the casts assume the layout types
        // match.
        listViewChat = (ListView) findViewById(R.id.listViewChat);
        relativeLayoutChatFooter = (RelativeLayout) findViewById(R.id.relativeLayoutChatFooter);
        linearLayoutWriting = (LinearLayout) findViewById(R.id.linearLayoutWriting);
        btnSend = (Button) findViewById(R.id.btnSend);
        editTextMessage = (CustomEditText) findViewById(R.id.editTextMessage);
        textViewHeader = (TextView) findViewById(R.id.textViewHeader);
        imageViewWriting = (ImageView) findViewById(R.id.imageViewWriting);
    }

    /**
     * Permet d'afficher ou non la progress bar
     *
     * @param show Booléen d'affichage
     */
    private void showProgressBar(boolean show) {
        // INVISIBLE keeps the list's layout space while loading; GONE removes the progress view
        // entirely; progressBarView comes from the parent and needs initProgressBar first.
        if (show) {
            progressBarView.setVisibility(View.VISIBLE);
            listViewChat.setVisibility(View.INVISIBLE);
        } else {
            progressBarView.setVisibility(View.GONE);
            listViewChat.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Permet d'afficher la progress bar, le footer et l'indication de saisie dans le thread UI
     *
     * @param show               Booléen d'affichage
     * @param showFooterDelegate Booléen d'affichage du footer du chat
     */
    private void showProgressBar(final boolean show, final boolean showFooterDelegate) {
        // Wrapper callable from any thread; every error path passes (false, false), which also
        // hides the footer and the keyboard, and each call refreshes the writing indicator.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressBar(show);
                showFooter(showFooterDelegate);

                showIsWriting();
            }
        });
    }

    /**
     * Permet d'afficher le message d'indisponibilité des superviseurs. Cache le champ de saisie et le bouton d'envoi si tous sont indisponibles
     */
    private void showHeader() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts false, so with no known supervisor the input field and send button stay
                // visible.
                boolean isBusy = false;

                if (supervisorList != null && supervisorList.size() > 0) {
                    // With supervisors, the AND below makes the screen "busy" only when all of
                    // them are busy.
                    isBusy = true;

                    StringBuilder isBusyMessage = new StringBuilder();
                    for (Supervisor supervisor : supervisorList) {
                        isBusy &= supervisor.isBusy();
                        if (supervisor.getBusyMessage() != null) {
                            // The builder is replaced, not appended, so the last supervisor with a
                            // non-null message wins; e.g. A "X" then B "Y" gives "Y", A "X" then B
                            // null gives "X".
                            isBusyMessage = new StringBuilder(supervisor.getBusyMessage());
                        }
                    }

                    // Falls back to the default header text when no supervisor has a busy message.
                    if (isBusyMessage.length() == 0) {
                        isBusyMessage.append(getResources().getString(R.string.chat_header_default_message));
                    }
                    textViewHeader.setText(isBusyMessage);
                }

                if (isBusy) {
                    textViewHeader.setVisibility(View.VISIBLE);
                    editTextMessage.setVisibility(View.GONE);
                    btnSend.setVisibility(View.GONE);
                    // The keyboard is hidden because the field it served is gone.
                    KeyboardUtils.hideKeyboard(ChatActivity.this);
                } else {
                    textViewHeader.setVisibility(View.GONE);
                    editTextMessage.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Permet de récupérer l'indisponibilité des superviseurs
     */
    private void getPresences() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No request is sent while no supervisor is known.
                if (supervisorList.size() > 0) {
                    // Fetches all "presence" custom objects with an unfiltered request, then
                    // matches them to supervisors by user id.
                    QBCustomObjects.getObjects("presence", new QBRequestGetBuilder(), new QBEntityCallback<ArrayList<QBCustomObject>>() {
                        @Override
                        public void onSuccess(ArrayList<QBCustomObject> qbCustomObjects, Bundle bundle) {
                            if (qbCustomObjects.size() > 0) {
                                for (Supervisor supervisor : supervisorList) {
                                    QBUser user = supervisor.getUser();
                                    QBCustomObject customObject = QuickBloxUtils.getSupervisorCustomObject(qbCustomObjects, user.getId());
                                    if (customObject != null) {
                                        supervisor.setBusy((boolean) customObject.getFields().get("isBusy"));
                                        // The field is compared through its string form to "null",
                                        // so a null message leaves the earlier busyMessage in
                                        // place; this method never resets it.
                                        if (!customObject.getFields().get("isBusyMessage").toString().equals("null")) {
                                            supervisor.setBusyMessage(customObject.getFields().get("isBusyMessage").toString());
                                        }
                                    }
                                    Log.i("Quickblox", "Récupération du statut du superviseur : " + Integer.toString(user.getId()) + " is busy : " + supervisor.isBusy());
                                }
                            }
                            // Header and title are refreshed even when no presence object came
                            // back; the error branch only logs.
                            showHeader();
                            updateActionBarTitle();
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            Log.e("Quickblox", "Erreur pendant la récupération du statut des superviseurs : " + e.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Permet d'afficher ou non le footer de la liste du chat
     *
     * @param show Booléen d'affichage
     */
    private void showFooter(boolean show) {
        // Hiding the footer also hides the keyboard, since its input field disappears with it.
        if (show) {
            relativeLayoutChatFooter.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutChatFooter.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this);
        }
    }

    /**
     * Permet d'afficher ou non l'indication de saisi d'un superviseur
     */
    private void showIsWriting() {
        // The indicator shows if any one supervisor is writing.
        boolean isWriting = false;
        if (supervisorList != null && supervisorList.size() > 0) {
            for (Supervisor supervisor : supervisorList) {
                if (supervisor.isWriting()) {
                    isWriting = true;
                    break;
                }
            }
        }

        linearLayoutWriting.setVisibility(isWriting ? View.VISIBLE : View.GONE);
        animateIsWriting(isWriting);
    }

    /**
     * Permet d'animer l'indication de saisie d'un superviseur
     *
     * @param isWriting Booléen indiquant si le superviseur écrit
     */
    private void animateIsWriting(final boolean isWriting) {
        // Posted to the view so the animation start or stop runs from the view's queue; the
        // background must be an AnimationDrawable for the cast.
        imageViewWriting.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable frameAnimation = (AnimationDrawable) imageViewWriting.getBackground();
                if (isWriting) {
                    frameAnimation.start();
                } else {
                    frameAnimation.stop();
                }
            }
        });
    }

    /**
     * Permet d'afficher une erreur puis de revenir à la page principale
     */
    private void showError() {
        // Picks the message by connectivity: connected gives the generic chat error, offline the
        // network error.
        final String error = ConnectionUtils.isConnected(this) ? getResources().getString(R.string.error_chat_message) : getResources().getString(R.string.error_chat_network);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog's button is the way out: it leaves through finishWithAnimation.
                DialogUtils.showDialogErrorCustomListener(ChatActivity.this, new ErrorEntity("Erreur", error), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithAnimation();
                    }
                }, false);
            }
        });
    }
    //endregion


    //region Connexion / déconnexion chat / login / logout

    /**
     * Permet de préparer l'instance du chat
     */
    private void initChat() {
        // Room name is date, train number and login joined by underscores; e.g. date "D", train
        // 1234, login "U" gives "D_1234_U", so the same trip and user always reach the same room.
        roomName = date + "_" + Integer.toString(trainNumber) + "_" + userName;

        // The SDK is initialised before QBChatService.getInstance is read.
        QuickBloxUtils.init(this);
        chatService = QBChatService.getInstance();
        if (chatService != null) {
            // This activity receives connection events, which drive isReconnecting and restart the
            // status checker.
            chatService.addConnectionListener(this);
            createSession();
        } else {
            showError();
            showProgressBar(false, false);
        }
    }

    /**
     * Permet de créer une session
     */
    private void createSession() {
        // First step of the chain and also the re-entry point used by onRestart and by
        // statusChecker while reconnecting.
        QBAuth.createSession(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession qbSession, Bundle bundle) {
                currentSession = qbSession;
                findUser();
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e("Quickblox", "Erreur pendant la creation de la session : " + e.toString());
                // While reconnecting, failures stay silent because statusChecker retries
                // createSession on its next run.
                if (!isReconnecting) {
                    showProgressBar(false, false);
                    showError();
                }
            }
        });
    }

    /**
     * Permet de récupérer l'utilisateur par son login
     */
    private void findUser() {
        // Looks up the chat user by login; any error, not only "not found", falls through to
        // createUser.
        QBUsers.getUserByLogin(userName, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                currentUser = qbUser;
                // The password is set on the fetched user because signIn and chat login use this
                // object.
                currentUser.setPassword(userPassword);

                connectUser();
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e("Quickblox", "Erreur pendant la récupération de l'utilisateur : " + e.toString());
                createUser();
            }
        });
    }

    /**
     * Permet de créer un utilisateur
     */
    private void createUser() {
        // Signs up with the same login and password that findUser looks for, so the next run finds
        // this user.
        QBUsers.signUp(new QBUser(userName, userPassword), new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                currentUser = qbUser;
                currentUser.setPassword(userPassword);

                connectUser();
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e("Quickblox", "Erreur pendant la creation de l'utilisateur : " + e.toString());
                if (!isReconnecting) {
                    showProgressBar(false, false);
                    showError();
                }
            }
        });
    }

    /**
     * Permet de connecter l'utilisateur
     */
    private void connectUser() {
        // REST sign-in must succeed before the chat login in login().
        QBUsers.signIn(currentUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                login();
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e("Quickblox", "Erreur pendant la connexion de l'utilisateur : " + e.toString());
                if (!isReconnecting) {
                    showProgressBar(false, false);
                    showError();
                }
            }
        });
    }

    /**
     * Permet de récupérer les superviseurs connectés au salon
     */
    private void findOnlineSupervisors() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder();
                // Only the first page of at most 50 users tagged "Agent" is examined; agents
                // beyond that are not matched.
                pagedRequestBuilder.setPage(1);
                pagedRequestBuilder.setPerPage(50);

                final ArrayList<String> userTags = new ArrayList<>();
                userTags.add("Agent");

                QBUsers.getUsersByTags(userTags, pagedRequestBuilder, new QBEntityCallback<ArrayList<QBUser>>() {
                    @Override
                    public void onSuccess(final ArrayList<QBUser> agentArray, Bundle params) {
                        Collection<Integer> onlineUsers;
                        try {
                            // Needs the joined group chat; it is only reached after joinGroupChat
                            // succeeded, through findSupervisors. On an XMPP error nothing is
                            // updated.
                            onlineUsers = currentGroupChat.getOnlineUsers();
                        } catch (XMPPException e) {
                            Log.e("Quickblox", "Erreur pendant la récupération des utilisateurs connectés : " + e.toString());
                            return;
                        }

                        final Collection<Integer> onlineGroupUsers = onlineUsers;
                        final StringBuilder supervisorsString = new StringBuilder();
                        for (QBUser agent : agentArray) {
                            // A supervisor is an "Agent" user who is also present in this room.
                            if (onlineGroupUsers.contains(agent.getId())) {
                                final Supervisor supervisor = new Supervisor(agent);
                                // Duplicates are filtered with contains, so this depends on
                                // Supervisor's equality; already known supervisors are left
                                // untouched.
                                if (!supervisorList.contains(supervisor)) {
                                    supervisorList.add(supervisor);
                                    supervisorsString.append(Integer.toString(agent.getId()) + " ");
                                    if (!supervisorDisplayedList.contains(supervisor)) {
                                        supervisorDisplayedList.add(0, supervisor);
                                    }
                                    for (SupervisorDTO supervisorDTO : supervisorDTOList) {
                                        // Agent logins are parsed as integers to match
                                        // SupervisorDTO ids, the reverse of findSupervisors, which
                                        // looks users up by the DTO id as a login.
                                        int dv = Integer.parseInt(agent.getLogin().toString());
                                        if (supervisorDTO.getId().equals(dv)) {
                                            supervisor.setSupervisorDTO(supervisorDTO);
                                        }
                                    }
                                }
                            }
                        }

                        // Presences and avatars are refreshed after each online pass, which also
                        // updates the header and title.
                        getPresences();

                        downloadAndUpdateAvatar();

                        Log.i("Quickblox", "Superviseur(s) connecté(s) : " + supervisorsString);
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        Log.e("Quickblox", "Erreur pendant la récupération des superviseurs connectés : " + errors.toString());
                    }
                });
            }
        });
    }

    /**
     * Permet de récupérer les superviseurs inscrit au chat
     */
    private void findSupervisors() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counts the DTOs that will trigger a lookup; each callback decrements it, and the
                // one reaching 0 runs findOnlineSupervisors, so the online pass runs once after
                // all lookups, success or failure. E.g. three available DTOs: 3, 2, 1, 0, then it
                // runs.
                final AtomicInteger pending = new AtomicInteger();
                for (SupervisorDTO dto : supervisorDTOList) {
                    if (dto.isAvailableToChat()) {
                        pending.incrementAndGet();
                    }
                }
                // With no available DTO there is no callback to reach 0, so the online pass starts
                // immediately.
                if (pending.get() == 0) {
                    findOnlineSupervisors();
                }
                for (final Iterator<SupervisorDTO> it = supervisorDTOList.iterator(); it.hasNext(); ) {
                    final SupervisorDTO supervisorDTO = it.next();
                    if (supervisorDTO.isAvailableToChat()) {
                        // The QuickBlox login of a supervisor is the DTO id written in decimal.
                        QBUsers.getUserByLogin(Integer.toString(supervisorDTO.getId()), new QBEntityCallback<QBUser>() {
                            @Override
                            public void onSuccess(QBUser qbUser, Bundle bundle) {
                                final Supervisor supervisor = new Supervisor(qbUser);
                                // A supervisor already in the list keeps its existing DTO; the
                                // counter is still decremented below.
                                if (!supervisorList.contains(supervisor)) {
                                    supervisor.setSupervisorDTO(supervisorDTO);
                                    supervisorList.add(supervisor);
                                    if (!supervisorDisplayedList.contains(supervisor)) {
                                        supervisorDisplayedList.add(0, supervisor);
                                    }
                                    Log.i("Quickblox", "Superviseur récupéré : " + Integer.toString(supervisor.getSupervisorDTO().getId()) + " -> " + supervisor.getSupervisorDTO().getUsername());
                                }
                                if (pending.decrementAndGet() == 0) {
                                    findOnlineSupervisors();
                                }
                            }

                            @Override
                            public void onError(QBResponseException e) {
                                Log.e("Quickblox", "Erreur pendant la récupération du superviseur : " + e.toString());
                                if (pending.decrementAndGet() == 0) {
                                    findOnlineSupervisors();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Permet de se logguer au chat
     */
    private void login() {
        // When chat is already logged in, none of the follow-up steps run.
        if (!chatService.isLoggedIn()) {
            chatService.login(currentUser, new QBEntityCallback() {
                @Override
                public void onSuccess(Object o, Bundle bundle) {
                    // Registers for group chat creation events, then continues with the room and
                    // enables sending.
                    chatService.getGroupChatManager().addGroupChatManagerListener(ChatActivity.this);
                    findDialogChat();
                    setButtonSendListener();
                }

                @Override
                public void onError(QBResponseException errors) {
                    Log.e("Quickblox", "Erreur pendant le login : " + errors.toString());
                    if (!isReconnecting) {
                        showProgressBar(false, false);
                        showError();
                    }
                }
            });
        }
    }

    /**
     * Permet de se déconnecter du chat
     */
    private void logout() {
        // Skipped when not logged in, which makes the second call in onDestroy harmless.
        if (chatService != null && chatService.isLoggedIn()) {
            chatService.logout(new QBEntityCallback() {
                @Override
                public void onSuccess(Object o, Bundle bundle) {
                    // The service is destroyed only after a successful logout.
                    chatService.destroy();
                }

                @Override
                public void onError(QBResponseException errors) {
                    Log.e("Quickblox", "Erreur pendant le logout : " + errors.toString());
                }
            });

            // Stops polling so statusChecker does not rebuild the session; onRestart does that
            // instead and retrieveHistory restarts the loop.
            stopStatusChecker();
        }
    }
    //endregion

    //region Méthodes gestion du chat

    /**
     * Permet de rechercher le salon de chat, ou de le créer s'il n'existe pas
     */
    private void findDialogChat() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
                // Filters dialogs on exact name equality with roomName.
                requestBuilder.addRule("name", "eq", roomName);

                chatService.getChatDialogs(null, requestBuilder, new QBEntityCallback<ArrayList<QBDialog>>() {
                    @Override
                    public void onSuccess(ArrayList<QBDialog> dialogs, Bundle args) {
                        // Uses the total_entries count from the bundle; when several match, the
                        // first returned dialog is used.
                        int totalEntries = args.getInt("total_entries");
                        if (totalEntries > 0) {
                            currentDialog = dialogs.get(0);
                            joinGroupChat();
                        } else {
                            // No room yet for this trip and user, so one is created.
                            createDialogChat();
                        }
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        Log.e("Quickblox", "Erreur pendant la recherche des dialogs : " + errors.toString());
                        if (!isReconnecting) {
                            showProgressBar(false, false);
                            showError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Permet de créer une room d'un chat
     */
    private void createDialogChat() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QBDialog dialog = new QBDialog();
                dialog.setName(roomName);
                // Created as a public group so supervisors can join the room.
                dialog.setType(QBDialogType.PUBLIC_GROUP);

                try {
                    chatService.getGroupChatManager().createDialog(dialog, new QBEntityCallback<QBDialog>() {
                        @Override
                        public void onSuccess(QBDialog qbDialog, Bundle bundle) {
                            currentDialog = qbDialog;
                            joinGroupChat();
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            Log.e("Quickblox", "Erreur creation dialog : " + e.toString());
                            if (!isReconnecting) {
                                showProgressBar(false, false);
                                showError();
                            }
                        }
                    });
                } catch (NullPointerException e) {
                    Log.e("Quickblox", "Erreur creation dialog : " + e.toString());
                    if (!isReconnecting) {
                        showProgressBar(false, false);
                        showError();
                    }
                }
            }
        });

    }

    /**
     * Permet d'ouvrir un groupe de chat
     */
    private void joinGroupChat() {
        DiscussionHistory discussionHistory = new DiscussionHistory();
        // Zero stanzas means the room sends no history on join; history comes from retrieveHistory
        // instead, so messages are not added twice.
        discussionHistory.setMaxStanzas(0);

        try {
            // The group chat object is built from the dialog's room JID; currentDialog must have
            // been set by findDialogChat or createDialogChat.
            currentGroupChat = chatService.getGroupChatManager().createGroupChat(currentDialog.getRoomJid());
            currentGroupChat.join(discussionHistory, new QBEntityCallback() {
                @Override
                public void onSuccess(Object o, Bundle bundle) {
                    // Expiry is checked first; supervisors, history and listeners then start in
                    // parallel.
                    checkIfChatExpired();
                    findSupervisors();
                    retrieveHistory();
                    addChatListeners();

                    // The phone-state permission is requested here because onStop registers for
                    // pushes only when it is granted.
                    PermissionUtils.requestPermission(ChatActivity.this, PERMISSION);
                    checkForGooglePlayServices();

                    // No pushes while the chat is open; onStop registers again.
                    QuickBloxUtils.unregisterFromGcm(ChatActivity.this);
                }

                @Override
                public void onError(QBResponseException errors) {
                    Log.e("Quickblox", "Erreur pendant la création de la room : " + errors.toString());
                    if (!isReconnecting) {
                        showProgressBar(false, false);
                        showError();
                    }
                }
            });
        } catch (NullPointerException e) {
            Log.e("Quickblox", "Erreur pendant la création de la room : " + e.toString());
            if (!isReconnecting) {
                showProgressBar(false, false);
                showError();
            }
        }
    }

    /**
     * Permet de récupérer l'historique du chat
     */
    private void retrieveHistory() {
        final QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        // At most 100 messages are loaded.
        requestBuilder.setLimit(100);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatService.getDialogMessages(currentDialog, requestBuilder, new QBEntityCallback<ArrayList<QBChatMessage>>() {
                    @Override
                    public void onSuccess(ArrayList<QBChatMessage> messages, Bundle args) {
                        messageList.clear();
                        messageList = new ArrayList<QBChatMessage>();

                        // The welcome message goes in first so it sits at index 0, above the
                        // history.
                        addWelcomeMessage();
                        messageList.addAll(messages);

                        // The adapter shares messageList and supervisorList by reference, so later
                        // list changes show up after notifyDataSetChanged; it is rebuilt here
                        // because messageList was just replaced.
                        adapterChatMessages = new ListAdapterChatMessages(ChatActivity.this, messageList, supervisorList);
                        listViewChat.setAdapter(adapterChatMessages);
                        // Scrolls to the newest entry.
                        listViewChat.setSelection(listViewChat.getCount() - 1);

                        if (notificationClicked) {
                            asyncTaskGetSupervisor = new AsyncTaskGetSupervisor(ChatActivity.this, ChatActivity.this);
                            // Reloads supervisors by train number and departure time in seconds,
                            // e.g. 90,000 ms becomes "90"; loadView then hides the progress bar.
                            asyncTaskGetSupervisor.execute(new String[]{Integer.toString(trainNumber), Long.toString(departureDate / 1000)});
                        } else {
                            showProgressBar(false, true);
                        }

                        // After a reconnection the flag is cleared and the already running checker
                        // is kept; on the first load the checker is started here.
                        if (isReconnecting) {
                            isReconnecting = false;
                            Log.i("Quickblox", "Reconnexion terminée avec succès.");
                        } else {
                            startStatusChecker();
                        }
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        Log.e("Quickblox", "Erreur pendant la récupération de l'historique : " + errors.toString());
                        if (!isReconnecting) {
                            showProgressBar(false, false);
                            showError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Permet d'ajouter le message de bienvenue
     */
    private void addWelcomeMessage() {
        QBChatMessage message = new QBChatMessage();
        // Fills placeholder {0} with the train number and {1} with the destination.
        message.setBody(getResources().getString(R.string.chat_welcome_message).replace("{0}", Integer.toString(trainNumber)).replace("{1}", destination));
        // Local only: never sent, and tagged as a supervisor message for the adapter.
        message.setProperty("save_to_history", "0");
        message.setProperty("isSupervisor", "true");

        messageList.add(message);
    }

    /**
     * Permet d'ajouter les listeners
     */
    private void addChatListeners() {
        // Called after each successful join; listeners attach to the current group chat and to the
        // service-wide status and system message managers.
        currentGroupChat.addMessageListener(this);
        currentGroupChat.addParticipantListener(this);
        currentGroupChat.addIsTypingListener(this);
        currentGroupChat.addMessageSentListener(this);

        chatService.getMessageStatusesManager().addMessageStatusListener(this);
        chatService.getSystemMessagesManager().addSystemMessageListener(this);

        // Back on the keyboard sends a stop-typing notification; the text watcher sends typing
        // notifications.
        editTextMessage.setOnEditTextImeBackListener(this);
        editTextMessage.addTextChangedListener(this);
    }

    /**
     * Permet de définir l'écouteur sur le clic du bouton d'envoi d'un message
     */
    private void setButtonSendListener() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs after chat login, possibly before the room is joined; a send before the
                // join has no currentGroupChat to use.
                editTextMessage.requestFocus();

                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EngagementAgent.getInstance(ChatActivity.this).sendEvent("chat_envoi", null);
                        // The expiry check shows a dialog but does not stop the send below.
                        checkIfChatExpired();

                        // Blank or whitespace-only input is ignored; the sent text is trimmed.
                        if (!editTextMessage.getText().toString().trim().isEmpty()) {
                            final String message = editTextMessage.getText().toString().trim();
                            final QBChatMessage chatMessage = new QBChatMessage();

                            try {
                                chatMessage.setBody(message);
                                // "1" lets the server keep the message in history; markable allows
                                // delivery and read statuses.
                                chatMessage.setProperty("save_to_history", "1");
                                chatMessage.setMarkable(true);

                                // Added to the list before sending so it shows at once; the catch
                                // blocks take it out again.
                                messageList.add(chatMessage);
                                // The adapter is null when the history has not loaded yet.
                                if (adapterChatMessages == null) {
                                    adapterChatMessages = new ListAdapterChatMessages(ChatActivity.this, messageList, supervisorList);
                                    listViewChat.setAdapter(adapterChatMessages);
                                } else {
                                    updateMessagesAdapter();
                                }
                                listViewChat.setSelection(listViewChat.getCount() - 1);

                                currentGroupChat.sendMessage(chatMessage);

                                // The field is cleared only after sendMessage returned without
                                // throwing.
                                editTextMessage.getText().clear();
                            } catch (SmackException.NotConnectedException silentError) {
                                if (messageList.contains(chatMessage)) {
                                    messageList.remove(chatMessage);
                                    updateMessagesAdapter();
                                }
                                editTextMessage.setText(message);
                                Toast.makeText(ChatActivity.this, getResources().getString(R.string.error_chat_network), Toast.LENGTH_SHORT).show();
                            } catch (Exception error) {
                                if (messageList.contains(chatMessage)) {
                                    messageList.remove(chatMessage);
                                    updateMessagesAdapter();
                                }
                                editTextMessage.setText(message);
                                Toast.makeText(ChatActivity.this, getResources().getString(R.string.error_chat_message), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }
    //endregion

    //region ConnectionListener
    @Override
    public void connected(XMPPConnection connection) {
        Log.i("Quickblox", "Connecté au chat");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        Log.i("Quickblox", "Authentifié sur le chat");
    }

    @Override
    public void connectionClosed() {
        Log.i("Quickblox", "Connexion terminée");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i("Quickblox", "Connexion terminée avec erreur : " + e.toString());
        // Makes statusChecker retry createSession at the network rate and silences error dialogs
        // until retrieveHistory clears it.
        isReconnecting = true;
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.i("Quickblox", "Reconnexion en cours...");
    }

    @Override
    public void reconnectionSuccessful() {
        Log.i("Quickblox", "Reconnexion terminée");
        // startStatusChecker stops the old loop first, so there is still only one.
        startStatusChecker();
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.e("Quickblox", "Reconnection échoué");
    }
    //endregion

    //region QBGroupChatManagerListener
    @Override
    public void chatCreated(QBGroupChat groupChat) {
        Log.i("Quickblox", "Chat de groupe créé ");

        // Adds this activity as message listener on group chats created through the manager.
        groupChat.addMessageListener(this);
    }
    //endregion

    //region QBMessageListener
    @Override
    public void processMessage(QBGroupChat groupChat, final QBChatMessage chatMessage) {
        // Chat callbacks can come from a background thread, so list and views are updated on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("Quickblox", "Message reçu : " + chatMessage.toString());

                // Skips messages already in the list, compared with QBChatMessage equality.
                if (!messageList.contains(chatMessage)) {
                    messageList.add(chatMessage);
                    updateMessagesAdapter();
                }

                // A message from a supervisor ends their typing state.
                Supervisor supervisor = QuickBloxUtils.getSupervisor(supervisorList, chatMessage.getSenderId());

                if (supervisor != null) {
                    supervisor.setIsWriting(false);
                }
                showIsWriting();
            }
        });
    }

    @Override
    public void processError(QBGroupChat groupChat, final QBChatException error, final QBChatMessage originMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The failed message is taken out of the list and its text goes back into the
                // field.
                if (messageList.contains(originMessage)) {
                    messageList.remove(originMessage);
                    updateMessagesAdapter();
                }
                // Restored without the watcher, which would cut a text put into the empty field.
                editTextMessage.removeTextChangedListener(ChatActivity.this);
                editTextMessage.setText(originMessage.getBody());
                editTextMessage.addTextChangedListener(ChatActivity.this);
                Toast.makeText(ChatActivity.this, getResources().getString(R.string.error_chat_message), Toast.LENGTH_SHORT).show();
                Log.e("Quickblox", "Erreur durant la réception du message : " + error.toString());
            }
        });
    }
    //endregion

    //region QBSystemMessageListener
    @Override
    public void processMessage(final QBChatMessage chatMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("Quickblox", "Notification système reçue : " + chatMessage.toString());

                // The system message names a message through its "messageID" property.
                String idMessage = (String) chatMessage.getProperty("messageID");

                int index = QuickBloxUtils.getMessageIndex(messageList, idMessage);

                if (index != -1) {
                    // Walks from that message back to index 1; index 0, the welcome message after
                    // a history load, is never touched. Messages without read ids are skipped.
                    for (int i = index; i > 0; i--) {
                        if (messageList.get(i).getReadIds() != null) {
                            // The message's own read id collection is extended in place with the
                            // new ids, then used as both its delivered and read ids; e.g. {5} plus
                            // notification {7} gives {5,7}.
                            Collection<Integer> supervisorIds = messageList.get(i).getReadIds();

                            if (chatMessage.getReadIds() != null) {
                                for (Integer supervisorId : chatMessage.getReadIds()) {
                                    if (!supervisorIds.contains(supervisorId)) {
                                        supervisorIds.add(supervisorId);
                                    }
                                }
                            }

                            messageList.get(i).setDeliveredIds(supervisorIds);
                            messageList.get(i).setReadIds(supervisorIds);
                        }
                    }

                    updateMessagesAdapter();
                }
            }
        });
    }

    @Override
    public void processError(QBChatException e, QBChatMessage qbChatMessage) {
        Log.e("Quickblox", "Erreur durant la réception de la notification système : " + e.toString());
    }
    //endregion

    //region QBParticipantListener
    @Override
    public void processPresence(QBGroupChat qbGroupChat, QBPresence qbPresence) {
        Log.i("Quickblox", "Présence détectée : " + Integer.toString(qbPresence.getUserId()) + " -> " + qbPresence.getType().name());
        // Any presence whose type name equals "online" reruns findSupervisors; offline presences
        // remove nobody.
        if (qbPresence.getType().name().equals("online")) {
            findSupervisors();
        }
    }
    //endregion

    //region QBIsTypingListener
    @Override
    public void processUserIsTyping(QBGroupChat groupChat, final Integer integer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Events about the current user are only logged; currentUser is set before the
                // room is joined.
                if (integer.equals(currentUser.getId())) {
                    Log.i("Quickblox", "L'utilisateur \"" + Integer.toString(integer) + "\" est en train d'écrire");
                } else {
                    Log.i("Quickblox", "Le superviseur \"" + Integer.toString(integer) + "\" est en train d'écrire");
                    Supervisor supervisor = QuickBloxUtils.getSupervisor(supervisorList, integer);

                    if (supervisor != null) {
                        supervisor.setIsWriting(true);
                    }
                    showIsWriting();
                }
            }
        });
    }

    @Override
    public void processUserStopTyping(QBGroupChat groupChat, final Integer integer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same split as processUserIsTyping: own events are logged, a supervisor's stop
                // clears their flag and refreshes the indicator.
                if (integer.equals(currentUser.getId())) {
                    Log.i("Quickblox", "L'utilisateur \"" + Integer.toString(integer) + "\" a terminé d'écrire");
                } else {
                    Log.i("Quickblox", "Le superviseur \"" + Integer.toString(integer) + "\" a terminé d'écrire");
                    Supervisor supervisor = QuickBloxUtils.getSupervisor(supervisorList, integer);

                    if (supervisor != null) {
                        supervisor.setIsWriting(false);
                    }
                    showIsWriting();
                }
            }
        });
    }
    //endregion

    //region QBMessageSentListener
    @Override
    public void processMessageSent(QBGroupChat groupChat, QBChatMessage qbChatMessage) {
        Log.i("Quickblox", "Message envoyé au serveur : " + qbChatMessage.getBody());
    }

    @Override
    public void processMessageFailed(QBGroupChat groupChat, QBChatMessage qbChatMessage) {
        Log.e("Quickblox", "Message non envoyé : " + qbChatMessage.getBody());
    }
    //endregion

    //region QBMessageStatusListener
    @Override
    public void processMessageDelivered(String messageId, String dialogId, final Integer integer) {
        // Deliveries to the current user are ignored; others reload the message to show its new
        // status.
        if (!integer.equals(currentUser.getId())) {
            Log.i("Quickblox", "Message : " + messageId + " envoyé au superviseur : " + Integer.toString(integer));
            final String message = messageId;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMessage(message);
                }
            });
        }
    }

    @Override
    public void processMessageRead(String messageId, String dialogId, final Integer integer) {
    }

    /**
     * Permet de mettre à jour le message dans la liste de la liste view
     *
     * @param messageId Identifiant du message
     */
    private void updateMessage(final String messageId) {
        final QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.setLimit(100);
        // Filters on the message id, so the limit does not matter here.
        requestBuilder.addRule("_id", "eq", messageId);

        chatService.getDialogMessages(currentDialog, requestBuilder, new QBEntityCallback<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> messages, Bundle args) {
                // The server copy replaces the local entry only if the id is still in the list.
                int index = getChatMessageIndex(messageId);
                if (index != -1) {
                    messageList.set(index, messages.get(0));
                    updateMessagesAdapter();
                }
            }

            @Override
            public void onError(QBResponseException errors) {
                Log.e("Quickblox", "Erreur pendant l'update du message : " + errors.toString());
            }
        });
    }

    /**
     * Permet de mettre à jour la liste view
     */
    private void updateMessagesAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Notifies only when an adapter exists and has rows; after a history load the
                // welcome message ensures at least one.
                if (listViewChat.getAdapter() != null && listViewChat.getAdapter().getCount() > 0) {
                    ((BaseAdapter) listViewChat.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Permet de récupérer l'index du message du chat
     *
     * @param messageID Identifiant du message à récupérer
     * @return index dans la liste du message
     */
    private int getChatMessageIndex(String messageID) {
        // Searches from the end, where recent messages are, and returns -1 when no id matches.
        int index = -1;
        for (int i = messageList.size() - 1; i >= 0; i--) {
            if (messageList.get(i).getId().equals(messageID)) {
                index = i;
                break;
            }
        }

        return index;
    }
    //endregion

    //region CustomEditTextListener
    @Override
    public void onImeBack(CustomEditText ctrl, String text) {
        try {
            // Failures to send the notification are ignored.
            currentGroupChat.sendStopTypingNotification();
        } catch (XMPPException | SmackException.NotConnectedException error) {
        }
    }
    //endregion

    //region TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Expiry is checked on every text change.
        checkIfChatExpired();

        try {
            // count > 0 means characters were inserted, so typing is announced; pure deletions
            // send stop typing.
            if (count > 0) {
                currentGroupChat.sendIsTypingNotification();
                // A multi-character insertion at 0 replacing nothing, e.g. "abc" set into an empty
                // field, is cut to its last character "c"; the nested change has count 1, so it
                // does not repeat.
                if (start == 0 && before == 0 && count > 1) {
                    editTextMessage.setText(String.valueOf(s.charAt(s.length() - 1)));
                    editTextMessage.setSelection(editTextMessage.getText().length());
                }
            } else {
                currentGroupChat.sendStopTypingNotification();
            }
        } catch (XMPPException | SmackException.NotConnectedException error) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    //endregion

    /**
     * Permet de vérifier si le chat est expiré et, le cas échéant, d'afficher une erreur puis de quitter le chat.
     */
    private void checkIfChatExpired() {
        // Only shows the dialog; leaving happens through its button.
        if (QuickBloxUtils.isChatExpired(expirationDate)) {
            DialogUtils.showDialogErrorCustomListener(this, new ErrorEntity("Erreur", getResources().getString(R.string.error_chat_expired)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    finishWithAnimation();
                }
            }, false);
        }
    }

    /**
     * Permet de vérifier si l'utilisateur à désactivé le service Google Play après sa connexion au chat.
     */
    private void checkForGooglePlayServices() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Warns only while the stored flag is still true, then sets it false so later
                // joins do not repeat the warning.
                if (!QuickBloxUtils.isGooglePlayServiceAvailable(ChatActivity.this) && QuickBloxUtils.isGooglePlayActivated(ChatActivity.this)) {
                    Log.w("Quickblox", "Le service Google Play est desactivé ! Impossible de recevoir les pushs notifications ...");
                    QuickBloxUtils.setGooglePlayActivated(ChatActivity.this, false);
                    DialogUtils.showDialogError(ChatActivity.this, new ErrorEntity("Attention", getResources().getString(R.string.warning_chat_google_play)), false);
                }
            }
        });
    }

    /**
     * Permet de télécharger et mettre à jour l'avatar des participants du chat.
     */
    private void downloadAndUpdateAvatar() {
        for (final Supervisor supervisor : supervisorList) {
            // Downloads when the avatar or its signature is missing and the user has a file id; a
            // non-null avatar is assumed to have a non-null signature.
            if ((supervisor.getAvatar() == null || supervisor.getAvatarSignature().equals("")) && supervisor.getUser().getFileId() != null) {
                QBContent.downloadFileById(supervisor.getUser().getFileId(), new QBEntityCallback<InputStream>() {
                    @Override
                    public void onSuccess(final InputStream inputStream, final Bundle params) {
                        // The stream is read on a background thread through AsyncTask's serial
                        // executor.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // content_length is only logged.
                                long downloadSize = params.getLong("content_length");
                                Log.i("Quickblox", "content.length: " + downloadSize);

                                try {
                                    supervisor.setAvatar(IOUtils.toByteArray(inputStream));

                                    // The MD5 digest as a positive BigInteger formatted with %032x
                                    // keeps leading zeros, so the signature is always 32 hex
                                    // digits.
                                    MessageDigest md = MessageDigest.getInstance("MD5");
                                    byte[] thedigest = md.digest(supervisor.getAvatar());
                                    supervisor.setAvatarSignature(String.format("%032x", new BigInteger(1, thedigest)));

                                    // Refreshes the list so rows can show the new avatar.
                                    updateMessagesAdapter();
                                } catch (NoSuchAlgorithmException e) {
                                    Log.e("Quickblox", "Echec du téléchargement de l'avatar : " + e.toString());
                                    // On failure the avatar and signature are reset, so the next
                                    // online pass tries the download again.
                                    supervisor.setAvatar(null);
                                    supervisor.setAvatarSignature("");
                                } catch (IOException e) {
                                    Log.e("Quickblox", "Echec du téléchargement de l'avatar : " + e.toString());
                                    supervisor.setAvatar(null);
                                    supervisor.setAvatarSignature("");
                                } finally {
                                    // The stream is closed whatever happened.
                                    IOUtils.closeQuietly(inputStream);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(QBResponseException errors) {
                        Log.e("Quickblox", "Echec du téléchargement de l'avatar : " + errors.toString());
                        supervisor.setAvatar(null);
                        supervisor.setAvatarSignature("");
                    }
                }, null);
            }
        }
    }

    /**
     * Permet de récupérer les informations d'un superviseur
     *
     * @param obj Données retournées du WebService
     */
    @Override
    public void loadView(Object obj) {
        // Handles results only when this activity started the task, i.e. on the notification path.
        if (asyncTaskGetSupervisor != null) {
            GetSupervisorDTO getSupervisorDTO = ((GetSupervisorDTO) obj);

            if (getSupervisorDTO != null) {
                // The web service list replaces the intent list before supervisors are looked up
                // again.
                supervisorDTOList = new ArrayList<>(getSupervisorDTO.getSupervisor());
                findSupervisors();
                showProgressBar(false, true);
            }
        }
    }
    //endregion

    //region Vérificateur de connectivité
    /**
     * Vérifie périodiquement la connexion et la disponibilité des superviseurs
     */
    Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            // Default period is CHAT_REFRESH_STATUS_RATE; while reconnecting with network up it is
            // CHAT_REFRESH_NETWORK_RATE and the session chain is retried if not logged in.
            long refreshRate = getResources().getInteger(R.integer.CHAT_REFRESH_STATUS_RATE);
            try {
                if (isReconnecting && isNetworkAvailable) {
                    refreshRate = getResources().getInteger(R.integer.CHAT_REFRESH_NETWORK_RATE);
                    Log.i("Quickblox", "Reconnexion en cours...");
                    if (!chatService.isLoggedIn()) {
                        createSession();
                    }
                } else if (ConnectionUtils.isConnected(ChatActivity.this)) {
                    // Otherwise, when connected, supervisor presences are polled.
                    getPresences();
                }
            } catch (Exception e) {
                // NOP
            } finally {
                // Reposting in finally keeps the loop alive even after an exception; only
                // stopStatusChecker ends it.
                handler.postDelayed(statusChecker, refreshRate);
            }
        }
    };

    /**
     * Lance le vérificateur de connexion
     */
    void startStatusChecker() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stopping first keeps a single loop; the handler is created on the UI thread and
                // the first run is immediate.
                stopStatusChecker();
                handler = new Handler();
                statusChecker.run();
            }
        });
    }

    /**
     * Stop le vérificateur de connexion
     */
    void stopStatusChecker() {
        // handler is null before the first start.
        if (handler != null) {
            handler.removeCallbacks(statusChecker);
        }
    }

    /**
     * Permet de mettre à jour le réseau
     *
     * @param observable Obsvervable
     * @param data       Booléen de changement d'état du réseau
     */
    @Override
    public void update(Observable observable, Object data) {
        // NetworkObserver passes the availability as a Boolean; statusChecker reads it to decide
        // whether to retry.
        isNetworkAvailable = (boolean) data;
    }
    //endregion
}
