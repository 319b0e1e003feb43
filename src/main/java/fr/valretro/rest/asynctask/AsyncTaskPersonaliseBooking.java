/*
 * Posts booking personalisation data from a PersonaliseBookingSendDTO and forwards the response to
 * the listener. doInBackground takes the first DTO, creates a PersonaliseBookingWebService, passes
 * it to setGenericWebService and returns doPost(dto). onPostExecute runs the parent hook before
 * loadView with that value.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.PersonaliseBookingSendDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.PersonaliseBookingWebService;

public class AsyncTaskPersonaliseBooking extends GenericAsyncTask<PersonaliseBookingSendDTO, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private PersonaliseBookingWebService webService;

    public AsyncTaskPersonaliseBooking(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(PersonaliseBookingSendDTO... params) {
        // At least one DTO is required; only the first is posted, and no signature token is sent.
        final PersonaliseBookingSendDTO personaliseBookingSendDTO = params[0];
        webService = new PersonaliseBookingWebService(context);
        super.setGenericWebService(webService);
        return webService.doPost(personaliseBookingSendDTO);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
