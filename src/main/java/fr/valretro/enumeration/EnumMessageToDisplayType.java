package fr.valretro.enumeration;

/**
 * Identifiant du type de messages pouvant être associés à un voyage.
 *
 */
public enum EnumMessageToDisplayType {
    /**
     * Code correspondant à un valeur de IMPORT.
     */
    IMPORT(0),
    /**
     * Code correspondant à un valeur de DETAIL.
     */
    DETAIL(1),
    /**
     * Code correspondant à un valeur de MBILLET.
     */
    MBILLET(2),
    /**
     * Code correspondant à un valeur de OPTION.
     */
    OPTION(3),
    /**
     * Code correspondant à un valeur de ECHANGE.
     */
    ECHANGE(4),
    /**
     * Code correspondant à un valeur de PERSONNALISATION.
     */
    PERSONNALISATION(5),
    /**
     * Code correspondant à un valeur de PLACEMENT.
     */
    PLACEMENT(6),
    /**
     * Code correspondant à un valeur de PERSONNALISATION_GRATUITE.
     */
    PERSONNALISATION_GRATUITE(7),
    /**
     * Code correspondant à un valeur de REGULARISATION.
     */
    REGULARISATION(8),
    /**
     * Code correspondant à un valeur inconnue.
     */
    UNKNOWN(15);

    /**
     * Codes 0 to 8 are contiguous, then a jump to 15 for UNKNOWN.
     */
    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de Type.
     */
    private EnumMessageToDisplayType(final int value) {
        this.value = value;
    }

    /**
     * Retourne l'enum correspondant à la valeur du paramètre.
     *
     * @param value code correspondant à une valeur de cet enum.
     * @return le type de l'enum correspondant au code.
     */
    public static EnumMessageToDisplayType getByValue(final int value) {
        // An unknown code never yields null. Codes 9 to 14 fall back to UNKNOWN, the same as
        // passing 15.
        for (EnumMessageToDisplayType enumeration : values()) {
            if (value == enumeration.value) {
                return enumeration;
            }
        }
        return UNKNOWN;
    }

    /**
     * Retourne la valeur de ce énum.
     * @return int.
     */
    public int getValue(){
        return value;
    }
}
