/*
 * Asks the user to rate the most recent past leg of a reservation and, once a level is picked,
 * sends it to the server in the background and saves it on the local Trajet record. init picks the
 * leg, then either jumps straight to the final display when a level is already stored, or wires
 * three buttons that each set the level, start the sending task and switch the display. The block
 * is also the listener for that task: loadView removes the block and shows an error dialog on a
 * null result, ignores PasserelleReply results and writes a like count from a String result. A
 * like button opens the URL held in the url_facebook parameter when that parameter exists.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.dto.StoreSatisfactionDTO;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.Parameter;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.AsyncTaskStoreSatisfaction;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;

/**
 * Block du dernier trajet.
 */
public class LastTravelBlock extends GenericBlock implements ListenerContentWebService {

    /**
     * Levels sent to the server and stored on the Trajet; only HAPPY leads to the like panel.
     */
    private static final int SATISFACTION_UNHAPPY = 1;
    private static final int SATISFACTION_NEUTRAL = 2;
    private static final int SATISFACTION_HAPPY = 3;

    /**
     * These four values are filled only when no satisfaction is stored yet; startStoreSatisfaction
     * reads numeroDV and isRoundTrip when it builds the DTO.
     */
    private String prenomPassager;
    private String numeroDV;
    private String gareArrivee;
    private boolean isRoundTrip;
    private Integer satisfaction;

    /**
     * Shared by the button listeners, which rate and update this same instance.
     */
    private Trajet trajet; // Trajet concerné
    /**
     * Kept so loadView can tell a failed send (task already started) from a null result that
     * arrives before any send, and can read the task's error.
     */
    private AsyncTaskStoreSatisfaction asyncTaskStoreSatisfaction;

    public LastTravelBlock(Activity activity, LinearLayout layoutParent) {
        super(activity, layoutParent, R.layout.layout_block_last_travel);
    }

    @Override
    public void init(Object obj) {
        Reservation reservation = (Reservation) obj;

        addBlockInParentLayout();

        // Récupération du trajet
        trajet = reservation.getAller();
        // Example: on a round trip whose return leg departs before now (France time zone), the
        // return leg is rated; otherwise the outbound leg is, including when the return is still
        // ahead.
        long today = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
        if (reservation.isAllerRetour() && reservation.getRetour().getDateDepart() < today) {
            trajet = reservation.getRetour();
        }

        // Satisfaction déjà enregistrée pour ce trajet, le cas échéant
        satisfaction = trajet.getSatisfaction();

        // Already rated: go straight to the final display; the buttons get no listeners and the
        // booking is not read.
        if (satisfaction != null) {
            onClickSatisfactionButton(satisfaction);
        } else {
            // Récupération des infos nécessaires à posteriori
            Booking booking = BookingProcessor.get(context, reservation.getAller().getIdBooking());
            prenomPassager = booking.getClientPrenom();
            numeroDV = reservation.getAller().getIdBooking();
            gareArrivee = trajet.getGareArrivee();
            // Flags whether the rated leg is the return leg, taken from the leg itself rather than
            // from the reservation.
            isRoundTrip = trajet.isRetour();

            // On teste la satisfaction du client
            ((TextView) findViewById(R.id.textViewLastTravel)).setText(
                    prenomPassager + ", êtes-vous satisfait de votre dernier voyage à " + gareArrivee + " ? ");

            // Listeners sur les boutons de satisfaction
            findViewById(R.id.buttonLastTravelUnhappy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is set first, then the send starts, then the buttons panel is
                    // hidden, so each display takes one choice.
                    satisfaction = SATISFACTION_UNHAPPY;
                    startStoreSatisfaction(satisfaction, trajet);
                    onClickSatisfactionButton(satisfaction);
                }
            });
            findViewById(R.id.buttonLastTravelNeutral).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    satisfaction = SATISFACTION_NEUTRAL;
                    startStoreSatisfaction(satisfaction, trajet);
                    onClickSatisfactionButton(satisfaction);
                }
            });
            findViewById(R.id.buttonLastTravelHappy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    satisfaction = SATISFACTION_HAPPY;
                    startStoreSatisfaction(satisfaction, trajet);
                    onClickSatisfactionButton(satisfaction);
                }
            });
        }

        // Without this parameter the like button gets no listener.
        final Parameter urlFBParameter = ParameterProcessor.get(context, "url_facebook");
        if (urlFBParameter != null) {
            final String url_facebook = urlFBParameter.getValue();
            // Listeners button like
            findViewById(R.id.buttonLike).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_facebook));
                    context.startActivity(browserIntent);
                }
            });
        }
    }

    /**
     * Réorganise l'affichage suivant la satisfaction choisie
     * @param satisfactionLevel Le niveau de satisfaction
     */
    private void onClickSatisfactionButton(int satisfactionLevel) {
        // Levels 1 and 2 share the thank-you message; only level 3 shows the like panel.
        if (satisfactionLevel == SATISFACTION_HAPPY) {
            // Satisfait
            findViewById(R.id.linearLayoutBlockLike).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayoutSatisfactionButtons).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textViewLastTravel)).setText(
                    "Envie de plus de bons plans, de concours et d’informations ? " +
                    "Likez notre page Facebook");
        } else {
            // Pas satisfait
            findViewById(R.id.linearLayoutSatisfactionButtons).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textViewLastTravel)).setText(
                    "Merci ! Votre satisfaction est notre première préoccupation.");
        }
    }

    /**
     * Lance la synchronisation de la satisfaction
     *
     * @param trajet le trajet concerné
     */
    private void startStoreSatisfaction(int satisfaction, Trajet trajet) {
        // The DTO carries only the round-trip flag, the file number and the level; the Trajet
        // itself is updated locally below.
        StoreSatisfactionDTO storeSatisfactionDTO = new StoreSatisfactionDTO(
                isRoundTrip, numeroDV, satisfaction);
        asyncTaskStoreSatisfaction = new AsyncTaskStoreSatisfaction(context, this);
        // The task runs in the background, so the local save below happens at once, without
        // waiting for the server's answer.
        asyncTaskStoreSatisfaction.execute(storeSatisfactionDTO);

        // Mise à jour de la satisfaction dans l'entité
        trajet.setSatisfaction(satisfaction);

        // Mise à jour dans la BDD des données
        TrajetProcessor.updateData(context, trajet);
    }

    @Override
    public void loadView(Object obj) {
        // A null result with a started task means the send failed; a null result with no task
        // started is ignored.
        if (obj == null) {
            if (asyncTaskStoreSatisfaction != null) {
                // Erreur lors de l'envoi de la satisfaction
                getLayoutParent().removeView(getLayoutMain());
                DialogUtils.showDialogError(context, asyncTaskStoreSatisfaction.getError());
            }
        } else {
            if (obj instanceof PasserelleReply) {
                // Réponse de la passerelle : aucun traitement
            } else {
                // Any result that is not a PasserelleReply is treated as the like count text.
                String text = (String) obj;
                String nbLikes = ((TextView) findViewById(R.id.nb_likes_last_travel)).getText().toString();
                // Only the empty or placeholder text is replaced, so the first count written
                // stays; e.g. "12" becomes "12 Likes".
                if (nbLikes.equals("") || nbLikes.equals("nb_likes")) {
                    ((TextView) findViewById(R.id.nb_likes_last_travel)).setText(text + " Likes");
                }
            }
        }
    }
}
