/*
 * Holds the working state of a train booking search, or of a change to an existing booking, for an
 * outbound ("go") leg and a return leg: passenger counts, stations, dates, selected trains, seat
 * placements, services and prices. One constructor seeds it from an existing Reservation, which it
 * keeps as oldReservation; the other takes raw search criteria and leaves oldReservation null.
 * Derived getters build on the stored fields: leg ambiance is read from the seat placements, and
 * the soldable SSR lists are filtered by that ambiance. Price getters subtract the old
 * reservation's totals, and isTravelValorized/isTravelExchanged compare the selected trains with
 * the old legs. isAfterSell and enumTravelChangementType together decide which leg isToGo()
 * reports and whether options show.
 */
package fr.valretro.model.entity;

import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.model.dto.ClientInfoDTO;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.dto.SellServicesSendDTO;
import fr.valretro.model.dto.SoldableSSRDTO;
import fr.valretro.utility.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ReservationSearch implements Serializable {
    // boolean utils
    private boolean    isRoundTrip;
    /**
     * When true, isToGo() lets enumTravelChangementType override the stored isToGo flag, and
     * showOptionGo/showOptionReturn depend on the option-change flags instead of always returning
     * true.
     */
    private boolean    isAfterSell;
    private boolean    isResaQuick;
    /**
     * Raw leg flag; isToGo() returns it directly only before sell, or after sell when the
     * changement type is ALLER_RETOUR or another value that none of its checks match.
     */
    private boolean    isToGo;
    /**
     * Read only by showOptionGo, and only when isAfterSell is true; showOptionReturn reads the
     * return flag the same way.
     */
    private boolean    isOptionChangeAllowedGo;
    private boolean    isOptionChangeAllowedReturn;
    private boolean    hasChangedAmbianceGo;
    private boolean    hasChangedAmbianceReturn;
    private boolean    passengerCustom;
    private boolean    withOption;
    private boolean    upsell;
    private boolean    endToEndGo;
    private boolean    endToEndReturn;

    /**
     * The four counts combine in getNbPassengers as adults + kids + babies - free babies.
     */
    private int nbAdults;
    private int nbKids;
    private int nbBabies;
    /**
     * Subtracted from the passenger total rather than added, so free babies are expected to be
     * counted inside nbBabies as well.
     */
    private int nbFreeBabies;

    // date utils
    private long dateGo;
    /**
     * Stays 0 when the reservation-based constructor finds no return leg; the criteria constructor
     * always overwrites it.
     */
    private long dateReturn                = 0;
    private long dateReturnArrival         = 0;
    private long journeyDateGo;
    private long journeyDateReturn;
    private long baaGo;
    private long baaReturn;
    private long dateGoArrival;

    // other utils
    private EnumAmbianceProperty     enumAmbiance;
    /**
     * Null until set, because neither constructor assigns it; isAtLeastGoChange and
     * isAtLeastReturnChange then both return false.
     */
    private EnumTravelChangementType enumTravelChangementType;

    // correspond to search
    private String stationDeparture;
    private String stationArrival;
    private String codeStationDeparture;
    private String codeStationArrival;
    private String recordLocator;
    private String emailAssociateDV;
    private String signatureToken;
    /**
     * SSR code chosen for the outbound leg, kept beside the unfiltered soldable list;
     * SSRCodeReturn is its return-leg twin.
     */
    private String SSRCodeGo;
    private String SSRCodeReturn;

    // correspond to reservation
    private TrainDayAvailabilitySelected trainDayAvailabilitySelectedToGo;
    /**
     * Compared with oldReservation's return leg in isTravelValorized and isTravelExchanged; the
     * outbound selection plays the same role for the go leg.
     */
    private TrainDayAvailabilitySelected trainDayAvailabilitySelectedToReturn;
    /**
     * Stored unfiltered; getListSoldableSSRsGo returns a filtered copy, never this list itself.
     */
    private List<SoldableSSRDTO>         listSoldableSSRsGo;
    private List<SoldableSSRDTO>         listSoldableSSRsReturn;
    /**
     * Filled by the reservation-based constructor with one placement per ticket of the outbound
     * leg; getEnumAmbianceGo scans it to choose the leg ambiance.
     */
    private List<SeatPlacementDTO>       listSeatPlacementGo;
    private List<SeatPlacementDTO>       listSeatPlacementReturn;
    private List<SeatPlacementDTO>       oldListSeatPlacementGo;
    private List<SeatPlacementDTO>       oldListSeatPlacementReturn;
    /**
     * Scanned by getPriceCorrespondenceGo for the service whose code is "MENR".
     */
    private List<Service>                listSelectServicesGo;
    private List<Service>                listSelectServicesReturn;
    private List<Service>                oldListSelectServicesGo;
    private List<Service>                oldListSelectServicesReturn;

    private SellServicesSendDTO ssrSellList;

    private ClientInfoDTO clientInfo;

    private CabReservation cabReservation;

    // Price
    private double cacheIdGo;
    private double cacheIdReturn;
    /**
     * Base amount of getTripPrice, from which the SSR fees and the new penalty are taken away.
     */
    private double balanceDue;
    /**
     * New SSR total; getSsrFeesPrice subtracts the old reservation's SSR total from it, so only
     * the difference is charged.
     */
    private double totalSSRPrice;
    private double totalChargePrice;
    /**
     * Penalty for the current change only; getTotalPenaltyFeesPrice adds the old reservation's
     * penalty to it.
     */
    private double penaltyFeePrice;
    private double totalPriceBillet;

    /**
     * Booking this search changes; source of the old SSR and penalty totals and the comparison
     * base for isTravelValorized and isTravelExchanged; null after the criteria constructor.
     */
    private Reservation oldReservation;

    public CabReservation getCabReservation() {
        return cabReservation;
    }

    public void setCabReservation(CabReservation cabReservation) {
        this.cabReservation = cabReservation;
    }

    public boolean isOptionChangeAllowedGo() {
        return isOptionChangeAllowedGo;
    }

    public void setOptionChangeAllowedGo(boolean optionChangeAllowedGo) {
        isOptionChangeAllowedGo = optionChangeAllowedGo;
    }

    public boolean isOptionChangeAllowedReturn() {
        return isOptionChangeAllowedReturn;
    }

    public void setOptionChangeAllowedReturn(boolean optionChangeAllowedReturn) {
        isOptionChangeAllowedReturn = optionChangeAllowedReturn;
    }

    /**
     * The reservation must be non-null, since it is dereferenced at once. The outbound leg
     * supplies booking reference, email, stations, departure date, seat placements and ambiance;
     * the return leg supplies only its departure date and seat placements, so stations always
     * describe the outbound direction.
     */
    public ReservationSearch (Reservation reservation) {
        oldReservation = reservation;

        Trajet allerTrajet  = reservation.getAller();
        Trajet retourTrajet = reservation.getRetour();

        isRoundTrip   = reservation.isAllerRetour();
        nbAdults       = reservation.getNbAdults();
        nbKids         = reservation.getNbKids();
        // Baby counts are not read from the reservation and start at zero.
        nbBabies= 0;
        nbFreeBabies= 0;

        // Starts UNDEFINED so the ticket loop below can take the ambiance from the first ticket
        // whose value maps to something other than UNDEFINED; with no outbound tickets it stays
        // UNDEFINED.
        enumAmbiance = EnumAmbianceProperty.UNDEFINED;

        // Without an outbound leg, the booking reference, email, stations, dateGo and
        // listSeatPlacementGo all stay unset (null or 0).
        if (allerTrajet != null) {
            recordLocator        = reservation.getAller().getIdBooking();
            emailAssociateDV     = reservation.getAller().getEmail();
            stationDeparture     = allerTrajet.getGareDepart();
            codeStationDeparture = allerTrajet.getCodeGareDepart();
            stationArrival       = allerTrajet.getGareArrivee();
            codeStationArrival   = allerTrajet.getCodeGareArrivee();
            dateGo               = allerTrajet.getDateDepart();

            // set list billet
            listSeatPlacementGo = new ArrayList<>();
            if (allerTrajet.getListBillet() !=  null) {
                for (Billet billet : allerTrajet.getListBillet()) {
                    listSeatPlacementGo.add(new SeatPlacementDTO(billet));
                    // Once a ticket maps to a defined ambiance the check fails for every later
                    // ticket; a ticket mapping to UNDEFINED lets the next one try. Example:
                    // tickets mapping to UNDEFINED then ID_ZEN give ID_ZEN.
                    if (enumAmbiance == EnumAmbianceProperty.UNDEFINED)
                        enumAmbiance = EnumAmbianceProperty.getByValue(billet.getAmbiance());
                }
            }
        }

        if (retourTrajet != null) {
            // Only the departure date is taken for the return leg; dateReturnArrival keeps its 0
            // default.
            dateReturn = retourTrajet.getDateDepart();

            // set list billet
            listSeatPlacementReturn = new ArrayList<>();
            if (retourTrajet.getListBillet() !=  null) {
                for (Billet billet : retourTrajet.getListBillet()) {
                    listSeatPlacementReturn.add(new SeatPlacementDTO(billet));
                }
            }
        }
    }

    /**
     * Builds a fresh search from criteria; isRoundTrip, isAfterSell, the selections, lists and
     * prices keep their Java defaults, and enumAmbiance stays null until setEnumAmbiance is
     * called.
     */
    public ReservationSearch (boolean   isToGo, String stationDeparture,
                              String stationArrival, String codeStationDeparture,
                              String codeStationArrival,
                              long dateGo, long dateReturn, int nbAdults,
                              int nbKids, int nbBabies, int nbFreeBabies) {
        this.isToGo                    = isToGo;
        this.stationDeparture        = stationDeparture;
        this.stationArrival          = stationArrival;
        this.codeStationDeparture    = codeStationDeparture;
        this.codeStationArrival      = codeStationArrival;
        this.dateGo                  = dateGo;
        this.dateReturn              = dateReturn;
        this.nbAdults                = nbAdults;
        this.nbKids                  = nbKids;
        this.nbBabies                = nbBabies;
        this.nbFreeBabies            = nbFreeBabies;
    }

    /**
     * After sell the changement type decides the leg instead of the stored flag. Example: isToGo
     * false with type ALLER returns true, and isToGo true with RETOUR returns false.
     */
    public boolean isToGo() {
        if (isAfterSell()) {
            // Compares by getValue(), not by enum identity; this path reads
            // enumTravelChangementType only when isAfterSell is true.
            if (enumTravelChangementType.getValue() == EnumTravelChangementType.ALLER_RETOUR.getValue()) {
                return isToGo;
            }
            if (enumTravelChangementType.getValue() == EnumTravelChangementType.ALLER.getValue()) {
                return true;
            }
            if (enumTravelChangementType.getValue() == EnumTravelChangementType.RETOUR.getValue()) {
                return false;
            }
        }
        // Reached before sell, or after sell when the type matches none of the three values above.
        return isToGo;
    }

    public void setToGo(boolean isToGo) {
        this.isToGo = isToGo;
    }

    public String getStationDeparture() {
        return stationDeparture;
    }

    public void setStationDeparture(String stationDeparture) {
        this.stationDeparture = stationDeparture;
    }

    public String getStationArrival() {
        return stationArrival;
    }

    public void setStationArrival(String stationArrival) {
        this.stationArrival = stationArrival;
    }

    public String getCodeStationDeparture() {
        return codeStationDeparture;
    }

    public void setCodeStationDeparture(String codeStationDeparture) {
        this.codeStationDeparture = codeStationDeparture;
    }

    public String getCodeStationArrival() {
        return codeStationArrival;
    }

    public void setCodeStationArrival(String codeStationArrival) {
        this.codeStationArrival = codeStationArrival;
    }

    public long getDateGo() {
        return dateGo;
    }

    public void setDateGo(long dateGo) {
        this.dateGo = dateGo;
    }

    public long getDateReturn() {
        return dateReturn;
    }

    public void setDateReturn(long dateReturn) {
        this.dateReturn = dateReturn;
    }

    public void setDateReturnArrival(long dateReturnArrival) {
        this.dateReturnArrival = dateReturnArrival;
    }

    public int getNbAdults() {
        return nbAdults;
    }

    public void setNbAdults(int nbAdults) {
        this.nbAdults = nbAdults;
    }

    public int getNbKids() {
        return nbKids;
    }

    public void setNbKids(int nbKids) {
        this.nbKids = nbKids;
    }

    public int getNbBabies() {
        return nbBabies;
    }

    public void setNbBabies(int nbBabies) {
        this.nbBabies = nbBabies;
    }

    public int getNbFreeBabies() {
        return nbFreeBabies;
    }

    public void setNbFreeBabies(int nbFreeBabies) {
        this.nbFreeBabies = nbFreeBabies;
    }

    public boolean isRoundTrip() {
        return isRoundTrip;
    }

    public void setRoundTrip(boolean roundTrip) {
        isRoundTrip = roundTrip;
    }

    public long getDateReturnArrival() {
        return dateReturnArrival;
    }

    public String getSignatureToken() {
        return signatureToken;
    }

    public void setSignatureToken(String signatureToken) {
        this.signatureToken = signatureToken;
    }

    public TrainDayAvailabilitySelected getTrainDayAvailabilitySelectedToGo() {
        return trainDayAvailabilitySelectedToGo;
    }

    public void setTrainDayAvailabilitySelectedToGo(TrainDayAvailabilitySelected trainDayAvailabilitySelectedToGo) {
        this.trainDayAvailabilitySelectedToGo = trainDayAvailabilitySelectedToGo;
    }

    public double getCacheIdGo() {
        return cacheIdGo;
    }

    public void setCacheIdGo(double cacheIdGo) {
        this.cacheIdGo = cacheIdGo;
    }

    public long getJourneyDateGo() {
        return journeyDateGo;
    }

    public void setJourneyDateGo(long journeyDateGo) {
        this.journeyDateGo = journeyDateGo;
    }

    public boolean isEndToEndGo() {
        return endToEndGo;
    }

    public void setEndToEndGo(boolean endToEndGo) {
        this.endToEndGo = endToEndGo;
    }

    public String getSSRCodeGo() {
        return SSRCodeGo;
    }

    public void setSSRCodeGo(String SSRCodeGo) {
        this.SSRCodeGo = SSRCodeGo;
    }

    public TrainDayAvailabilitySelected getTrainDayAvailabilitySelectedToReturn() {
        return trainDayAvailabilitySelectedToReturn;
    }

    public void setTrainDayAvailabilitySelectedToReturn(TrainDayAvailabilitySelected trainDayAvailabilitySelectedToReturn) {
        this.trainDayAvailabilitySelectedToReturn = trainDayAvailabilitySelectedToReturn;
    }

    public double getCacheIdReturn() {
        return cacheIdReturn;
    }

    public void setCacheIdReturn(double cacheIdReturn) {
        this.cacheIdReturn = cacheIdReturn;
    }

    public long getJourneyDateReturn() {
        return journeyDateReturn;
    }

    public void setJourneyDateReturn(long journeyDateReturn) {
        this.journeyDateReturn = journeyDateReturn;
    }

    public boolean isEndToEndReturn() {
        return endToEndReturn;
    }

    public void setEndToEndReturn(boolean endToEndReturn) {
        this.endToEndReturn = endToEndReturn;
    }

    public String getSSRCodeReturn() {
        return SSRCodeReturn;
    }

    public void setSSRCodeReturn(String SSRCodeReturn) {
        this.SSRCodeReturn = SSRCodeReturn;
    }

    public EnumAmbianceProperty getEnumAmbiance() {
        return enumAmbiance;
    }

    public void setEnumAmbiance(EnumAmbianceProperty enumAmbiance) {
        this.enumAmbiance = enumAmbiance;
    }

    public boolean isWithOption() {
        return withOption;
    }

    public void setWithOption(boolean withOption) {
        this.withOption = withOption;
    }

    public EnumAmbianceProperty getEnumAmbianceGo() {
        // With no outbound placements the overall enumAmbiance is used, which the reservation
        // constructor sets from the first ticket.
        if (listSeatPlacementGo == null || listSeatPlacementGo.size() == 0)
            return getEnumAmbiance();

        // Any single ID_ZEN seat tag makes the whole leg ID_ZEN. Example: tags for ZAP, ZEN, ZAP
        // return ID_ZEN; tags for ZAP, ZAP return ID_ZAP.
        for (SeatPlacementDTO s :listSeatPlacementGo){
            if(s.getSeatPreference().getAmbiantTag() == EnumAmbianceProperty.ID_ZEN.getValue())
                return EnumAmbianceProperty.ID_ZEN;
        }

        // Any non-empty list with no ID_ZEN tag yields ID_ZAP, whatever other tag values it holds.
        return EnumAmbianceProperty.ID_ZAP;
    }

    public EnumAmbianceProperty getEnumAmbianceReturn() {
        if (listSeatPlacementReturn == null || listSeatPlacementReturn.size() == 0)
            return getEnumAmbiance();

        for (SeatPlacementDTO s :listSeatPlacementReturn){
            if(s.getSeatPreference().getAmbiantTag() == EnumAmbianceProperty.ID_ZEN.getValue())
                return EnumAmbianceProperty.ID_ZEN;
        }

        return EnumAmbianceProperty.ID_ZAP;
    }

    public String getRecordLocator() {
        return recordLocator;
    }

    public void setRecordLocator(String recordLocator) {
        this.recordLocator = recordLocator;
    }

    public double getTotalPriceBillet() {
        return totalPriceBillet;
    }

    public void setTotalPriceBillet(double totalPriceBillet) {
        this.totalPriceBillet = totalPriceBillet;
    }

    public List<SoldableSSRDTO> getListSoldableSSRsGo() {
        // Null is passed through so callers can tell "never loaded" apart from "loaded but all
        // filtered out", which returns an empty list.
        if (listSoldableSSRsGo == null)
            return null;

        // A new list is built on each call, so changes to the result never reach the stored list.
        List<SoldableSSRDTO> soldableSSRDTOS = new LinkedList<>();
        // Computed once before the loop; the ambiance comes from the seat placements, or the
        // fallback enumAmbiance, as getEnumAmbianceGo decides.
        int ambiance = getEnumAmbianceGo().getValue();

        for (SoldableSSRDTO soldableSSRDTO : listSoldableSSRsGo) {

            // Keeps an SSR whose forbidden list is null or lacks the leg ambiance. Example: leg
            // ambiance ID_ZEN and an SSR forbidding the ID_ZEN value drops it; an SSR forbidding
            // only the ID_ZAP value stays.
            if (!(soldableSSRDTO.getForbiddenAmbiants() != null && soldableSSRDTO.getForbiddenAmbiants().contains(ambiance))) {
                soldableSSRDTOS.add(soldableSSRDTO);
            }
        }

        return soldableSSRDTOS;
    }

    public void setListSoldableSSRsGo(List<SoldableSSRDTO> listSoldableSSRsGo) {
        this.listSoldableSSRsGo = listSoldableSSRsGo;
    }

    /**
     * Return-leg twin of getListSoldableSSRsGo, filtered by the ambiance from
     * getEnumAmbianceReturn.
     */
    public List<SoldableSSRDTO> getListSoldableSSRsReturn() {
        if (listSoldableSSRsReturn == null)
            return null;

        List<SoldableSSRDTO> soldableSSRDTOS = new LinkedList<>();
        // Ambiance of the return leg, read once; like the outbound case it falls back to
        // enumAmbiance when no return placements exist.
        int ambiance = getEnumAmbianceReturn().getValue();

        for (SoldableSSRDTO soldableSSRDTO : listSoldableSSRsReturn) {
            // Same rule as the outbound filter: a null forbidden list keeps the SSR.
            if (!(soldableSSRDTO.getForbiddenAmbiants() != null && soldableSSRDTO.getForbiddenAmbiants().contains(ambiance))) {
                soldableSSRDTOS.add(soldableSSRDTO);
            }
        }
        return soldableSSRDTOS;
    }

    public void setListSoldableSSRsReturn(List<SoldableSSRDTO> listSoldableSSRsReturn) {
        this.listSoldableSSRsReturn = listSoldableSSRsReturn;
    }

    public List<SeatPlacementDTO> getListSeatPlacementGo() {
        return listSeatPlacementGo;
    }

    public void setListSeatPlacementGo(List<SeatPlacementDTO> listSeatPlacementGo) {
        this.listSeatPlacementGo = listSeatPlacementGo;
    }

    public List<SeatPlacementDTO> getListSeatPlacementReturn() {
        return listSeatPlacementReturn;
    }

    public void setListSeatPlacementReturn(List<SeatPlacementDTO> listSeatPlacementReturn) {
        this.listSeatPlacementReturn = listSeatPlacementReturn;
    }

    public List<Service> getListSelectServicesGo() {
        return listSelectServicesGo;
    }

    public void setListSelectServicesGo(List<Service> listSelectServicesGo) {
        this.listSelectServicesGo = listSelectServicesGo;
    }

    public List<Service> getListSelectServicesReturn() {
        return listSelectServicesReturn;
    }

    public void setListSelectServicesReturn(List<Service> listSelectServicesReturn) {
        this.listSelectServicesReturn = listSelectServicesReturn;
    }

    public SellServicesSendDTO getSsrSellList() {
        return ssrSellList;
    }

    public void setSsrSellList(SellServicesSendDTO ssrSellList) {
        this.ssrSellList = ssrSellList;
    }

    public String getEmailAssociateDV() {
        return emailAssociateDV;
    }

    public void setEmailAssociateDV(String emailAssociateDV) {
        this.emailAssociateDV = emailAssociateDV;
    }

    public boolean isPassengerCustom() {
        return passengerCustom;
    }

    public void setPassengerCustom(boolean passengerCustom) {
        this.passengerCustom = passengerCustom;
    }

    public Reservation getOldReservation() {
        return oldReservation;
    }

    public void setOldReservation(Reservation oldReservation) {
        this.oldReservation = oldReservation;
    }

    public EnumTravelChangementType getEnumTravelChangementType() {
        return enumTravelChangementType;
    }

    public void setEnumTravelChangementType(EnumTravelChangementType enumTravelChangementType) {
        this.enumTravelChangementType = enumTravelChangementType;
    }

    public boolean isAfterSell() {
        return isAfterSell;
    }

    public void setAfterSell(boolean afterSell) {
        isAfterSell = afterSell;
    }

    /**
     * Example: balanceDue 120, total SSR 30, old SSR 10, charges 5, penalty 15 gives SSR fees 30 -
     * 10 + 5 = 25 and trip price 120 - 25 - 15 = 80.
     */
    public double getTripPrice() {
        return this.getBalanceDue() - this.getSsrFeesPrice() - this.getPenaltyFeePrice();
    }

    public double getTotalSSRPrice() {
        return totalSSRPrice;
    }

    public void setTotalSSRPrice(double totalSSRPrice) {
        this.totalSSRPrice = totalSSRPrice;
    }

    /**
     * Charges only the SSR difference from the old booking plus the new charges; it goes negative
     * when the old SSR total exceeds the new one and no charges offset it.
     */
    public double getSsrFeesPrice() {
        return this.getTotalSSRPrice() - this.getOldSSRPrice() + this.getTotalChargePrice();
    }

    public double getOldSSRPrice() {
        // Without an old reservation nothing is subtracted, so for a fresh search the SSR fees
        // equal the new SSR total plus charges.
        return this.oldReservation != null ? this.oldReservation.getTotalPriceSSR() : 0d;
    }

    public double getTotalChargePrice() {
        return totalChargePrice;
    }

    public void setTotalChargePrice(double totalChargePrice) {
        this.totalChargePrice = totalChargePrice;
    }

    public double getPenaltyFeePrice() {
        return penaltyFeePrice;
    }

    public void setPenaltyFeePrice(double penaltyFeePrice) {
        this.penaltyFeePrice = penaltyFeePrice;
    }

    public double getOldPenaltyFeePrice() {
        // Zero when there is no old reservation, so the total penalty is then just the new
        // penalty.
        return this.oldReservation != null ? this.oldReservation.getTotalPenaltyFeePrice() : 0d;
    }

    /**
     * Example: new penalty 15 and old reservation penalty 20 give 35.
     */
    public double getTotalPenaltyFeesPrice() {
        return getPenaltyFeePrice()+getOldPenaltyFeePrice();
    }

    public double getBalanceDue() {
        return balanceDue;
    }

    public void setBalanceDue(double balanceDue) {
        this.balanceDue = balanceDue;
    }

    public boolean isUpsell() {
        return upsell;
    }

    public void setUpsell(boolean upsell) {
        this.upsell = upsell;
    }

    public boolean hasChangedAmbianceGo() {
        return hasChangedAmbianceGo;
    }

    public boolean hasChangedAmbianceReturn() {
        return hasChangedAmbianceReturn;
    }

    public void setHasChangedAmbianceGo(boolean hasChangedAmbianceGo) {
        this.hasChangedAmbianceGo = hasChangedAmbianceGo;
    }

    public void setHasChangedAmbianceReturn(boolean hasChangedAmbianceReturn) {
        this.hasChangedAmbianceReturn = hasChangedAmbianceReturn;
    }

    public void setOldListSeatPlacementGo(List<SeatPlacementDTO> oldListSeatPlacementGo) {
        this.oldListSeatPlacementGo = oldListSeatPlacementGo;
    }

    public void setOldListSeatPlacementReturn(List<SeatPlacementDTO> oldListSeatPlacementReturn) {
        this.oldListSeatPlacementReturn = oldListSeatPlacementReturn;
    }

    public List<Service> getOldListSelectServicesReturn() {
        return oldListSelectServicesReturn;
    }

    public void setOldListSelectServicesReturn(List<Service> oldListSelectServicesReturn) {
        this.oldListSelectServicesReturn = oldListSelectServicesReturn;
    }

    public List<Service> getOldListSelectServicesGo() {
        return oldListSelectServicesGo;
    }

    public void setOldListSelectServicesGo(List<Service> oldListSelectServicesGo) {
        this.oldListSelectServicesGo = oldListSelectServicesGo;
    }

    public boolean isResaQuick() {
        return isResaQuick;
    }

    public void setResaQuick(boolean resaQuick) {
        isResaQuick = resaQuick;
    }

    public long getBaaGo() {
        return baaGo;
    }

    public void setBaaGo(long baaGo) {
        this.baaGo = baaGo;
    }

    public long getBaaReturn() {
        return baaReturn;
    }

    public void setBaaReturn(long baaReturn) {
        this.baaReturn = baaReturn;
    }

    public long getDateGoArrival() {
        return dateGoArrival;
    }

    public void setDateGoArrival(long dateGoArrival) {
        this.dateGoArrival = dateGoArrival;
    }

    /**
     * Returns the total amount of the first service coded "MENR", or 0 for a null list or when no
     * service matches; each service must have a non-null code because equals is called on it.
     */
    private double getPriceCorrespondenceInServices (List<Service> selectServices) {
        double price = 0;
        if (selectServices != null) {
            for (Service s : selectServices){
                if (s.getCode().equals("MENR")) {
                    price = s.getTotalAmount();
                    // Stops at the first match, so a second "MENR" service is ignored rather than
                    // added.
                    break;
                }
            }
        }
        return price;
    }

    /**
     * Reads the outbound selected services; getPriceCorrespondenceReturn reads the return list the
     * same way.
     */
    public double getPriceCorrespondenceGo() {
        return getPriceCorrespondenceInServices(listSelectServicesGo);
    }

    public double getPriceCorrespondenceReturn() {
        return getPriceCorrespondenceInServices(listSelectServicesReturn);
    }

    public int getNbPassengers(){
        // Example: 2 adults, 1 kid, 2 babies of whom 1 is free give 2 + 1 + 2 - 1 = 4 passengers.
        return this.nbAdults + this.nbKids + this.nbBabies - this.nbFreeBabies;
    }

    public boolean isAtLeastGoChange() {
        // Enum identity comparison; RETOUR, other values and null all give false.
        return enumTravelChangementType == EnumTravelChangementType.ALLER  ||
                enumTravelChangementType == EnumTravelChangementType.ALLER_RETOUR;
    }
    public boolean isAtLeastReturnChange() {
        return enumTravelChangementType == EnumTravelChangementType.RETOUR ||
                enumTravelChangementType == EnumTravelChangementType.ALLER_RETOUR;
    }

    public boolean showOptionGo() {
        // Before sell options always show; after sell they show only when the leg's option-change
        // flag is set.
        return !this.isAfterSell || this.isOptionChangeAllowedGo;
    }

    public boolean showOptionReturn() {
        return !this.isAfterSell || this.isOptionChangeAllowedReturn;
    }

    /**
     * True only when the leg is being changed, the selection keeps the old train number and
     * departure time, the selected class differs from the old one, and the old class was 2.
     * Example: old train in class 2 and the same train and time now selected in class 1 gives
     * true.
     */
    public boolean isTravelValorized(boolean isAller) {
        if (isAller){
            Trajet allerTrajet = null;

            // With no old reservation the leg stays null and the method returns false.
            if(this.getOldReservation() != null)
                allerTrajet = this.getOldReservation().getAller();

            // Both the old leg and a selected train are needed; either one missing returns false
            // before any field is read.
            if (allerTrajet == null || this.getTrainDayAvailabilitySelectedToGo() == null)
                return false;

            // The old departure date is taken from France local time to UTC and divided by 1000,
            // putting it in the same unit as the selection's departure time before the equality
            // check.
            return isAtLeastGoChange() &&
                    this.getTrainDayAvailabilitySelectedToGo().getFlightNo() == allerTrajet.getNumeroTrain() &&
                    this.getTrainDayAvailabilitySelectedToGo().getDepartureTime() == DateUtils.timestampLocalToUTC(allerTrajet.getDateDepart(), DateUtils.TIME_ZONE_FRANCE)/1000 &&
                    this.getTrainDayAvailabilitySelectedToGo().getPriceDayAvailabilityDTOSelected().getTravelClass() != allerTrajet.getTravelClass() &&
                    allerTrajet.getTravelClass() == 2;

        } else {
            // Return-leg branch, with the same rules as the outbound one but checking
            // isAtLeastReturnChange and the return selection.
            Trajet retourTrajet = null;

            if(this.getOldReservation() != null)
                retourTrajet = this.getOldReservation().getRetour();

            // Missing old return leg or missing return selection gives false.
            if (retourTrajet == null || this.getTrainDayAvailabilitySelectedToReturn() == null)
                return false;

            return isAtLeastReturnChange() &&
                    this.getTrainDayAvailabilitySelectedToReturn().getFlightNo() == retourTrajet.getNumeroTrain() &&
                    this.getTrainDayAvailabilitySelectedToReturn().getDepartureTime() == DateUtils.timestampLocalToUTC(retourTrajet.getDateDepart(), DateUtils.TIME_ZONE_FRANCE)/1000 &&
                    this.getTrainDayAvailabilitySelectedToReturn().getPriceDayAvailabilityDTOSelected().getTravelClass() != retourTrajet.getTravelClass() &&
                    retourTrajet.getTravelClass() == 2;
        }
    }

    /**
     * True when the selection differs from the old leg in train number, departure time, travel
     * class or ticket amount; unlike isTravelValorized it ignores the changement type. Example:
     * same train, time and class but amount 45.0 against 39.0 gives true.
     */
    public boolean isTravelExchanged(boolean isAller) {
        if (isAller){
            Trajet allerTrajet = null;

            if(this.getOldReservation() != null)
                allerTrajet = this.getOldReservation().getAller();

            // No old leg or no selected train returns false, so a leg counts as exchanged only
            // when there is something to compare.
            if (allerTrajet == null || this.getTrainDayAvailabilitySelectedToGo() == null)
                return false;

            // The outbound selection matches the old leg only when all four values are equal, and
            // the negation makes any single difference count as an exchange.
            return !(this.getTrainDayAvailabilitySelectedToGo().getFlightNo() == allerTrajet.getNumeroTrain() &&
                    this.getTrainDayAvailabilitySelectedToGo().getDepartureTime() == DateUtils.timestampLocalToUTC(allerTrajet.getDateDepart(), DateUtils.TIME_ZONE_FRANCE)/1000 &&
                    this.getTrainDayAvailabilitySelectedToGo().getPriceDayAvailabilityDTOSelected().getTravelClass() == allerTrajet.getTravelClass() &&
                    this.getTrainDayAvailabilitySelectedToGo().getPriceDayAvailabilityDTOSelected().getAmount() == allerTrajet.getPriceBillet());

        } else {
            // Return-leg branch, comparing the return selection with the old reservation's return
            // leg.
            Trajet retourTrajet = null;

            if(this.getOldReservation() != null)
                retourTrajet = this.getOldReservation().getRetour();

            // Same guard as the outbound branch: missing data returns false.
            if (retourTrajet == null || this.getTrainDayAvailabilitySelectedToReturn() == null)
                return false;

            // Same four-value comparison as the outbound branch, using the return selection and
            // the old return leg.
            return !(this.getTrainDayAvailabilitySelectedToReturn().getFlightNo() == retourTrajet.getNumeroTrain() &&
                    this.getTrainDayAvailabilitySelectedToReturn().getDepartureTime() == DateUtils.timestampLocalToUTC(retourTrajet.getDateDepart(), DateUtils.TIME_ZONE_FRANCE)/1000 &&
                    this.getTrainDayAvailabilitySelectedToReturn().getPriceDayAvailabilityDTOSelected().getTravelClass() == retourTrajet.getTravelClass() &&
                    this.getTrainDayAvailabilitySelectedToReturn().getPriceDayAvailabilityDTOSelected().getAmount() == retourTrajet.getPriceBillet());
        }
    }

    public ClientInfoDTO getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfoDTO clientInfo) {
        this.clientInfo = clientInfo;
    }
}
