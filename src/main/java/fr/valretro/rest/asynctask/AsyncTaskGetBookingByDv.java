/*
 * Fetches a booking by its record locator with a GET, storing the locator and QR-code flag in
 * fields inherited from AbstractAsyncTaskGetBooking.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.rest.downloader.GetBookingByDvWebService;

public class AsyncTaskGetBookingByDv extends AbstractAsyncTaskGetBooking<String, Object, Object>
{
    private GetBookingByDvWebService webService;

    public AsyncTaskGetBookingByDv(Context context, ListenerContentWebService listenerWebService)
    {
        super(context, listenerWebService);
    }

    @Override
    protected Object doInBackground(String... params)
    {
        this.recordLocator = params[0];
        String pNumber = params[1];
        // The third string parameter becomes true only for "true" in any letter case; anything
        // else, including null, gives false.
        this.forceQrCodeRetrieve = Boolean.parseBoolean(params[2]);
        webService = new GetBookingByDvWebService(this.context);
        super.setGenericWebService(webService);
        return webService.doGet(this.recordLocator, pNumber);
    }
}
