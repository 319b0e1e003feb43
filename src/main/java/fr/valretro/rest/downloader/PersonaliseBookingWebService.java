/*
 * Posts a personalisation request for a booking as JSON. It unwraps the PasserelleReply into a
 * BookingDTO. The method serializes the send DTO, posts it to the configured URL without a
 * signature token, and returns the data or null.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.dto.PersonaliseBookingSendDTO;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 * Service Web pour la Personalisée de réservation
 * 
 *
 */
public class PersonaliseBookingWebService extends GenericWebService {
	
	public PersonaliseBookingWebService(Context context) {
		super(context);
	}
	
	public Object doPost(PersonaliseBookingSendDTO booking) {
		
		Object o = null;
		
		// Default Gson settings drop null fields, so only the fields that are set reach the
		// server.
		String sJsonBody = new GsonBuilder().create().toJson(booking);
		
		HttpDownload httpDownload = new HttpDownload(context, true);
		
		// No token is passed here, unlike the reservation and sale services, which use the
		// three-argument constructor.
		Reader isStream = httpDownload.post(this, context.getResources().getString(R.string.URL_PERSONALISE_BOOKING), sJsonBody);
		
		if(isStream != null) {
			
			// The reply is read as a full BookingDTO, so the caller gets the booking as the server
			// returns it after the change.
			PasserelleReply<BookingDTO> response = httpDownload.getContent(isStream, this, new TypeToken<PasserelleReply<BookingDTO>>() {});

			if(response != null) {
				if(response.getData() != null) o = response.getData();
			}
			
		}
		
		return o;
	}
	
}
