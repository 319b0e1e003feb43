/*
 * Fetches the animation list for one train in the background and hands the result of
 * GetAnimationListWebService.doGet to the listener's loadView on the UI thread.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetAnimationListWebService;

public class AsyncTaskGetAnimationList extends GenericAsyncTask<Integer, Object, Object>
{
    private ListenerContentWebService listenerWebService;
    private Context                   context;
    private GetAnimationListWebService webService;

    public AsyncTaskGetAnimationList(Context context, ListenerContentWebService listenerWebService)
    {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(Integer... params)
    {
        // The train number is the first Integer passed to execute; it stays an Integer, so a null
        // value reaches doGet unchanged.
        Integer trainNumber = params[0];
        webService = new GetAnimationListWebService(context);
        super.setGenericWebService(webService);
        return webService.doGet(trainNumber);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        listenerWebService.loadView(result);
    }
}
