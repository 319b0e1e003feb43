/*
 * Fetches booking information for a resource locator and a return-ticket flag, then forwards the
 * outcome to the listener. doInBackground builds a GetGemBookingInfoWebService and passes it to
 * setGenericWebService only when both strings are supplied, and returns doGet's result.
 * onPostExecute passes that result to loadView after the parent hook.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetGemBookingInfoWebService;

public class AsyncTaskGetGemBookingInfo extends GenericAsyncTask<String, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetGemBookingInfoWebService webService;

    public AsyncTaskGetGemBookingInfo(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object result = null;
        // With fewer than two parameters no service is created or handed to the parent, and null
        // goes to the listener.
        if (params.length >= 2) {
            final String resourceLocator = params[0];
            final String hasReturnTicket = params[1];

            webService = new GetGemBookingInfoWebService(context);
            super.setGenericWebService(webService);
            result = webService.doGet(resourceLocator, hasReturnTicket);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
