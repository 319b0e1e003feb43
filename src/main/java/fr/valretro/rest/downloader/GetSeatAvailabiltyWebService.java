/*
 * Checks seat availability for a booking by posting its record locator and signature token as JSON
 * to the seat-availability URL and returning the SeatAvailabiltyDTO from the reply.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.dto.SeatAvailabiltyDTO;
import fr.valretro.model.dto.SeatAvailabiltySendDTO;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetSeatAvailabiltyWebService extends GenericWebService {

    public GetSeatAvailabiltyWebService(final Context ctx) {
        super(ctx);
    }

    public Object doGet(final String recordLocator, final String signatureToken) {
        Object result = null;

        // Unlike the SSR call, the signature token goes both into the JSON body, through
        // SeatAvailabiltySendDTO, and to HttpDownload below, so a single caller-supplied value
        // feeds both.
        final SeatAvailabiltySendDTO seatAvailabiltySendDTO = new SeatAvailabiltySendDTO(recordLocator, signatureToken);
        final String s = new GsonBuilder().create().toJson(seatAvailabiltySendDTO);

        final HttpDownload hd = new HttpDownload(context, true, signatureToken);
        final Reader reader = hd.post(this, context.getResources().getString(R.string.URL_GET_SEAT_AVAILABILITY), s);

        if(reader != null) {
            PasserelleReply<SeatAvailabiltyDTO> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<SeatAvailabiltyDTO>>() {});
            // Null when the post gives no reader, or when the reply or its data is missing.
            result = (pr == null || pr.getData() == null) ? null : pr.getData();
        }
        return result;
    }
}
