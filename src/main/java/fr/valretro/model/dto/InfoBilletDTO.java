/*
 * Collects the details of one ticket line for a passenger: names, type, price, car and seat
 * numbers, deck and seat-position flags, ambiance, a ticket string and its URL. Unlike the
 * wrapper-typed traveller record, the numeric and flag fields here are primitives. An unset value
 * therefore reads as 0, 0.0 or false rather than null, and a reader cannot tell "not provided"
 * from zero. Only the implicit no-argument constructor exists, and it leaves every String null.
 */
package fr.valretro.model.dto;

public class InfoBilletDTO {

    private String Title;
    private String NomPassager;
    private String PrenomPassager;
    /**
     * A primitive long, so an absent date becomes 0, not null.
     */
    private long DOB;
    private String PassengerType;
    /**
     * Stored as a double, so prices carry binary floating-point rounding; for example, 0.1 + 0.2
     * gives 0.30000000000000004, and summed prices should be rounded before display or comparison.
     */
    private double Prix;
    private int NumeroVoiture;
    private int NumeroPlace;
    /**
     * DeckLevel and DoubleDeckTrain are set independently; nothing here ties a non-zero deck level
     * to the double-deck flag.
     */
    private int DeckLevel;
    private boolean DoubleDeckTrain;
    private String Ambiance;
    /**
     * Window and Aisle are separate flags, so both may be true or both false; no check keeps them
     * exclusive.
     */
    private boolean Window;
    private boolean Aisle;
    private String Billet;
    private String BilletUrl;
    private int NumeroPassager;

    public int getNumeroPassager() {
        return NumeroPassager;
    }

    public void setNumeroPassager(int numeroPassager) {
        NumeroPassager = numeroPassager;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getNomPassager() {
        return NomPassager;
    }

    public void setNomPassager(String nomPassager) {
        NomPassager = nomPassager;
    }

    public String getPrenomPassager() {
        return PrenomPassager;
    }

    public void setPrenomPassager(String prenomPassager) {
        PrenomPassager = prenomPassager;
    }

    public long getDOB() {
        return DOB;
    }

    public void setDOB(long DOB) {
        this.DOB = DOB;
    }

    public String getPassengerType() {
        return PassengerType;
    }

    public void setPassengerType(String passengerType) {
        PassengerType = passengerType;
    }

    public double getPrix() {
        return Prix;
    }

    public void setPrix(double prix) {
        Prix = prix;
    }

    public int getNumeroVoiture() {
        return NumeroVoiture;
    }

    public void setNumeroVoiture(int numeroVoiture) {
        NumeroVoiture = numeroVoiture;
    }

    public int getNumeroPlace() {
        return NumeroPlace;
    }

    public void setNumeroPlace(int numeroPlace) {
        NumeroPlace = numeroPlace;
    }

    public int getDeckLevel() {
        return DeckLevel;
    }

    public void setDeckLevel(int deckLevel) {
        DeckLevel = deckLevel;
    }

    public boolean isDoubleDeckTrain() {
        return DoubleDeckTrain;
    }

    public void setDoubleDeckTrain(boolean doubleDeckTrain) {
        DoubleDeckTrain = doubleDeckTrain;
    }

    public String getAmbiance() {
        return Ambiance;
    }

    public void setAmbiance(String ambiance) {
        Ambiance = ambiance;
    }

    public boolean isWindow() {
        return Window;
    }

    public void setWindow(boolean window) {
        Window = window;
    }

    public boolean isAisle() {
        return Aisle;
    }

    public void setAisle(boolean aisle) {
        Aisle = aisle;
    }

    public String getBillet() {
        return Billet;
    }

    public void setBillet(String billet) {
        Billet = billet;
    }

    public String getBilletUrl() {
        return BilletUrl;
    }

    public void setBilletUrl(String billetUrl) {
        BilletUrl = billetUrl;
    }
}
