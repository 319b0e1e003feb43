/*
 * Calls LogOnAnonymousWebService.doGet with no input and passes the response to the listener.
 * doInBackground builds the service, passes it to setGenericWebService and returns doGet().
 * onPostExecute calls the parent hook first, then loadView with that result, which may be null.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.LogOnAnonymousWebService;

public class AsyncTaskLogOnAnonymous extends GenericAsyncTask<Void, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private LogOnAnonymousWebService webService;

    public AsyncTaskLogOnAnonymous(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        // A fresh service is built on each run.
        webService = new LogOnAnonymousWebService(context);
        super.setGenericWebService(webService);

        return webService.doGet();
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
