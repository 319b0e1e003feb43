package fr.valretro.enumeration;

/**
 * Enumération des différents types de paiement.
 */
public enum EnumPaymentType {

    /**
     * Autre.
     */
    OTHER(0),
    /**
     * Carte.
     */
    CARD(1),
    /**
     * Crédit.
     */
    CREDITSHELL(2),
    /**
     * Voucher.
     */
    VOUCHER(3);


    /**
     * Indexed by code, so the array order must follow the constants' codes 0 to 3.
     */
    private static String[] strings ={"Autre", "Carte", "Credit", "Voucher"};

    private final int value;

    /**
     * Constructeur par défaut.
     *
     * @param value code correspondant a une valeur de EnumPaymentType.
     */
    EnumPaymentType(final int value) {
        this.value = value;
    }

    /**
     * Retourne l'enum correspondant à la valeur du paramètre.
     *
     * @param value code correspondant à une valeur de cet enum.
     * @return Type
     */
    public static EnumPaymentType getByValue(final int value) {
        // An unknown code returns null, e.g. 4 gives null.
        for (EnumPaymentType enumeration : values()) {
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

    /**
     * Retourne le text.
     * @param value La valeur.
     * @return String.
     */
    public static String getText(final int value) {
        // Out-of-range codes give an empty string instead of an exception, e.g. 1 gives "Carte"
        // and 4 gives "".
        return (value >=0 && value <4 ) ? strings[value] : "";
    }

}
