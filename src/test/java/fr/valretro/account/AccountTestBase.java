package fr.valretro.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/** Account screens reached as the deep link mon_compte opens them; accounts seeded and read over the backend's own HTTP API. */
public abstract class AccountTestBase extends AppTest {
    static final String EMAIL = "marc.lefevre@example.fr", PASSWORD = "Voyage2017";

    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The start, then the account page (AccountFragment) opened by the deep link valretro://mon_compte. */
    static MainActivity openAccount() {
        Intent next = pastTheAd(startApp());
        next.setData(Uri.parse("valretro://mon_compte"));
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        return main.get();
    }

    /** The main screen last opened, to pause and resume it as a return from another screen does. */
    static ActivityController<MainActivity> main;

    static void backToAccount() {
        main.pause().resume();
    }

    /** Logs in through the login block of the account page and waits for the refreshed account page. */
    static MainActivity logIn(String email, String password) {
        MainActivity main = openAccount();
        View page = root(main);
        type(page, R.id.editTextNoCompteEmail, email);
        type(page, R.id.editTextNoComptePassword, password);
        page.findViewById(R.id.buttonNoCompteConnexion).performClick();
        waitFor("the account page", () -> shown(page, R.id.textViewInfosEmail).equals(email));
        return main;
    }

    /** Text of a shown TextView under root, or "". */
    static String shown(View root, int id) {
        View v = root.findViewById(id);
        return v == null || !v.isShown() ? "" : ((TextView) v).getText().toString();
    }

    static String seedAccount(String email, String password) {
        return post("Account/CreateNewAccount", "{\"Email\":\"" + email + "\",\"Password\":\"" + password
                + "\",\"Civilite\":0,\"Title\":\"M\",\"Nom\":\"Lefevre\",\"Prenom\":\"Marc\",\"DOB\":453427200}", null);
    }

    /** The backend's account of these credentials, as GetCustomerAccount answers. */
    static String backendAccount(String email, String password) {
        return post("Account/GetCustomerAccount", "{\"Email\":\"" + email + "\",\"Password\":\"" + password + "\"}", null);
    }

    /** Sets a field of the backend's stored account (saved card, credit), as a payment or a refund would have left it. */
    void setOnBackendAccount(String email, String field, Object value) throws Exception {
        Field accounts = backend.getClass().getDeclaredField("accounts");
        accounts.setAccessible(true);
        Object all = accounts.get(backend);
        java.lang.reflect.Method check = all.getClass().getDeclaredMethod("check", String.class, String.class);
        check.setAccessible(true);
        Object account = check.invoke(all, email, PASSWORD);
        Field f = account.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(account, value);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Texts of the latest dialog if it shows, else "". */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /** Clicks a view and returns the texts of the dialog it opened, then closes that dialog. */
    static String clickForDialog(View button) {
        button.performClick();
        waitFor("a dialog", () -> !dialog().isEmpty());
        String shown = dialog();
        ShadowDialog.getLatestDialog().dismiss();
        return shown;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Waits for the activity the given one (or one of its fragments) starts, and builds it with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }
}
