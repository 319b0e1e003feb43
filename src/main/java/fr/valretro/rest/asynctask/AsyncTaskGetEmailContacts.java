/*
 * Fetches email contacts with no input. doInBackground creates a GetEmailContactsWebService,
 * passes it to setGenericWebService and returns its doGet result unchanged. onPostExecute calls
 * the parent hook first, then forwards that result, null included, to the listener's loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetEmailContactsWebService;

public class AsyncTaskGetEmailContacts extends GenericAsyncTask<Void, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetEmailContactsWebService webService;

    public AsyncTaskGetEmailContacts(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(Void... params) {
        // A new service instance is made on each run and kept in the field.
        webService = new GetEmailContactsWebService(context);
        super.setGenericWebService(webService);
        return webService.doGet();
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
