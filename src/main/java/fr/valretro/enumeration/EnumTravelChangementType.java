package fr.valretro.enumeration;

/**
 * Enumération identifiant le type de changement sur un voyage.
 *
 */
public enum EnumTravelChangementType {
    /**
     * Code correspondant à un valeur de ALLER.
     */
    ALLER(0),
    /**
     * Code correspondant à un valeur de RETOUR.
     */
    RETOUR(1),
    /**
     * Code correspondant à un valeur de ALLER_RETOUR.
     */
    ALLER_RETOUR(2),
    /**
     * Code correspondant à un valeur de OPTIONS.
     */
    OPTIONS(3);

    /**
     * Codes differ from EnumDvLevelType: here ALLER is 0, not 1.
     */
    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de EnumTravelChangementType.
     */
    private EnumTravelChangementType(final int value) {
        this.value = value;
    }

    /**
     * Retourne l'enum correspondant à la valeur du paramètre.
     *
     * @param value code correspondant à une valeur de cet enum.
     * @return le type de l'enum correspondant au code.
     */
    public static EnumTravelChangementType getByValue(final int value) {
        // An unknown code returns null, e.g. 4 gives null, so callers must check for null.
        for (EnumTravelChangementType enumeration : values()) {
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
