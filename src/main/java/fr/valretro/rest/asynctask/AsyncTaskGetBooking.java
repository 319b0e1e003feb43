/*
 * Fetches a booking by POST in the background. Handling of the result after the request is left to
 * AbstractAsyncTaskGetBooking, since this class overrides only doInBackground.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.rest.downloader.GetBookingWebService;

public class AsyncTaskGetBooking extends AbstractAsyncTaskGetBooking<GetBookingSendDTO, Object, Object>
{
    private GetBookingWebService webService;

    public AsyncTaskGetBooking(Context context, ListenerContentWebService listenerWebService)
    {
        super(context, listenerWebService);
    }

    @Override
    protected Object doInBackground(GetBookingSendDTO... params)
    {
        GetBookingSendDTO getBookingSendDTO = params[0];
        // The record locator and QR-code flag are copied from the request DTO into inherited
        // fields before the request runs.
        this.recordLocator = getBookingSendDTO.getRecordLocator();
        this.forceQrCodeRetrieve = getBookingSendDTO.getForceQrCodeRetrieve();
        webService = new GetBookingWebService(this.context);
        super.setGenericWebService(webService);
        return webService.doPost(getBookingSendDTO);
    }
}
