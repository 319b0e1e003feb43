/*
 * Fetches the single upsell SSR for a booking with a GET that carries no signature, appending the
 * record locator directly to the upsell URL and returning the SingleUpsellDTO from the reply.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.dto.SingleUpsellDTO;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetSingleUpsellSsrWebService extends GenericWebService {

    public GetSingleUpsellSsrWebService(final Context ctx) {super(ctx);}

    public Object doGet(final String recordLocator) {

        Object result = null;

        final HttpDownload hd = new HttpDownload(context, true);
        final Reader reader =
                hd.get(
                        this,
                        context.getResources().getString(R.string.URL_GET_SINGLE_UPSELL_SSR) + recordLocator
                );

        if(reader != null) {
            PasserelleReply<SingleUpsellDTO> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<SingleUpsellDTO>>() {});
            // A missing reader leaves result null, and a reply without data also gives null, so
            // null is the only failure signal callers get.
            result = (pr == null || pr.getData() == null) ? null : pr.getData();
        }

        return result;
    }

}
