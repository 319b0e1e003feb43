/*
 * Opens an anonymous session with a GET to the configured log-on URL. It returns the String data
 * of the PasserelleReply, or null when the stream, reply or data is missing.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class LogOnAnonymousWebService extends GenericWebService {

	public LogOnAnonymousWebService(Context context) {
		super(context);
	}
	
	/**
	 * Yields the reply's String data, or null when the stream,
	 * reply or data is missing.
	 */
	public Object doGet() {
		Object o = null;
		// This uses the two-argument constructor, so no signature token goes with the request.
		HttpDownload httpDownload = new HttpDownload(context, true);
		Reader isStream = httpDownload.get(this, context.getResources().getString(R.string.URL_LOG_ON_ANONYMOUS));
		if(isStream != null) {
			// The data is parsed as a plain String, and the method returns it as is.
			PasserelleReply<String> response = httpDownload.getContent(isStream, this, new TypeToken<PasserelleReply<String>>() {});
			if(response != null) {
				if(response.getData() != null) o = response.getData();
			}
		}

		return o;
	}

}
