package fr.valretro.enumeration;

/**
 * Enumération identifiant le type du niveau du formulaire à reservation
 *
 */
public enum EnumDvLevelType {
    /**
     * Code correspondant à un valeur de BOOKING.
     */
    BOOKING(0),
    /**
     * Code correspondant à un valeur de ALLER.
     */
    ALLER(1),
    /**
     * Code correspondant à un valeur de RETOUR.
     */
    RETOUR(2),
    /**
     * Code correspondant à un valeur de ALLER_RETOUR.
     */
    ALLER_RETOUR(3);

    /**
     * Code 3 names the round trip as its own level, distinct from 1 and 2 combined.
     */
    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de Type.
     */
    EnumDvLevelType(final int value) {
        this.value = value;
    }

    /**
     * Retourne l'enum correspondant à la valeur du paramètre.
     *
     * @param value code correspondant à une valeur de cette enum.
     * @return Type
     */
    public static EnumDvLevelType getByValue(final int value) {
        // An unknown code returns null, e.g. 4 gives null.
        for (EnumDvLevelType enumeration : values()) {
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
