/*
 * Sends an AssignSeatSendDTO in the background through AssignSeatWebService, with the signature
 * token given at construction, and forwards the raw result to loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.AssignSeatSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.AssignSeatWebService;

public class AsyncTaskAssignSeat extends GenericAsyncTask<AssignSeatSendDTO, Object, Object> {

    private AssignSeatWebService webService;
    private Context context;
    private ListenerContentWebService listenerWebService;
    /**
     * Passed with the request exactly as given, null included.
     */
    private String signatureToken;

    public AsyncTaskAssignSeat(Context pContext, ListenerContentWebService pListenerWebService, String pSignatureToken) {
        this.context = pContext;
        this.listenerWebService = pListenerWebService;
        this.signatureToken = pSignatureToken;
    }

    @Override
    protected Object doInBackground(AssignSeatSendDTO... params) {
        Object result = null;

        // Only the first DTO is used. Running with none throws ArrayIndexOutOfBoundsException.
        AssignSeatSendDTO assignSeatSendDTO = params[0];
        webService = new AssignSeatWebService(context);
        super.setGenericWebService(webService);

        // The token goes along as an argument of each call rather than being stored in the web
        // service.
        result = webService.doGet(assignSeatSendDTO, signatureToken);

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        listenerWebService.loadView(result);
    }
}
