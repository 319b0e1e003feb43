package fr.valretro.app;

import android.content.Context;

import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.TrajetProcessor;

/**
 * <h1>The session of the current user using the application.</h1>
 * <p>
 * Class use to store user data while using the application.
 *
 */
public class Session {
    private Context context;

    public Session(Context context) {
        this.context = context;
    }

    /**
     * logout from the application.
     *
     * @param userEmail the email of the user whose trips are deleted
     */
    public void logout(String userEmail) {
        AccountProcessor.deleteAll(context);
        TrajetProcessor.deleteAllTrajetForEmail(context, userEmail);
    }
}
