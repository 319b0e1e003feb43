package fr.valretro.utility;

import android.view.View;

import fr.valretro.block.generic.GenericBlock;

/**
 * Accessibility helpers for TalkBack.
 */
public class AccessibilityUtils {

    /**
     * Hides the view and its children from accessibility services.
     */
    public static void disableAccessibility(View view) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    public static void disableAccessibilityForBlock(GenericBlock block) {
        disableAccessibility(block.getLayoutMain());
    }

    /**
     * The view itself is not announced, its children still are.
     */
    public static void notImportantForAccessibility(View view) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
