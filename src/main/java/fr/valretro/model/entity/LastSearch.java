/*
 * Records one past journey search: the departure and arrival station names and codes, whether it
 * was a return trip, and the number of adults, kids and babies. One constructor takes an existing
 * id, while the other leaves the id at 0 so it can be filled in later with setIdLastSearch;
 * otherwise the class only stores and returns values.
 */
package fr.valretro.model.entity;

public class LastSearch {

    /**
     * Passenger counts are plain ints with no range check, so zero or negative values are accepted
     * as given.
     */
    private int idLastSearch, nbAdults, nbKids, nbBabies;
    private String stationDeparture, stationArrival, codeStationDeparture, codeStationArrival;
    private boolean isAllerRetour;

    public LastSearch(int idLastSearch, String stationDeparture, String stationArrival, String codeStationDeparture,
                      String codeStationArrival, boolean isAllerRetour, int nbAdults, int nbKids, int nbBabies) {
        this.idLastSearch = idLastSearch;
        this.stationDeparture = stationDeparture;
        this.stationArrival = stationArrival;
        this.codeStationDeparture = codeStationDeparture;
        this.codeStationArrival = codeStationArrival;
        this.isAllerRetour = isAllerRetour;
        this.nbAdults = nbAdults;
        this.nbKids = nbKids;
        this.nbBabies = nbBabies;
    }

    /**
     * Used when no id exists yet; idLastSearch keeps Java's default of 0 until it is set.
     */
    public LastSearch(String stationDeparture, String stationArrival, String codeStationDeparture,
                      String codeStationArrival, boolean isAllerRetour, int nbAdults, int nbKids, int nbBabies) {
        this.stationDeparture = stationDeparture;
        this.stationArrival = stationArrival;
        this.codeStationDeparture = codeStationDeparture;
        this.codeStationArrival = codeStationArrival;
        this.isAllerRetour = isAllerRetour;
        this.nbAdults = nbAdults;
        this.nbKids = nbKids;
        this.nbBabies = nbBabies;
    }

    public int getIdLastSearch() {

        return idLastSearch;
    }

    public void setIdLastSearch(int idLastSearch) {

        this.idLastSearch = idLastSearch;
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

    public boolean isAllerRetour() {
        return isAllerRetour;
    }

    /**
     * Named without the is prefix while the field keeps it, so the accessor pair reads as
     * isAllerRetour and setAllerRetour.
     */
    public void setAllerRetour(boolean allerRetour) {
        isAllerRetour = allerRetour;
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

    /**
     * Builds a short summary from the station codes rather than the names, followed by the return
     * flag and the three counts; for example, codes A and B, a return trip, 2 adults, 1 kid and no
     * babies give "A/B : true - 2/1/0". Null codes print as "null".
     */
    @Override
    public String toString() {
        return codeStationDeparture + "/" + codeStationArrival + " : " + isAllerRetour + " - "+ nbAdults + "/" + nbKids + "/" + nbBabies;
    }
}
