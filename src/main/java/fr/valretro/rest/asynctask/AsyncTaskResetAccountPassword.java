/*
 * Calls ResetAccountPasswordWebService.doGet for the email address given as the first parameter
 * and forwards the response to the listener. doInBackground builds the service, passes it to
 * setGenericWebService and returns doGet(email). onPostExecute calls the parent hook, then
 * loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.ResetAccountPasswordWebService;

public class AsyncTaskResetAccountPassword extends GenericAsyncTask<String, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private ResetAccountPasswordWebService webService;

    public AsyncTaskResetAccountPassword(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(String... params) {
        // Only params[0] is read: an empty call throws, and extra values are ignored.
        final String emailAddress = params[0];

        webService = new ResetAccountPasswordWebService(context);

        super.setGenericWebService(webService);
        return webService.doGet(emailAddress);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
