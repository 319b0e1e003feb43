package fr.valretro.model.entity;

import fr.valretro.enumeration.EnumDirection;
import fr.valretro.enumeration.EnumSSR;
import fr.valretro.model.response.CabTransporteur;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.view.CabItemView;

import java.io.Serializable;

/**
 * Model Cab - Permet de définir les informations d'un service de taxi associé à un trajet.
 *
 */
@SuppressWarnings("unused")
public class Cab implements Serializable {

    /**
     * These two values are the only results getFormatedWay() can return.
     */
    public static final String GARE_X = "GARE_X";
    public static final String X_GARE = "X_GARE";
    /**
     * Stays 0 unless setDepartureTimeReduction() is called.
     */
    private long departureTimeReduction = 0;

    // Attributes

    /**
     * The cab id.
     */
    private String cabId;

    /**
     * the journey of this cab
     */
    private Trajet trajet;

    /**
     * The way to home flag.
     */
    private boolean wayToHome;

    /**
     * The Price (in cents).
     */
    private double price;

    /**
     * The Direction.
     */
    private EnumDirection direction;

    /**
     * The Coordinates.
     */
    private double longitude;

    private double latitude;

    /**
     * The Nb of persons cab.
     */
    private int nbPassengersInCab;

    /**
     * The transporteur
     */
    private CabTransporteur transporteur;

    /**
     * The course id
     */
    private long courseId;

    /**
     * The duration
     */
    private long duration;

    /**
     * The distance
     */
    private long distance;

    /**
     * The commande ref
     */
    private String refCommande;

    /**
     * The place id
     */
    private String placeId;

    /**
     * The address
     */
    private String address;

    // Constructors

    /**
     * Instantiates a new Cab from a service
     *
     * @param direction   the direction
     * @param service     the service
     * @param savedJourney the journey
     */
    public Cab(EnumDirection direction, Service service, Trajet savedJourney) {
        // cabId must be assigned before setIsWayToHome() runs, because that method reads it.
        this.cabId = service.getCode();
        this.direction = direction;
        this.wayToHome = setIsWayToHome();
        // The service amount is converted to cents here. For example, 12.5 is stored as 1250, and
        // getPrice() returns 12.5 again.
        this.price = service.getTotalAmount() * 100;
        this.trajet = savedJourney;
    }

    /**
     * Instantiates a new Cab
     *
     * @param code        the code of service
     * @param totalAmount amount of service
     */
    public Cab(String code, double totalAmount) {
        this.cabId = code;
        // Stored as is, so the caller must pass an amount already in cents. trajet and direction
        // stay null, and wayToHome stays false.
        this.price = totalAmount;
    }

    /**
     * Instantiate a new Cab from CabItemView
     *
     * @param code        the code of cab
     * @param cabItemView the cab item view
     * @param trajet      the journey
     */
    public Cab(String code, CabItemView cabItemView, Trajet trajet) {
        this.cabId = code;
        this.wayToHome = cabItemView.isWayToHome();
        this.direction = cabItemView.getDirection();
        this.trajet = trajet;
    }

    /**
     * Format a code for service
     *
     * @param code the code
     * @return the formatted code
     */
    public static String getFormatedStationCode(String code) {
        return "FR".concat(code);
    }

    /**
     * Format a timestamp with json format
     *
     * @param timestamp the timestamp
     * @return the formatted date
     */
    public static String dateToJsonFormat(long timestamp) {
        // For example, 1000 gives "/Date(1000)/".
        return "/Date(".concat(String.valueOf(timestamp + ")/"));
    }

    /**
     * Computes whether the cab goes from the station to home
     *
     * @return true if the cab id is CAB4 or CAB2
     */
    private boolean setIsWayToHome() {
        // Throws NullPointerException if cabId is null. Any id other than CAB4 or CAB2 means the
        // cab runs toward the station.
        return cabId.equals(EnumSSR.CAB4.name()) || cabId.equals(EnumSSR.CAB2.name());
    }

    // Getter & Setter

    /**
     * Set the coordinates
     *
     * @param longitude the longitude
     * @param latitude  the latitude
     */
    public void setCoordinates(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Set the nb of passengers cab
     *
     * @param nbPassengersInCab the nb
     */
    public void setNbPassengersInCab(int nbPassengersInCab) {
        this.nbPassengersInCab = nbPassengersInCab;
    }

    /**
     * Unlike the other setters below, this one returns void and cannot be chained.
     */
    public void setDepartureTimeReduction(long departureTimeReduction) {
        this.departureTimeReduction = departureTimeReduction;
    }

    /**
     * The setters from here on return this so calls can be chained.
     */
    public Cab setTransporteur(CabTransporteur transporteur) {
        this.transporteur = transporteur;
        return this;
    }

    public Cab setDistance(long distance) {
        this.distance = distance;
        return this;
    }

    public Cab setCourseId(long courseId) {
        this.courseId = courseId;
        return this;
    }

    public Cab setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Takes cents, unlike getPrice(), which returns the amount divided by 100.
     */
    public Cab setPrice(double price) {
        this.price = price;
        return this;
    }

    public Cab setRefCommande(String refCommande) {
        this.refCommande = refCommande;
        return this;
    }

    public CabTransporteur getTransporteur() {
        return transporteur;
    }

    public long getDistance() {
        return distance;
    }

    public long getCourseId() {
        return courseId;
    }

    public long getDuration() {
        // Scales the stored value by 1000. For example, 90 becomes 90000.
        return duration * 1000;
    }

    /**
     * Gets time reduction.
     *
     * @return the time reduction
     */
    public long getTimeReduction() {
        return departureTimeReduction;
    }

    /**
     * Gets the way to home flag.
     *
     * @return the way to home flag
     */
    public boolean isWayToHome() {
        return wayToHome;
    }

    /**
     * Gets address.
     *
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Gets cab id.
     *
     * @return the cab id
     */
    public String getCabId() {
        return cabId;
    }

    /**
     * Gets direction.
     *
     * @return the direction
     */
    public EnumDirection getDirection() {
        return direction;
    }

    /**
     * Gets nb of persons cab.
     *
     * @return the nb of persons cab
     */
    public int getNbPassengersInCab() {
        return nbPassengersInCab;
    }

    /**
     * Gets direction (string)
     *
     * @return the direction
     */
    public String getDirectionToString() {
        return direction == EnumDirection.GO ? "Aller" : (direction == EnumDirection.RETURN ? "Retour" : "");
    }

    /**
     * Gets price.
     *
     * @return the price
     */
    public double getPrice() {
        return price / 100;
    }

    /**
     * Gets formatted price.
     *
     * @return the formatted price
     */
    public String getFormatedPrice() {
        return FormatPriceUtils.priceEuro(price / 100);
    }

    /**
     * Gets formated duration (minutes)
     *
     * @return the duration
     */
    public double getFormatedDuration() {
        // The division is done in double, so fractional minutes are kept. For
        // example, 150 gives 2.5.
        return duration / 60.0;
    }

    /**
     * Gets formated way
     *
     * @return the way
     */
    public String getFormatedWay() {
        return isWayToHome() ? GARE_X : X_GARE;
    }

    /**
     * Gets formated coordinates.
     *
     * @return the formated coordinates
     */
    public String getFormatedCoordinates() {
        // The output puts latitude first, the reverse of the parameter order of setCoordinates().
        return String.valueOf(latitude).concat(",").concat(String.valueOf(longitude));
    }

    /**
     * Gets the trajet
     *
     * @return the trajet
     */
    public Trajet getTrajet() {
        return trajet;
    }

    /**
     * Gets departure date including way
     *
     * @return the departure date including way
     */
    public long getDepartureDateIncludingWay() {
        // A cab leaving the station starts when the train arrives. Otherwise it is timed on the
        // train's departure. Throws NullPointerException if trajet is null.
        return !wayToHome ? trajet.getDateDepart() : trajet.getDateArrivee();
    }

    /**
     * Gets departure station code including way
     *
     * @return the departure station code including way
     */
    public String getDepartureStationCodeIncludingWay() {
        // Uses the same way rule as getDepartureDateIncludingWay().
        return wayToHome ? trajet.getCodeGareArrivee() : trajet.getCodeGareDepart();
    }

    public long getDepartureTimeReduction() {
        // The reduction applies only to cabs heading to the station. Cabs leaving the station
        // always get 0.
        return !wayToHome ? departureTimeReduction : 0;
    }

    /**
     * Set place address for this cab
     *
     * @param placePredictionDetails the place prediction details
     */
    public void setPlaceAddress(PlacePrediction.PlacePredictionDetails placePredictionDetails) {
        // Both values come from the same prediction, so placeId and address stay consistent.
        this.placeId = placePredictionDetails.place_id;
        this.address = placePredictionDetails.description;
    }

    /**
     * Raz place address for this cab
     */
    public void razAddress() {
        // Clears both fields together so that neither is left set without the other.
        this.placeId = null;
        this.address = null;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getRefCommande() {
        return refCommande;
    }
}
