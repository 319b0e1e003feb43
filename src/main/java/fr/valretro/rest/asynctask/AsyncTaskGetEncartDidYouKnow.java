/*
 * Fetches the GetEncartDidYouKnow content for a context value, optionally with a destination
 * station, and forwards the result to the listener. The first parameter is required, and a second
 * one, when present, is the destination. doInBackground passes a fresh
 * GetEncartDidYouKnowWebService to setGenericWebService and returns its doGet result.
 * onPostExecute hands that result to loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetEncartDidYouKnowWebService;

public class AsyncTaskGetEncartDidYouKnow extends GenericAsyncTask<String, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetEncartDidYouKnowWebService webService;

    public AsyncTaskGetEncartDidYouKnow(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(String... params) {
        final String valContext = params[0];
        String destinationStation = null;
        if (params.length > 1) {
            destinationStation = params[1];
        }
        webService = new GetEncartDidYouKnowWebService(context);
        super.setGenericWebService(webService);

        // Either branch calls doGet with the context and the destination or null: params {"ctx"}
        // gives a null destination.
        return (destinationStation != null) ? webService.doGet(valContext, destinationStation) : webService.doGet(valContext, null);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
