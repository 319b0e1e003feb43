package fr.valretro.rest.downloader;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import fr.valretro.app.ApplicationContext;
import fr.valretro.model.dto.BookingBilletDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.HttpDownload;

import java.io.Reader;

/**
 * Services de recherche des billets associés à un code de réservation.
 */
public class GetBilletsByDvWebService extends GenericWebService{

    /**
     * Base URL to which the booking code is appended; given by the caller instead of a string
     * resource.
     */
    private String urlGetBilletsByDV;

    public GetBilletsByDvWebService(String urlGetBilletsByDV) {
        // The context comes from ApplicationContext, so none is passed in.
        super(ApplicationContext.getContext());
        this.urlGetBilletsByDV = urlGetBilletsByDV;
    }

    @Override
    public ErrorEntity getError() {
        return error;
    }

    /**
     * Récupération des billets pour un code de réservation (DV)
     * @param bookingId code de réservation
     * @return la réponse du serveur, ou null
     */
    public PasserelleReply<BookingBilletDTO> doGet(String bookingId, String email) {

        PasserelleReply<BookingBilletDTO> result = null;
        //Envoi de l'API
        HttpDownload httpDownload = new HttpDownload(context, true);
        Reader reader = httpDownload.get(this, urlGetBilletsByDV + Uri.encode(bookingId) + "?emailAssocie=" + Uri.encode(email));

        if(reader != null){
            TypeToken<PasserelleReply<BookingBilletDTO>> type = new TypeToken<PasserelleReply<BookingBilletDTO>>() {};
            PasserelleReply<BookingBilletDTO> dto = httpDownload.getContent(reader, this, type);
            if (dto != null) {
                result = dto;
            }
        }
        return result;
    }
}
