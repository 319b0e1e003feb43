/*
 * Changes a customer's password. The email and the new and old passwords are packed into an
 * AccountChangePasswordDTO, posted as JSON without a signature token, and the reply's data is
 * returned.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.AccountChangePasswordDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 * Services de changement de mot de passe du compte client.
 */
public class ChangeAccountPasswordWebService extends GenericWebService{


    public ChangeAccountPasswordWebService(Context context) {
        super(context);
    }


    /**
     * Argument order is email, new password, old password, matching the DTO constructor; swapping
     * the last two would send them reversed.
     */
    public Object doGet(String email, String newPassword, String oldPassword) {

        Object result = null;
        AccountChangePasswordDTO dto = new AccountChangePasswordDTO(email, newPassword, oldPassword);
        Gson gson = new GsonBuilder().create();
        String JSON = gson.toJson(dto);


        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true);
        Reader reader = httpDownload.post(this, context.getResources().getString(R.string.URL_CHANGE_ACCOUNT_PASSWORD), JSON);

        if (reader != null) {
            // The reply's data is parsed as the same AccountChangePasswordDTO type that was sent.
            // Result is that object, or null when there is no response, no parsable reply or no
            // data.
            TypeToken<PasserelleReply<AccountChangePasswordDTO>> type = new TypeToken<PasserelleReply<AccountChangePasswordDTO>>() {};
            PasserelleReply<AccountChangePasswordDTO> resp = httpDownload.getContent(reader, this, type);

            if (resp != null && resp.getData() != null) {
                result = resp.getData();
            }
        }

        return result;
    }
}
