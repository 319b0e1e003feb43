package fr.valretro.activity;

import android.content.Intent;

import fr.valretro.R;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.AsyncTaskLogOut;
import fr.valretro.utility.ActivityAnimationUtils;

public class ChangeResultSearchActivity extends ResultSearchActivity implements ListenerContentWebService {

    @Override
    protected void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_down_out);
        // Si on est sur le retour et que le changement ne porte pas uniquement sur le retour, on revient à l'aller
        if (!reservationSearch.isToGo() && reservationSearch.getEnumTravelChangementType().getValue() != EnumTravelChangementType.RETOUR.getValue()) {
            // The outbound selection is cleared so the reopened screen does not keep the earlier
            // train choice.
            reservationSearch.setToGo(true);
            reservationSearch.setTrainDayAvailabilitySelectedToGo(null);
            Intent intent = new Intent(this, ChangeResultSearchActivity.class);
            intent.putExtra("extra_reservation_search", reservationSearch);
            ActivityAnimationUtils.back(this, intent);
        } else { //On déconnecte l'utilisateur s'il s'était connecté
            if (reservationSearch.getSignatureToken() != null) {
                AsyncTaskLogOut asyncTaskLogOut = new AsyncTaskLogOut(this, reservationSearch.getSignatureToken());
                asyncTaskLogOut.execute();
            }
        }
    }
}
