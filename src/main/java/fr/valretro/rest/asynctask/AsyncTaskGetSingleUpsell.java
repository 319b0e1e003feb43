/*
 * Fetches the single upsell SSR for a booking id and hands it to the listener. doInBackground
 * takes the id from params[0], passes a new GetSingleUpsellSsrWebService to setGenericWebService
 * and returns doGet(id). Unlike AsyncTaskGetSSRForBooking, it sends no signature token.
 * onPostExecute forwards the result after the parent hook, and an empty call throws on params[0].
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetSingleUpsellSsrWebService;

/**
 * Vente additionnelle Upsell
 */
public class AsyncTaskGetSingleUpsell extends GenericAsyncTask<String, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetSingleUpsellSsrWebService webService;

    public AsyncTaskGetSingleUpsell(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(String... params) {
        final String idBooking = params[0];
        webService = new GetSingleUpsellSsrWebService(context);
        super.setGenericWebService(webService);
        return webService.doGet(idBooking);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
