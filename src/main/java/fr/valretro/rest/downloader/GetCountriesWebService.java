/*
 * Downloads the country list with a plain GET to the countries URL from string resources and
 * returns the List<GetCountriesDTO> unwrapped from the reply envelope.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.GetCountriesDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;
import java.util.List;

public class GetCountriesWebService extends GenericWebService {

    public GetCountriesWebService(final Context ctx) {
        super(ctx);
    }

    public Object doGet() {

        Object result = null;

        final HttpDownload hd = new HttpDownload(context, true);
        final Reader reader = hd.get(this, context.getResources().getString(R.string.URL_GET_COUNTRIES));
        if(reader != null) {
            PasserelleReply<List<GetCountriesDTO>> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<List<GetCountriesDTO>>>() {});
            // A missing reply and a reply without data both collapse to null, and a null reader
            // leaves result at its initial null, so callers see a single failure value.
            result = (pr == null || pr.getData() == null) ? null : pr.getData();
        }
        return result;
    }

}
