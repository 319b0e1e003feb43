/*
 * Creates an account in the background from a NewAccountSendDTO through CreateNewAccountWebService
 * and forwards the raw result to loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.NewAccountSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.CreateNewAccountWebService;

public class AsyncTaskCreateNewAccount extends GenericAsyncTask<NewAccountSendDTO, Object, Object> {

    private Context context;
    private ListenerContentWebService listenerWebService;
    private CreateNewAccountWebService webService;

    public AsyncTaskCreateNewAccount(Context pCcontext, ListenerContentWebService pListenerWebService) {
        this.context = pCcontext;
        this.listenerWebService = pListenerWebService;
    }

    @Override
    protected Object doInBackground(NewAccountSendDTO... pParams) {
        Object result = null;

        // Only the first DTO is used. Running with none throws ArrayIndexOutOfBoundsException.
        NewAccountSendDTO newAccountSendDTO = pParams[0];

        webService = new CreateNewAccountWebService(context);
        // The web service is handed to GenericAsyncTask before the call starts.
        super.setGenericWebService(webService);
        result = webService.doGet(newAccountSendDTO);

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The result is forwarded unchanged, including null.
        listenerWebService.loadView(result);
    }
}
