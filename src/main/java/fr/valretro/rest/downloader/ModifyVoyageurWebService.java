/*
 * Posts a FavoriteTravelerDTO as JSON to the traveler modification path. It returns the String
 * data of the PasserelleReply, or null when the stream, reply or data is missing.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.model.dto.FavoriteTravelerDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class ModifyVoyageurWebService extends GenericWebService {
	
	public ModifyVoyageurWebService(Context context) {
		super(context);
	}

	public Object doPost(FavoriteTravelerDTO voyageur) {
		Object o = null;
		// Default Gson omits null fields, so unset properties of the traveler do not appear in the
		// body.
		String sJsonBody = new GsonBuilder().create().toJson(voyageur);
		HttpDownload httpDownload = new HttpDownload(context, true);
		// The path is a literal relative string, not a resource, and no signature token is given
		// to HttpDownload.
		Reader isStream = httpDownload.post(this, "/FavorisVoyageur/ModifyVoyageur", sJsonBody);
		if (isStream != null) {
			PasserelleReply<String> response = httpDownload.getContent(isStream, this, new TypeToken<PasserelleReply<String>>() {});
			if(response != null) {
				if(response.getData() != null) o = response.getData();
			}
		}
		return o;
	}
}
