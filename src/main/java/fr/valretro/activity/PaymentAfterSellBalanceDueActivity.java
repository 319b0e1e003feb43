package fr.valretro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import fr.valretro.activity.generic.GenericPaymentActivity;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.utility.ActivityAnimationUtils;

/**
 * Classe relative à l'activité de paiement pour un achat de solde après vente.
 */
public class PaymentAfterSellBalanceDueActivity extends GenericPaymentActivity {

    /*************************************************************************
     *                       GESTION DU CYCLE DE VIE                         *
     *************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /*************************************************************************
     *                        LOGIQUE POST PAIEMENT                          *
     *************************************************************************/

    @Override
    protected void endOfPayment() {

        // A custom passenger needs the DV loaded. Otherwise the summary opens directly.
        if (reservationSearch.isPassengerCustom()) {
            // Chargement du DV
            importDV(new GetBookingSendDTO(
                    reservationSearch.getEmailAssociateDV(),
                    reservationSearch.getRecordLocator()));
        }

        else {

            // Importation du DV
            finishImport();
        }
    }

    /**
     * Surcharge de la méthode héritée pour ne pas quitter l'activité si le paiement n'est pas terminé.
     */
    @Override
    protected void finishWithAnimation() {

        // Leaving is allowed only while the progress bar is hidden. During a request, a toast is
        // shown instead.
        if (progressBarView.getVisibility() == View.GONE) {
            super.finishWithAnimation();
            // finish() is called after the inherited exit.
            finish();

        }

        else {
            Toast.makeText(PaymentAfterSellBalanceDueActivity.this, "Chargement en cours...",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Unlike the after-sale purchase, no balance-due or cab extras are passed here.
     */
    @Override
    protected void finishImport() {

        // Lancement de l'activité de récapitulatif de la réservation
        Intent intent = new Intent(this, BookingSummaryActivity.class);
        intent.putExtra("extra_id_booking",
                reservationSearch.getRecordLocator());
        intent.putExtra("extra_message",
                "Le règlement de votre solde a été pris en compte.");
        intent.putExtra("extra_is_aftersale", reservationSearch.isAfterSell());
        intent.putExtra("EXTRA_TOKEN", reservationSearch.getSignatureToken());

        ActivityAnimationUtils.start(this, intent);

        // Closes the payment screen so Back does not return to it.
        finish();
    }

}
