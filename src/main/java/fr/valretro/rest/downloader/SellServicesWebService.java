/*
 * Sends the sale of services for a booking as a signed JSON POST. It returns the BookingSumDTO
 * from the PasserelleReply, or null. The send DTO is serialized, logged, then posted with the
 * caller's token, and the reply is parsed only when a stream comes back.
 */
package fr.valretro.rest.downloader;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.BookingSumDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.dto.SellServicesSendDTO;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 * Vente des services pour une réservation
 * 
 *
 */
public class SellServicesWebService extends GenericWebService {

	public SellServicesWebService(Context context) {
		super(context);
	}
	
	public Object doGet(SellServicesSendDTO sell, String signatureToken) {
		
		Object o = null;
		
		// Default Gson omits null fields of the sale DTO from the body.
		String sJsonBody = new GsonBuilder().create().toJson(sell);
		
		// The body is logged at error level with an empty tag.
		Log.e("", sJsonBody.toString());
		
		HttpDownload httpDownload = new HttpDownload(context, true, signatureToken);
		
		// This is a POST despite the method name. The token reaches the server through the
		// three-argument HttpDownload constructor.
		Reader isStream = httpDownload.post(this, context.getResources().getString(R.string.URL_SELL_SERVICES), sJsonBody);
		
		if(isStream != null) {
			
			// The reply data is a BookingSumDTO, not the booking itself.
			PasserelleReply<BookingSumDTO> response = httpDownload.getContent(isStream, this, new TypeToken<PasserelleReply<BookingSumDTO>>() {});
			
			if(response != null) {
				if(response.getData() != null) o = response.getData();
			}
		}

		return o;
		
	}

}
