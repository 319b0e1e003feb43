package fr.valretro.rest.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Class modeling a request for the reservation of taxis.
 * This object is serialized via Gson.
 */
@SuppressWarnings("unused")
public class CabReservationRequest {
    /**
     * Booking commands.
     */
    private ArrayList<String> commandes;

    /**
     * TGV's ticket Identifier(s).
     */
    private ArrayList<String> numsDvTrain;

    /**
     * CabReservationRequest class's constructor, setting the commands and the TGV's ticket Identifiers.
     *
     * @param numDv The TGV's ticket Identifiers
     * @param commandes The commands
     */
    public CabReservationRequest(String numDv, HashMap<String, String> commandes) {
        numsDvTrain = new ArrayList<>();
        this.commandes = new ArrayList<>();

        // numDv is added once per command, so both lists stay the same length and index-aligned.
        // Map keys are ignored, and an empty map gives two empty lists.
        for( Map.Entry<String, String> entry : commandes.entrySet() ) {
            numsDvTrain.add(numDv);
            CabReservationRequest.this.commandes.add(entry.getValue());
        }
    }
}
