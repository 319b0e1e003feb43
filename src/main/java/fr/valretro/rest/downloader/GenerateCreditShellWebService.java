/*
 * Requests a credit shell from the server. The send DTO is posted as JSON with the signature token
 * to the URL_GENERATE_CREDIT_SHELL endpoint, and the GenerateCreditShellDTO in the reply's data is
 * returned, or null.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.GenerateCreditShellDTO;
import fr.valretro.model.dto.GenerateCreditShellSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GenerateCreditShellWebService extends GenericWebService {

    public GenerateCreditShellWebService(Context context) {
        super(context);
    }

    /**
     * The method posts despite its name; the signature token is handed to the HttpDownload
     * constructor rather than to post.
     */
    public Object doGet(GenerateCreditShellSendDTO data, String signatureToken) {
        Object result = null;
        Gson gson = new GsonBuilder().create();
        String JSON = gson.toJson(data);

        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true, signatureToken);
        Reader reader = httpDownload.post(this, context.getResources().getString(R.string.URL_GENERATE_CREDIT_SHELL), JSON);

        if(reader != null){
            TypeToken<PasserelleReply<GenerateCreditShellDTO>> type = new TypeToken<PasserelleReply<GenerateCreditShellDTO>>() {};
            PasserelleReply<GenerateCreditShellDTO> dto = httpDownload.getContent(reader, this, type);
            // Both an unparsable reply and empty data leave the result null.
            if (dto != null && dto.getData() != null)
                result = dto.getData();
        }
        return result;
    }
}
