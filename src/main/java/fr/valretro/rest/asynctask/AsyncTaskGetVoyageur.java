/*
 * Fetches traveller data described by a GetVoyageurSendDTO and forwards the response to the
 * listener. doInBackground creates a GetVoyageurWebService, passes it to setGenericWebService and
 * returns doGet for the first DTO. onPostExecute runs the parent hook, then loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.GetVoyageurSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetVoyageurWebService;

public class AsyncTaskGetVoyageur extends GenericAsyncTask<GetVoyageurSendDTO, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetVoyageurWebService webService;

    public AsyncTaskGetVoyageur(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(GetVoyageurSendDTO... params) {
        // An empty call returns null before any service is created, so the listener receives null
        // and nothing is handed to setGenericWebService.
        if (params.length <= 0) {
            return null;
        }
        webService = new GetVoyageurWebService(context);
        final GetVoyageurSendDTO getVoyageurSendDTO = params[0];
        super.setGenericWebService(webService);

        return webService.doGet(getVoyageurSendDTO);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
