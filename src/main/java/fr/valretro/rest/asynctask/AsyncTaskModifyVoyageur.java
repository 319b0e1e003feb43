/*
 * Submits an edited favourite traveller through doPost and hands the response to the listener.
 * doInBackground takes the first FavoriteTravelerDTO, passes a new ModifyVoyageurWebService to
 * setGenericWebService and returns doPost(dto). onPostExecute calls the parent hook, then
 * loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.FavoriteTravelerDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.ModifyVoyageurWebService;

public class AsyncTaskModifyVoyageur extends GenericAsyncTask<FavoriteTravelerDTO, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private ModifyVoyageurWebService webService;

    public AsyncTaskModifyVoyageur(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(FavoriteTravelerDTO... params) {
        // No signature token is passed, and an empty call throws on params[0].
        final FavoriteTravelerDTO favoriteTravelerDTO = params[0];
        webService = new ModifyVoyageurWebService(context);
        super.setGenericWebService(webService);

        return webService.doPost(favoriteTravelerDTO);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
