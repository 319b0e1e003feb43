package fr.valretro.enumeration;

/**
 * Types de passagers.
 *
 */
public enum EnumPassengerType {
    /**
     * Adulte.
     */
    ADT(0),
    /**
     * bébé.
     */
    BAB(1),
    /**
     * Enfant.
     */
    CHD(2);

    /**
     * getStringValue and getStringLibelleValue must keep the same code pairing as these constants.
     */
    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de EnumPassengerType.
     */
    EnumPassengerType(final int value) {
        this.value = value;
    }

    /**
     * Retourne une valeur de ce énum à partir d'un code.
     *
     * @param value le code de type EnumpassengerType.
     * @return EnumpassengerType.
     */
    public static EnumPassengerType getByValue(final int value) {
        // An unknown code returns null, e.g. 3 gives null.
        for (EnumPassengerType type : values()) {
            if (value == type.value) {
                return type;
            }
        }

        return null;
    }

    /**
     * Retourne une valeur de ce énum à partir d'une valeur.
     *
     * @param value chaine de type EnumpassengerType.
     * @return EnumpassengerType.
     */
    public static EnumPassengerType getByValue(final String value) {
        // A null argument throws NullPointerException. Matching is case-sensitive and returns null
        // for no match.
        for (EnumPassengerType type : values()) {
            if (value.equals(type.getStringValue())) {
                return type;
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

    /**
     * Retourne la valeur de ce énum.
     * @return String.
     */
    public String getStringValue() {

        String stringValue = null;
        switch(value) {
            case 0:
                stringValue = "ADT";
                break;
            case 1:
                stringValue = "BAB";
                break;
            case 2:
                stringValue = "CHD";
                break;
        }

        return stringValue;
    }

    /**
     * Retourne la valeur de ce énum.
     * @return String.
     */
    public String getStringLibelleValue() {

        String stringValue = null;
        switch(value) {
            case 0:
                stringValue = "ADULTE";
                break;
            case 1:
                stringValue = "ADULTE";
                break;
            case 2:
                stringValue = "ENFANT";
                break;
        }

        return stringValue;
    }

    /**
     * Permet de récupérer le libellé du type passager passé en paramètre
     *
     * @param type le type passager
     * @return String le libellé du type de passager
     */
    public static String getStringLibelleValue(String type){
        // A null type throws NullPointerException in the switch. An unknown code gives an empty
        // string, and CHD and BAB share the ENFANT label.
        switch (type) {
            case "ADT":
                type = "ADULTE";
                break;
            case "CHD":
            case "BAB":
                type = "ENFANT";
                break;
            default:
                type = "";
                break;
        }
        return type;
    }
}
