/*
 * Shows a block listing the supervisors of the reservation's current or upcoming journey, with an
 * optional entry point to a chat with them. init picks the journey, hides the block when there is
 * none, and starts an asynchronous request keyed on train number and departure time. The request
 * calls back into loadView, which builds one SupervisorComponent per supervisor up to a
 * server-given limit. It then shows the chat access when chat is enabled and a supervisor is
 * available, stores the chat extras and schedules a chat alarm. The block stays visible only if at
 * least one supervisor has every required field.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.GetSupervisorDTO;
import fr.valretro.model.dto.SupervisorDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.Trajet;
import fr.valretro.receiver.ChatAlarmReceiver;
import fr.valretro.rest.asynctask.AsyncTaskGetSupervisor;
import fr.valretro.utility.ActivityUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.QuickBloxUtils;

import java.util.ArrayList;
import java.util.List;

public class SupervisorBlock extends GenericBlock implements ListenerContentWebService {

    //View
    private LinearLayout linearLayoutBlockSupervisor;
    /**
     * Holds one SupervisorComponent per displayed supervisor; linearLayoutBlockSupervisor is the
     * whole block and is what gets hidden.
     */
    private LinearLayout linearLayoutBlockSupervisorContainer;
    private LinearLayout linearLayoutAccessChat;
    private Button btnChatSupervisor;
    private TextView textViewSupervisorTitle;

    //Model
    private ArrayList<SupervisorDTO> supervisorsList;
    /**
     * Set in init before the request starts; the chat listener and the tweet link read trajet when
     * clicked.
     */
    private Reservation reservation;
    private Trajet trajet;
    /**
     * Stays null when init hides the block early, which makes loadView ignore any result.
     */
    private AsyncTaskGetSupervisor asyncTaskGetSupervisor;

    /**
     * Kept for resources, dialogs, the image loader and starting activities.
     */
    private Activity activity;

    public SupervisorBlock(Activity activity, LinearLayout layoutParent) {
        super(activity, layoutParent, R.layout.layout_block_supervisor);

        this.activity = activity;
    }

    @Override
    public void init(Object objectReservation) {
        // The block is added to the parent and its views are looked up before any early return, so
        // the hide calls below always have a view to act on.
        addBlockInParentLayout();
        findViews();

        this.reservation = (Reservation) objectReservation;
        // The assignment to trajet runs only when reservation is non-null, because ||
        // short-circuits.
        if (this.reservation == null || (this.trajet = getTrajet()) == null) { // Reservation invalide ou le trajet en cours est fini : on n'affiche pas ce bloc.
            linearLayoutBlockSupervisor.setVisibility(View.GONE);
            return;
        }

        // Chat access stays hidden until loadView knows whether chat is enabled and a supervisor
        // is available.
        linearLayoutAccessChat.setVisibility(View.GONE);
        asyncTaskGetSupervisor = new AsyncTaskGetSupervisor(this.activity, this);
        // Departure is sent in seconds, for example 1500000000000 ms becomes "1500000000".
        asyncTaskGetSupervisor.execute(Integer.toString(this.trajet.getNumeroTrain()), Long.toString((this.trajet.getDateDepart() / 1000)));
    }

    private void findViews() {
        linearLayoutBlockSupervisor = (LinearLayout) findViewById(R.id.linearLayoutBlockSupervisor);
        linearLayoutBlockSupervisorContainer = (LinearLayout) findViewById(R.id.linearLayoutBlockSupervisorContainer);
        linearLayoutAccessChat = (LinearLayout) findViewById(R.id.linearLayoutAccessChat);
        btnChatSupervisor = (Button) findViewById(R.id.btnChatSupervisor);

        textViewSupervisorTitle = (TextView) findViewById(R.id.textViewSupervisorTitle);
    }

    /*
     * Retourne le voyage qui va avoir lieu. Si ce trajet est dépassé, on renvoie null.
     * En prenant en compte que la date du dernier trajet est TOUJOURS supérieur à celle de l'aller, il n'y a aucun risque.
     */
    private Trajet getTrajet() {
        // All times are converted to seconds, and each leg counts as current until one hour after
        // its arrival.
        long dateArrivalGo = reservation.getAller().getDateArrivee() / 1000 + 3600        ; // Date d'arrivée de l'aller (+1h)
        long currentTime = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis() / 1000;
        long dateArrivalReturn = 0;
        if (reservation.hasRetour()) {
            dateArrivalReturn = reservation.getRetour().getDateArrivee() / 1000 + 3600;        // Date d'arrivée du retour (+1h)
        }

        // If the outbound leg arrives at 10:00, it is returned until 11:00. After that, a return
        // leg arriving at 18:00 is returned until 19:00, and then null. Without a return leg, null
        // comes right after 11:00.
        return (currentTime < dateArrivalGo ? reservation.getAller() : (currentTime > dateArrivalGo && reservation.hasRetour() && currentTime < dateArrivalReturn ? reservation.getRetour() : null));
    }

    @Override
    public void loadView(Object objectSuccess) {
        // A null task means init never sent the request, so the result is ignored.
        if (this.asyncTaskGetSupervisor != null) {
            GetSupervisorDTO supervisorDtoList = (GetSupervisorDTO)objectSuccess;
            if (supervisorDtoList != null) {
                this.supervisorsList = (ArrayList<SupervisorDTO>) supervisorDtoList.getSupervisor();
                // An empty or null list hides the block, and no chat extras or alarm are set up.
                if (this.supervisorsList != null && this.supervisorsList.size() > 0) {
                    setSupervisors(this.supervisorsList, supervisorDtoList.getNumberOfSupervisorToShow());
                    setChatButtonVisibility();
                    setChatClickListener();
                    // The chat extras are built from the same intent the chat screen uses, and are
                    // saved so the alarm receiver can reuse them.
                    QuickBloxUtils.setChatExtras(activity, ActivityUtils.getChatIntent(activity, this.trajet, this.supervisorsList).getExtras());
                    new ChatAlarmReceiver().addAlarm(activity);
                } else {
                    linearLayoutBlockSupervisor.setVisibility(View.GONE);
                }
            } else { // Pas de réponse exploitable du serveur
                linearLayoutBlockSupervisor.setVisibility(View.GONE);
            }

        }
    }

    private void setSupervisors(List<SupervisorDTO> supervisorsList, int numberOfSupervisorToShow) {
        boolean hideBlock = true;
        // The plural labels depend on the full list size, not on how many are shown: three
        // supervisors with a limit of 1 still get plural text.
        if (supervisorsList.size() >= 2) { // Pluriel à afficher dans les libellés
            btnChatSupervisor.setText(activity.getResources().getString(R.string.supervisor_block_button2));
            textViewSupervisorTitle.setText(activity.getResources().getString(R.string.supervisor_block_title2));
        }
        // With a limit of 0 or less, no component is added, hideBlock stays true and the block is
        // hidden.
        for (int i = 0; i < supervisorsList.size() && i < numberOfSupervisorToShow; i++) {
            SupervisorComponent supervisorComponent = new SupervisorComponent(context);
            supervisorComponent.setSupervisor(supervisorsList.get(i));
            linearLayoutBlockSupervisorContainer.addView(supervisorComponent);

            // A single complete supervisor keeps the block visible; the block is hidden only if
            // every component is hidden.
            hideBlock &= supervisorComponent.isHidden();     // Si un superviseur est affiché, on affiche le bloc
        }

        if (hideBlock) {
            linearLayoutBlockSupervisor.setVisibility(View.GONE);
        } else {
            linearLayoutBlockSupervisor.setVisibility(View.VISIBLE);
        }

    }

    private void setChatButtonVisibility() {
        boolean bChatVisible = QuickBloxUtils.isChatActivated(activity);
        // Both conditions must hold for the chat access to be shown.
        bChatVisible &= QuickBloxUtils.isAnySupervisorAvailable(supervisorsList);

        linearLayoutAccessChat.setVisibility((bChatVisible ? View.VISIBLE : View.GONE));
    }

    private void setChatClickListener() {
        btnChatSupervisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expiry is the arrival time plus a configured offset, in the same units as
                // getDateArrivee.
                if (QuickBloxUtils.isChatExpired(trajet.getDateArrivee() + activity.getResources().getInteger(R.integer.CHAT_EXPIRATION_DATE))) {
                    DialogUtils.showDialogError(activity, new ErrorEntity("Erreur", activity.getResources().getString(R.string.error_chat_expired)));
                } else {
                    // The analytics event is sent only when the chat is actually opened.
                    EngagementAgent.getInstance(activity).sendEvent("chat_entree", null);
                    ActivityUtils.openChatActivity(activity, trajet, supervisorsList);
                }
            }
        });
    }

    /*
     * Un composant représentatif d'un superviseur (photo, nom, citation, twitter)
     */
    private class SupervisorComponent extends LinearLayout {

        /**
         * Filled by findViews during construction, so every method below can assume it is set.
         */
        private ViewHolder viewHolder;

        public SupervisorComponent(Context context) {
            super(context);
            // Both constructors run the same init, so the holder exists whichever one is used.
            init();
        }

        public SupervisorComponent(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            // The layout is inflated into this view itself, so findViewById below searches that
            // inflated content.
            inflate(getContext(), R.layout.layout_component_supervisor, this);

            findViews();
        }

        private void findViews() {
            viewHolder = new ViewHolder();
            viewHolder.linearLayoutSupervisor = (LinearLayout) findViewById(R.id.linearLayoutSupervisor);
            viewHolder.imageViewPicture = (ImageView) findViewById(R.id.imageViewPicture);
            viewHolder.imageViewTwitterIcon = (ImageView) findViewById(R.id.imageViewTwitterIcon);
            viewHolder.textViewUsername = (TextView) findViewById(R.id.textViewUsername);
            viewHolder.textViewTwitterAccount = (TextView) findViewById(R.id.textViewTwitterAccount);
            viewHolder.textViewQuote = (TextView) findViewById(R.id.textViewQuote);
        }

        private void setSupervisor(SupervisorDTO supervisor) {
            boolean bShowSupervisor = true;
            // &= does not short-circuit, so all three checks run and set their fields even after
            // an earlier one fails.
            bShowSupervisor &= checkAndSetUsername(supervisor);
            bShowSupervisor &= checkAndSetQuote(supervisor);
            bShowSupervisor &= checkAndSetPicture(supervisor);
            checkAndSetTwitter(supervisor);          // Pas besoin de checker : l'afficher ou pas ne dépend pas des autres champs

            // A supervisor with no username, quote or picture URL is hidden. The Twitter field
            // never affects this.
            viewHolder.linearLayoutSupervisor.setVisibility(bShowSupervisor ? View.VISIBLE : View.GONE);        // S'il manque un champ, on n'affiche pas ce superviseur.
        }

        private boolean checkAndSetUsername(SupervisorDTO supervisor) {
            boolean bResult = true;
            if (supervisor.getUsername() == null) {
                bResult = false;
            } else {
                viewHolder.textViewUsername.setText(supervisor.getUsername());
            }

            return bResult;
        }

        private boolean checkAndSetQuote(SupervisorDTO supervisor) {
            boolean bResult = true;
            if (supervisor.getQuote() == null) {
                bResult = false;
            } else {
                viewHolder.textViewQuote.setText(supervisor.getQuote());
                viewHolder.textViewQuote.setTypeface(null, Typeface.ITALIC);
            }

            return bResult;
        }

        private boolean checkAndSetPicture(SupervisorDTO supervisor) {
            boolean bResult = true;
            if (supervisor.getPictureUrl() == null) {
                bResult = false;
            } else {
                // Using the application context keeps the load from depending on the activity's
                // lifecycle. The URL signature and source-data disk caching tie the cached image
                // to that URL.
                Glide.with(activity.getApplicationContext())
                        .load(supervisor.getPictureUrl())
                        .signature(new StringSignature(supervisor.getPictureUrl()))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(viewHolder.imageViewPicture);
            }

            return bResult;
        }

        private void checkAndSetTwitter(SupervisorDTO supervisor) {
            // An empty account is treated like a missing one.
            if (supervisor.getTwitterAccount() == null || supervisor.getTwitterAccount().equals("")) {
                // INVISIBLE rather than GONE keeps the space, so the row keeps its layout.
                viewHolder.imageViewTwitterIcon.setVisibility(View.INVISIBLE);
                viewHolder.textViewTwitterAccount.setVisibility(View.INVISIBLE);
                return;
            }

            viewHolder.textViewTwitterAccount.setText(supervisor.getTwitterAccount());
            // The listener is only attached when an account exists, so a hidden account label has
            // no click action.
            setTwitterListener();
        }

        private void setTwitterListener() {
            viewHolder.textViewTwitterAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // %20%23 is an encoded space and '#', so the tweet ends with a hashtag and the
                    // train number, for example "#valreTro6201" for train 6201.
                    String strURL = "https://twitter.com/intent/tweet?text=" + viewHolder.textViewTwitterAccount.getText().toString() + "%20%23iDTGV" + trajet.getNumeroTrain();
                    // ACTION_VIEW leaves it to the system to choose the app that handles the tweet
                    // link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
                    activity.startActivity(intent);
                }
            });
        }

        /**
         * This is only meaningful after setSupervisor has set the visibility. Before that, it
         * reflects the layout's default.
         */
        public boolean isHidden() {
            return (viewHolder.linearLayoutSupervisor.getVisibility() != View.VISIBLE);
        }

        /**
         * Caches the component's child views so they are looked up once, in findViews.
         */
        private class ViewHolder {
            private LinearLayout linearLayoutSupervisor;
            private ImageView imageViewPicture;
            private ImageView imageViewTwitterIcon;
            private TextView textViewUsername;
            private TextView textViewTwitterAccount;
            private TextView textViewQuote;
        }
    }
}
