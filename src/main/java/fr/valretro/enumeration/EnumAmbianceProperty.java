package fr.valretro.enumeration;

/**
 * Identifiant des types de bulles.
 *
 */
public enum EnumAmbianceProperty {
    /**
     * Code correspondant à un valeur de IDZEN.
     */
    ID_ZEN(0),
    /**
     * Code correspondant à un valeur de IDZAP.
     */
    ID_ZAP(1),
    /**
     * Non définie.
     */
    UNDEFINED(2);

    /**
     * The code used by the int lookup. getStringValue must keep the same code-to-text pairing.
     */
    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de EnumAmbianceProperty.
     */
    private EnumAmbianceProperty(final int value) {
        this.value = value;
    }

    /**
     * Retourne une valeur de ce énum à partir d'un code.
     *
     * @param value le code de type EnumAmbianceProperty.
     * @return EnumAmbianceProperty.
     */
    public static EnumAmbianceProperty getByValue(final int value) {
        // An unknown code never yields null: it falls back to UNDEFINED, e.g. 7 gives UNDEFINED.
        for (EnumAmbianceProperty ambianceProperty : values()) {
            if (value == ambianceProperty.value) {
                return ambianceProperty;
            }
        }

        return UNDEFINED;
    }

    /**
     * Retourne une valeur de ce énum à partir d'une valeur.
     *
     * @param value chaine de type EnumAmbianceProperty.
     * @return EnumAmbianceProperty.
     */
    public static EnumAmbianceProperty getByValue(final String value) {
        // A null argument throws NullPointerException. Matching is case-sensitive, so "idzen"
        // gives UNDEFINED.
        for (EnumAmbianceProperty ambianceProperty : values()) {
            if (value.equals(ambianceProperty.getStringValue())) {
                return ambianceProperty;
            }
        }

        return UNDEFINED;
    }

    /**
     * Retourne la valeur de ce énum.
     * @return int.
     */
    public int getValue(){
        return value;
    }

    /**
     * Retourne la valeur de ce énum.
     * @return String.
     */
    public String getStringValue() {

        String stringValue = null;
        // The cases must track the constants' codes. A code added without a case returns null
        // here.
        switch(value) {
            case 0:
                stringValue = "IDZEN";
                break;
            case 1:
                stringValue = "IDZAP";
                break;
            case 2:
                stringValue = "UNDEFINED";
                break;
        }

        return stringValue;
    }
}
