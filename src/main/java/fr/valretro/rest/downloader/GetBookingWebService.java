/*
 * Looks up one booking by posting a GetBookingSendDTO as JSON to the booking URL and unwrapping
 * the BookingDTO from the reply envelope.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetBookingWebService extends GenericWebService {

    public GetBookingWebService(final Context ctx) {
        super(ctx);
    }

    /**
     * The return type is Object because it can be one of three things: a BookingDTO on success,
     * the record locator String from the request when the reply has no data, or null when the post
     * produced no reader at all. Callers tell these apart by type.
     */
    public Object doPost(final GetBookingSendDTO GetBookingSendDTO) {
        Object result = null;

        final String s = new GsonBuilder().create().toJson( GetBookingSendDTO );
        Log.e("GetBookingWebService",s);
        final HttpDownload hd = new HttpDownload(context, true);
        final Reader reader = hd.post(this, context.getResources().getString(R.string.URL_GET_BOOKING), s);

        if(reader != null) {
            PasserelleReply<BookingDTO> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<BookingDTO>>() {});
            // Falls back to the record locator when no booking is returned
            result = (pr == null || pr.getData() == null) ? GetBookingSendDTO.getRecordLocator() : pr.getData();
        }
        return result;
    }
}
