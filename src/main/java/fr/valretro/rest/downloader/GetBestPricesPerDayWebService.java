/*
 * Fetches the best price for each day. The request DTO is serialized, logged and posted with the
 * signature token to the URL_GET_BEST_PRICES_PER_DAY endpoint, and the GetBestPricesPerDayDTO from
 * the reply's data is returned, or null.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.GetBestPricesPerDayDTO;
import fr.valretro.model.dto.GetBestPricesPerDaySendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 * Service de recherche des meilleurs prix par jour.
 *
 */
public class GetBestPricesPerDayWebService extends GenericWebService{

    public GetBestPricesPerDayWebService(Context context) {
        super(context);
    }

    /**
     * Récupération des meilleurs prix par jour
     * @param data Données envoyées à l'API
     */
    public Object doPost(GetBestPricesPerDaySendDTO data, String signatureToken) {

        // A new Gson is built on each call; with its default settings, null fields are left out of
        // the JSON body.
        Gson gson = new GsonBuilder().create();
        String JSON = gson.toJson(data);
        Log.e("", "" + JSON);
        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true, signatureToken);
        Reader reader = httpDownload.post(this, context.getResources().getString(R.string.URL_GET_BEST_PRICES_PER_DAY), JSON);

        // Declared after the request, result stays null unless a reply with data comes back.
        Object result = null;
        if (reader != null) {
            TypeToken<PasserelleReply<GetBestPricesPerDayDTO>> type = new TypeToken<PasserelleReply<GetBestPricesPerDayDTO>>() {};
            PasserelleReply<GetBestPricesPerDayDTO> dto = httpDownload.getContent(reader, this, type);
            // A parsed reply whose data is null is treated the same as no response.
            if (dto != null && dto.getData() != null) {
                result = dto.getData();
            }
        }
        return result;
    }
}
