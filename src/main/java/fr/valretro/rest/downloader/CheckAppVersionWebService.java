/*
 * Reports the installed app version to the server and returns the CheckAppVersionDTO from the
 * reply, or null. The version name comes from InfoDeviceUtils for the given context.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.CheckAppVersionDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.dto.VersionSendDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;
import fr.valretro.utility.InfoDeviceUtils;

import java.io.Reader;

public class CheckAppVersionWebService extends GenericWebService{

    public CheckAppVersionWebService(Context context) {
        super(context);
    }

    /**
     * Returns the error field inherited from GenericWebService directly, so a task that registered
     * this service sees whatever value that field holds after the request.
     */
    @Override
    public ErrorEntity getError() {
        return error;
    }

    /**
     * Vérifie la version de l'application auprès du serveur
     * @return le DTO de vérification de version, ou null
     */
    public Object doGet() {
        Object result = null;
        // Only the version name is sent; for example, a build named 2.3.1 produces a DTO holding
        // that string.
        VersionSendDTO dto = new VersionSendDTO(InfoDeviceUtils.getVersionName(context));
        Gson gson = new GsonBuilder().create();
        String JSON = gson.toJson(dto);

        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true);
        // No signature token is used for this call.
        Reader reader = httpDownload.post(this, context.getResources().getString(R.string.URL_CHECK_APP_VERSION), JSON);

        if(reader != null){
            TypeToken<PasserelleReply<CheckAppVersionDTO>> type = new TypeToken<PasserelleReply<CheckAppVersionDTO>>() {};
            PasserelleReply<CheckAppVersionDTO> resp = httpDownload.getContent(reader, this, type);
            if (resp != null && resp.getData() != null) {
                result = resp.getData();
            }
        }

        return result;
    }
}
