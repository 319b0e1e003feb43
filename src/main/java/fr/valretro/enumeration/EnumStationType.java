package fr.valretro.enumeration;

/**
 * Enumération identifiant le type de station.
 */
public enum EnumStationType {

    /**
     * Type non défini
     */
    NOT_DEFINED(0),
    /**
     * Gare de train
     */
    TRAIN(1),
    /**
     * Gare de bus
     */
    BUS(2),
    /**
     * Gare de bateau
     */
    BOAT(3);

    /**
     * Code 0 is a real constant, NOT_DEFINED, distinct from an unknown code.
     */
    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de EnumStationType.
     */
    EnumStationType(final int value) {
        this.value = value;
    }

    /**
     * Retourne l'enum correspondant à la valeur du paramètre.
     *
     * @param value code correspondant à une valeur de cet enum.
     * @return Type
     */
    public static EnumStationType getByValue(final int value) {
        // An unknown code returns null, not NOT_DEFINED, e.g. 4 gives null.
        for (EnumStationType enumeration : values()) {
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
