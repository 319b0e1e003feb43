/*
 * Builds and launches the app's screens with their intent extras. Most openers start through
 * ActivityAnimationUtils for the forward transition, while openMainActivity and
 * openDestinationCityActivity call startActivity directly. The seat-map and destination openers
 * check a precondition (network, non-null city) and show an error dialog instead of launching. The
 * chat opener also stores its extras through QuickBloxUtils, where ChatService later reads the
 * expiration date to drop expired pushes.
 */
package fr.valretro.utility;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import fr.valretro.R;
import fr.valretro.activity.ChatActivity;
import fr.valretro.activity.DestinationCityActivity;
import fr.valretro.activity.EncartActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.SeatMapActivity;
import fr.valretro.enumeration.EnumEncartCategory;
import fr.valretro.model.dto.SupervisorDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Trajet;

import java.util.ArrayList;
import java.util.Date;

public class ActivityUtils {

    public static void openMainActivity(Activity activity) {
        Intent intent = getMainIntent(activity);
        activity.startActivity(intent);
    }

    /**
     * CLEAR_TASK with NEW_TASK clears the existing task so MainActivity becomes its only activity;
     * the extras request the main screen with no connection error, not first use, and the tutorial
     * marked as launched.
     */
    public static Intent getMainIntent(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_show_main", true);
        intent.putExtra("extra_is_connection_error", false);
        intent.putExtra("extra_is_first_use", false);
        intent.putExtra("extra_is_tuto_launched", true);
        return intent;
    }

    public static void openSeatMapActivity(Activity activity, ReservationSearch reservationSearch) {
        if (ConnectionUtils.isConnected(activity)) {
            Intent seatMapIntent = new Intent(activity, SeatMapActivity.class);
            seatMapIntent.putExtra("extra_reservation_search", reservationSearch);
            // Animal counts for the outbound leg (false) and the return leg (true) are both read
            // from the old reservation.
            seatMapIntent.putExtra("extra_nb_animals_go", TrajetUtils.getNbAnimals(reservationSearch.getOldReservation(), false) );
            seatMapIntent.putExtra("extra_nb_animals_return", TrajetUtils.getNbAnimals(reservationSearch.getOldReservation(), true));
            seatMapIntent.putExtra("extra_show_warning", true);
            ActivityAnimationUtils.start(activity, seatMapIntent);
        } else {
            // Without a network nothing is launched; the dialog title is a literal while its
            // message comes from resources.
            DialogUtils.showDialogError(activity, new ErrorEntity("Erreur", activity.getResources().getString(R.string.error_network_not_connected_seat_map)));
        }
    }

    public static void openDestinationCityActivity(Activity activity, String cityName, boolean isFromNotification) {
        // A null city shows an error dialog instead of opening the screen.
        if (cityName != null) {
            activity.startActivity(DestinationCityActivity.newInstance(activity, cityName, isFromNotification));
        } else {

            DialogUtils.showDialogError(activity, new ErrorEntity("Erreur", activity.getResources().getString(R.string.error_destination_no_event)));
        }
    }

    public static void openChatActivity(Activity activity, Trajet trajet, ArrayList<SupervisorDTO> supervisorsList) {
        Intent chatIntent = getChatIntent(activity, trajet, supervisorsList);
        // Extras are saved before launching so ChatService can check extra_expiration_date even
        // when ChatActivity is not running.
        QuickBloxUtils.setChatExtras(activity, chatIntent.getExtras());
        ActivityAnimationUtils.start(activity, chatIntent);
    }

    @NonNull
    public static Intent getChatIntent(Activity activity, Trajet trajet, ArrayList<SupervisorDTO> supervisorsList) {
        Intent chatIntent = new Intent(activity, ChatActivity.class);
        chatIntent.putExtra("extra_supervisors", supervisorsList);

        // Formats the departure timestamp in the France time zone as yyyy-MM-dd and then strips
        // the dashes, giving an eight-digit yyyyMMdd string.
        chatIntent.putExtra("extra_date", DateUtils
                .dateToString(new Date(trajet.getDateDepart()), "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE).replace("-",""));


        chatIntent.putExtra("extra_dv", trajet.getIdBooking());
        chatIntent.putExtra("extra_destination", trajet.getGareArrivee());
        chatIntent.putExtra("extra_train_number", trajet.getNumeroTrain());
        chatIntent.putExtra("extra_departure_date", trajet.getDateDepart());
        // Expiration is the arrival time plus the CHAT_EXPIRATION_DATE integer resource, added in
        // the same unit that getDateArrivee returns.
        chatIntent.putExtra("extra_expiration_date", trajet.getDateArrivee() + activity.getResources().getInteger(R.integer.CHAT_EXPIRATION_DATE));
        chatIntent.putExtra("extra_supervisor_available", QuickBloxUtils.isAnySupervisorAvailable(supervisorsList));
        return chatIntent;
    }

    /**
     * The three EncartActivity openers differ only in title, picture name and category value.
     */
    public static void openCoffeeActivity(Activity activity) {
        Intent intent = new Intent(activity, EncartActivity.class);
        intent.putExtra("extra_title", "LE CAFÉ valreTro");
        intent.putExtra("extra_picture_name", "cafe");
        intent.putExtra("extra_category", EnumEncartCategory.RESTAURATION.getValue());
        ActivityAnimationUtils.start(activity,intent);
    }

    public static void openIdplayActivity(Activity activity) {
        Intent intent = new Intent(activity, EncartActivity.class);
        intent.putExtra("extra_title", "iDPLAY");
        intent.putExtra("extra_picture_name", "idplay");
        intent.putExtra("extra_category", EnumEncartCategory.DIGITAB.getValue());
        ActivityAnimationUtils.start(activity, intent);
    }

    public static void openIdcabActivity(Activity activity) {
        Intent intent = new Intent(activity, EncartActivity.class);
        intent.putExtra("extra_title", "iDCAB");
        intent.putExtra("extra_picture_name", "idcab");
        intent.putExtra("extra_category", EnumEncartCategory.IDCAB.getValue());
        ActivityAnimationUtils.start(activity, intent);
    }
}
