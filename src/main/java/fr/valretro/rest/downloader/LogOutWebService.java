/*
 * Ends a session by sending a GET to the log-out URL, with the caller's signature token handed to
 * HttpDownload. It returns the reply's String data, or null when nothing usable comes back.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 *  Web Service Log Out
 * 
 *
 */
public class LogOutWebService extends GenericWebService {

	public LogOutWebService(Context context) {
		super(context);
	}
	
	public Object doGet(String signatureToken) {
		
		Object o = null;
		
		// The token goes to the three-argument constructor, and the URL itself carries no
		// parameters.
		HttpDownload httpDownload = new HttpDownload(context, true, signatureToken);
		
		Reader isStream = httpDownload.get(this, context.getResources().getString(R.string.URL_LOG_OUT));
		
		if(isStream != null) {
			
			PasserelleReply<String> response = httpDownload.getContent(isStream, this, new TypeToken<PasserelleReply<String>>() {});
			
			if(response != null) {
				// A null data field and a failed call both leave o null, so the caller cannot tell
				// them apart.
				if(response.getData() != null) o = response.getData();
			}
		}

		return o;
	}
	
}
