/*
 * Queries events between two stations using eight string parameters and forwards the result to the
 * listener. doInBackground reads the parameters by position, creates a GetEventsWebService and
 * passes it to setGenericWebService. It then passes all eight values to doGet in the same order.
 * onPostExecute runs the parent hook, then loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetEventsWebService;

public class AsyncTaskGetEvents extends GenericAsyncTask<String, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetEventsWebService webService;

    public AsyncTaskGetEvents(Context context, ListenerContentWebService listenerWebService) {
        this.context = context;
        this.listenerWebService = listenerWebService;
    }

    @Override
    protected Object doInBackground(String... params) {
        // Callers must supply at least eight values in this order: departure station, arrival
        // station, departure date, max departure date, train number, category, include-past flag,
        // include-drafts flag. Fewer throws ArrayIndexOutOfBoundsException.
        final String departureStation = params[0];
        final String arrivalStation = params[1];
        final String departureDate = params[2];
        final String departureDateMax = params[3];
        final String trainNo = params[4];
        final String category = params[5];
        final String includePastEvents = params[6];
        final String includeDrafts = params[7];

        webService = new GetEventsWebService(context);
        super.setGenericWebService(webService);

        return webService.doGet(departureStation, arrivalStation, departureDate,
                departureDateMax, trainNo, category,
                includePastEvents, includeDrafts);
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }
}
