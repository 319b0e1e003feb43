/*
 * Creates a customer account by posting the NewAccountSendDTO as JSON, without a signature token,
 * and returns the AccountDTO from the reply's data, or null.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.AccountDTO;
import fr.valretro.model.dto.NewAccountSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class CreateNewAccountWebService extends GenericWebService{

    public CreateNewAccountWebService(Context context) {
        super(context);
    }


    /**
     * On success the returned Object is an AccountDTO; any other outcome gives null.
     */
    public Object doGet(NewAccountSendDTO data) {
        Object result = null;
        Gson gson = new GsonBuilder().create();
        String JSON = gson.toJson(data);

        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true);
        // The endpoint comes from the URL_CREATE_NEW_ACCOUNT string resource, so it can change
        // without code edits.
        Reader reader = httpDownload.post(this, context.getResources().getString(R.string.URL_CREATE_NEW_ACCOUNT), JSON);

        if (reader != null) {
            TypeToken<PasserelleReply<AccountDTO>> type = new TypeToken<PasserelleReply<AccountDTO>>() {};
            PasserelleReply<AccountDTO> resp = httpDownload.getContent(reader, this, type);

            // A reply that parsed but carries no data is treated like a failed request.
            if (resp != null && resp.getData() != null) {
                result = resp.getData();
            }
        }

        return result;
    }
}
