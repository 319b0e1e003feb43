/*
 * Deletes a favorite traveler with a GET whose path carries the traveler id and whose query
 * carries the associated email. It returns the String in the reply's data, or null.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.dto.VoyageurDeleteSendDTO;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class DeleteVoyageurWebService extends GenericWebService{

    public DeleteVoyageurWebService(Context context) {
        super(context);
    }

    public Object doGet(VoyageurDeleteSendDTO voyageur) {
        Object result = null;

        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true);
        // The email is percent-encoded, so a value such as a+b becomes a%2Bb, while the id is
        // appended as is; voyageur must be non-null.
        Reader reader = httpDownload.get(this, "/FavorisVoyageur/DeleteVoyageur/" + voyageur.getId() + "?emailAssocie=" + Uri.encode(voyageur.getEmail()));

        if (reader != null) {
            TypeToken<PasserelleReply<String>> type = new TypeToken<PasserelleReply<String>>() {};
            PasserelleReply<String> dto = httpDownload.getContent(reader, this, type);

            if (dto != null && dto.getData() != null) {
                result = dto.getData();
            }
        }
        return result;
    }
}
