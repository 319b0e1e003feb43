/*
 * Asks for availability on a day by posting a DayAvailabilitySendDTO as JSON to the
 * day-availability URL and returning the DayAvailabilityDTO from the reply envelope.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.DayAvailabilityDTO;
import fr.valretro.model.dto.DayAvailabilitySendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetDayAvailabilityWebService extends GenericWebService {

    public GetDayAvailabilityWebService(final Context ctx) {
        super(ctx);
    }

    public Object doGet(final DayAvailabilitySendDTO days, final String signature) {
        Object result = null;

        final String s = new GsonBuilder().create().toJson(days);

        Log.e("", s);

        // The caller's signature is passed to HttpDownload's three-argument constructor, whereas
        // several other services in this package use the two-argument form without one. The result
        // is null when the reader, reply or data is missing.
        final HttpDownload hd = new HttpDownload(context, true, signature);

        final Reader reader = hd.post(this, context.getResources().getString(R.string.URL_GET_DAY_AVAILABILITY), s);

        if(reader != null) {
            PasserelleReply<DayAvailabilityDTO> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<DayAvailabilityDTO>>() {});
            result = (pr == null || pr.getData() == null) ? null : pr.getData();
        }
        return result;
    }
}
