/*
 * Sends a reservation request off the UI thread. doInBackground builds a DoReservationWebService,
 * hands it to the base class, and calls doGet with the request DTO and the signature token given
 * to the constructor. onPostExecute then passes whatever doGet returned, possibly null, to the
 * listener's loadView on the UI thread.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.DoReservationSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.DoReservationWebService;

public class AsyncTaskDoReservation extends GenericAsyncTask<DoReservationSendDTO, Object, Object>
{
    private ListenerContentWebService listenerWebService;
    private Context                   context;
    private DoReservationWebService   webService;
    private String                    signatureToken;

    public AsyncTaskDoReservation(Context context, ListenerContentWebService listenerWebService, String signatureToken)
    {
        super();
        this.context = context;
        this.listenerWebService = listenerWebService;
        this.signatureToken = signatureToken;
    }

    @Override
    protected Object doInBackground(DoReservationSendDTO... params)
    {
        // Only the first parameter is read, so execute must get at least one DTO; any extra ones
        // are ignored.
        DoReservationSendDTO bookingRequestDTO = params[0];
        webService = new DoReservationWebService(this.context);
        super.setGenericWebService(webService);
        return webService.doGet(bookingRequestDTO, this.signatureToken);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        listenerWebService.loadView(result);
    }
}
