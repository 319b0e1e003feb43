/*
 * Loads the country list in the background with a parameterless GET and forwards the reply to the
 * listener's loadView once the task finishes.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetCountriesWebService;

public class AsyncTaskGetCountries extends GenericAsyncTask<String, Object, Object>
{
    private ListenerContentWebService listenerWebService;
    private Context                   context;
    private GetCountriesWebService webService;

    public AsyncTaskGetCountries(Context context, ListenerContentWebService listenerWebService)
    {
        super();
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(String... params)
    {
        // Any strings passed to execute are ignored, since the request needs no input; the task
        // can be started with no arguments.
        webService = new GetCountriesWebService(context);
        super.setGenericWebService(webService);
        return webService.doGet();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        listenerWebService.loadView(result);
    }

}
