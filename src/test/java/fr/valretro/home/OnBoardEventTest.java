/*
 * Checks the on-board block one hour after departure, which shows the first event listed for the
 * leg's train number.
 */
package fr.valretro.home;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.entity.Trajet;

import static org.junit.Assert.assertEquals;

/** The first event of the current train, on board. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardEventTest extends HomeBase {

    @Test
    public void onBoardShowsTheTrainsEvent() {
        storeBooking();
        tripLeavesIn(-HOUR);
        View home = openHome();
        shows(home, "QUIZ À BORD\nRendez-vous en voiture 3 pour le quiz du voyage.");
    }

    @Test
    public void aTrainWithoutEventLeavesTheBlockEmpty() {
        storeBooking();
        tripLeavesIn(-HOUR);
        Trajet leg = TrajetProcessor.get(ctx, DV, false);
        // Train 9999 has no event in the data: the block's header still shows, but its title stays
        // empty once pending work has run.
        leg.setNumeroTrain(9999);
        TrajetProcessor.updateData(ctx, leg);
        View home = openHome();
        shows(home, "Zone animée");
        settle();
        assertEquals("", ((TextView) home.findViewById(R.id.textViewOnBoardTitle)).getText().toString());
    }
}
