package fr.valretro.rest.request;

import com.google.gson.annotations.SerializedName;

import fr.valretro.model.entity.Cab;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class modeling an estimation request of a taxi.
 * Fill the HashMap objects with its attributes.
 * This object is serialized via Gson.
 */
@SuppressWarnings("unused")
public class CabDevisRequest {

    /**
     * The estimation requests.
     */
    @SerializedName("listeDevis")
    private ArrayList<HashMap<String, Object>> devisList;

    /**
     * Constructor of the CabDevisRequest class.
     *
     * @param cab The cab
     */
    public CabDevisRequest(Cab cab) {

        HashMap<String, Object> devis = new HashMap<>();

        // The departure moves earlier by the time reduction only. Unlike the availability request,
        // no ride duration is subtracted and no time zone shift is applied.
        devis.put("departureDate", Cab.dateToJsonFormat(cab.getDepartureDateIncludingWay()
                - cab.getTimeReduction()));
        devis.put("codeResarailGare", Cab.getFormatedStationCode(cab.getDepartureStationCodeIncludingWay()));
        devis.put("coordonneesGps", cab.getFormatedCoordinates());
        devis.put("direction", cab.getFormatedWay());
        // Always 0; the list always holds exactly one estimate.
        devis.put("idDevis", 0);

        devisList = new ArrayList<>();
        devisList.add(devis);
    }
}
