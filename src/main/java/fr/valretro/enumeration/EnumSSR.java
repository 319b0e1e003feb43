package fr.valretro.enumeration;

/**
 * Enumération représentant les types de SSR.
 *
 */
public enum EnumSSR {
    /**
     * Cabine 1.
     */
    CAB1,
    /**
     * Cabine 2.
     */
    CAB2,
    /**
     * Cabine 3.
     */
    CAB3,
    /**
     * Cabine 4.
     */
    CAB4,
    /**
     * Animal.
     */
    ANIM,
    /**
     * Passager à Mobilité Réduite.
     */
    PMR,
    /**
     * Bagage.
     */
    BAG
}
