/*
 * Sends a CommitReservationSendDTO in the background through CommitReservationWebService, with the
 * signature token given at construction, and forwards the raw result to loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.CommitReservationSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.CommitReservationWebService;

public class AsyncTaskCommitReservation extends GenericAsyncTask<CommitReservationSendDTO, Object, Object> {

    private CommitReservationWebService webService;
    private Context context;
    private ListenerContentWebService listenerWebService;
    /**
     * Passed with the request exactly as given, null included.
     */
    private String signatureToken;

    public AsyncTaskCommitReservation(Context pContext, ListenerContentWebService pListenerWebService, String pSignatureToken) {
        this.context = pContext;
        this.listenerWebService = pListenerWebService;
        this.signatureToken = pSignatureToken;
    }

    @Override
    protected Object doInBackground(CommitReservationSendDTO... params) {
        Object result = null;

        // Only the first DTO is used. Running with none throws ArrayIndexOutOfBoundsException.
        CommitReservationSendDTO commitReservationSendDTO = params[0];
        webService = new CommitReservationWebService(context);
        super.setGenericWebService(webService);

        result = webService.doGet(commitReservationSendDTO, signatureToken);

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The listener receives whatever doGet returned and must tell success from failure itself.
        listenerWebService.loadView(result);
    }
}
