/*
 * Calendar screen for choosing the outbound or return date of a search passed in the intent, which
 * then launches the search results directly. The search's isToGo flag sets the direction, which
 * also picks the screen name sent to the analytics tracker on each resume.
 */
package fr.valretro.activity;

import android.content.Intent;
import android.os.Bundle;

import com.atinternet.tracker.Tracker;

import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class ReservationQuickDateCalendarActivity extends DateCalendarActivity {

    public static final String EXTRA_RESERVATION_SEARCH = "extra_reservation_search";
    private ReservationSearch reservationSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The search is read and isToGo set before super.onCreate, so the direction is already in
        // place during the parent's setup.
        reservationSearch = (ReservationSearch) getIntent().getExtras().getSerializable(EXTRA_RESERVATION_SEARCH);
        isToGo = reservationSearch.isToGo();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new tracker is made on each resume; both screen views share the second name and level
        // 2, and only the first name differs.
        Tracker tracker = new Tracker(this);
        if(reservationSearch.isToGo()){//Si on est en date aller
            tracker.Screens().add("ma_date_de_depart", "derniere_recherche").setLevel2(2).sendView();
        }
        else{//Si on est en date retour
            tracker.Screens().add("ma_date_de_retour", "derniere_recherche").setLevel2(2).sendView();
        }
    }


    @Override
    protected void selectDate(Date date) {
        if (isToGo) {
            reservationSearch.setDateGo(date.getTime());

            // Si la date aller est apres le retour, le retour prend la date aller
            if (reservationSearch.getDateReturn() > 0 && reservationSearch.getDateGo() > reservationSearch.getDateReturn()) {
                Calendar dateReturn = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                dateReturn.setTimeInMillis(reservationSearch.getDateGo());
                reservationSearch.setDateReturn(dateReturn.getTimeInMillis());
            }

        } else {
            reservationSearch.setDateReturn(date.getTime());
        }

        // Puis on lance la recherche
        Intent intentCheck = new Intent(ReservationQuickDateCalendarActivity.this, ResultSearchActivity.class);
        intentCheck.putExtra(EXTRA_RESERVATION_SEARCH, reservationSearch);

        ActivityAnimationUtils.start(this, intentCheck);
    }
}
