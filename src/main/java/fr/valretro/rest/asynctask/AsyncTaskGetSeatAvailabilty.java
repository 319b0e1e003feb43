/*
 * Fetches seat availability for a resource locator, passing the signature token held since
 * construction, and sends the result to the listener. doInBackground reads the locator from
 * params[0], creates a GetSeatAvailabiltyWebService and passes it to setGenericWebService. It then
 * returns doGet(locator, token). onPostExecute runs the parent hook first and then loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetSeatAvailabiltyWebService;

public class AsyncTaskGetSeatAvailabilty extends GenericAsyncTask<String, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetSeatAvailabiltyWebService webService;
    private String signatureToken;

    public AsyncTaskGetSeatAvailabilty(Context context, ListenerContentWebService listenerWebService, String signatureToken) {
        this.context = context;
        this.listenerWebService = listenerWebService;
        this.signatureToken = signatureToken;
    }

    @Override
    protected Object doInBackground(String... params) {
        // At least one parameter is required, and any further ones are ignored.
        final String resourceLocator = params[0];
        webService = new GetSeatAvailabiltyWebService(context);
        super.setGenericWebService(webService);
        return webService.doGet(resourceLocator, signatureToken);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
