package fr.valretro.enumeration;

/**
 * Enumération identifiant le type der tarif.
 */
public enum EnumFareType {
    /**
     * non défini.
     */
    NOT_DEFINED(0),
    /**
     * Normal.
     */
    NORMAL(1),
    /**
     * Promo.
     */
    PROMO(2);

    /**
     * Code 0 is a real constant, NOT_DEFINED, distinct from an unknown code.
     */
    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de EnumFareType.
     */
    EnumFareType(final int value) {
        this.value = value;
    }

    /**
     * Retourne l'enum correspondant à la valeur du paramètre.
     *
     * @param value code correspondant à une valeur de cet enum.
     * @return le type de l'enum correspondant au code.
     */
    public static EnumFareType getByValue(final int value) {
        // An unknown code returns null, not NOT_DEFINED, e.g. 3 gives null.
        for (EnumFareType enumeration : values()) {
            if (value == enumeration.value) {
                return enumeration;
            }
        }
        return null;
    }

    /**
     * Retourne la valeur de ce énum.
     * @return int.
     */
    public int getValue(){
        return value;
    }
}
