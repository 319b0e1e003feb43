/*
 * Fetches the supervisor record for one train departure with a GET through HttpDownload, then
 * unwraps the PasserelleReply envelope. The caller gets the GetSupervisorDTO, or null. A failed
 * download, an unparsed reply and an empty data field all give the same null.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.GetSupervisorDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 * Get supervisor of a train
 * 
 *
 */
public class GetSupervisorWebService extends GenericWebService {

	public GetSupervisorWebService(Context context) {
		super(context);
	}

	/**
	 * Returns the reply's GetSupervisorDTO,
	 * or null when no stream, no reply or no data comes back.
	 */
	public Object doGet(String trainNumber, String departureDateUtc) {
		Object o = null;
		// The base URL comes from a string resource, and both query values are appended exactly as
		// received. Callers must therefore pass strings that are already valid inside a query.
		String uri = context.getResources().getString(R.string.URL_GET_SUPERVISOR) + "?trainNumber="
				+ trainNumber + "&departureDateUtc=" + departureDateUtc;
		HttpDownload httpDownload = new HttpDownload(context, true);
		Reader isStream = httpDownload.get(this, uri);
		if (isStream != null) {
			// The anonymous TypeToken subclass keeps the full generic type,
			// PasserelleReply<GetSupervisorDTO>, through erasure, so it can be handed on for Gson
			// parsing.
			PasserelleReply<GetSupervisorDTO> response = httpDownload.getContent(
					isStream, this, new TypeToken<PasserelleReply<GetSupervisorDTO>>() {
					});
			if (response != null) {
				if (response.getData() != null) o = response.getData();
			}
		}

		return o;
	}
}
