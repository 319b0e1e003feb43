package fr.valretro.activity;

import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.activity.generic.GenericPaymentActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.utility.S4MUtils;

/**
 * Classe relative à l'activité de paiement pour un nouvel achat.
 */
public class PaymentActivity extends GenericPaymentActivity {

    /**
     * Surcharge de la méthode héritée pour ajouter des services en fin de paiement.
     */
    @Override
    protected void endOfPayment() {

        // Engagement
        EngagementAgent.getInstance(this).sendEvent("validation_paiement", null);
        // Both sale-funnel jobs are ended, so a payment closes the job of either funnel.
        EngagementAgent.getInstance(this).endJob("tunnel_vente");
        EngagementAgent.getInstance(this).endJob("rapide_tunnel_vente");


		/*
		 ******** DONNEES ATTRIBUT TAGGAGE ********
		 */
        // Initialisation du Tracker
        Tracker commandtracker = ApplicationContext.getInstance().getCommandTracker();

        // Ajout de données sur la requête
        // CA ->
        double totalPrice = reservationSearch.getTotalChargePrice()
                + reservationSearch.getSsrFeesPrice()
                + reservationSearch.getTotalPriceBillet();
        // The total is charges plus SSR fees plus ticket price, each with quantity 1. For example,
        // 10 + 5 + 60 gives a total of 75.
        commandtracker.Orders().add("total", totalPrice, 1);
        commandtracker.Orders().add("charges", reservationSearch.getTotalChargePrice(), 1);
        commandtracker.Orders().add("ssr_fees", reservationSearch.getSsrFeesPrice(), 1);

        // Envoi de l'hit
        // Page Screen
        Screen currentscreen = commandtracker.Screens().add("confirmation_commande");
        currentscreen.setLevel2(2);
        // The cart is attached before sendView and unset only after the hit is sent, so the cart
        // contents go with this screen.
        currentscreen.setCart(commandtracker.Cart());
        currentscreen.sendView();
        // Remise des usines
        commandtracker.Cart().unset();

        // Appel pour créer le DV
        importDV(new GetBookingSendDTO(reservationSearch.getEmailAssociateDV(),
                reservationSearch.getRecordLocator()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EngagementAgent.getInstance(this).startActivity(this, "paiement", null);

        // TAGEMENT
        Tracker producttracker = ApplicationContext.getInstance().getProductTracker();

        // Page Screen
        Screen currentscreen = producttracker.Screens().add("mon_paiement");
        currentscreen.setLevel2(2);
        currentscreen.setCart(producttracker.Cart());
        currentscreen.sendView();
        // Remise des usines
        producttracker.Cart().unset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EngagementAgent.getInstance(this).endActivity();
    }

    @Override
    public void loadView(Object obj) {

        // Tagging5M
        if (asyncTaskGetBooking != null && obj != null && obj instanceof BookingDTO) {

            // Tagging 5M
            BookingDTO bookingDTO = (BookingDTO) obj;
            S4MUtils.purchaseTracking((ApplicationContext) getApplication(), bookingDTO.getNumeroDV(),
                    (float) bookingDTO.getBookingSum().getTotalCost());

        }

        // The parent handling runs for every result, after tracking.
        super.loadView(obj);
    }
}
