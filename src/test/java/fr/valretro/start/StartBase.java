package fr.valretro.start;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import fr.valretro.AppTest;
import fr.valretro.utility.ConnectionUtils;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the start tests; each starts from a new install's tables and this test's network. */
public abstract class StartBase extends AppTest {

    /** The screens started since the last call, oldest first. */
    public static List<Intent> started() {
        List<Intent> all = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            all.add(0, i);
        }
        return all;
    }

    /** The first of these intents that opens the given screen, or null. */
    public static Intent first(List<Intent> intents, Class<?> screen) {
        return intents.stream().filter(i -> i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())).findFirst().orElse(null);
    }

    /** ConnectionUtils keeps the first connectivity manager it got (an earlier test's): point it at this context's, or forget it. */
    static void managerOfConnectionUtils(Context context) throws Exception {
        java.lang.reflect.Field f = ConnectionUtils.class.getDeclaredField("mConnectivityManager");
        f.setAccessible(true);
        f.set(null, context == null ? null : context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }
}
