package fr.valretro.enumeration;

/**
 * Enumération identifiant la direction.
 */
public enum EnumDirection {
    /**
     * Directions.
     */
    GO, RETURN, BOTH;
}
