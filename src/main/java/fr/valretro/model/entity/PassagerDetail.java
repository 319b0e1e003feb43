/*
 * Holds a passenger's position, type and passenger number as plain fields, with getters and
 * setters and no checks.
 */
package fr.valretro.model.entity;

import fr.valretro.enumeration.EnumPassengerType;

public class PassagerDetail {

    private int position, passengerNumber;
    private EnumPassengerType type;

    /**
     * Arguments are taken in position, type, number order; nothing here relates position to
     * passengerNumber.
     */
    public PassagerDetail(int position, EnumPassengerType type, int passengerNumber) {

        this.position = position;
        this.type = type;
        this.passengerNumber = passengerNumber;
    }

    public int getPosition() {

        return position;
    }

    public void setPosition(int position) {

        this.position = position;
    }

    public EnumPassengerType getType() {

        return type;
    }

    public void setType(EnumPassengerType type) {

        this.type = type;
    }

    public int getPassengerNumber() {

        return passengerNumber;
    }

    public void setPassengerNumber(int passengerNumber) {

        this.passengerNumber = passengerNumber;
    }
}
