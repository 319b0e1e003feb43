/*
 * Opens the chat conditions screen with no extras and checks that it hides its web view and shows
 * an alert dialog instead. The test runs under Robolectric alone, not on the AppTest base, so no
 * backend is started for it.
 */
package fr.valretro;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.valretro.activity.ChatConditionsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ChatConditionsTest {

    @Test
    public void withoutTheConditionsParameterTheScreenShowsAnError() {
        ChatConditionsActivity activity = Robolectric.buildActivity(ChatConditionsActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.webView).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
    }
}
