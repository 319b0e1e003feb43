/*
 * Requests a calendar between two stations with a GET whose query string is built from a
 * GetCalendarSendDTO, then returns the GetCalendarDTO found in the reply envelope.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.GetCalendarDTO;
import fr.valretro.model.dto.GetCalendarSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetCalendarWebService extends GenericWebService {

    public GetCalendarWebService(final Context ctx) {
        super(ctx);
    }

    public Object doGet(final GetCalendarSendDTO getCalendarSendDTO) {

        Object result = null;
        final HttpDownload hd = new HttpDownload(context, true);
        // The date_max parameter is optional: when getDateMax() is null this stays an empty string
        // and adds nothing to the URL.
        String dateMax = "";
        if(getCalendarSendDTO.getDateMax() != null) {
            dateMax = "&date_max=" + getCalendarSendDTO.getDateMax() ;
        }
        // With departure X, arrival Y, round trip false and no maximum date, the URL ends in
        // ?departure=X&arrival=Y&round_trip=false. The method returns null on a missing reader,
        // reply or data.
        final Reader reader = hd.get(this, context.getResources().getString(R.string.URL_GET_CALENDAR) +
                "?" +
                "departure=" + getCalendarSendDTO.getCodeGareDeparture()+
                "&arrival=" + getCalendarSendDTO.getCodeGareArrival()+
                "&round_trip=" + getCalendarSendDTO.isRound_trip()+
                dateMax
        );
        if (reader == null) {
            result = null;
        } else {
            PasserelleReply<GetCalendarDTO> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<GetCalendarDTO>>() {});
            if (pr != null && pr.getData() != null) {
                result = pr.getData();
            } else {
                result = null;
            }
        }
        return result;
    }

}
