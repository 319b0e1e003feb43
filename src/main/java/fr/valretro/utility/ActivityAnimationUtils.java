/*
 * Starts activities with paired custom transitions: forward navigation uses push_left_in with
 * push_up_out, while back uses push_right_in with push_down_out and starts a new activity rather
 * than finishing the current one. overridePendingTransition is called right after the start call
 * so it applies to that transition.
 */
package fr.valretro.utility;

import android.app.Activity;
import android.content.Intent;

import fr.valretro.R;

public class ActivityAnimationUtils {

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
    }

    public static void back(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_down_out);
    }
}
