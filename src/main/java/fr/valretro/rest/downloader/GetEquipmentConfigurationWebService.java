/*
 * Gets the configuration for an equipment type with a signed GET: the type is appended to the
 * configuration URL, and the signature token goes to HttpDownload.
 */
package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.EquipmentConfigurationDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

public class GetEquipmentConfigurationWebService extends GenericWebService {

    public GetEquipmentConfigurationWebService(final Context ctx) {
        super(ctx);
    }

    public Object doGet(final String equipmentType, final String signatureToken) {
        Object result = null;

        final HttpDownload hd = new HttpDownload(context, true, signatureToken);
        final Reader reader = hd.get(this, context.getResources().getString(R.string.URL_GET_EQUIPEMENT_CONFIGURATION) + equipmentType );

        if(reader != null) {
            PasserelleReply<EquipmentConfigurationDTO> pr = hd.getContent(reader, this, new TypeToken<PasserelleReply<EquipmentConfigurationDTO>>() {});
            // Returns the EquipmentConfigurationDTO from the reply, typed as Object so callers
            // cast it, or null when there is no reader, no reply or no data.
            result = (pr == null || pr.getData() == null) ? null : pr.getData();
        }
        return result;
    }
}
