/*
 * Sends a modified reservation as a JSON POST, signed with the caller's token. It returns the
 * DoReservationDTO from the PasserelleReply, or null. The send DTO is serialized first, logged,
 * then posted, and the reply is unwrapped only when a stream came back.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.DoReservationDTO;
import fr.valretro.model.dto.ModifyReservationSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 * Service Web pour la modification d'une réservation
 * 
 *
 */
public class ModifyReservationWebService extends GenericWebService {

	public ModifyReservationWebService(Context context) {
		super(context);
	}
	
	public Object doGet(ModifyReservationSendDTO doModifyReservation, String signatureToken) {
		
		Object o = null;
		
		// Gson with default settings leaves out null fields. Any property left null in the send
		// DTO is therefore absent from the body, not sent as null.
		String sJsonBody = new GsonBuilder().create().toJson(doModifyReservation);
		
		// The whole body goes to logcat at error level, under the "ModifyReservation" tag, before
		// the request is made.
		Log.e("ModifyReservation", sJsonBody);
		
		HttpDownload httpDownload = new HttpDownload(context, true, signatureToken);
		
		// Although the method is named doGet, this is a POST of the JSON body.
		Reader isStream = httpDownload.post(this, context.getResources().getString(R.string.URL_MODIFY_RESERVATION), sJsonBody);
		
		if(isStream != null) {
			
			PasserelleReply<DoReservationDTO> response = httpDownload.getContent(isStream, this, new TypeToken<PasserelleReply<DoReservationDTO>>() {});
			
			if(response != null) {
				if(response.getData() != null) o = response.getData();
			}
		}

		return o;
		
	}

}
