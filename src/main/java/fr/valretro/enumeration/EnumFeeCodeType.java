package fr.valretro.enumeration;

/**
 * Enumération identifiant le code des frais.
 *
 */
public enum EnumFeeCodeType {
    /**
     * Code non défini.
     */
    UNDEFINED {
        @Override
        public String toString() {
            // toString gives the fee code text, while name() still gives the constant name.
            // valueOf("3XCB") therefore throws IllegalArgumentException.
            return "UNDEFINED";
        }
    },

    /**
     * Code for frais for paiment en 3 fois
     */
    PAYMENT_3_TIMES {
        @Override
        public String toString() {
            return "3XCB";
        }
    },

    /**
     * Code for frais for change
     */
    CHANGE_FEE {
        @Override
        public String toString() {
            return "CHG";
        }
    },

    /**
     * Code for frais for change de nom
     */
    CHANGE_NAME_FEE {
        @Override
        public String toString() {
            return "NAME";
        }
    }
}
