/*
 * Tests Home's follow-us block six hours after departure: the like count loads in the background
 * and the button opens the page's address, and with the url_facebook parameter removed the button
 * starts nothing.
 */
package fr.valretro.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.model.dao.ParameterProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Follow us, with the page's like count from the graph API. */
@RunWith(RobolectricTestRunner.class)
public class FollowUsTest extends HomeBase {

    @Test
    public void arrivedPageShowsLikesAndOpensThePage() {
        storeBooking();
        tripLeavesIn(-6 * HOUR);
        View home = openHome();
        TextView likes = (TextView) home.findViewById(R.id.textviewNblikes);
        waitFor("the like count", () -> likes.getText().length() > 0);
        // The last two digits may vary, so only the first three digits and the suffix are matched.
        assertTrue(likes.getText().toString(), likes.getText().toString().matches("183\\d\\d J’aime"));
        home.findViewById(R.id.buttonLike).performClick();
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://localhost:8089/pages/facebook", i.getDataString());
    }

    @Test
    public void withoutThePageParameterTheButtonIsInert() {
        storeBooking();
        tripLeavesIn(-6 * HOUR);
        Intent start = launch();
        // Removed after launch and before Home opens, so Home finds no page address.
        ParameterProcessor.delete(ctx, ParameterProcessor.get(ctx, "url_facebook"));
        View home = openHomeFrom(start);
        home.findViewById(R.id.buttonLike).performClick();
        // started() gives null when no screen was asked for.
        assertNull(started());
    }
}
