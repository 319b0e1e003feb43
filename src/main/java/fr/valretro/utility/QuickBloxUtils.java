package fr.valretro.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBNotificationChannel;
import com.quickblox.messages.model.QBSubscription;

import fr.valretro.R;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dto.SupervisorDTO;
import fr.valretro.model.entity.Parameter;
import fr.valretro.model.entity.Supervisor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Utilitaire pour le chat avec le gestionnaire de voyage */
public class QuickBloxUtils {
    /**
     * In-memory copy of the chat extras. Null means not loaded yet, and getChatExtras then reads
     * the preferences. setChatExtras replaces it.
     */
    private static Bundle chatExtras = null;
    public static final String CHAT_EXTRA_DATE = "chat_extra_date";
    public static final String CHAT_EXTRA_DV = "chat_extra_dv";
    public static final String CHAT_EXTRA_DESTINATION = "chat_extra_destination";
    public static final String CHAT_EXTRA_TRAIN_NUMBER = "chat_extra_train_number";
    public static final String CHAT_EXTRA_DEPARTURE_DATE = "chat_extra_departure_date";
    public static final String CHAT_EXTRA_EXPIRATION_DATE = "chat_extra_expiration_date";
    public static final String CHAT_EXTRA_SUPERVISOR_AVAILABLE = "chat_extra_supervisor_available";
    private static final String CHAT_REGISTER_ID = "chat_register_id";
    private static final String CHAT_PREFERENCES = "chat_preferences";
    private static final String CHAT_GOOGLE_PLAY_ACTIVATED = "chat_google_play_activated";
    /**
     * Kept only in memory and never written to preferences, so it goes back to false whenever the
     * process restarts.
     */
    private static boolean chatOpenedAtleastOnce = false;

    public static boolean isChatOpenedAtleastOnce() {
        return chatOpenedAtleastOnce;
    }

    public static void setChatOpenedAtleastOnce(boolean chatOpenedAtleastOnce) {
        QuickBloxUtils.chatOpenedAtleastOnce = chatOpenedAtleastOnce;
    }

    /**
     * Récupère les informations propres à chaque discussion chat
     * @param context le contexte
     * @return une Bundle avec toutes les informations nécessaires à la création du chat
     */
    public static Bundle getChatExtras(Context context) {
        // When the preferences give no complete set, the cache stays null and the next call reads
        // the preferences again.
        if(chatExtras == null) {
            chatExtras = getChatExtrasFromPreferences(context);
        }
        return chatExtras;
    }

    /**
     * Récupère les informations propres à chaque discussion chat depuis les préférences locales
     * @param context le contexte
     * @return une Bundle avec toutes les informations nécessaires à la création du chat
     */
    private static Bundle getChatExtrasFromPreferences(Context context) {
        // on récupère les préférences partagées de l'application
        SharedPreferences sharedPref = context.getSharedPreferences(CHAT_PREFERENCES, Context.MODE_PRIVATE);
        // on vérifie que toutes les informations du chat sont enregistrées
        if(sharedPref.contains(CHAT_EXTRA_DATE)
                && sharedPref.contains(CHAT_EXTRA_DV)
                && sharedPref.contains(CHAT_EXTRA_DESTINATION)
                && sharedPref.contains(CHAT_EXTRA_TRAIN_NUMBER)
                && sharedPref.contains(CHAT_EXTRA_DEPARTURE_DATE)
                && sharedPref.contains(CHAT_EXTRA_EXPIRATION_DATE)
                && sharedPref.contains(CHAT_EXTRA_SUPERVISOR_AVAILABLE)){
            // on récupère les infos du chat
            String chatExtraDate = sharedPref.getString(CHAT_EXTRA_DATE, "");
            String chatExtraDv = sharedPref.getString(CHAT_EXTRA_DV, "");
            String chatExtraDestination = sharedPref.getString(CHAT_EXTRA_DESTINATION, "");
            int chatExtraTrainNumber = sharedPref.getInt(CHAT_EXTRA_TRAIN_NUMBER, 0);
            long chatExtraDepartureDate = sharedPref.getLong(CHAT_EXTRA_DEPARTURE_DATE, 0L);
            long chatExtraExpirationDate = sharedPref.getLong(CHAT_EXTRA_EXPIRATION_DATE, 0L);
            boolean chatExtraSupervisorAvailable = sharedPref.getBoolean(CHAT_EXTRA_SUPERVISOR_AVAILABLE, false);
            // si l'une de ces informations est vide, on ne valide pas
            if(chatExtraDate.equals("") || chatExtraDv.equals("") || chatExtraDestination.equals("")
                    || chatExtraTrainNumber == 0 || chatExtraDepartureDate == 0L || chatExtraExpirationDate == 0L){
                // Empty strings and zeros are what the getters return for a missing value, so they
                // count as missing. The whole set is rejected; a partial one is never returned. The
                // supervisor flag has no empty value: true and false are both kept.
                return null;
            }
            // sinon on créé la Bundle
            Bundle chatExtras = new Bundle();
            // The rebuilt bundle uses the extra_* keys that the chat screen, service and notifications read.
            chatExtras.putString("extra_date", chatExtraDate);
            chatExtras.putString("extra_dv", chatExtraDv);
            chatExtras.putString("extra_destination", chatExtraDestination);
            chatExtras.putInt("extra_train_number", chatExtraTrainNumber);
            chatExtras.putLong("extra_departure_date", chatExtraDepartureDate);
            chatExtras.putLong("extra_expiration_date", chatExtraExpirationDate);
            chatExtras.putBoolean("extra_supervisor_available", chatExtraSupervisorAvailable);
            return chatExtras;
        }
        // Null as soon as any one of the expected keys is absent from the preferences.
        return null;
    }

    /**
     * Enregistre les informations spécifiques au chat dans les préférences de l'application
     * @param context le contexte
     * @param extras les informations du chat
     */
    public static void setChatExtras(Context context, Bundle extras){
        // The caller's bundle becomes the cache as it is. getChatExtras returns this object, with
        // the caller's own keys, without rereading the preferences until the process restarts.
        QuickBloxUtils.chatExtras = extras;
        // on les enregistre aussi dans les préférences partagées de l'application
        SharedPreferences chatSharedPref = context.getSharedPreferences(CHAT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor chatSharedPrefEditor = chatSharedPref.edit();
        // The incoming bundle is read with the extra_* keys and stored under the chat_extra_*
        // names. A missing int or long entry is stored as 0, which getChatExtrasFromPreferences
        // later treats as missing.
        chatSharedPrefEditor.putString(CHAT_EXTRA_DATE, extras.getString("extra_date"));
        chatSharedPrefEditor.putString(CHAT_EXTRA_DV, extras.getString("extra_dv"));
        chatSharedPrefEditor.putString(CHAT_EXTRA_DESTINATION, extras.getString("extra_destination"));
        chatSharedPrefEditor.putInt(CHAT_EXTRA_TRAIN_NUMBER, extras.getInt("extra_train_number"));
        chatSharedPrefEditor.putLong(CHAT_EXTRA_DEPARTURE_DATE, extras.getLong("extra_departure_date"));
        chatSharedPrefEditor.putLong(CHAT_EXTRA_EXPIRATION_DATE, extras.getLong("extra_expiration_date"));
        chatSharedPrefEditor.putBoolean(CHAT_EXTRA_SUPERVISOR_AVAILABLE, extras.getBoolean("extra_supervisor_available"));
        // commit writes synchronously on the calling thread; its success result is ignored.
        chatSharedPrefEditor.commit();
    }

    /**
     * Définit les paramètres de connection au chat
     * @param context le contexte android
     */
    public static void init(Context context) {
        // Must run before any other QuickBlox call. The app id, keys, secret and server domains
        // all come from string resources.
        QBSettings.getInstance().init(context, context.getResources().getString(R.string.CHAT_APP_ID),
                context.getResources().getString(R.string.CHAT_AUTH_KEY),
                context.getResources().getString(R.string.CHAT_AUTH_SECRET));
        QBSettings.getInstance().setAccountKey(context.getResources().getString(R.string.CHAT_ACCOUNT_KEY));
        // on définit l'URL à utiliser pour les requêtes http
        QBSettings.getInstance().setServerApiDomain(context.getResources().getString(R.string.CHAT_SERVER_API_URL));
        // on définit l'URL à utiliser pour le chat
        QBSettings.getInstance().setChatServerDomain(context.getResources().getString(R.string.CHAT_SERVER_CHAT_URL));
        // on applique les réglages du chat
        QBChatService.setDebugEnabled(true);
        // Automatic reconnection is off, so after a dropped connection the chat has to be reopened
        // by the app.
        QBChatService.getInstance().setReconnectionAllowed(false);
        QBChatService.ConfigurationBuilder chatServiceConfigurationBuilder = new QBChatService.ConfigurationBuilder();
        chatServiceConfigurationBuilder.setSocketTimeout(30);
        QBChatService.setConfigurationBuilder(chatServiceConfigurationBuilder);
    }

    /**
     * Récupère un superviseur dans une liste de superviseurs connus
     * @param supervisorList la liste des superviseurs où chercher
     * @param userId l'id QuickBlox du superviseur à rechercher
     * @return le superviseur ou null
     */
    public static Supervisor getSupervisor(List<Supervisor> supervisorList, int userId){
        // Linear scan; the first supervisor whose QuickBlox user id matches is returned.
        for(Supervisor supervisor : supervisorList){
            if(supervisor.getUser().getId() == userId){
                return supervisor;
            }
        }
        return null;
    }

    /**
     * Trouve l'index dans une liste de messages correspond à un identifiant de message
     * @param messageList la liste de messages
     * @param messageId l'identifiant du message à trouver
     * @return l'index dans la liste de messages ou -1 si non trouvé
     */
    public static int getMessageIndex(List<QBChatMessage> messageList, String messageId){
        for(int i=0; i<messageList.size(); i++){
            // Returns the index of the first message with that id.
            if(messageList.get(i).getId().equals(messageId)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Extrait d'une liste d'objets personnalisés QuickBlox celui correspondant à un identifiant d'utilisateur
     * @param objects la liste des objets personnalisés
     * @param userId l'identifiant de l'utilisateur
     * @return l'objet personnalisé ou null si non trouvé
     */
    public static QBCustomObject getSupervisorCustomObject(ArrayList<QBCustomObject> objects, int userId){
        for(QBCustomObject object : objects){
            // Returns the first custom object owned by that user.
            if(object.getUserId() == userId){
                return object;
            }
        }
        return null;
    }

    /**
     * Vérifie si le chat a expiré en fonction de sa date d'expiration
     * @param expirationDate la date d'expiration du chat
     * @return true si le chat a expiré ou false s'il est toujours valide
     */
    public static boolean isChatExpired(long expirationDate){
        // expirationDate is in milliseconds. Because of >=, the chat already counts as expired at
        // the exact expiry instant, and an expiration of 0 always counts as expired.
        long currentDate = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
        return (currentDate >= expirationDate);
    }

    /**
     * Vérifie si l'utilisation du chat est autorisée
     * @param context le contexte android
     * @return true si l'utilisation du chat est autorisée ou false sinon
     */
    public static boolean isChatActivated(Context context){
        // The parameter is a disable flag. If it is missing, chat is off. A value of "true" in any
        // case turns chat off. Any other value, including null, leaves it on.
        Parameter chatDesactivated = ParameterProcessor.get(context, "Desactiver_CHAT");
        return (chatDesactivated != null && !Boolean.parseBoolean(chatDesactivated.getValue()));
    }

    /**
     * Vérifie si au moins un superviseur peut chatter
     * @param supervisorsList la liste de superviseurs
     * @return true si au moins un superviseur peut chatter ou false si aucun
     */
    public static boolean isAnySupervisorAvailable(List<SupervisorDTO> supervisorsList){
        // A null or empty list means no supervisor can chat.
        if(supervisorsList == null || supervisorsList.size() <= 0){
            return false;
        }
        for(SupervisorDTO supervisor : supervisorsList){
            if(supervisor.isAvailableToChat()){
                return true;
            }
        }
        return false;
    }

    /**
     * S'enregistre sur GCM
     * @param context le contexte android
     */
    public static void registerForGcm(Context context){
        // on vérifie si le device ne s'est pas déjà connecté aux push notifications
        String registerId = getGcmRegIdFromPreferences(context);
        // A registration id already stored means this device went through GCM and QuickBlox
        // registration before, so nothing is redone.
        if (!TextUtils.isEmpty(registerId)) {
            return;
        }
        // On récupère le sender id défini
        String senderId = context.getResources().getString(R.string.CHAT_GCM_SENDER);
        // On s'enregistre sur GCM
        registerGcmInBackground(context, senderId);
    }

    /**
     * Supprime l'enregistrement GCM
     * @param context le contexte android
     */
    public static void unregisterFromGcm(Context context){
        // on vérifie si le device n'est pas enregistré sur GCM
        String registerId = getGcmRegIdFromPreferences(context);
        // With no stored registration id there is nothing to remove.
        if (TextUtils.isEmpty(registerId)) {
            return;
        }
        // On récupère le sender id défini
        String senderId = context.getResources().getString(R.string.CHAT_GCM_SENDER);
        // On se désenregistre de GCM
        unregisterGcmInBackground(context, senderId);
    }

    /**
     * Vérifie la présence et l'état du service Google Play Services
     * @param context le contexte android
     * @return true si le service Google Play fonctionne ou false sinon
     */
    public static boolean isGooglePlayServiceAvailable(Context context){
        // Any status other than SUCCESS gives false, for example a service that is missing,
        // disabled or needs an update.
        return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }

    /**
     * S'enregistre sur GCM dans un asynctask
     * @param context le contexte de l'application
     * @param senderId l'id sur GCM de l'expéditeur des notifications push
     */
    private static void registerGcmInBackground(final Context context, String senderId) {
        // getToken blocks on the network, so it runs in doInBackground on a worker thread.
        // onPostExecute runs on the main thread.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg = null;
                try {
                    // on récupère le jeton GCM correspondant au sender id de l'application
                    InstanceID instanceID = InstanceID.getInstance(context);
                    // Stays null if the request fails; onPostExecute treats null as a failed
                    // registration.
                    msg = instanceID.getToken(params[0], "GCM", null);
                } catch (IOException e) {
                    Log.e("Quickblox", "Erreur pendant l'enregistrement sur GCM : " + e.toString());
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String registerId) {
                // Without a token, nothing is subscribed or saved, so the next registerForGcm call
                // tries again.
                if(TextUtils.isEmpty(registerId)){
                    Log.w("Quickblox", "Le périphérique n'a pas été enregistré sur GCM");
                }
                else{
                    Log.i("Quickblox", "Le périphérique a été enregistré sur GCM avec l'ID : " + registerId);
                    // On s'enregistre aux push notifications Quickblox
                    // On récupère l'ID du périphérique
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // getDeviceId needs the phone state permission and can return null, for
                    // example on devices without telephony; ANDROID_ID is used in that case.
                    String deviceId = telephonyManager.getDeviceId();
                    // si l'ID du téléphone est vide, on récupère l'ID Android
                    if(TextUtils.isEmpty(deviceId)){
                        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                    // on prépare la souscription aux push notifications Quickblox
                    QBSubscription subscription = new QBSubscription();
                    subscription.setNotificationChannel(QBNotificationChannel.GCM);
                    subscription.setDeviceUdid(deviceId);
                    subscription.setRegistrationID(registerId);
                    subscription.setEnvironment(QBEnvironment.PRODUCTION);
                    // The GCM id is saved only once the QuickBlox subscription succeeds. If it
                    // fails, the preferences stay empty and registration is retried later.
                    QBPushNotifications.createSubscription(subscription, new QBEntityCallback<ArrayList<QBSubscription>>() {
                        @Override
                        public void onSuccess(ArrayList<QBSubscription> qbSubscriptions, Bundle bundle) {
                            Log.i("Quickblox", "Ajout de la souscription aux push notifications réussie");
                            // on enregistre l'ID GCM dans les préférences de l'application
                            saveGcmRegIdToPreferences(context, registerId);
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            // Nothing is stored on error, so a later registerForGcm starts over.
                            Log.w("Quickblox", "Impossible de souscrire aux push notifications : " + e.toString());
                        }
                    });
                }
            }
        }.execute(senderId);
    }

    /**
     * Supprime l'enregistrement sur GCM sur une thread
     * @param context le contexte de l'application
     * @param senderId l'id sur GCM de l'expéditeur des notifications push
     */
    private static void unregisterGcmInBackground(final Context context, String senderId){
        new AsyncTask<String, Void, Void>(){
            @Override
            protected Void doInBackground(String... params) {
                try {
                    // on supprimer l'enregistrement courant sur GCM
                    InstanceID instanceID = InstanceID.getInstance(context);
                    // deleteToken blocks on the network, which is why it runs in the background.
                    instanceID.deleteToken(params[0], "GCM");
                    Log.i("Quickblox", "Suppression de la souscription aux push notifications réussie");
                } catch (IOException e) {
                    Log.e("Quickblox", "Impossible de supprimer la souscription aux push notifications : " + e.toString());
                }
                return null;
            }

            // Runs even when deleteToken failed, because the exception is caught, so the stored id
            // is cleared in both cases.
            @Override
            protected void onPostExecute(Void unused) {
                // on supprimer l'ID GCM dans les préférences de l'application
                deleteGcmRegIdFromPreferences(context);
            }
        }.execute(senderId);
    }

    /**
     * Enregistre l'identifiant Google Cloud Messaging dans les préférences de l'application
     * @param context le contexte de l'application
     * @param gcmId l'identifiant Google Cloud Messaging
     */
    private static void saveGcmRegIdToPreferences(Context context, String gcmId){
        SharedPreferences sharedPref = context.getSharedPreferences(CHAT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        // commit writes synchronously on the calling thread.
        sharedPrefEditor.putString(CHAT_REGISTER_ID, gcmId);
        sharedPrefEditor.commit();
    }

    /**
     * Supprime l'identifiant Google Cloud Messaging des préférences de l'application
     * @param context le contexte de l'application
     */
    private static void deleteGcmRegIdFromPreferences(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(CHAT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        // The remove is committed only when the key exists.
        if (sharedPref.contains(CHAT_REGISTER_ID)) {
            sharedPrefEditor.remove(CHAT_REGISTER_ID).commit();
        }
    }

    /**
     * Récupère l'identifiant Google Cloud Messaging depuis les préférences de l'application
     * @param context le contexte de l'application
     * @return l'identifiant Google Cloud Messaging ou une chaine vide
     */
    private static String getGcmRegIdFromPreferences(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(CHAT_PREFERENCES, Context.MODE_PRIVATE);
        String gcmId = "";
        if (sharedPref.contains(CHAT_REGISTER_ID)) {
            // toString accepts whatever type was stored. The result is an empty string when the
            // key is absent.
            gcmId = sharedPref.getAll().get(CHAT_REGISTER_ID).toString();
        }
        return gcmId;
    }

    /**
     * Vérifie si la connexion aux push notifications à travers GooglePlay est activée
     * @param context le contexte de l'application
     * @return true si la connexion aux push notifications à travers GooglePlay est activée
     * ou false sinon
     */
    public static boolean isGooglePlayActivated(Context context){
        // on récupère les préférences partagées de l'application
        SharedPreferences sharedPref = context.getSharedPreferences(CHAT_PREFERENCES, Context.MODE_PRIVATE);
        // on vérifie si la préférence utilisateur correspond à l'utilisation à travers Google Play
        // par défaut on considère que l'utilisateur accepte
        return sharedPref.getBoolean(CHAT_GOOGLE_PLAY_ACTIVATED, true);
    }

    /**
     * Change les préférences de l'utilisateur sur l'utilisation de Google Play
     * @param context le contexte de l'application
     * @param useGooglePlay choix de l'utilisateur sur Google Play
     */
    public static void setGooglePlayActivated(Context context, boolean useGooglePlay){
        // on récupère les préférences partagées de l'application
        SharedPreferences sharedPref = context.getSharedPreferences(CHAT_PREFERENCES, Context.MODE_PRIVATE);
        // on enregistre le nouveau choix de l'utilisateur
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        // commit writes synchronously; the choice is kept across restarts.
        sharedPrefEditor.putBoolean(CHAT_GOOGLE_PLAY_ACTIVATED, useGooglePlay);
        sharedPrefEditor.commit();
    }
}
