/*
 * Fetches the configuration for one equipment type, sending the signature token given at
 * construction, and hands the response to the listener. doInBackground reads the type from
 * params[0], builds a GetEquipmentConfigurationWebService and passes it to setGenericWebService.
 * It then returns doGet(type, token). onPostExecute calls the parent hook before loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetEquipmentConfigurationWebService;

public class AsyncTaskGetEquipmentConfiguration extends GenericAsyncTask<String, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetEquipmentConfigurationWebService webService;
    /**
     * Fixed for the life of this task instance, so a different token needs a new task.
     */
    private String signatureToken;

    public AsyncTaskGetEquipmentConfiguration(Context context, ListenerContentWebService listenerWebService, String signatureToken) {
        this.context = context;
        this.listenerWebService = listenerWebService;
        this.signatureToken = signatureToken;
    }

    @Override
    protected Object doInBackground(String... params) {
        final String equipementType = params[0];
        webService = new GetEquipmentConfigurationWebService(context);
        super.setGenericWebService(webService);
        return webService.doGet(equipementType, signatureToken);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
