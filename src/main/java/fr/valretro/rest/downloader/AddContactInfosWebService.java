/*
 * Posts contact details as JSON, with the signature token, to the URL held in the
 * URL_ADD_CONTACT_INFOS resource, and reduces the gateway reply to a flag.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.AddContactInfosSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 * Services d'insertion des informations du contact.
 */
public class AddContactInfosWebService extends GenericWebService{

    public AddContactInfosWebService(Context context) {
        super(context);
    }

    public Object doGet(AddContactInfosSendDTO data, String signatureToken) {
        // Result is Boolean true only when a reply was parsed and carries no error message; every
        // other outcome, including no response, returns null, never false.
        Boolean result = null;

        Gson gson = new GsonBuilder().create();
        String JSON = gson.toJson(data);
        Log.e("", "" + JSON);
        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true, signatureToken);
        Reader reader = httpDownload.post(this, context.getResources().getString(R.string.URL_ADD_CONTACT_INFOS), JSON);

        if (reader != null) {
            TypeToken<PasserelleReply<Object>> type = new TypeToken<PasserelleReply<Object>>() {};
            // The reply body is read as an untyped Object because only getMessageErreur is
            // inspected.
            PasserelleReply<Object> dto = httpDownload.getContent(reader, this, type);

            if (dto != null && dto.getMessageErreur() == null)
                result = true;
        }
        return result;
    }
}
