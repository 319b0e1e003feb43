/*
 * Asks the server to assign a seat. The send DTO is serialized to JSON and posted with the
 * signature token, and the AssignSeatDTO from the reply's data is returned, or null.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.AssignSeatDTO;
import fr.valretro.model.dto.AssignSeatSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class AssignSeatWebService extends GenericWebService {

    public AssignSeatWebService(Context context) {
        super(context);
    }

    public Object doGet(AssignSeatSendDTO data, String signatureToken) {
        Object result = null;
        Gson gson = new GsonBuilder().create();
        String JSON = gson.toJson(data);

        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true, signatureToken);
        // This call passes a fourth argument, the URL_TIMEOUT_ASSIGN_SEAT integer resource, so
        // seat assignment gets its own timeout value rather than the one post uses with three
        // arguments.
        Reader reader = httpDownload.post(this, context.getResources().getString(R.string.URL_ASSIGN_SEAT), JSON, context.getResources().getInteger(R.integer.URL_TIMEOUT_ASSIGN_SEAT));

        if(reader != null){
            TypeToken<PasserelleReply<AssignSeatDTO>> type = new TypeToken<PasserelleReply<AssignSeatDTO>>() {};
            PasserelleReply<AssignSeatDTO> dto = httpDownload.getContent(reader, this, type);
            // Both a parse failure and an empty data field leave the result null.
            if (dto != null && dto.getData() != null)
                result = dto.getData();
        }
        return result;
    }
}
