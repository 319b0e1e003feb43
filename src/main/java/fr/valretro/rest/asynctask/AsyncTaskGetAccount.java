/*
 * Looks up a customer account in the background and forwards the reply object unchanged to the
 * listener's loadView once the task completes on the UI thread.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetCustomerAccountWebService;

public class AsyncTaskGetAccount extends GenericAsyncTask<String, Object, Object>
{
    private ListenerContentWebService listenerWebService;
    private Context                   context;
    private GetCustomerAccountWebService webService;

    public AsyncTaskGetAccount(Context context, ListenerContentWebService listenerWebService)
    {
        super();
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(String... params)
    {
        // Parameters are positional, as execute(email, pNumber); passing fewer than two strings
        // throws when the second one is read.
        String email = params[0];
        String pNumber = params[1];
        // The web service is built from the stored context and handed to the base class before
        // doGet runs.
        webService = new GetCustomerAccountWebService(this.context);
        super.setGenericWebService(webService);
        return webService.doGet(email, pNumber);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        listenerWebService.loadView(result);
    }
}
