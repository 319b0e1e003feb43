/*
 * Queries events with a GET whose query string holds only the filters the caller filled in, then
 * returns the List<EventDTO> from the reply envelope.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.EventDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;
import java.util.List;

public class GetEventsWebService extends GenericWebService {

    public GetEventsWebService(final Context ctx) {
        super(ctx);
    }

    /**
     * All filters are strings, including the two include flags. A null or empty value leaves its
     * parameter out of the URL.
     */
    public Object doGet(String departure, String arrival, String date, String maxDate, String trainNo, String category, String includePastEvents, String includeDrafts) {

        Object result = null;

        // Each filter that is present is appended as Name=value& in a fixed order: Departure,
        // Arrival, Date, MaxDate, TrainNo, Category, IncludePastEvents, IncludeDrafts.
        String urlOption = "";
        if(departure != null && !departure.isEmpty()) {
            urlOption += "Departure=" + departure + "&";
        }
        if(arrival != null && !arrival.isEmpty()) {
            urlOption += "Arrival=" + arrival + "&";
        }
        if(date != null && !date.isEmpty()) {
            urlOption += "Date=" + date + "&";
        }
        if(maxDate != null && !maxDate.isEmpty()) {
            urlOption += "MaxDate=" + maxDate + "&";
        }
        if(trainNo != null && !trainNo.isEmpty()) {
            urlOption += "TrainNo=" + trainNo + "&";
        }
        if(category != null && !category.isEmpty()) {
            urlOption += "Category=" + category + "&";
        }
        if(includePastEvents != null && !includePastEvents.isEmpty()) {
            urlOption += "IncludePastEvents=" + includePastEvents + "&";
        }
        if(includeDrafts != null && !includeDrafts.isEmpty()) {
            urlOption += "IncludeDrafts=" + includeDrafts + "&";
        }
        // Drop the trailing '&'
        if(!urlOption.isEmpty()) {
            // With only departure A and trainNo 12 set, urlOption grows to Departure=A&TrainNo=12&
            // and becomes Departure=A&TrainNo=12 here.
            urlOption = urlOption.substring(0, urlOption.length() - 1);
        }

        final HttpDownload hd = new HttpDownload(context, true);

        // When no filter is set, the URL still ends with a bare question mark.
        final Reader reader = hd.get(this, context.getResources().getString(R.string.URL_GET_EVENTS) + "?" + urlOption);
        if(reader != null) {
            PasserelleReply<List<EventDTO>> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<List<EventDTO>>>() {});
            // Null for a missing reader, reply or data.
            result = (pr == null || pr.getData() == null) ? null : pr.getData();
        }
        return result;
    }

}
