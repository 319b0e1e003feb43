package fr.valretro.rest.request;

import fr.valretro.model.entity.Cab;

import java.util.HashMap;
import java.util.Map;

public class UpdateCabSsrRequest {

    /**
     * Build the HashMap with the correct value to send to the servers to update a SSR
     */
    public HashMap<String, Object> get(String numDv, Map<String, Cab> cabs) {

        HashMap<String, Object> content = new HashMap<>();

        // This builds the same map as RequestBuilder.getUpdateSsrRequest: "iD" + cab id maps to
        // the price, e.g. iD12. Duplicate ids keep the last price.
        for (Map.Entry<String, Cab> entry : cabs.entrySet()) {
            String key = "iD" + entry.getValue().getCabId();
            content.put(key, entry.getValue().getPrice());
        }

        content.put("numDv", numDv);

        return content;
    }
}
