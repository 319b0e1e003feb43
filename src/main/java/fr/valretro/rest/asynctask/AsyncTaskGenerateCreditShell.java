/*
 * Requests a credit shell in the background. The send DTO passed to execute and the signature
 * token kept from the constructor go to GenerateCreditShellWebService.doGet. Its raw result
 * reaches the listener's loadView through onPostExecute on the UI thread.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.GenerateCreditShellSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GenerateCreditShellWebService;

public class AsyncTaskGenerateCreditShell extends GenericAsyncTask<GenerateCreditShellSendDTO, Object, Object>
{
    private ListenerContentWebService listenerWebService;
    private Context                   context;
    private GenerateCreditShellWebService webService;
    private String                    signatureToken;

    public AsyncTaskGenerateCreditShell(Context context, ListenerContentWebService listenerWebService, String signatureToken)
    {
        super();
        this.context = context;
        this.listenerWebService = listenerWebService;
        this.signatureToken = signatureToken;
    }

    @Override
    protected Object doInBackground(GenerateCreditShellSendDTO... params)
    {
        GenerateCreditShellSendDTO generateCreditShellSendDTO = params[0];
        // A new web service is created on every run and handed to the base class through
        // setGenericWebService before the request is made.
        webService = new GenerateCreditShellWebService(this.context);
        super.setGenericWebService(webService);
        return webService.doGet(generateCreditShellSendDTO, this.signatureToken);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        listenerWebService.loadView(result);
    }
}
