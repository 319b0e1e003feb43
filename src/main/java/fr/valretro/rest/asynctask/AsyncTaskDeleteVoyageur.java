/*
 * Sends a VoyageurDeleteSendDTO in the background through DeleteVoyageurWebService and forwards
 * the result to loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.VoyageurDeleteSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.DeleteVoyageurWebService;

public class AsyncTaskDeleteVoyageur extends GenericAsyncTask<VoyageurDeleteSendDTO, Object, Object> {

    private Context context;
    private ListenerContentWebService listenerWebService;
    private DeleteVoyageurWebService webService;

    public AsyncTaskDeleteVoyageur(Context pContext, ListenerContentWebService pListenerWebService) {
        this.context = pContext;
        this.listenerWebService = pListenerWebService;
    }

    @Override
    protected Object doInBackground(VoyageurDeleteSendDTO... params) {

        Object result = null;

        // Unlike the sibling tasks, an empty params array is tolerated: no web service is created,
        // no request is made, and null is returned.
        if (params.length > 0) {

            webService = new DeleteVoyageurWebService(context);
            VoyageurDeleteSendDTO voyageurDeleteSendDTO = params[0];
            super.setGenericWebService(webService);
            result = webService.doGet(voyageurDeleteSendDTO);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Runs even when no request was made, so the listener must handle a null result.
        listenerWebService.loadView(result);
    }
}
