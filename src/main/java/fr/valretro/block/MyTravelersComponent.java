/*
 * Builds one traveler row from its layout and fills it from Billet tickets. setAller writes the
 * outbound car, seat, ambiance, class and deck texts, then calls setInfos for the passenger name
 * and birth line. setRetour reveals the return section and fills the same fields for the return
 * ticket, without touching passenger details. Unnamed passengers are numbered through counters
 * held by the shared MyTravelersBlock, so every component built for one block advances the same
 * adult and child counts. Both constructors inflate the layout first, so the setters can look up
 * its views.
 */
package fr.valretro.block;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import fr.valretro.R;
import fr.valretro.library.typefaced.TypefacedTextView;
import fr.valretro.model.entity.Billet;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.DateUtils;

import java.util.Date;

/**
 * Une composante MyTravelers.
 * 
 */
@SuppressLint("ViewConstructor")
class MyTravelersComponent extends RelativeLayout {

    /**
     * Block.
     */
    private MyTravelersBlock myTravelersBlock;

    /**
     * 
     * Constructeur de la classe.
     * @param context context
     * @param myTravelersBlock block associé
     */
    public MyTravelersComponent(final Context context,
                                final MyTravelersBlock myTravelersBlock) {
        super(context);

        // Inflating here is what lets findViewById in the setters find the child views; the block
        // reference is only read later by setInfos, so assigning it after inflation does no harm.
        init();

        this.myTravelersBlock = myTravelersBlock;
    }

    /**
     * 
     * Constructeur de la classe.
     * 
     * @param context context
     * @param attrs attrs
     * @param myTravelersBlock block associé
     */
    public MyTravelersComponent(final Context context, final AttributeSet attrs,
                                final MyTravelersBlock myTravelersBlock) {
        super(context, attrs);

        // Same sequence as the other constructor; attrs are only passed on to RelativeLayout.
        init();

        this.myTravelersBlock = myTravelersBlock;
    }

    /**
     * Initialisation.
     */
    private void init() {
        // Inflates with this view as the root and attaches the result, so the layout's views
        // become descendants reachable through findViewById.
        inflate(getContext(), R.layout.layout_component_my_travelers, this);
    }

    /**
     * Met les informations aller dans le merveilleux template UI.
     * 
     * @param billet aller
     */
    public void setAller(final Billet billet) {

        ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersAllerVoiture)).setText("VOITURE "
                + billet.getVoiture());

        ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersAllerPlace)).setText("PLACE "
                + billet.getPlace());

        // The match ignores case through toUpperCase, so "idzen" or "IdZen" select the violet
        // iDZEN label; any other value, including an empty string, falls to iDZAP, and a null
        // ambiance throws before either branch.
        if (billet.getAmbiance().toUpperCase().equals("IDZEN")) {
            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersAllerPromo)).setText("iDZEN");
            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersAllerPromo)).setTextColor(getResources().getColor(R.color.Violet));
            findViewById(R.id.textViewComponentMyTravelersAllerPromo).setContentDescription(getContext().getString(R.string.accessibility_ambiance_zen_bis));
        } else {
            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersAllerPromo)).setText("iDZAP");
            findViewById(R.id.textViewComponentMyTravelersAllerPromo).setContentDescription(getContext().getString(R.string.accessibility_ambiance_zap_bis));
        }

        ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersAllerNumClasse)).setText(", "
                + billet.getClasse());

        // Any class other than 1 gets the "e" suffix, so class 2 reads ", 2e"; class 1 keeps
        // whatever suffix text the layout holds and only changes the spoken description.
        if (billet.getClasse() != 1) {
            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersAllerInd)).setText("e");
            findViewById(R.id.textViewComponentMyTravelersAllerInd).setContentDescription(getContext().getString(R.string.accessibility_in_second_class));
        } else {
            findViewById(R.id.textViewComponentMyTravelersAllerInd).setContentDescription(getContext().getString(R.string.accessibility_in_first_class));
        }

        // Single-deck trains blank the deck text; on double-deck trains a level above 1 shows "
        // (haut) ", while level 1 or below keeps the layout text and gets the lower-deck
        // description.
        if (!billet.isDoubleDeckTrain()) {
            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersAllerHautBas)).setText("");
        } else {
            if (billet.getDeckLevel() > 1) {
                ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersAllerHautBas)).setText(" (haut) ");
                findViewById(R.id.textViewComponentMyTravelersAllerHautBas).setContentDescription(getContext().getString(R.string.accessibility_top_place));
            } else {
                findViewById(R.id.textViewComponentMyTravelersAllerHautBas).setContentDescription(getContext().getString(R.string.accessibility_bottom_place));
            }
        }
        
        // The class label and number are hidden from accessibility, so the class is announced only
        // through the suffix description set above.
        AccessibilityUtils.disableAccessibility(findViewById(R.id.textviewAllerClass));
        AccessibilityUtils.disableAccessibility(findViewById(R.id.textViewComponentMyTravelersAllerNumClasse));

        // Passenger details are taken only from the outbound ticket, so setAller must run for
        // every traveler; setRetour does not repeat this step.
        setInfos(billet);
    }

    /**
     * Met les informations retour dans le merveilleux template UI.
     * 
     * @param billet retour
     */
    public void setRetour(final Billet billet) {

        // The return section only becomes visible here, and the outbound heading is relabelled
        // ALLER so the two legs can be told apart.
        findViewById(R.id.linearLayoutComponentMyTravelersRetour).setVisibility(VISIBLE);
        ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersAller)).setText("ALLER");

        ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersRetourVoiture)).setText("VOITURE "
                + billet.getVoiture());

        ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersRetourPlace)).setText("PLACE "
                + billet.getPlace());

        // Same case-insensitive ambiance choice as the outbound leg, applied to the return views.
        if (billet.getAmbiance().toUpperCase().equals("IDZEN")) {
            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersRetourPromo)).setText("iDZEN");
            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersRetourPromo)).setTextColor(getResources().getColor(R.color.Violet));
            findViewById(R.id.textViewComponentMyTravelersRetourPromo).setContentDescription(getContext().getString(R.string.accessibility_ambiance_zen_bis));
        } else {
            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersRetourPromo)).setText("iDZAP");
            findViewById(R.id.textViewComponentMyTravelersRetourPromo).setContentDescription(getContext().getString(R.string.accessibility_ambiance_zap_bis));            
        }

        ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersRetourNumClasse)).setText(", "
                + billet.getClasse());

        // Same class rule as the outbound leg: anything but 1 shows the "e" suffix.
        if (billet.getClasse() != 1) {
            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersRetourInd)).setText("e");
            findViewById(R.id.textViewComponentMyTravelersRetourInd).setContentDescription(getContext().getString(R.string.accessibility_in_second_class));
        } else {
            findViewById(R.id.textViewComponentMyTravelersRetourInd).setContentDescription(getContext().getString(R.string.accessibility_in_first_class));
        }

        // Same deck rule as the outbound leg, applied to the return ticket's own double-deck flag
        // and level.
        if (!billet.isDoubleDeckTrain()) {
            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersRetourHautBas)).setText("");
        } else {
            if (billet.getDeckLevel() > 1) {
                ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersRetourHautBas)).setText(" (haut)");
                findViewById(R.id.textViewComponentMyTravelersRetourHautBas).setContentDescription(getContext().getString(R.string.accessibility_top_place));
            } else {
                findViewById(R.id.textViewComponentMyTravelersRetourHautBas).setContentDescription(getContext().getString(R.string.accessibility_bottom_place));
            }

        }
        
        AccessibilityUtils.disableAccessibility(findViewById(R.id.textviewRetourClass));
        AccessibilityUtils.disableAccessibility(findViewById(R.id.textViewComponentMyTravelersRetourNumClasse));
    }

    /**
     * Met les informations passagers dans le merveilleux template UI.
     * 
     * @param billet , billet
     */
    @SuppressWarnings("deprecation")
    private void setInfos(final Billet billet) {
        // A name equal to TBA in any case marks an unnamed passenger, so the row shows a numbered
        // placeholder instead of a name and hides the birth line.
        if (billet.getNomPassager().toUpperCase().equals("TBA")) {
            int currentNb;
            switch (billet.getPassengerType()) {
                case "ADT":
                case "BAB":
                    // The counter is read from the block and written back, so if the block's count
                    // starts at 0, two unnamed adults show ADULTE 1 and then ADULTE 2; BAB shares
                    // the adult count.
                    currentNb = myTravelersBlock.getNbAdultes() + 1;
                    myTravelersBlock.setNbAdultes(currentNb);

                    ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersName)).setText("ADULTE "
                            + currentNb);
                    break;
                case "CHD":
                    // Children use their own counter on the block, so numbering for ENFANT
                    // restarts independently of the adults.
                    currentNb = myTravelersBlock.getNbEnfants() + 1;
                    myTravelersBlock.setNbEnfants(currentNb);

                    ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersName)).setText("ENFANT "
                            + currentNb);
                    break;
                // Any other passenger type leaves the name text as it is and changes no counter.
                default:
                    break;
            }

            findViewById(R.id.textViewComponentMyTravelersDob).setVisibility(View.GONE);
        } else {
            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersName)).setText(billet
                    .getNomPassager().toUpperCase()
                    + " " + billet.getPrenomPassager().toUpperCase());

            // The birth date is held in seconds and converted to milliseconds; multiplying by
            // 1000L keeps the product in long arithmetic even if the getter returns an int.
            long dob = billet.getDateNaissance() * 1000L;

            // The same millisecond value feeds both the status text and the formatted date, which
            // uses French time so the day shown matches France regardless of the device zone.
            String statusPersonne = DateUtils.getStatus(dob);

            ((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelersDob)).setText(statusPersonne
                    + ", né(e) le "
                    + DateUtils.dateToString(new Date(dob), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));
        }

    }
}
