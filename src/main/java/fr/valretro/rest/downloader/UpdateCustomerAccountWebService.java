/*
 * Updates the customer account by posting an AccountUpdateDTO as JSON to the configured URL. It
 * returns the AccountDTO from the PasserelleReply, or null when the stream, reply or data is
 * missing. No signature token is handed to HttpDownload.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.AccountDTO;
import fr.valretro.model.dto.AccountUpdateDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 * Service Web de modification de compte utilisateur
 * 
 *
 */
public class UpdateCustomerAccountWebService extends GenericWebService {

	public UpdateCustomerAccountWebService(Context context) {
		super(context);
	}
	
	public Object doGet(AccountUpdateDTO accountUpdate) {
		
		Object o = null;
		
		// Default Gson settings omit null fields, so only the account fields that are set are
		// sent.
		String sBodyJson = new GsonBuilder().create().toJson(accountUpdate);
		
		HttpDownload httpDownload = new HttpDownload(context, true);
		
		// The method is named doGet, but it posts the JSON body.
		Reader isStream = httpDownload.post(this, context.getResources().getString(R.string.URL_UPDATE_CUSTOMER_ACCOUNT), sBodyJson);
		
		if(isStream != null) {
			
			// The reply carries a full AccountDTO, which is typed differently from the update DTO
			// that was sent.
			PasserelleReply<AccountDTO> response = httpDownload.getContent(isStream, this, new TypeToken<PasserelleReply<AccountDTO>>() {});
			
			if(response != null) {
				if(response.getData() != null) o = response.getData();
			}
		}
		
		return o;
	}

}
