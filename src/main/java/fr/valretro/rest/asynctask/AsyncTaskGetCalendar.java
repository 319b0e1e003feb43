/*
 * Requests calendar data in the background with the DTO passed to execute, then hands the web
 * service's reply to the listener's loadView on the UI thread.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.GetCalendarSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetCalendarWebService;

public class AsyncTaskGetCalendar extends GenericAsyncTask<GetCalendarSendDTO, Object, Object>
{
    private ListenerContentWebService listenerWebService;
    private Context                   context;
    private GetCalendarWebService webService;

    public AsyncTaskGetCalendar(Context context, ListenerContentWebService listenerWebService)
    {
        super();
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(GetCalendarSendDTO... params)
    {
        // Only params[0] is used; calling execute with no DTO throws here.
        GetCalendarSendDTO getCalendarSendDTO = params[0];
        // A fresh web service is created on each run and registered with the base class before
        // doGet is called.
        webService = new GetCalendarWebService(context);
        super.setGenericWebService(webService);
        return webService.doGet(getCalendarSendDTO);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        listenerWebService.loadView(result);
    }
}
