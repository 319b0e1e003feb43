/*
 * Sends a store-satisfaction DTO in the background through StoreSatisfactionWebService and
 * delivers whatever it returns to the listener on the UI thread via loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.StoreSatisfactionDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.StoreSatisfactionWebService;

public class AsyncTaskStoreSatisfaction extends GenericAsyncTask<StoreSatisfactionDTO, Object, Object>{

    private Context context;
    private ListenerContentWebService listenerWebService;
    private StoreSatisfactionWebService webService;

    public AsyncTaskStoreSatisfaction(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(StoreSatisfactionDTO... params) {
        StoreSatisfactionDTO data = params[0];
        webService = new StoreSatisfactionWebService(context);
        // The service is registered before the call so that getError, read after a null result,
        // reports this request's error instead of the configured default one.
        super.setGenericWebService(webService);
        return webService.doGet(data);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        listenerWebService.loadView(o);
    }
}
