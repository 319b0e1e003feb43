/*
 * Robolectric tests of the destinations guide, built on GuideBase's helpers. A city is opened from
 * the destinations grid, its event timeline is read, and the filter screen is driven directly: its
 * result intent is handed back to the city screen with receiveResult, which redraws the list.
 * Filter choices travel as a WGTimelineParameters extra, so they are checked in that object before
 * their effect on the list. Error cases cover an unknown city, a missing city and a lost network.
 */
package fr.valretro.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelia.thirdparties.wingitlib.model.WGTimelineParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.activity.DestinationCityActivity;
import fr.valretro.activity.DestinationFiltersActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Activities are built and driven in the JVM, with Robolectric shadows recording started intents,
 * results and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationTest extends GuideBase {

    @Test
    public void browseACityAndFilterItsEvents() {
        GridView grid = openDestinations();
        // The grid lists four cities with Paris first; the taps below rely on these positions.
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("PARIS"));
        tapCity(grid, 0);
        DestinationCityActivity city = cityScreen();
        ListView list = (ListView) city.findViewById(R.id.listViewContent);
        String shown = rows(list);
        assertTrue(texts(city.getWindow().getDecorView()).contains("PARIS"));
        // All three event titles used later must appear before filtering.
        assertTrue(shown.contains("Impressionnistes en lumière") && shown.contains("Jazz au bord de l'eau") && shown.contains("Le Misanthrope"));
        // A later row shows only its date and title: no partner label, booking button or place of the first row.
        View later = list.getAdapter().getView(1, null, list);
        // The expected text is built from the row's own date, so the check does not depend on when
        // the test runs.
        assertEquals(((TextView) later.findViewById(R.id.textViewDate)).getText() + "\nJazz au bord de l'eau\n", texts(later));

        // Filters: tomorrow, popular first, without concerts.
        actionBar(city, R.id.imageViewRightActionBar).performClick();
        // The city screen starts the filter screen for a result; this intent is reused both to
        // build the filter screen and to deliver its result.
        Intent toFilters = shadowOf(city).getNextStartedActivityForResult().intent;
        DestinationFiltersActivity filters = Robolectric.buildActivity(DestinationFiltersActivity.class, toFilters).setup().get();
        ListView categories = (ListView) filters.findViewById(R.id.recyclerViewCategories);
        assertEquals(4, categories.getAdapter().getCount());
        View concerts = categories.getAdapter().getView(0, null, categories);
        assertEquals("Concerts\n", texts(concerts));
        // Tapping the Concerts row toggles it; the result below holds three of the four
        // categories.
        concerts.performClick();
        filters.findViewById(R.id.btnTomorrow).performClick();
        filters.findViewById(R.id.btnSortPopular).performClick();
        // picked and unpicked filters look apart
        assertNotEquals(colour(filters.findViewById(R.id.btnTomorrow).getBackground()), colour(filters.findViewById(R.id.btnToday).getBackground()));
        assertNotEquals(colour(filters.findViewById(R.id.btnSortPopular).getBackground()), colour(filters.findViewById(R.id.btnSortTime).getBackground()));
        assertNotEquals(colour(button(categories, 0)), colour(button(categories, 1)));
        filters.findViewById(R.id.btnApplyFilters).performClick();
        // The choices come back as a serialized WGTimelineParameters, with popular sorting stored
        // as BUZZ.
        WGTimelineParameters chosen = (WGTimelineParameters) shadowOf(filters).getResultIntent().getSerializableExtra("ARG_TIMELINE_PARAMETERS");
        assertEquals(WGTimelineParameters.Day.TOMORROW, chosen.offsetDay);
        assertEquals(WGTimelineParameters.SortType.BUZZ, chosen.sortType);
        assertEquals(3, chosen.categories.size());

        // receiveResult delivers the filter result to the city screen as if the filter screen had
        // returned it.
        shadowOf(city).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        // The list changes after the result arrives, so the count is polled.
        waitFor("the filtered events", () -> list.getAdapter().getCount() == 2);
        shown = rows(list);
        // Popular first: the theatre play's buzz beats the exhibition's, which comes first by date.
        assertTrue(shown, shown.indexOf("Le Misanthrope") >= 0 && shown.indexOf("Le Misanthrope") < shown.indexOf("Impressionnistes en lumière") && !shown.contains("Jazz"));
    }

    @Test
    public void noEventForTheFiltersOffersToRefineThem() {
        tapCity(openDestinations(), 1);
        DestinationCityActivity city = cityScreen();
        actionBar(city, R.id.imageViewRightActionBar).performClick();
        Intent toFilters = shadowOf(city).getNextStartedActivityForResult().intent;
        DestinationFiltersActivity filters = Robolectric.buildActivity(DestinationFiltersActivity.class, toFilters).setup().get();
        ListView categories = (ListView) filters.findViewById(R.id.recyclerViewCategories);
        for (int i = 0; i < 4; i++) {
            // Every row except position 1 is tapped; with these filters city 1 has no event, so
            // the empty view appears.
            if (i != 1) categories.getAdapter().getView(i, null, categories).performClick();
        }
        filters.findViewById(R.id.btnApplyFilters).performClick();
        shadowOf(city).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        waitFor("the empty list", () -> city.findViewById(R.id.linearLayoutEmptyView).getVisibility() == View.VISIBLE);
        assertEquals(city.getString(R.string.destination_no_event_filter), texts(city.findViewById(R.id.textViewEmptyView)).trim());
        assertNotNull(((ImageView) city.findViewById(R.id.imageViewEmptyView)).getDrawable());
        city.findViewById(R.id.btnRefineFilters).performClick();
        assertEquals(DestinationFiltersActivity.class.getName(), shadowOf(city).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void cityErrors() throws Exception {
        GridView grid = openDestinations();
        // A city WINGiT does not know: error, and OK closes the screen.
        DestinationCityActivity city = Robolectric.buildActivity(DestinationCityActivity.class,
                DestinationCityActivity.newInstance(main, "Nice", false)).setup().get();
        // The error view turning visible signals that loading has finished.
        waitFor("the error", () -> city.findViewById(R.id.relativeLayoutContentView).getVisibility() == View.VISIBLE);
        assertTrue(dialogText().contains(city.getString(R.string.error_occured)));
        clickOk();
        assertTrue(city.isFinishing());

        // No city to open.
        fr.valretro.utility.ActivityUtils.openDestinationCityActivity(main, null, false);
        assertTrue(dialogText().contains(main.getString(R.string.error_destination_no_event)));

        goOffline();
        // Offline, tapping a city shows the network error, and no city screen is started.
        tapCity(grid, 0);
        assertTrue(dialogText().contains(main.getString(R.string.error_network_not_connected)));
        assertEquals(null, nextStarted(main, DestinationCityActivity.class));
    }

    /** The fill colour a state-dependent drawable shows. */
    private static int colour(Drawable d) {
        // Assumes the drawable's current state is a GradientDrawable, as any other kind throws
        // ClassCastException; getDefaultColor reads the default of its fill colour list.
        return ((GradientDrawable) d.getCurrent()).getColor().getDefaultColor();
    }

    /** The check mark of the category row at this position, as the list binds it. */
    private static Drawable button(ListView categories, int position) {
        // Binding with no recycled view makes the adapter build the row from its current picked
        // state.
        return CompoundButtonCompat.getButtonDrawable((CompoundButton) categories.getAdapter().getView(position, null, categories).findViewById(R.id.checkBoxCategory));
    }
}
