/*
 * Base for screens that reload a booking from the server and then continue. importDV starts the
 * booking request, and loadView picks up its answer. Subclasses decide what follows through
 * finishImport and how errors are shown through showDialogError.
 */
package fr.valretro.activity.generic;

import android.view.View;
import android.widget.Toast;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.rest.asynctask.AsyncTaskGetBooking;
import fr.valretro.utility.ConnectionUtils;

public abstract class AbstractRecoveryBookingActivity extends GenericBackActivity implements ListenerContentWebService {

    /**
     * Non-null only while a booking request is pending; loadView uses it to tell that answer apart
     * from a subclass's own requests.
     */
    protected AsyncTaskGetBooking asyncTaskGetBooking;

    protected void importDV(GetBookingSendDTO getBookingSendDTO) {

        progressBarView.setVisibility(View.VISIBLE);

        // When offline, no request is sent and finishImport is not called; the subclass shows the
        // error instead.
        if (ConnectionUtils.isConnected(this)) {
            asyncTaskGetBooking = new AsyncTaskGetBooking(this, this);
            asyncTaskGetBooking.execute(getBookingSendDTO);
        } else {
            showDialogError(new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
        }
    }

    @Override
    public void loadView(Object response) {
        // finishImport runs whether or not a booking came back. A toast appears only when the
        // answer isn't a BookingDTO and the task has an error message. The field is then cleared
        // so the next answer isn't taken for a booking.
        if (asyncTaskGetBooking != null) {
            if ((response == null || !(response instanceof BookingDTO)) && asyncTaskGetBooking.getError() != null && asyncTaskGetBooking.getError().hasMessage()) {
                Toast.makeText(this, asyncTaskGetBooking.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
            finishImport();
            asyncTaskGetBooking = null;
        }
    }

    protected abstract void showDialogError(ErrorEntity error);

    protected abstract void finishImport();
}
