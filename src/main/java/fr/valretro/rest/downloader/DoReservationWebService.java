/*
 * Submits a reservation request. The DoReservationSendDTO is serialized with Gson, logged, and
 * posted with the signature token to the URL_DO_RESERVATION endpoint, and the DoReservationDTO
 * from the reply's data is returned.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.DoReservationDTO;
import fr.valretro.model.dto.DoReservationSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 * Service de réservation.
 *
 */
public class DoReservationWebService extends GenericWebService{

    public DoReservationWebService(Context context) {
        super(context);
    }

    /**
     * Envoi de la demande de réservation
     * @param data Données envoyées à l'API
     * @param signatureToken Jeton de signature de la requête
     */
    public Object doGet(DoReservationSendDTO data, String signatureToken) {
        // The result is typed as DoReservationDTO but returned as Object, so callers receive
        // either that DTO or null.
        DoReservationDTO result = null;
        Gson gson = new GsonBuilder().create();
        String JSON = gson.toJson(data);
        // The full request body is written at error log level with an empty tag before sending.
        Log.e("", "DoReservationWebService post=" + JSON);

        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true, signatureToken);
        Reader reader = httpDownload.post(this, context.getResources().getString(R.string.URL_DO_RESERVATION), JSON);

        if(reader != null){
            TypeToken<PasserelleReply<DoReservationDTO>> type = new TypeToken<PasserelleReply<DoReservationDTO>>() {};
            PasserelleReply<DoReservationDTO> dto = httpDownload.getContent(reader, this, type);
            // Null remains when there is no response, when the reply fails to parse or when its
            // data is missing.
            if(dto != null && dto.getData() != null) {
                result = dto.getData();
            }
        }

        return result;
    }
}
