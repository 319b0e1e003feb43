/*
 * Runs the sell-services request off the UI thread. doInBackground builds a SellServicesWebService
 * and registers it with the base task so getError can read its error, then sends the first DTO
 * with the signature token. onPostExecute hands the result, possibly null, to the listener's
 * loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.SellServicesSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.SellServicesWebService;

public class AsyncTaskSellServices extends GenericAsyncTask<SellServicesSendDTO, Object, Object>{

    private Context context;
    private ListenerContentWebService listenerWebService;
    private String signatureToken;
    private SellServicesWebService webService;

    public AsyncTaskSellServices(Context context, ListenerContentWebService listenerWebService, String signatureToken) {
        this.context = context;
        this.listenerWebService = listenerWebService;
        this.signatureToken = signatureToken;
    }

    @Override
    protected Object doInBackground(SellServicesSendDTO... params) {
        // Only the first DTO is used; executing with no argument throws, because the length is not
        // checked here.
        SellServicesSendDTO data = params[0];
        webService = new SellServicesWebService(context);
        super.setGenericWebService(webService);
        return webService.doGet(data, signatureToken);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        listenerWebService.loadView(o);
    }
}
