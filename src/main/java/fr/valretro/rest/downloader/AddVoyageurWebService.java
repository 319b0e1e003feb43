/*
 * Adds a favorite traveler by posting it as JSON to the relative path
 * /FavorisVoyageur/AddVoyageur, and returns the String in the reply's data, or null.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.model.dto.FavoriteTravelerDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class AddVoyageurWebService extends GenericWebService{

    public AddVoyageurWebService(Context context) {
        super(context);
    }

    public Object doPost(FavoriteTravelerDTO voyageur) {
        Object result = null;

        Gson gson = new GsonBuilder().create();
        String JSON = gson.toJson(voyageur);
        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true);
        // Here the path is a literal rather than a string resource, and no signature token is
        // supplied.
        Reader reader = httpDownload.post(this, "/FavorisVoyageur/AddVoyageur", JSON);

        if (reader != null) {
            TypeToken<PasserelleReply<String>> type = new TypeToken<PasserelleReply<String>>() {};
            PasserelleReply<String> dto = httpDownload.getContent(reader, this, type);

            // Null covers both a missing response and a reply without data.
            if (dto != null && dto.getData() != null) {
                result = dto.getData();
            }
        }
        return result;
    }
}
