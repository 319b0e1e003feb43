package fr.valretro.model.dto;

import java.io.Serializable;

/**
 * Number of passengers of one type (ADT, CHD12, CHD4 or KNEE) in a search.
 */
public class PassengerTypeSendDTO implements Serializable {

    private String PassengerType;
    private int Count;

    public PassengerTypeSendDTO(String passengerType, int count) {
        PassengerType = passengerType;
        Count = count;
    }
}
