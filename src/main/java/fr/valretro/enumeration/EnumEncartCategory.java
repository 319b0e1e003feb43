package fr.valretro.enumeration;

/**
 * Enumération identifiant le type d'encart.
 *
 */
public enum EnumEncartCategory {
    /**
     * Code correspondant à un valeur de WELCOME.
     */
    WELCOME(1),
    /**
     * Code correspondant à un valeur de RESTAURATION.
     */
    RESTAURATION(2),
    /**
     * Code correspondant à un valeur de DIGITAB.
     */
    DIGITAB(5),
    /**
     * Code correspondant à un valeur de IDCAB.
     */
    IDCAB(9),
    /**
     * Code correspondant à un valeur de WELCOME, en mode paysage (affichage sans modifier la rotation de l' appareil).
     */
    WELCOME_LANDSCAPE(201),
    /**
     * Code correspondant à un valeur de RESTAURATION, en mode paysage (affichage sans modifier la rotation de l' appareil).
     */
    RESTAURATION_LANDSCAPE(202),
    /**
     * Code correspondant à un valeur de DIGITAB, en mode paysage (affichage sans modifier la rotation de l' appareil).
     */
    DIGITAB_LANDSCAPE(205);

    /**
     * Landscape codes are the portrait code plus 200, e.g. WELCOME 1 becomes WELCOME_LANDSCAPE
     * 201. Codes are not contiguous.
     */
    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de Type.
     */
    private EnumEncartCategory(final int value) {
        this.value = value;
    }

    /**
     * Retourne l'enum correspondant à la valeur du paramètre.
     *
     * @param value code correspondant à une valeur de cet enum.
     * @return le type de l'enum correspondant au code.
     */
    public static EnumEncartCategory getByValue(final int value) {
        // A code between the defined ones returns null, e.g. 3 or 200.
        for (EnumEncartCategory enumeration : values()) {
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
