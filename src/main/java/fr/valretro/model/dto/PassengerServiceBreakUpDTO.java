/*
 * Pairs a passenger number with a quantity, both primitive ints that read 0 after the implicit
 * no-argument constructor until their setters are called.
 */
package fr.valretro.model.dto;

public class PassengerServiceBreakUpDTO {

    private int PassengerNo;
    private int Quantity;

    public int getPassengerNo() {
        return PassengerNo;
    }

    public void setPassengerNo(int passengerNo) {
        PassengerNo = passengerNo;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }
}
