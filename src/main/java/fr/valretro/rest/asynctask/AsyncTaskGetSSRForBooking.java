/*
 * Fetches the SSR data for one booking id, sending the signature token stored at construction, and
 * hands the response to the listener. doInBackground takes the id from params[0], passes a new
 * GetSSRForBookingWebService to setGenericWebService and returns doGet(id, token). onPostExecute
 * calls the parent hook, then loadView with that value.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetSSRForBookingWebService;

public class AsyncTaskGetSSRForBooking extends GenericAsyncTask<String, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetSSRForBookingWebService webService;
    private String signatureToken;

    public AsyncTaskGetSSRForBooking(Context context, ListenerContentWebService listenerWebService, String signatureToken) {
        this.context = context;
        this.listenerWebService = listenerWebService;
        this.signatureToken = signatureToken;
    }

    @Override
    protected Object doInBackground(String... params) {
        // Only the first parameter is read, and an empty call throws.
        final String idBooking = params[0];
        webService = new GetSSRForBookingWebService(context);
        super.setGenericWebService(webService);
        return webService.doGet(idBooking, signatureToken);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
