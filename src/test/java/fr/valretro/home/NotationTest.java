/*
 * Tests the rating prompt, whose state sits in the notation_preferences file: the card on the
 * arrived page, and the popup driven by a launch counter. Tests seed and read its keys directly to
 * reach each branch: remind later resets the counter, no sets notation_updated, and yes or never
 * set notation_hidden.
 */
package fr.valretro.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fr.valretro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rate the app, as a card on the arrived page and as a popup after some launches. */
@RunWith(RobolectricTestRunner.class)
public class NotationTest extends HomeBase {

    /**
     * Mode 0 is private mode; this is the same file the home reads, so values written here steer
     * the next opening.
     */
    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("notation_preferences", 0);
    }

    @Test
    public void arrivedPageCardRatesInTheStore() {
        storeBooking();
        // Six hours after departure the home shows the arrived page, where the card sits.
        tripLeavesIn(-6 * HOUR);
        View home = openHome();
        assertTrue(texts(home), texts(home).contains("Votre avis compte\nOui, je la note\nNon merci\nPlus tard\nNe plus demander"));
        home.findViewById(R.id.linearLayoutNotationYes).performClick();
        Intent i = started();
        assertEquals("market://details?id=" + ctx.getPackageName(), i.getDataString());
        assertTrue(prefs().getBoolean("notation_hidden", false));
        assertFalse(texts(home).contains("Votre avis compte"));
        // A fresh home checks that the hidden flag, not just the tapped view, removes the card.
        assertFalse(texts(openHome()).contains("Votre avis compte"));
    }

    @Test
    public void popupAfterFiveLaunchesLaterNeverAndNo() {
        // Seeded at 3, the first opening brings no popup and the second does, matching the five
        // launches of the test name.
        prefs().edit().putInt("notation_counter", 3).commit();
        openHome();
        assertNull(popup());
        openHome();
        Dialog d = popup();
        assertTrue(texts(d.getWindow().getDecorView()), texts(d.getWindow().getDecorView()).contains("Vous aimez l’application ?"));
        d.findViewById(R.id.linearLayoutNotationRemindMe).performClick();
        assertFalse(d.isShowing());
        // Remind later closes the popup and sets the counter back to 0.
        assertEquals(0, prefs().getInt("notation_counter", -1));
        // "No": the mail chooser, then no more prompt until the next version
        prefs().edit().putInt("notation_counter", 4).commit();
        openHome();
        popup().findViewById(R.id.linearLayoutNotationNo).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:feedback@app.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // Once notation_updated is set, a counter at 4 no longer brings the popup.
        assertTrue(prefs().getBoolean("notation_updated", false));
        prefs().edit().putInt("notation_counter", 4).commit();
        openHome();
        assertNull(popup());
        // "Never": hidden for good
        prefs().edit().putBoolean("notation_updated", false).putInt("notation_counter", 4).commit();
        openHome();
        popup().findViewById(R.id.linearLayoutNotationDoNotAsk).performClick();
        assertTrue(prefs().getBoolean("notation_hidden", false));
    }

    private static Dialog popup() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog holding the yes row counts, so other or dismissed dialogs give
        // null.
        return d != null && d.isShowing() && d.findViewById(R.id.linearLayoutNotationYes) != null ? d : null;
    }
}
