/*
 * Single-method callback that receives an int numPax when the current selection changes.
 */
package fr.valretro.listener;

public interface ListenerChangeIsCurrentVoyageur {

    void updateSelectCurrentVoyageur(int numPax);
}
