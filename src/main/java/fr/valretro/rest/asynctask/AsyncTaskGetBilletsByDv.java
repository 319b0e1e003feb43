/*
 * Downloads the tickets of one booking and stores them locally, returning only an error message to
 * the listener. When the reply has data, getBilletsByDv saves its tickets. When data is missing,
 * it clears the booking's stored tickets and records the reply's error. doInBackground then
 * returns that message or an empty string.
 */
package fr.valretro.rest.asynctask;

import fr.valretro.app.ApplicationContext;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.BilletProcessor;
import fr.valretro.model.dto.BookingBilletDTO;
import fr.valretro.model.dto.EmbarquementTrajetDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.entity.Billet;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetBilletsByDvWebService;

import java.util.List;

public class AsyncTaskGetBilletsByDv extends GenericAsyncTask<String, Object, Object> {

    private ListenerContentWebService listenerWebService;
    private GetBilletsByDvWebService webService;
    private String path;
    private String urlGetBilletsByDV;
    private String urlMainWebServices;


    private static final int CODE_ERREUR_GENERATION_QRCODE = 9;

    public AsyncTaskGetBilletsByDv(String urlGetBilletsByDV, ListenerContentWebService listenerWebService, String urlMainWebServices, String path) {
        super();
        this.urlGetBilletsByDV = urlGetBilletsByDV;
        this.urlMainWebServices = urlMainWebServices;
        this.listenerWebService = listenerWebService;
        this.path = path;
    }

    @Override
    protected String doInBackground(String... params) {
        // Positional parameters, as execute(idBooking, pNumber).
        String idBooking = params[0];
        String pNumber   = params[1];
        webService = new GetBilletsByDvWebService( this.urlGetBilletsByDV);
        super.setGenericWebService(webService);
        getBilletsByDv(idBooking, pNumber);
        // Returns the recorded error message when one is set and has text, otherwise "".
        // getBilletsByDv records nothing itself when doGet returns null, so in that case the
        // result depends only on what the web service recorded.
        return (webService != null && webService.getError() != null && webService.getError().hasMessage() ? webService.getError().getMessage() : "" );
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        listenerWebService.loadView(o);
    }

    private void getBilletsByDv( String idBooking, String pNumber )
    {
        PasserelleReply<BookingBilletDTO> passerelleReply = this.webService.doGet(idBooking, pNumber);
        if( passerelleReply != null )
        {
            if( passerelleReply.getData() != null)
                saveBillets( passerelleReply.getData());
            else {
                // When the reply carries no data, tickets already stored for this booking are
                // removed. The reply's title and error message are then recorded on the web
                // service, for doInBackground to return.
                BilletProcessor.deleteBilletsReservation(ApplicationContext.getContext(),idBooking);
                webService.setError(passerelleReply.getTitre(), passerelleReply.getMessageErreur());
            }
        }
    }

    private void saveBillets( BookingBilletDTO bookingBilletDTO )
    {
        if ( bookingBilletDTO != null) {
            for (EmbarquementTrajetDTO embarquementTrajetDTO : bookingBilletDTO.getEmbarquementTrajet()) {
                // The direction match is case-insensitive through upper-casing, so "aller" or
                // "Aller" count the same as "ALLER". Any other value is passed to the converter as
                // true in its third argument.
                boolean isAller = embarquementTrajetDTO.getTrajetDirection().toUpperCase().equals("ALLER");
                List<Billet> listBillets = BilletProcessor.embarquementTrajetDTOListBillet(embarquementTrajetDTO, bookingBilletDTO.getNumeroDV(), !isAller);
                for (Billet b : listBillets) {
                    BilletProcessor.insert(ApplicationContext.getContext(), b);
                }
            }
        }
    }

}
