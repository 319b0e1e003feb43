/*
 * Describes one compartment: a designator, integer layout values, a list of SeatDTO, an ambiance
 * string, a count of available units and a class number, all set after a no-argument constructor.
 */
package fr.valretro.model.dto;

import java.util.List;

public class CompartmentInfoDTO {

    private String CompartmentDesignator;
    private int Width;
    private int Length;
    private int Orientation;
    private int Deck;
    private int Sequence;
    private List<SeatDTO> SeatList;
    private String Ambiance;
    /**
     * AvailableUnits is a long, unlike the int layout fields, so its getter and setter carry long
     * values.
     */
    private long AvailableUnits;
    /**
     * Class is a legal field name, but a getter named getClass would clash with the final
     * Object.getClass(), so the accessors are getClassTravel and setClassTravel; bean-style tools
     * see this value as the property classTravel.
     */
    private int Class;

    public CompartmentInfoDTO() {
    }

    public String getCompartmentDesignator() {
        return CompartmentDesignator;
    }

    public void setCompartmentDesignator(String compartmentDesignator) {
        CompartmentDesignator = compartmentDesignator;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public int getLength() {
        return Length;
    }

    public void setLength(int length) {
        Length = length;
    }

    public int getOrientation() {
        return Orientation;
    }

    public void setOrientation(int orientation) {
        Orientation = orientation;
    }

    public int getDeck() {
        return Deck;
    }

    public void setDeck(int deck) {
        Deck = deck;
    }

    public int getSequence() {
        return Sequence;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }

    public List<SeatDTO> getSeatList() {
        return SeatList;
    }

    /**
     * The list is kept by reference, so later changes to the caller's list show up through
     * getSeatList.
     */
    public void setSeatList(List<SeatDTO> seatList) {
        SeatList = seatList;
    }

    public String getAmbiance() {
        return Ambiance;
    }

    public void setAmbiance(String ambiance) {
        Ambiance = ambiance;
    }

    public long getAvailableUnits() {
        return AvailableUnits;
    }

    public void setAvailableUnits(long availableUnits) {
        AvailableUnits = availableUnits;
    }

    public int getClassTravel() {
        return Class;
    }

    public void setClassTravel(int aClass) {
        Class = aClass;
    }
}
