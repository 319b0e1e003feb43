/*
 * Holds one passenger's placement on a train (deck, seat number, voiture number, ambiance, travel
 * class and outbound flag) and ranks that passenger within a list of placements. Both ranking
 * methods walk the given list in order and count only the entries that fall in the same group as
 * this placement. When they reach the entry with the same passenger number they return that count
 * as a 1-based position. If that entry is never found, they fall back to the stored passenger
 * number.
 */
package fr.valretro.model.entity;

import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.enumeration.EnumPassengerType;

import java.util.List;

public class SeatPlacement {

    private int passengerNumber;
    private EnumPassengerType enumPassengerType;
    private int deckLevel;
    private int seatNumber;
    private int voitureNumber;
    private EnumAmbianceProperty enumAmbianceProperty;
    private int travelClass;
    private boolean isToGo;

    /**
     * This constructor never sets travelClass, so it keeps the int default 0; use the
     * eight-argument constructor when the class is known.
     */
    public SeatPlacement(int passengerNumber, EnumPassengerType enumPassengerType, int deckLevel, int seatNumber, int voitureNumber, EnumAmbianceProperty enumAmbianceProperty, boolean isToGo) {
        this.passengerNumber = passengerNumber;
        this.enumPassengerType = enumPassengerType;
        this.deckLevel = deckLevel;
        this.seatNumber = seatNumber;
        this.voitureNumber = voitureNumber;
        this.enumAmbianceProperty = enumAmbianceProperty;
        this.isToGo = isToGo;
    }

    public SeatPlacement(int passengerNumber, EnumPassengerType enumPassengerType, int deckLevel, int seatNumber, int voitureNumber, EnumAmbianceProperty enumAmbianceProperty, boolean isToGo, int travelClass) {
        this.passengerNumber = passengerNumber;
        this.enumPassengerType = enumPassengerType;
        this.deckLevel = deckLevel;
        this.seatNumber = seatNumber;
        this.voitureNumber = voitureNumber;
        this.enumAmbianceProperty = enumAmbianceProperty;
        this.isToGo = isToGo;
        this.travelClass = travelClass;
    }

    public int getPassengerNumber() {
        return passengerNumber;
    }
    public void setPassengerNumber(int passengerNumber) {
        this.passengerNumber = passengerNumber;
    }

    public EnumPassengerType getEnumPassengerType() {
        return enumPassengerType;
    }
    public void setEnumPassengerType(EnumPassengerType enumPassengerType) {
        this.enumPassengerType = enumPassengerType;
    }

    public int getDeckLevel() {
        return deckLevel;
    }
    public void setDeckLevel(int deckLevel) {
        this.deckLevel = deckLevel;
    }

    public int getSeatNumber() {
        return seatNumber;
    }
    public void setSeatNumber(int seatNumber) {
        this.seatNumber = seatNumber;
    }

    public int getVoitureNumber() {
        return voitureNumber;
    }
    public void setVoitureNumber(int voitureNumber) {
        this.voitureNumber = voitureNumber;
    }

    public EnumAmbianceProperty getEnumAmbianceProperty() {
        return enumAmbianceProperty;
    }
    public void setEnumAmbianceProperty(EnumAmbianceProperty ambianceProperty) {
        this.enumAmbianceProperty = ambianceProperty;
    }

    public boolean isToGo() {
        return isToGo;
    }
    public void setToGo(boolean toGo) {
        isToGo = toGo;
    }

    public int getTravelClass() {
        return travelClass;
    }

    public void setTravelClass(int travelClass) {
        this.travelClass = travelClass;
    }

    /**
     * Get the position of this passenger among the passengers of the same type.
     *
     * @param passagers
     * @return
     */
    public int getPassengerNumberIn(List<SeatPlacement> passagers) {
        // x counts matching-type entries seen so far. Example: types [ADT#1, CHD#2, ADT#3] with
        // this being ADT#3 gives x=1 at ADT#1, skips CHD#2, then x=2 at ADT#3, and returns 2.
        int x = 0;

        for (SeatPlacement p: passagers){
            // Enum types are compared with ==, which is exact for enum constants; if this type is
            // null, only entries whose type is also null are counted.
            if (p.getEnumPassengerType() == this.getEnumPassengerType()){
                x++;
                if (p.getPassengerNumber() == this.getPassengerNumber()){
                    return x;
                }
            }
        }

        // Reached when no entry of the same type carries this passenger number, including when the
        // list is empty.
        return this.getPassengerNumber();
    }

    /**
     * Same ranking as getPassengerNumberIn, but with only two groups: children (CHD) and every
     * other type together, so adults and babies share one numbering.
     */
    public int getPassengerNumberWithAdultAndChildIn(List<SeatPlacement> passagers) {
        int x = 0;

        for (SeatPlacement p: passagers) {
            // Example: [ADT#1, BAB#2, CHD#3, ADT#4] with this being ADT#4 counts ADT#1 as 1 and
            // BAB#2 as 2, skips CHD#3, and returns 3 at ADT#4.
            if ((this.getEnumPassengerType() == EnumPassengerType.CHD && p.getEnumPassengerType() == EnumPassengerType.CHD)
                    || (this.getEnumPassengerType() != EnumPassengerType.CHD && p.getEnumPassengerType() != EnumPassengerType.CHD)) {
                x++;
                if (p.getPassengerNumber() == this.getPassengerNumber()) {
                    return x;
                }
            }
        }

        return this.getPassengerNumber();
    }
}
