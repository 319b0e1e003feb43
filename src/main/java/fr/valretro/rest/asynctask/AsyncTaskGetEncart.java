/*
 * Fetches an encart for a category id given as the first parameter and forwards the response to
 * the listener. doInBackground builds a GetEncartWebService, passes it to setGenericWebService and
 * returns doGet(catId). onPostExecute runs the parent hook, then calls loadView with that value.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetEncartWebService;

public class AsyncTaskGetEncart extends GenericAsyncTask<String, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetEncartWebService webService;

    public AsyncTaskGetEncart(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(String... params) {
        // Extra parameters are ignored, and an empty call throws on params[0].
        final String catId = params[0];
        webService = new GetEncartWebService(context);
        super.setGenericWebService(webService);

        return webService.doGet(catId);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
