/*
 * Fetches information for one booking by appending its id to the booking-info URL with return and
 * includeIntermediateStations query parameters, and returns the GetGEMBookingInfoDTO from the
 * reply.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.GetGEMBookingInfoDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetGemBookingInfoWebService extends GenericWebService {
    public GetGemBookingInfoWebService(final Context ctx) {
        super(ctx);
    }

    public Object doGet(final String idBooking, final String isReturn) {

        Object result = null;
        final HttpDownload hd = new HttpDownload(context, true);
        // isReturn is a String and goes into the URL as given. includeIntermediateStations is
        // always sent as false, so intermediate stations are never requested.
        final Reader reader = hd.get(this, context.getResources().getString(R.string.URL_GET_GEM_BOOKING_INFO ) + idBooking +"?return=" + isReturn+"&includeIntermediateStations=false");
        if (reader != null) {
            PasserelleReply<GetGEMBookingInfoDTO> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<GetGEMBookingInfoDTO>>() {});
            result = (pr == null || pr.getData() == null) ? null : pr.getData();
        }
        return result;
    }
}
