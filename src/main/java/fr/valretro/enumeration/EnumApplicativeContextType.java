package fr.valretro.enumeration;

/**
 * Enumération identifiant le type de contexte applicatif.
 */
public enum EnumApplicativeContextType {

    /**
     * Contexte pour les clients qui n'ont pas encore réservé de voyage sur le site VSC.
     */
    NO_BOOKING(0),
    /**
     * Contexte pour les clients qui ont déjà réservé. Le voyage vient de débuter.
     */
    EXISTING_BOOKING(1),
    /**
     * Contexte pour les clients qui ont déjà réservé et dont le voyage va commencer dans les quelques instants.
     */
    CLOSE_TO_BOARDING(2),
    /**
     * Contexte pour les clients qui sont en plein voyage.
     */
    ON_BOARD(3),
    /**
     * Contexte pour les clients qui se trouvent sur leur destination.
     */
    AT_DESTINATION(4),
    /**
     * Contexte pour les clients qui ont fait des réservations mais qui ne sont pas en recherche active.
     */
    NO_BOOKING_WITH_HISTORY(5),
    /**
     * A definir selon specification.
     */
    ON_BOARD_2(6),
    /**
     * Découverte.
     */
    DISCOVERY_1(7),
    /**
     * Découverte.
     */
    DISCOVERY_2(8),
    /**
     * IdCab.
     */
    IDCAB(9);

    /**
     * Codes run from 0 to 9 with no gaps.
     */
    private final int value;

    /**
     * Constructeur pour enum des context applicatif.
     *
     * @param value la valeur du code.
     */
    EnumApplicativeContextType(final int value) {
        this.value = value;
    }

    /**
     * Return Type a partir d'une valeur.
     *
     * @param value int.
     * @return Type.
     */
    public static EnumApplicativeContextType getByValue(final int value) {
        // An unknown code returns null, not a constant, so callers must check for null, e.g. 10
        // gives null.
        for (EnumApplicativeContextType enumeration : values()) {
            if (value == enumeration.value) {
                return enumeration;
            }
        }
        return null;
    }

    /**
     * Getter sur la variable value.
     *
     * @return int.
     */
    public int getValue() {
        return value;
    }

}
