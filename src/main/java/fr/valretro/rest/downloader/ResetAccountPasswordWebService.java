/*
 * Asks the server to reset an account password. The given email is wrapped in an
 * AccountResetPasswordSendDTO, serialized to JSON and posted to the configured URL. The method
 * returns the AccountResetPasswordDTO from the reply, or null when the stream, reply or data is
 * missing.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.AccountResetPasswordDTO;
import fr.valretro.model.dto.AccountResetPasswordSendDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 *  Reset Account Password Web Service
 * 
 *
 */
public class ResetAccountPasswordWebService extends GenericWebService {
	
	public ResetAccountPasswordWebService(Context context) {
		super(context);
	}
	
	public Object doGet(String email) {
		Object o = null;
		// The email is the only input. If it is null, default Gson leaves that field out of the
		// body entirely.
		AccountResetPasswordSendDTO doResetPassword = new AccountResetPasswordSendDTO(email);
		String sJsonBody = new GsonBuilder().create().toJson(doResetPassword);
		HttpDownload httpDownload = new HttpDownload(context, true);
		// The method is named doGet, but the request is a POST carrying the JSON body, with no
		// signature token.
		Reader isStream = httpDownload.post(this, context.getResources().getString(R.string.URL_RESET_ACCOUNT_PASSWORD), sJsonBody);
		if (isStream != null) {
			PasserelleReply<AccountResetPasswordDTO> response = httpDownload.getContent(isStream, this, new TypeToken<PasserelleReply<AccountResetPasswordDTO>>() {});
			// The nested ifs have no braces, so the inner if is the single statement of the outer
			// one. Only o is set, and only when both the reply and its data are non-null.
			if(response != null) 
				if(response.getData() != null) 
					o = response.getData();
		}
		return o;
	}
}
