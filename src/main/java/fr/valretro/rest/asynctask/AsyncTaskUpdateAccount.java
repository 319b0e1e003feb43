/*
 * Updates the customer account in the background with UpdateCustomerAccountWebService and passes
 * the result to the listener's loadView on the UI thread.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.AccountUpdateDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.UpdateCustomerAccountWebService;

public class AsyncTaskUpdateAccount extends GenericAsyncTask<AccountUpdateDTO, Object, Object>{

    private Context context;
    private ListenerContentWebService listenerWebService;
    private UpdateCustomerAccountWebService webService;

    public AsyncTaskUpdateAccount(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(AccountUpdateDTO... params) {
        // With no DTO the task returns null before any service is registered, so loadView receives
        // null and getError falls back to the configured default error.
        if (params.length <= 0) {
            return null;
        }
        webService = new UpdateCustomerAccountWebService(context);
        AccountUpdateDTO updateDTO = params[0];
        super.setGenericWebService(webService);
        return webService.doGet(updateDTO);
    }

    @Override
    protected void onPostExecute(Object o) {
        // loadView runs on every completion, null results included, so the listener must handle
        // failure itself.
        super.onPostExecute(o);
        listenerWebService.loadView(o);
    }
}
