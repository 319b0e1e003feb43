package fr.valretro.guide;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.Robolectric;

import fr.valretro.R;
import fr.valretro.activity.DestinationCityActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.fragment.DestinationFragment;
import fr.valretro.help.HelpBase;
import fr.valretro.utility.WingitUtils;

/** Shared steps of the destination guide tests: the start with WINGiT on, the city grid, a city's timeline. */
abstract class GuideBase extends HelpBase {

    MainActivity main;

    /** The start (WINGiT set up by the splash), then the drawer's destination entry. */
    GridView openDestinations() {
        android.content.Intent next = pastTheAd(startApp());
        waitFor("WINGiT to start", () -> WingitUtils.isEnabled);
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        return (GridView) openDrawerEntry(main, DestinationFragment.class).getView().findViewById(R.id.gridViewContainer);
    }

    /** Taps the grid block of the city at this position. */
    static void tapCity(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.linearLayoutBlockDestination).performClick();
    }

    /** The city screen the grid opened, once its first page of events is shown. */
    DestinationCityActivity cityScreen() {
        DestinationCityActivity city = Robolectric.buildActivity(DestinationCityActivity.class, nextStarted(main, DestinationCityActivity.class)).setup().get();
        waitFor("the city's events", () -> city.findViewById(R.id.relativeLayoutContentView).getVisibility() == View.VISIBLE);
        return city;
    }

    /** The rows of the city's timeline, built by its adapter. */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    static View actionBar(Activity a, int id) {
        return a.getWindow().getDecorView().findViewById(id);
    }
}
