/*
 * Fetches a did-you-know insert for a given context by appending valContext to the base URL,
 * optionally filtered by destination station, and returns only the first EncartDTO of the reply
 * list.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.EncartDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;
import java.util.List;

public class GetEncartDidYouKnowWebService extends GenericWebService {

    public GetEncartDidYouKnowWebService(final Context ctx) {super(ctx);}

    public Object doGet(final String valContext, final String destinationStation) {

        Object result = null;
        final HttpDownload hd = new HttpDownload(context, true);
        Reader reader = null;

        // A null destinationStation leaves out the query string, so the URL is the base URL plus
        // valContext. A non-null value, even an empty one, is added as ?destinationStation=.
        if (destinationStation != null) {
            reader = hd.get(this, context.getResources().getString(R.string.URL_GET_ENCART_DID_YOU_KNOW) + valContext + "?destinationStation=" + destinationStation);
        } else {
            reader = hd.get(this, context.getResources().getString(R.string.URL_GET_ENCART_DID_YOU_KNOW) + valContext);
        }

        if (reader == null) {
            result = null;
        } else {
            PasserelleReply<List<EncartDTO>> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<List<EncartDTO>>>() {});
            // An empty list or a null first element yields null, and any entries after the first
            // are ignored.
            if (pr != null && pr.getData() != null && pr.getData().size() > 0 && pr.getData().get(0) != null) {
                result =  pr.getData().get(0);
            } else {
                result = null;
            }
        }

        return result;
    }
}
