/*
 * Fetches the bookings tied to an account. The username and token are wrapped in an
 * AccountSendDTO, serialized to JSON with Gson, and posted to the booking-list URL held in string
 * resources; the data list is then taken from the PasserelleReply envelope.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.AccountSendDTO;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;
import java.util.List;

public class GetBookingListByAccountWebService extends GenericWebService {

    public GetBookingListByAccountWebService(final Context ctx) {
        super(ctx);
    }

    /**
     * Returns null rather than an empty list when the post yields no reader or the reply or its
     * data is missing, so callers must check for null before iterating.
     */
    public List<BookingDTO> doGet(final String username, final String token) {
        List<BookingDTO> result = null;

        final AccountSendDTO user = new AccountSendDTO(username, token);
        final String s = new GsonBuilder().create().toJson( user );
        final HttpDownload hd = new HttpDownload(context, true);
        final Reader reader = hd.post(this, context.getResources().getString(R.string.URL_GET_BOOKING_LIST_BY_ACCOUNT), s);

        if(reader != null) {
            PasserelleReply<List<BookingDTO>> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<List<BookingDTO>>>() {});
            if(pr != null && pr.getData() != null) {
                result = pr.getData();
            }
        }
        return result;
    }
}
