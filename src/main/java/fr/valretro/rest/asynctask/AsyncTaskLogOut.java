/*
 * Sends a log-out call with the signature token given at construction. doInBackground builds a
 * LogOutWebService, passes it to setGenericWebService and returns doGet(token). The class holds no
 * listener and does not override onPostExecute, so no caller-supplied callback receives the
 * result.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.LogOutWebService;

public class AsyncTaskLogOut extends GenericAsyncTask<Void, Object, Object> {
    private Context context;
    private String signatureToken;
    private LogOutWebService webService;

    public AsyncTaskLogOut(Context context, String signatureToken) {
        this.context = context;
        this.signatureToken = signatureToken;
    }
    
    @Override
    protected Object doInBackground(Void... params) {
        webService = new LogOutWebService(context);
        super.setGenericWebService(webService);
        return webService.doGet(signatureToken);
    }
}
