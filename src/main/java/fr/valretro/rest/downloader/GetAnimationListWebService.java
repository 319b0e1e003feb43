package fr.valretro.rest.downloader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import fr.valretro.R;
import fr.valretro.model.dto.AnimationDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;
import java.util.List;

/*
*   Web service d'appel des animations proposés pour un vol
*/
public class GetAnimationListWebService extends GenericWebService {

    public GetAnimationListWebService(Context context) {
        super(context);
    }

    /**
     * Requete de récupération de la liste des animations
     * @param idFlight identifiant du vol
     * @return la première animation de la liste, ou null
     */
    public Object doGet(Integer idFlight) {
        Object result = null;

        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true);
        Reader reader = httpDownload.get(
                this,
                context.getResources().getString(R.string.URL_GET_ANIMATION_LIST)+ idFlight
        );

        if (reader != null) {
            TypeToken<PasserelleReply<List<AnimationDTO>>> type = new TypeToken<PasserelleReply<List<AnimationDTO>>>() {};
            PasserelleReply<List<AnimationDTO>> resp = httpDownload.getContent(reader, this, type);
            // Only the first animation is returned; an empty list or a null first entry gives
            // null, just like a failed request.
            if (resp != null && resp.getData() != null && resp.getData().size() > 0 && resp.getData().get(0) != null) {
                result = resp.getData().get(0);
            }
        }
        return result;
    }
}
