/*
 * Styles a pair of tab-like text labels and their content views so that one side appears selected.
 * selectLayout gives a white background, purple text, visible content and no top margin;
 * unselectLayout gives a purple background, gray-white text, INVISIBLE content that still takes
 * space, and a 10-pixel top margin that makes the unselected tab sit lower. switchButtonLayouts
 * applies one style to each side from a single boolean.
 */
package fr.valretro.utility;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;

public class ButtonUtils {

    //Use to mange button selection and tab selection
    public static void selectLayout(Activity activity, TextView layoutTextLeft, View layoutContent1) {
        layoutTextLeft.setBackgroundColor(activity.getResources().getColor(R.color.White));
        layoutTextLeft.setTextColor(activity.getResources().getColor(R.color.Purple));
        layoutContent1.setVisibility(View.VISIBLE);
        // The cast requires the label's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams textParams1 = (RelativeLayout.LayoutParams) layoutTextLeft.getLayoutParams();
        textParams1.setMargins(0, 0, 0, 0);
        // Setting the params again requests a new layout so the changed margin takes effect.
        layoutTextLeft.setLayoutParams(textParams1);
    }

    public static void unselectLayout(Activity activity, TextView layoutTextLeft, View layoutContent1) {
        layoutTextLeft.setBackgroundColor(activity.getResources().getColor(R.color.Purple));
        layoutTextLeft.setTextColor(activity.getResources().getColor(R.color.GrayWhite));
        layoutContent1.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams textParams1 = (RelativeLayout.LayoutParams) layoutTextLeft.getLayoutParams();
        textParams1.setMargins(0, 10, 0, 0);
        layoutTextLeft.setLayoutParams(textParams1);
    }



    public static void switchButtonLayouts(Activity activity, boolean isLeftElementSelected, TextView layoutTextLeft, TextView layoutTextRight, View layoutContent1, View layoutContent2) {
        if (isLeftElementSelected) {

            selectLayout(activity, layoutTextLeft, layoutContent1);
            unselectLayout(activity, layoutTextRight, layoutContent2);

        } else {

            unselectLayout(activity, layoutTextLeft, layoutContent1);
            selectLayout(activity, layoutTextRight, layoutContent2);
        }
    }
}
