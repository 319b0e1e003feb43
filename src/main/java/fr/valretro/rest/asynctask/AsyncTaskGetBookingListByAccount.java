package fr.valretro.rest.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import fr.valretro.R;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.BilletProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.InfoBilletDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.downloader.GetBookingListByAccountWebService;
import fr.valretro.utility.ServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Syncs every booking of an account into the local database, then always reports true and
 * broadcasts a new-booking event.
 */
public class AsyncTaskGetBookingListByAccount extends AsyncTask<String, Boolean, Boolean>
{
    private Context context;
    private ListenerContentWebService listenerWebService;
    protected boolean forceQrCodeRetrieve = false;
    private boolean callback;
    private GetBookingListByAccountWebService webService;

    public AsyncTaskGetBookingListByAccount(Context context, ListenerContentWebService listenerWebService, boolean callback)
    {
        super();
        this.context = context;
        this.listenerWebService = listenerWebService;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        String email = params[0];
        String pNumber = params[1];
        // Any text other than "true" in any case leaves QR code retrieval unforced.
        this.forceQrCodeRetrieve =  Boolean.parseBoolean(params[2]);
        webService = new GetBookingListByAccountWebService(this.context);
        List<BookingDTO> listBookingDTO = webService.doGet(email, pNumber);
        // A null list leaves the local database untouched, and no stale bookings are removed.
        if( listBookingDTO != null )
        {

            // récupérer la liste des id de bookings présents en base sqlite
            // et supprimer ceux qui ne sont pas issus d'un retour du ws à chaque importation
            Set<String> oldIds =
                    TrajetProcessor.getRecordLocatorsForEmail(context, email);


            for( BookingDTO bookingDTO : listBookingDTO )
            {

                String recordLocator = bookingDTO.getNumeroDV();
                List<List<Billet>> listListBillet = new ArrayList<>();
                List<Billet> tmp;
                List<TrajetDTO> listTrajetsDTO = bookingDTO.getTrajets();

                // Detect changes in booking
                Booking oldBooking = BookingProcessor.get(context, recordLocator);

                // check sqlite for all tickets previously retrieved as image
                tmp = BilletProcessor.getList(this.context, recordLocator, false);
                // The list fetched with false is added first and the one with true second;
                // saveTrajets pairs these lists with trips by index, so this order matters.
                if (!tmp.isEmpty())
                    listListBillet.add(tmp);

                // if has two trips
                if( bookingDTO.getTrajets().size() > 1){
                    // A second stored list is looked up only when the booking has more than one
                    // trip.
                    tmp = BilletProcessor.getList(this.context, recordLocator, true);
                    if (!tmp.isEmpty())
                        listListBillet.add(tmp);
                }

                // no tickets stored yet: build them from the trips' passenger info
                if( listListBillet.isEmpty() &&  listTrajetsDTO != null && listTrajetsDTO.size() > 0 ) {
                    // Tickets are built only when the first trip carries passenger info; otherwise
                    // the list stays empty.
                    List<InfoBilletDTO> listInfoPassager = listTrajetsDTO.get(0).getInfoPassagers();
                    if (listInfoPassager != null && listInfoPassager.size() > 0) {
                        for (TrajetDTO trajetDTO : bookingDTO.getTrajets()) {
                            // A direction value of 1 sets the flag; any other value clears it.
                            listListBillet.add(BilletProcessor.trajetDTOListBillet(trajetDTO, recordLocator, trajetDTO.getTrajetDirection().intValue() == 1));
                        }
                    }
                }

                // flag if any ticket has no QR code yet
                boolean oneEmpty = false;
                for( List<Billet> lst: listListBillet)
                    for( Billet b: lst)
                        if ( b.getBilletQRCode() == null ){
                            // The break leaves only the inner loop; the outer loop keeps scanning,
                            // which cannot clear the flag.
                            oneEmpty = true;
                            break;
                        }

                // The old booking was read before this write, so the modification-date check below
                // compares against the previous stored value.
                BookingProcessor.insert( this.context, bookingDTO );

                // Each trip takes the ticket list at the same index, or an empty list when there is
                // none; a null trip list throws.
                saveTrajets( listTrajetsDTO,  listListBillet, recordLocator, bookingDTO.getEmailAssocie(), bookingDTO);

                // Tickets are reloaded when forced, when the booking is new, when any ticket lacks
                // a QR code, or when the modification date differs.
                if( this.forceQrCodeRetrieve || oldBooking == null || oneEmpty || oldBooking.getDateModification() != bookingDTO.getDateModification())
                    ServiceUtils.loadBilletAsync( this.context, recordLocator, bookingDTO.getEmailAssocie());

                // delete this booking from the original all ids set.
                oldIds.remove( recordLocator);
            }

            // delete Ids not present in original ws call
            for(String id : oldIds){
                // Bookings stored for this email but missing from the reply lose all their trips.
                TrajetProcessor.deleteAllTrajetForIdBooking(this.context, id);
            }
        }


        // True is returned even when the service gives null, so the broadcast is always sent.
        return true;
    }

    protected void saveTrajets( List<TrajetDTO> listTrajetsDTO, List<List<Billet>> listListBillet, String idBooking, String email, BookingDTO bookingDTO)
    {
        // Requires a non-null trip list; trips without a ticket list get an empty one.
        for( int i = 0; i < listTrajetsDTO.size(); i++)
        {
            List<Billet> listBillet = i < listListBillet.size() ? listListBillet.get(i) : new ArrayList<Billet>();
            saveTrajet( listTrajetsDTO.get(i), listBillet, idBooking, email, bookingDTO );
        }
    }

    private boolean saveTrajet( TrajetDTO trajetDTO, List<Billet> listBillet, String idBooking, String email, BookingDTO bookingDTO)
    {
        boolean status = true;
        Trajet trajet = TrajetProcessor.trajetDTOToTrajet(bookingDTO, trajetDTO, listBillet, idBooking,email);
        status = TrajetProcessor.updateData(context, trajet);
        return status;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        // Unboxing would throw on null, but doInBackground only ever returns true.
        if( result )
            sendBroadcast();
        // With callback false the listener is not notified; only the broadcast goes out.
        if( this.callback )
            this.listenerWebService.loadView(result);
    }

    private void sendBroadcast()
    {
        Intent intent = new Intent();
        // The action name comes from a string resource, so receivers must register for that same
        // resource value.
        intent.setAction(context.getResources().getString(R.string.ACTION_EVENT_NEW_BOOKING));
        context.sendBroadcast(intent);
    }
}
