/*
 * Fetches supervisor data for a train id on a given date and forwards it to the listener. When at
 * least two parameters are given, doInBackground passes a new GetSupervisorWebService to
 * setGenericWebService and returns doGet(id, date). onPostExecute passes that result to loadView
 * after the parent hook.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetSupervisorWebService;

public class AsyncTaskGetSupervisor extends GenericAsyncTask<String, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetSupervisorWebService webService;

    public AsyncTaskGetSupervisor(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object result = null;
        // Fewer than two parameters skip the call entirely and deliver null to the listener.
        if (params.length >= 2) {
            final String idTrain = params[0];
            final String date = params[1];
            webService = new GetSupervisorWebService(context);
            super.setGenericWebService(webService);
            result = webService.doGet(idTrain, date);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
