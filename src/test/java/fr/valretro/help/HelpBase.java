package fr.valretro.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.MainActivity;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.utility.ConnectionUtils;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the help, contact, terms and discover tests. */
public abstract class HelpBase extends AppTest {

    /** Taps the drawer entry that shows the given fragment and returns the fragment shown. */
    public static Fragment openDrawerEntry(MainActivity main, Class<?> fragmentClass) {
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView list = (ListView) drawer.getView();
        list.performItemClick(null, drawer.getListItemDrawer().indexOf(drawer.getItemDrawer(fragmentClass)), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(fragmentClass.getSimpleName());
    }

    /** The next screen the activity started of the given class (skipping e.g. the end screen). */
    public static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent i;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Cuts the device's network (ConnectionUtils keeps the first manager it was given). */
    public static void goOffline() throws Exception {
        java.lang.reflect.Field f = ConnectionUtils.class.getDeclaredField("mConnectivityManager");
        f.setAccessible(true);
        f.set(null, null);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Texts of the latest dialog shown. */
    public static String dialogText() {
        return texts(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    /** Taps OK on the latest dialog. */
    public static void clickOk() {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static void dropParameter(String name) {
        Context c = RuntimeEnvironment.getApplication();
        ParameterProcessor.delete(c, ParameterProcessor.get(c, name));
    }

    /** What the backend serves at a URL (what the app's web view would display). */
    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
