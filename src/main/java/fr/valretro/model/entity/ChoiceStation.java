package fr.valretro.model.entity;

/**
 * Pairs a section id with a station. Nothing here checks that the id matches the station.
 */
public class ChoiceStation {

    // Attributes
    private int sectionId;
    private Station station;

    // Constructors

    /**
     * Instantiates a new Choice station.
     *
     * @param sectionId the section id
     * @param station   the station
     */
    public ChoiceStation(int sectionId, Station station) {
        // The station is stored by reference, and a null station is accepted.
        this.sectionId = sectionId;
        this.station = station;
    }

    // Getter & Setter

    /**
     * Gets section id.
     *
     * @return the section id
     */
    public int getSectionId() {
        return sectionId;
    }

    /**
     * Sets section id.
     *
     * @param sectionId the section id
     */
    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * Gets station.
     *
     * @return the station
     */
    public Station getStation() {
        return station;
    }

    /**
     * Sets station.
     *
     * @param station the station
     */
    public void setStation(Station station) {
        this.station = station;
    }
}
