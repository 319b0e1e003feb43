/*
 * Looks up a booking by its reservation code and email with a GET, with both values
 * percent-encoded into the URL, and returns the BookingDTO from the reply's data.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetBookingByDvWebService extends GenericWebService {

    public GetBookingByDvWebService(Context context) {
        super(context);
    }

    public Object doGet(String dv, String email) {
        // Result starts as the code itself. With no response it becomes null, and with a
        // BookingDTO it becomes that DTO. When a reply comes back without data, the dv string is
        // returned, so doGet("ABC", email) then yields "ABC" and callers must check the type.
        Object result = dv;
        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true);
        Reader reader = httpDownload.get(this, context.getResources().getString(R.string.URL_GET_BOOKING_BY_DV) + Uri.encode(dv) + "?emailAssocie=" + Uri.encode(email));

        if(reader == null){
            result = null;
        } else {
            TypeToken<PasserelleReply<BookingDTO>> type = new TypeToken<PasserelleReply<BookingDTO>>() {};
            PasserelleReply<BookingDTO> dto = httpDownload.getContent(reader, this, type);
            if (dto != null && dto.getData() != null) {
                result = dto.getData();
            }
        }

        return result;
    }
}
