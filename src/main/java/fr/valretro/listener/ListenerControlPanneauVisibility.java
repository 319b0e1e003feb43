/*
 * Callback interface with two methods: hide this panel or hide the other panels.
 */
package fr.valretro.listener;

public interface ListenerControlPanneauVisibility {

    void hidePanneau();

    void hideOtherPanneau();
}
