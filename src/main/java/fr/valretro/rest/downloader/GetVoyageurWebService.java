/*
 * Requests the GetVoyageurDTO array for one customer id and associated email by GET, unwrapping
 * the PasserelleReply. It returns the array, or null when the stream, reply or data is missing.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import fr.valretro.model.dto.GetVoyageurDTO;
import fr.valretro.model.dto.GetVoyageurSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetVoyageurWebService extends GenericWebService {
	
	public GetVoyageurWebService(Context context) {
		super(context);
	}

	public Object doGet(GetVoyageurSendDTO voyageurSendDTO) {
		Object o = null;
		HttpDownload httpDownload = new HttpDownload(context, true);
		// The customer id goes into the path unchanged, while Uri.encode percent-encodes the
		// email. For example, '@' becomes %40 and '+' becomes %2B, so the address cannot break the
		// query string.
		Reader isStream = httpDownload.get(this, "/FavorisVoyageur/GetVoyageur/" + voyageurSendDTO.getCustomerId() + "?emailAssocie="+Uri.encode(voyageurSendDTO.getEmail()));
		if (isStream != null) {
			// The data is typed as an array, so callers must cast the returned Object to
			// GetVoyageurDTO[].
			PasserelleReply<GetVoyageurDTO[]> response = httpDownload.getContent(isStream, this, new TypeToken<PasserelleReply<GetVoyageurDTO[]>>() {});
			if(response != null) {
				if(response.getData() != null) o = response.getData();
			}
		}
		return o;
	}
}
