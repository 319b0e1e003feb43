package fr.valretro.enumeration;

/**
 * Enumération sur les différents types d'options.
 *
 */
public enum EnumOptionType {
    /**
     * Code correspondant à un valeur de BAGAGE.
     */
    BAGAGE(0),
    /**
     * Code correspondant à un valeur de ANIMAL.
     */
    ANIMAL(1),
    /**
     * Code correspondant à un valeur de FOOD.
     */
    FOOD(2),
    /**
     * Code correspondant à un valeur de DIGITAB.
     */
    DIGITAB(3),

    /**
     * Code correspondant à un valeur de IDCAB.
     */
    CAB(4);

    /**
     * The CAB constant carries code 4, and its comment names IDCAB.
     */
    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de EnumOptionType.
     */
    private EnumOptionType(final int value) {
        this.value = value;
    }

    /**
     * Retourne l'enum correspondant à la valeur du paramètre.
     *
     * @param value code correspondant à une valeur de cet enum.
     * @return le type de l'enum correspondant au code.
     */
    public static EnumOptionType getByValue(final int value) {
        // An unknown code returns null, e.g. 5 gives null.
        for (EnumOptionType enumeration : values()) {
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
