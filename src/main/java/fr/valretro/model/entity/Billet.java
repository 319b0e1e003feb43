/*
 * Describes one ticket per passenger: name, first name, title, type and birth date; classe,
 * voiture, place, deckLevel and windows integers; a price; an ambiance label; links to a parent
 * booking; and URL and QR code strings. All eighteen fields are given to one constructor and
 * exposed through plain getters and setters. equals and hashCode both cover every field, so two
 * tickets are equal only when all eighteen values match, and equal tickets always hash alike.
 */
package fr.valretro.model.entity;

import java.io.Serializable;

public class Billet implements Serializable {

    private int numeroPassager;
    private String nomPassager;
    private int classe;
    private int voiture;
    private int place;
    private double price;
    private String ambiance;
    private long dateNaissance;
    private boolean isRetourParent;
    private String idBookingParent;
    private String billetUrl;
    private int deckLevel;
    private int windows;
    private String passengerType;
    private String title;
    private String prenomPassager;
    private String billetQRCode;
    private boolean doubleDeckTrain;

    /**
     * Takes eighteen arguments in field declaration order. Many neighbours share int or String
     * types, so a swapped pair such as voiture and place compiles and silently stores wrong
     * values.
     */
    public Billet(int numeroPassager, String nomPassager, int classe, int voiture, int place,
                  double price, String ambiance, long dateNaissance, boolean isRetourParent,
                  String idBookingParent, String billetUrl, int deckLevel, int windows,
                  String passengerType, String title, String prenomPassager, String billetQRCode,
                  boolean doubleDeckTrain) {
        this.numeroPassager = numeroPassager;
        this.nomPassager = nomPassager;
        this.classe = classe;
        this.voiture = voiture;
        this.place = place;
        this.price = price;
        this.ambiance = ambiance;
        this.dateNaissance = dateNaissance;
        this.isRetourParent = isRetourParent;
        this.idBookingParent = idBookingParent;
        this.billetUrl = billetUrl;
        this.deckLevel = deckLevel;
        this.windows = windows;
        this.passengerType = passengerType;
        this.title = title;
        this.prenomPassager = prenomPassager;
        this.billetQRCode = billetQRCode;
        this.doubleDeckTrain = doubleDeckTrain;
    }

    public int getNumeroPassager() {
        return numeroPassager;
    }

    public void setNumeroPassager(int numeroPassager) {
        this.numeroPassager = numeroPassager;
    }

    public String getNomPassager() {
        return nomPassager;
    }

    public void setNomPassager(String name) {
        this.nomPassager = name;
    }

    public int getClasse() {
        return classe;
    }

    public void setClasse(int classe) {
        this.classe = classe;
    }

    public int getVoiture() {
        return voiture;
    }

    public void setVoiture(int voiture) {
        this.voiture = voiture;
    }

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public String getAmbiance() {
        return ambiance;
    }

    public void setAmbiance(String ambiance) {
        this.ambiance = ambiance;
    }

    public long getDateNaissance() {
        return dateNaissance;
    }

    public void setDateNaissance(long dateNaissance) {
        this.dateNaissance = dateNaissance;
    }

    public boolean isRetourParent() {
        return isRetourParent;
    }

    public void setRetourParent(boolean isRetourParent) {
        this.isRetourParent = isRetourParent;
    }

    public String getIdBookingParent() {
        return idBookingParent;
    }

    public void setIdBookingParent(String idBookingParent) {
        this.idBookingParent = idBookingParent;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getBilletUrl() {
        return billetUrl;
    }

    public void setBilletUrl(String billetUrl) {
        this.billetUrl = billetUrl;
    }

    public int getDeckLevel() {
        return deckLevel;
    }

    public void setDeckLevel(int deckLevel) {
        this.deckLevel = deckLevel;
    }

    public int getWindows() {
        return windows;
    }

    public void setWindows(int windows) {
        this.windows = windows;
    }

    public String getPassengerType() {
        return passengerType;
    }

    public void setPassengerType(String passengerType) {
        this.passengerType = passengerType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrenomPassager() {
        return prenomPassager;
    }

    public void setPrenomPassager(String prenomPassager) {
        this.prenomPassager = prenomPassager;
    }

    public String getBilletQRCode() {
        return billetQRCode;
    }

    public void setBilletQRCode(String billetQRCode) {
        this.billetQRCode = billetQRCode;
    }

    public boolean isDoubleDeckTrain() {
        return doubleDeckTrain;
    }

    public void setDoubleDeckTrain(boolean doubleDeckTrain) {
        this.doubleDeckTrain = doubleDeckTrain;
    }

    /**
     * Equality requires the exact same runtime class through getClass, so a subclass instance is
     * never equal to a plain Billet, even with identical fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Billet billet = (Billet) o;

        if (numeroPassager != billet.numeroPassager) return false;
        if (classe != billet.classe) return false;
        if (voiture != billet.voiture) return false;
        if (place != billet.place) return false;
        // Double.compare is used instead of != so that NaN equals NaN and 0.0 and -0.0 stay
        // distinct, matching the bit-based hashing of price in hashCode.
        if (Double.compare(billet.price, price) != 0) return false;
        if (dateNaissance != billet.dateNaissance) return false;
        if (isRetourParent != billet.isRetourParent) return false;
        if (deckLevel != billet.deckLevel) return false;
        if (windows != billet.windows) return false;
        if (doubleDeckTrain != billet.doubleDeckTrain) return false;
        // String fields follow one pattern: two nulls are equal, a null and a non-null are not,
        // and otherwise String.equals decides.
        if (nomPassager != null ? !nomPassager.equals(billet.nomPassager) : billet.nomPassager != null)
            return false;
        if (ambiance != null ? !ambiance.equals(billet.ambiance) : billet.ambiance != null)
            return false;
        if (idBookingParent != null ? !idBookingParent.equals(billet.idBookingParent) : billet.idBookingParent != null)
            return false;
        if (billetUrl != null ? !billetUrl.equals(billet.billetUrl) : billet.billetUrl != null)
            return false;
        if (passengerType != null ? !passengerType.equals(billet.passengerType) : billet.passengerType != null)
            return false;
        if (title != null ? !title.equals(billet.title) : billet.title != null) return false;
        if (prenomPassager != null ? !prenomPassager.equals(billet.prenomPassager) : billet.prenomPassager != null)
            return false;
        // The last field check returns its own outcome directly. Reaching it means the seventeen
        // earlier comparisons all matched.
        return billetQRCode != null ? billetQRCode.equals(billet.billetQRCode) : billet.billetQRCode == null;

    }

    /**
     * Folds the same eighteen fields as equals into the result with the multiply-by-31 step, so
     * equal tickets always give equal hashes. All fields are mutable, so changing one after the
     * ticket is put in a HashSet or used as a HashMap key leaves it in the wrong bucket, and
     * lookups then miss it.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = numeroPassager;
        result = 31 * result + (nomPassager != null ? nomPassager.hashCode() : 0);
        result = 31 * result + classe;
        result = 31 * result + voiture;
        result = 31 * result + place;
        // Price is hashed through its raw bits. A price of 0.0 gives temp 0 and adds 0. A price of
        // -0.0 sets only the sign bit, 0x8000000000000000, which folds to 0x80000000, so the two
        // prices hash differently, just as Double.compare tells them apart.
        temp = Double.doubleToLongBits(price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (ambiance != null ? ambiance.hashCode() : 0);
        // A long is folded by XORing its high 32 bits into its low 32 bits before the int cast, so
        // both halves affect the hash. A dateNaissance of 0 contributes 0.
        result = 31 * result + (int) (dateNaissance ^ (dateNaissance >>> 32));
        // Booleans contribute 1 for true and 0 for false, and null Strings contribute 0.
        result = 31 * result + (isRetourParent ? 1 : 0);
        result = 31 * result + (idBookingParent != null ? idBookingParent.hashCode() : 0);
        result = 31 * result + (billetUrl != null ? billetUrl.hashCode() : 0);
        result = 31 * result + deckLevel;
        result = 31 * result + windows;
        result = 31 * result + (passengerType != null ? passengerType.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (prenomPassager != null ? prenomPassager.hashCode() : 0);
        result = 31 * result + (billetQRCode != null ? billetQRCode.hashCode() : 0);
        result = 31 * result + (doubleDeckTrain ? 1 : 0);
        return result;
    }
}
