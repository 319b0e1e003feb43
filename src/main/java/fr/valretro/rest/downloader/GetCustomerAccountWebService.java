/*
 * Fetches a customer account by posting the email and password to the customer-account URL,
 * wrapped in an AccountSendDTO and serialized with Gson, and returns the AccountDTO from the
 * reply.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.AccountDTO;
import fr.valretro.model.dto.AccountSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetCustomerAccountWebService extends GenericWebService {

    public GetCustomerAccountWebService(final Context ctx) {
        super(ctx);
    }

    /**
     * Despite the name, the request is a POST with a JSON body. The result is an AccountDTO, or
     * null when no reader, reply or data comes back.
     */
    public Object doGet(final String email, final String password) {
        Object result = null;

        final AccountSendDTO account = new AccountSendDTO(email, password);
        final String accountAsJson = new GsonBuilder().create().toJson(account);

        final HttpDownload hd = new HttpDownload(context, true);
        final Reader reader = hd.post(this, context.getResources().getString(R.string.URL_GET_CUSTOMER_ACCOUNT), accountAsJson);

        if(reader != null) {
            PasserelleReply<AccountDTO> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<AccountDTO>>() {});
            result = (pr == null || pr.getData() == null) ? null : pr.getData();
        }
        return result;
    }
}
