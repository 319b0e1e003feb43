/*
 * Helpers over a country list from the web service and a postal-code lookup. The country methods
 * only read the given GetCountriesDTO list: two map between a name and its code by linear search,
 * and one builds a sorted, deduplicated array of names with France first. getCitiesFromPostalCode
 * builds a URL from the URL_POSTAL_CODE resource, fetches it with OkHttp and turns each record's
 * fields into a CityDTO.
 */
package fr.valretro.utility;

import android.util.Log;

import fr.valretro.model.dto.CityDTO;
import fr.valretro.model.dto.GetCountriesDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {

    /**
     * Récupère le code ISO d'un pays
     * @param countriesDTOList
     * @param name
     * @return
     */
    public static String getCountryCodeFromName(List<GetCountriesDTO> countriesDTOList, String name) {
        String code = null;
        if (countriesDTOList != null) {
            for (GetCountriesDTO countriesDTO : countriesDTOList) {
                // Returns the first entry whose name equals name exactly, case included; null when
                // the list is null or nothing matches.
                if (countriesDTO.getName().equals(name)) {
                    code = countriesDTO.getCode();
                    break;
                }
            }
        }
        return code;
    }

    /**
     * Récupère le nom du pays à partir du code ISO
     * @param countriesDTOList
     * @param code
     * @return
     */
    public static String getCountryNameFromCode(List<GetCountriesDTO> countriesDTOList, String code) {
        String name = null;
        if (countriesDTOList != null) {
            for (GetCountriesDTO countriesDTO : countriesDTOList) {
                // Same first-match rule as the lookup by name, keyed on the code.
                if (countriesDTO.getCode().equals(code)) {
                    name = countriesDTO.getName();
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Récupère la liste triée des noms de pays, France en tête
     * @param countriesDTOList
     * @return
     */
    public static CharSequence[] getWorldCountries(List<GetCountriesDTO> countriesDTOList) {
        CharSequence[] charSequence = null;
        if (countriesDTOList == null) {
            return charSequence;
        }
        ArrayList<String> names = new ArrayList<>();
        for (GetCountriesDTO countriesDTO : countriesDTOList) {
            String country = countriesDTO.getName();
            // France, blank names and names already collected are skipped here; France is then put
            // first even if the list lacks it.
            if (countriesDTO.getName().equals("France") || countriesDTO.getName().trim().length() <= 0 || names.contains(country)) {
                continue;
            }
            names.add(country);
        }
        // Natural String order is case-sensitive, so uppercase initials sort before lowercase
        // ones.
        Collections.sort(names);
        // For Spain, France, Belgium, Spain and a blank name the result is France, Belgium, Spain;
        // an empty list gives just France.
        names.add(0, "France");
        charSequence = new CharSequence[names.size()];
        charSequence = names.toArray(charSequence);
        return charSequence;
    }

    /**
     * Main service 'La poste' to retrieve cities by postal code
     * @param postalCode
     * @return
     */
    public static List<CityDTO> getCitiesFromPostalCode(String postalCode) {
        String url = fr.valretro.app.ApplicationContext.getContext().getString(fr.valretro.R.string.URL_POSTAL_CODE);
        // A four-digit code gets a leading zero, so 1000 becomes 01000; other lengths are used
        // unchanged, and postalCode must not be null.
        if (postalCode.length() == 4) {
            postalCode = "0" + postalCode;
        }
        url += postalCode;

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        List<CityDTO> list = new ArrayList<>();

        // execute is synchronous, so the calling thread blocks until the response or an I/O error.
        try {
            // Execute request
            Response response = client.newCall(request).execute();

            // Convert to String
            String jsonData = response.body().string();

            // Log
            Log.e("HTTP URI", url);
            Log.e("HTTP JSON", jsonData);

            // Convert string to JSON object
            JSONObject Jobject = new JSONObject(jsonData);

            // Get JSON array "records"
            JSONArray records = Jobject.getJSONArray("records");

            // Browse each element and retrieve "fields" object
            JSONObject obj;
            JSONObject fields;
            CityDTO cityDTO;
            for (int i = 0; i < records.length(); i++) {
                obj = records.getJSONObject(i);
                fields = obj.getJSONObject("fields");
                cityDTO = new CityDTO();
                cityDTO.setNameRegion(fields.getString("nom_reg"));
                cityDTO.setNameDepartment(fields.getString("nom_dept"));
                cityDTO.setNameCommune(fields.getString("nom_com"));
                cityDTO.setCodeDepartment(fields.getString("code_dept"));
                cityDTO.setCodeCommune(fields.getString("code_com"));
                // Duplicates are detected with CityDTO's equals, so what counts as the same city
                // depends on that method.
                if (!list.contains(cityDTO)) {
                    list.add(cityDTO);
                }
            }
        }
        catch (IOException | JSONException ioe) {
            // A missing field or malformed JSON discards cities already parsed, so the caller gets
            // an empty list rather than a partial one.
            list = new ArrayList<>();
        }
        return list;
    }

}
