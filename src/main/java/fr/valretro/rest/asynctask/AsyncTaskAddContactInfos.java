/*
 * Sends an AddContactInfosSendDTO in the background through AddContactInfosWebService, with the
 * signature token given at construction, and forwards the raw result to loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.AddContactInfosSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.AddContactInfosWebService;

public class AsyncTaskAddContactInfos extends GenericAsyncTask<AddContactInfosSendDTO, Object, Object> {

    private AddContactInfosWebService webService;
    private Context context;
    private ListenerContentWebService listenerWebService;
    /**
     * Passed with the request exactly as given, null included.
     */
    private String signatureToken;

    public AsyncTaskAddContactInfos(Context pContext, ListenerContentWebService pListenerWebService, String pSignatureToken) {
        this.context = pContext;
        this.listenerWebService = pListenerWebService;
        this.signatureToken = pSignatureToken;
    }

    @Override
    protected Object doInBackground(AddContactInfosSendDTO... params) {
        Object result = null;

        // Only the first DTO is sent and extra arguments are ignored. Calling with none throws
        // ArrayIndexOutOfBoundsException.
        AddContactInfosSendDTO addContactInfosSendDTO = params[0];

        webService = new AddContactInfosWebService(context);
        // The web service is handed to GenericAsyncTask before the call starts.
        super.setGenericWebService(webService);
        result = webService.doGet(addContactInfosSendDTO, signatureToken);

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        listenerWebService.loadView(result);
    }
}
