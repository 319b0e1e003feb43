package fr.valretro.model.response;

import java.util.ArrayList;

/**
 * Base for response types, carrying error and warning lists; either list stays null unless filled.
 */
public class CabBaseReponse {
    protected ArrayList<StarCabError> errors;
    protected ArrayList<StarCabError> warnings;

    public ArrayList<StarCabError> getErrors() {
        return errors;
    }

    public ArrayList<StarCabError> getWarnings() {
        return warnings;
    }
}
