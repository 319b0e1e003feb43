/*
 * Changes an account password in the background through ChangeAccountPasswordWebService and passes
 * the raw result to the listener's loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.ChangeAccountPasswordWebService;

public class AsyncTaskAccountChangePassword extends GenericAsyncTask<String, Object, Object> {

    private Context context;
    private ListenerContentWebService listenerWebService;
    private ChangeAccountPasswordWebService webService;

    public AsyncTaskAccountChangePassword(Context pCcontext, ListenerContentWebService pListenerWebService) {
        this.context = pCcontext;
        this.listenerWebService = pListenerWebService;
    }

    @Override
    protected Object doInBackground(String... params) {

        Object result = null;

        // Expects three strings in this order: email, new password, current password. Fewer than
        // three throws ArrayIndexOutOfBoundsException.
        String email = params[0];
        String new_password = params[1];
        String current_password = params[2];

        webService = new ChangeAccountPasswordWebService(context);
        // The web service is handed to GenericAsyncTask before the blocking call starts.
        super.setGenericWebService(webService);
        result = webService.doGet(email, new_password, current_password);

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The result is forwarded unchanged, including null.
        listenerWebService.loadView(result);
    }
}
