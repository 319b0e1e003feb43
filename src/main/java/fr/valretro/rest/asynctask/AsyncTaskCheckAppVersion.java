/*
 * Queries CheckAppVersionWebService in the background and forwards its raw result to loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.CheckAppVersionWebService;

public class AsyncTaskCheckAppVersion extends GenericAsyncTask<String, Object, Object> {

    private Context context;
    private ListenerContentWebService listenerWebService;
    private CheckAppVersionWebService webService;

    public AsyncTaskCheckAppVersion(Context pContext, ListenerContentWebService pListenerWebService) {
        this.context = pContext;
        this.listenerWebService = pListenerWebService;
    }

    /**
     * Ignores params because doGet takes no arguments, so the task may be run with none.
     */
    @Override
    protected Object doInBackground(String... params) {

        Object result = null;

        webService = new CheckAppVersionWebService(context);
        super.setGenericWebService(webService);
        result = webService.doGet();
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The result is forwarded unchanged, including null.
        listenerWebService.loadView(result);
    }
}
