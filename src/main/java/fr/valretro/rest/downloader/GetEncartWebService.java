/*
 * Fetches inserts for a category id appended to the encart URL and returns the first EncartDTO of
 * the reply list, or null.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.EncartDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;
import java.util.List;

public class GetEncartWebService extends GenericWebService {

    public GetEncartWebService(final Context ctx) {super(ctx);}

    @Override
    public ErrorEntity getError() {
        return error;
    }

    public Object doGet(final String catId) {

        final HttpDownload hd = new HttpDownload(context, true);
        final Reader reader = hd.get(this, context.getResources().getString(R.string.URL_GET_ENCART) + catId);

        Object result = null;

        // No reader means the request gave nothing to parse, so the method returns null before
        // touching the reply.
        if (reader == null)
            return null;

        PasserelleReply<List<EncartDTO>> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<List<EncartDTO>>>() { });
        // An empty list gives null through the size check. A null first element is returned as it
        // is, which is also null, so callers only ever need a null check.
        result = (pr == null || pr.getData() == null || pr.getData().size() <= 0) ? null : pr.getData().get(0);
        return result;
    }
}
