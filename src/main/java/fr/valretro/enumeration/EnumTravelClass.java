package fr.valretro.enumeration;

/**
 * Enumération identifiant les classes de voyage.
 *
 */
public enum EnumTravelClass {
    /**
     * non defini.
     */
    NOT_DEFINED(0),
    /**
     * Premiere classe.
     */
    FIRST(1),
    /**
     * Deuxieme classe.
     */
    SECOND(2);

    /**
     * Code 0 is a real constant, NOT_DEFINED, distinct from an unknown code.
     */
    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de EnumTravelClass.
     */
    private EnumTravelClass(final int value) {
        this.value = value;
    }

    /**
     * Retourne l'enum correspondant à la valeur du paramètre.
     *
     * @param value code correspondant à une valeur de cet enum.
     * @return EnumTravelClass.
     */
    public static EnumTravelClass getByValue(final int value) {
        // An unknown code returns null, not NOT_DEFINED, e.g. 3 gives null.
        for (EnumTravelClass enumeration : values()) {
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
