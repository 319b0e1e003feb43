/*
 * Describes one priced offer for a day: amount, available passenger count, fare sell key, fare
 * type and travel class codes, and two flags. Five values and the valorisable flag come from the
 * only constructor. The best-price flag is always left at false until its setter is called.
 */
package fr.valretro.model.dto;

import java.io.Serializable;

public class PriceDayAvailabilityDTO implements Serializable {

    private double Amount;
    private int AvailablePaxCount;
    private String FareSellKey;
    private int FareType;
    private int TravelClass;
    /**
     * The constructor never touches this field, so each new instance starts false; only
     * setBestPriceOfDay changes it.
     */
    private boolean isBestPriceOfDay = false;
    /**
     * This false initializer is always overwritten, because the only constructor assigns
     * isValorisable.
     */
    private boolean IsValorisable = false;

    /**
     * Arguments go in the order amount, availablePaxCount, fareSellKey, fareType, travelClass,
     * isValorisable. The three int arguments can be swapped without a compile error.
     */
    public PriceDayAvailabilityDTO(double amount, int availablePaxCount, String fareSellKey, int fareType, int travelClass, boolean isValorisable) {
        Amount = amount;
        AvailablePaxCount = availablePaxCount;
        FareSellKey = fareSellKey;
        FareType = fareType;
        TravelClass = travelClass;
        IsValorisable = isValorisable;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public int getAvailablePaxCount() {
        return AvailablePaxCount;
    }

    public void setAvailablePaxCount(int availablePaxCount) {
        AvailablePaxCount = availablePaxCount;
    }

    public String getFareSellKey() {
        return FareSellKey;
    }

    public void setFareSellKey(String fareSellKey) {
        FareSellKey = fareSellKey;
    }

    public int getFareType() {
        return FareType;
    }

    public void setFareType(int fareType) {
        FareType = fareType;
    }

    public int getTravelClass() {
        return TravelClass;
    }

    public void setTravelClass(int travelClass) {
        TravelClass = travelClass;
    }

    public boolean isBestPriceOfDay() {
        return isBestPriceOfDay;
    }

    public void setBestPriceOfDay(boolean bestPriceOfDay) {
        isBestPriceOfDay = bestPriceOfDay;
    }

    public boolean isValorisable() {
        return IsValorisable;
    }

    public void setValorisable(boolean valorisable) {
        IsValorisable = valorisable;
    }
}
