/*
 * Retrieves the SSRs of a booking by posting the record locator to the SSR-for-booking URL through
 * a signed HttpDownload; the locator is wrapped in an SSRForBookingSendDTO and serialized with
 * Gson.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.dto.SSRForBookingDTO;
import fr.valretro.model.dto.SSRForBookingSendDTO;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetSSRForBookingWebService extends GenericWebService {

    public GetSSRForBookingWebService(final Context ctx) {
        super(ctx);
    }

    /**
     * The signature token is used only for the HttpDownload and not in the body. The method
     * returns the SSRForBookingDTO, or null when there is no reader, no reply or no data.
     */
    public Object doGet(final String recordLocator, final String signatureToken) {
        Object result = null;

        final SSRForBookingSendDTO ssrForBookingSendDTO = new SSRForBookingSendDTO(recordLocator);
        final String s = new GsonBuilder().create().toJson(ssrForBookingSendDTO);

        final HttpDownload hd = new HttpDownload(context, true, signatureToken);
        final Reader reader = hd.post(this, context.getResources().getString(R.string.URL_GET_SSR_FOR_BOOKING), s);

        if(reader != null) {
            PasserelleReply<SSRForBookingDTO> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<SSRForBookingDTO>>() {});
            result = (pr == null || pr.getData() == null) ? null : pr.getData();
        }
        return result;
    }
}
