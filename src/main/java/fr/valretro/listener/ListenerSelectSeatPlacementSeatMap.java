/*
 * Callback interface for seat-map choices: a seat id, a deck, a compartment number and a
 * compartment designator index.
 */
package fr.valretro.listener;

public interface ListenerSelectSeatPlacementSeatMap {

    void selectSeatPlacement(int id);
    void selectDeck(int newDeck);
    void selectSeatCompartment(int compartmentNumber);
    void setCurrentCompartmentDesignator(int i);
}
