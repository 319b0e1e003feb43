/*
 * Queries best prices per day by POST in the background and returns a two-slot array holding the
 * web service reply and the page number taken from the request DTO. onPostExecute passes that
 * array to the listener's loadView, so the listener gets the page number together with the reply
 * it belongs to.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.GetBestPricesPerDaySendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetBestPricesPerDayWebService;

public class AsyncTaskGetBestPricesPerDay extends GenericAsyncTask<GetBestPricesPerDaySendDTO, Object[], Object[]>
{
    private Context                   context;
    private ListenerContentWebService listenerWebService;
    private String                    signatureToken;

    public AsyncTaskGetBestPricesPerDay(Context context, ListenerContentWebService listenerWebService, String signatureToken)
    {
        super();
        this.context = context;
        this.listenerWebService = listenerWebService;
        this.signatureToken = signatureToken;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Object[] doInBackground(GetBestPricesPerDaySendDTO... params)
    {
        Object result[] = null;
        // With no parameters the task skips the request and returns null, which the listener then
        // receives.
        if( params.length < 1 )
            return result;

        GetBestPricesPerDaySendDTO getBestPricesPerDaySendDTO = params[0];
        GetBestPricesPerDayWebService webService = new GetBestPricesPerDayWebService(this.context);
        super.setGenericWebService(webService);

        // Slot 0 holds the reply from doPost and slot 1 the requested page number; for example, a
        // request for page 3 yields {reply, 3}.
        result = new Object[2];
        result[0] = webService.doPost(getBestPricesPerDaySendDTO, this.signatureToken);
        result[1] = getBestPricesPerDaySendDTO.getPageNumber();
        return result;
    }

    @Override
    protected void onPostExecute(Object[] result)
    {
        super.onPostExecute(result);
        listenerWebService.loadView(result);
    }
}
