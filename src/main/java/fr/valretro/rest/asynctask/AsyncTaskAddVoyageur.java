/*
 * Posts a FavoriteTravelerDTO in the background through AddVoyageurWebService and forwards the raw
 * result to loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.FavoriteTravelerDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.AddVoyageurWebService;

public class AsyncTaskAddVoyageur extends GenericAsyncTask<FavoriteTravelerDTO, Object, Object> {

    private AddVoyageurWebService webService;
    private Context context;
    private ListenerContentWebService listenerWebService;

    public AsyncTaskAddVoyageur(Context pContext, ListenerContentWebService pListenerWebService) {
        this.context = pContext;
        this.listenerWebService = pListenerWebService;
    }

    @Override
    protected Object doInBackground(FavoriteTravelerDTO... params) {

        Object result = null;

        // Only params[0] is used. Running with no DTO throws ArrayIndexOutOfBoundsException.
        FavoriteTravelerDTO favoriteTravelerDTO = params[0];
        webService = new AddVoyageurWebService(context);
        super.setGenericWebService(webService);
        // Unlike the sibling tasks, this one calls doPost rather than doGet.
        result = webService.doPost(favoriteTravelerDTO);

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The result is forwarded unchanged, including null.
        listenerWebService.loadView(result);
    }
}
