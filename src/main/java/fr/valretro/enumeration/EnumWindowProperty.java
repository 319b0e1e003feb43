package fr.valretro.enumeration;

/**
 * Identifiant la propriété de la fenêtre.
 *
 */
public enum EnumWindowProperty {
    /**
     * Code correspondant à un valeur de WINDOW.
     */
    WINDOW(0),
    /**
     * Code correspondant à un valeur de AISLE.
     */
    AISLE(1),
    /**
     * Code correspondant à un valeur de UNDEFINED.
     */
    UNDEFINED(2);

    /**
     * Code 2 is an explicit UNDEFINED constant, distinct from an unknown code.
     */
    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de EnumWindowProperty.
     */
    private EnumWindowProperty(final int value) {
        this.value = value;
    }

    /**
     * Retourne une valeur de ce énum à partir d'un code.
     *
     * @param value le code de type EnumWindowProperty.
     * @return EnumWindowProperty.
     */
    public static EnumWindowProperty getByValue(final int value) {
        // Unlike EnumAmbianceProperty, an unknown code returns null here, not UNDEFINED. Callers
        // must check for null.
        for (EnumWindowProperty windowProperty : values()) {
            if (value == windowProperty.value) {
                return windowProperty;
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
