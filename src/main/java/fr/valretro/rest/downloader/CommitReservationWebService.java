/*
 * Commits a reservation. The send DTO is posted as JSON with the signature token, and the
 * CommitReservationDTO from the reply's data is returned, or null on any failure.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.CommitReservationDTO;
import fr.valretro.model.dto.CommitReservationSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class CommitReservationWebService extends GenericWebService {

    public CommitReservationWebService(Context context) {
        super(context);
    }

    /**
     * Despite its name the method issues a POST; a null data argument is serialized by Gson as the
     * JSON literal null.
     */
    public Object doGet(CommitReservationSendDTO data, String signatureToken) {
        Object result = null;
        Gson gson = new GsonBuilder().create();
        String JSON = gson.toJson(data);

        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true, signatureToken);
        Reader reader = httpDownload.post(this, context.getResources().getString(R.string.URL_COMMIT_RESERVATION), JSON);

        if(reader != null){
            TypeToken<PasserelleReply<CommitReservationDTO>> type = new TypeToken<PasserelleReply<CommitReservationDTO>>() {};
            PasserelleReply<CommitReservationDTO> dto = httpDownload.getContent(reader, this, type);
            // Null covers no response, an unparsable reply and a reply whose data is empty.
            if (dto != null && dto.getData() != null)
                result = dto.getData();
        }
        return result;
    }
}
