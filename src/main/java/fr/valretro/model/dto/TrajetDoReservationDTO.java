/*
 * Holds sell keys, an availability cache id, departure and arrival station strings, a journey date
 * and several flags for one journey. All are given to a single constructor and can be changed
 * later through setters. It implements Serializable, so Java serialization writes every field
 * along with the object.
 */
package fr.valretro.model.dto;

import java.io.Serializable;
import java.util.List;

public class TrajetDoReservationDTO implements Serializable {
    private int AvailabilityCacheId;
    private String JourneySellKey;
    private String SegmentSellKey;
    private String FareSellKey;
    private String DepartureStation;
    private String ArrivalStation;
    private long JourneyDate;
    private boolean EndToEnd;
    private String SSRCode;
    /**
     * The constructor does not set this list, so it stays null until setSoldableSSRs is called.
     * Java serialization of this object throws NotSerializableException if the list or its
     * elements are not Serializable.
     */
    private List<SoldableSSRDTO> SoldableSSRs;
    private boolean IsValorized;

    /**
     * Arguments map one to one onto fields in declaration order, skipping SoldableSSRs. Several
     * adjacent parameters share the String type, so swapping two station or key arguments compiles
     * silently and stores wrong values.
     */
    public TrajetDoReservationDTO(int availabilityCacheId, String journeySellKey, String segmentSellKey, String fareSellKey,
                                  String departureStation, String arrivalStation, long journeyDate, boolean endToEnd, String SSRCode,
                                  boolean isValorized) {
        AvailabilityCacheId = availabilityCacheId;
        JourneySellKey = journeySellKey;
        SegmentSellKey = segmentSellKey;
        FareSellKey = fareSellKey;
        DepartureStation = departureStation;
        ArrivalStation = arrivalStation;
        JourneyDate = journeyDate;
        EndToEnd = endToEnd;
        // The parameter has the same name as the field, so this is required here. Without it the
        // parameter would be assigned to itself and the field would stay null.
        this.SSRCode = SSRCode;
        IsValorized = isValorized;
    }

    public int getAvailabilityCacheId() {
        return AvailabilityCacheId;
    }

    public void setAvailabilityCacheId(int availabilityCacheId) {
        AvailabilityCacheId = availabilityCacheId;
    }

    public String getJourneySellKey() {
        return JourneySellKey;
    }

    public void setJourneySellKey(String journeySellKey) {
        JourneySellKey = journeySellKey;
    }

    public String getSegmentSellKey() {
        return SegmentSellKey;
    }

    public void setSegmentSellKey(String segmentSellKey) {
        SegmentSellKey = segmentSellKey;
    }

    public String getFareSellKey() {
        return FareSellKey;
    }

    public void setFareSellKey(String fareSellKey) {
        FareSellKey = fareSellKey;
    }

    public String getDepartureStation() {
        return DepartureStation;
    }

    public void setDepartureStation(String departureStation) {
        this.DepartureStation = departureStation;
    }

    public String getArrivalStation() {
        return ArrivalStation;
    }

    public void setArrivalStation(String arrivalStation) {
        this.ArrivalStation = arrivalStation;
    }

    public long getJourneyDate() {
        return JourneyDate;
    }

    public void setJourneyDate(long journeyDate) {
        this.JourneyDate = journeyDate;
    }

    public boolean isEndToEnd() {
        return EndToEnd;
    }

    public void setEndToEnd(boolean endToEnd) {
        this.EndToEnd = endToEnd;
    }

    public String getSSRCode() {
        return SSRCode;
    }

    public void setSSRCode(String SSRCode) {
        this.SSRCode = SSRCode;
    }

    public List<SoldableSSRDTO> getSoldableSSRs() {
        return SoldableSSRs;
    }

    public void setSoldableSSRs(List<SoldableSSRDTO> soldableSSRs) {
        SoldableSSRs = soldableSSRs;
    }

    /**
     * The accessors for IsValorized are named isValorized and setValorized, dropping the Is prefix
     * of the field.
     */
    public boolean isValorized() {
        return IsValorized;
    }

    public void setValorized(boolean valorized) {
        IsValorized = valorized;
    }
}
