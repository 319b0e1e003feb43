/*
 * Posts the same kind of DayAvailabilitySendDTO payload as the single-day service, but to the
 * days-availability URL, and returns an AvailabilityDaysResponseDTO taken from the reply envelope.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.AvailabilityDaysResponseDTO;
import fr.valretro.model.dto.DayAvailabilitySendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetDaysAvailabilityWebService extends GenericWebService {

    public GetDaysAvailabilityWebService(final Context ctx) {
        super(ctx);
    }

    /**
     * The signature is given only to HttpDownload's constructor, separately from the JSON body
     * built from days. The method returns null when the post gives no reader or the reply carries
     * no data; otherwise it returns the response object typed as Object.
     */
    public Object doGet(final DayAvailabilitySendDTO days, final String signature) {
        Object result = null;
        final String s = new GsonBuilder().create().toJson(days);

        Log.e("", s);

        final HttpDownload hd = new HttpDownload(context, true, signature);
        final Reader reader = hd.post(this, context.getResources().getString(R.string.URL_GET_DAYS_AVAILABILITY), s);

        if(reader != null) {
            PasserelleReply<AvailabilityDaysResponseDTO> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<AvailabilityDaysResponseDTO>>() {});
            result = (pr == null || pr.getData() == null) ? null : pr.getData();
        }
        return result;
    }
}
