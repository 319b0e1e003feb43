/*
 * Downloads email contacts with a GET to the email-contacts URL and returns the
 * GetEmailContactsDTO array from the reply envelope.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.GetEmailContactsDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetEmailContactsWebService extends GenericWebService {

    public GetEmailContactsWebService(final Context ctx) {
        super(ctx);
    }

    public Object doGet() {

        Object result = null;

        final HttpDownload hd = new HttpDownload(context, true);
        final Reader reader = hd.get(this, context.getResources().getString(R.string.URL_GET_EMAIL_CONTACTS));
        if(reader != null) {
            // The reply is typed as an array rather than a List, so callers casting the Object
            // result must cast to GetEmailContactsDTO[]. Null stands for any failure.
            PasserelleReply<GetEmailContactsDTO[]> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<GetEmailContactsDTO[]>>() {});
            result = (pr == null || pr.getData() == null) ? null : pr.getData();
        }
        return result;
    }

}
