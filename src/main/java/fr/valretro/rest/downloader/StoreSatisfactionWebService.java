/*
 * Posts a satisfaction record as JSON. It returns the parsed PasserelleReply<String> itself, not
 * its data field. The result is null only when no stream comes back, or when getContent yields
 * null. Callers must therefore cast to PasserelleReply and read the data themselves.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.dto.StoreSatisfactionDTO;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 * Envoi une satisfaction
 * 
 *
 */
public class StoreSatisfactionWebService extends GenericWebService {

	public StoreSatisfactionWebService(Context context) {
		super(context);
	}
	
	public Object doGet(StoreSatisfactionDTO systemsatisfaction) {
		Object o = null;
		// Default Gson drops null fields of the satisfaction DTO.
		String sJsonBody = new GsonBuilder().create().toJson(systemsatisfaction);
		// The JSON body is logged at error level with an empty tag.
		Log.e("", ""+sJsonBody);
		HttpDownload httpDownload = new HttpDownload(context, true);
		Reader isStream = httpDownload.post(this, context.getResources().getString(R.string.URL_STORE_SATISFACTION), sJsonBody);
		if (isStream != null) {
			// This returns straight away with the whole envelope. No null check on the data is
			// made here.
			return httpDownload.getContent(isStream, this, new TypeToken<PasserelleReply<String>>() {});
		}
		return o;
	}
}
