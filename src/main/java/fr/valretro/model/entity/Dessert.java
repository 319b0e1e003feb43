package fr.valretro.model.entity;

/**
 * Model Dessert - Permet de définir un dessert sélectionné par le client avec la gare cible
 *
 */
@SuppressWarnings("unused")
public class Dessert {

    // Attributes

    /**
     * The Dessert code.
     */
    private String dessertCode;
    /**
     * The Via station.
     */
    private String via;

    /**
     * Instantiates a new Dessert.
     *
     * @param dessertCode the dessert code
     * @param via         the via
     */
    public Dessert(String dessertCode, String via) {
        // Both codes are stored without checks, so null or empty values are accepted.
        this.dessertCode = dessertCode;
        this.via = via;
    }

    // Getters & Setters

    /**
     * Gets dessert code.
     *
     * @return the dessert code
     */
    public String getDessertCode() {
        return dessertCode;
    }

    /**
     * Sets dessert code.
     *
     * @param dessertCode the dessert code
     */
    public void setDessertCode(String dessertCode) {
        this.dessertCode = dessertCode;
    }

    /**
     * Gets via.
     *
     * @return the via
     */
    public String getVia() {
        return via;
    }

    /**
     * Sets via.
     *
     * @param via the via
     */
    public void setVia(String via) {
        // Changing via alone leaves dessertCode unchanged. The two values are only paired by the
        // caller.
        this.via = via;
    }
}
