/*
 * Sends a reservation change described by a ModifyReservationSendDTO, with the signature token
 * stored at construction, and forwards the response to the listener. doInBackground takes the
 * first DTO, creates a ModifyReservationWebService, passes it to setGenericWebService and returns
 * doGet(dto, token). onPostExecute runs the parent hook, then loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.ModifyReservationSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.ModifyReservationWebService;

public class AsyncTaskModifyReservation extends GenericAsyncTask<ModifyReservationSendDTO, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private ModifyReservationWebService webService;
    /**
     * The same token is sent on every run of this instance.
     */
    private String signatureToken;

    public AsyncTaskModifyReservation(Context context, ListenerContentWebService listenerWebService, String signatureToken) {
        this.context = context;
        this.listenerWebService = listenerWebService;
        this.signatureToken = signatureToken;
    }

    @Override
    protected Object doInBackground(ModifyReservationSendDTO... params) {
        // Callers must pass at least one DTO; only the first is sent.
        final ModifyReservationSendDTO modifyReservationSendDTO = params[0];

        webService = new ModifyReservationWebService(context);
        super.setGenericWebService(webService);
        return webService.doGet(modifyReservationSendDTO, signatureToken);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
