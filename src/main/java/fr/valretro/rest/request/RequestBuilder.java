package fr.valretro.rest.request;

import fr.valretro.model.entity.Cab;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilder {

    /**
     * Build the HashMap with the correct value to send to the servers to update a SSR
     */
    public HashMap<String, Object> getUpdateSsrRequest(String numDv, Map<String, Cab> cabs) {

        HashMap<String, Object> data = new HashMap<>();

        // Keys are "iD" followed by the cab id, so id 12 gives iD12. Cabs sharing an id keep only
        // the last price.
        for (Map.Entry<String, Cab> entry : cabs.entrySet()) {
            String key = "iD" + entry.getValue().getCabId();
            data.put(key, entry.getValue().getPrice());
        }

        data.put("numDv", numDv);

        return data;
    }
}
