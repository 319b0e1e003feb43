/*
 * Fetches train availability for one day and marks the cheapest non-promo fare before handing the
 * result to the listener. doInBackground casts the doGet reply to DayAvailabilityDTO. When that
 * reply is not null, it runs initBestPriceOfDay over the trains, which changes the price DTOs in
 * place. onPostExecute then passes the same object, or null, to loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.enumeration.EnumFareType;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.DayAvailabilityDTO;
import fr.valretro.model.dto.DayAvailabilitySendDTO;
import fr.valretro.model.dto.PriceDayAvailabilityDTO;
import fr.valretro.model.dto.TrainDayAvailabilityDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetDayAvailabilityWebService;

import java.util.List;

public class AsyncTaskGetDayAvailability extends GenericAsyncTask<DayAvailabilitySendDTO, Object, Object>
{
    private ListenerContentWebService listenerWebService;
    private Context                   context;
    private GetDayAvailabilityWebService webService;
    private String                    signatureToken;

    public AsyncTaskGetDayAvailability(Context context, ListenerContentWebService listenerWebService, String signatureToken)
    {
        super();
        this.context = context;
        this.listenerWebService = listenerWebService;
        this.signatureToken = signatureToken;
    }

    @Override
    protected Object doInBackground(DayAvailabilitySendDTO... params)
    {
        DayAvailabilitySendDTO dayAvailabilitySendDTO = params[0];
        webService = new GetDayAvailabilityWebService(this.context);
        super.setGenericWebService(webService);
        // The cast throws ClassCastException if doGet returns an object of another type; a null
        // reply passes through and skips the marking.
        DayAvailabilityDTO dayAvailabilityDTO =  (DayAvailabilityDTO)webService.doGet(dayAvailabilitySendDTO, this.signatureToken);
        if( dayAvailabilityDTO != null)
        {
            initBestPriceOfDay(dayAvailabilityDTO.getTrains());
        }
        return dayAvailabilityDTO;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        listenerWebService.loadView(result);
    }

    /**
     * Works in two passes. The first finds the lowest amount among fares whose type is not PROMO.
     * The second flags every non-promo fare equal to that amount, so ties across trains are all
     * marked.
     */
    private void initBestPriceOfDay(List<TrainDayAvailabilityDTO> listTrainDayAvailabilityDTO)
    {
        int positionTrainDayAvailabilityDTO = -1;
        int positionPriceDayAvailabilityDTO = -1;
        // A position of -1 means "nothing found yet", so a zero amount is kept like any other fare.
        double bestPrice = 0;
        for(int i=0; i<listTrainDayAvailabilityDTO.size(); i++)
        {
            TrainDayAvailabilityDTO trainDayAvailabilityDTO = listTrainDayAvailabilityDTO.get(i);
            for( int j=0; j<trainDayAvailabilityDTO.getPrices().size(); j++)
            {
                PriceDayAvailabilityDTO priceDayAvailabilityDTO = trainDayAvailabilityDTO.getPrices().get(j);
                // Promo fares are never candidates and never flagged, even when cheaper than every
                // other fare.
                if( priceDayAvailabilityDTO.getFareType() != EnumFareType.PROMO.getValue() )
                {
                    // The first eligible fare seeds the minimum, and later ones replace it only
                    // when strictly lower, so the earliest of several equal amounts keeps the
                    // position.
                    if( positionTrainDayAvailabilityDTO == -1 ) {
                        bestPrice = priceDayAvailabilityDTO.getAmount();
                        positionTrainDayAvailabilityDTO = i;
                        positionPriceDayAvailabilityDTO  = j;
                    } else if( priceDayAvailabilityDTO.getAmount() < bestPrice ) {
                        bestPrice = priceDayAvailabilityDTO.getAmount();
                        positionTrainDayAvailabilityDTO = i;
                        positionPriceDayAvailabilityDTO  = j;
                    }
                }
            }
        }
        // With no eligible fare, both positions stay -1 and nothing is flagged here.
        if( positionTrainDayAvailabilityDTO != -1 && positionPriceDayAvailabilityDTO != -1 )
        {
            listTrainDayAvailabilityDTO.get(positionTrainDayAvailabilityDTO).getPrices().get(positionPriceDayAvailabilityDTO).setBestPriceOfDay(true);
        }

        for(int i=0; i<listTrainDayAvailabilityDTO.size(); i++)
        {
            TrainDayAvailabilityDTO trainDayAvailabilityDTO = listTrainDayAvailabilityDTO.get(i);
            for( int j=0; j<trainDayAvailabilityDTO.getPrices().size(); j++)
            {
                PriceDayAvailabilityDTO priceDayAvailabilityDTO = trainDayAvailabilityDTO.getPrices().get(j);
                if( priceDayAvailabilityDTO.getFareType() != EnumFareType.PROMO.getValue() )
                {
                    // Uses exact double equality against the stored minimum. For example, trains
                    // with non-promo fares {45, 30} and {30, 50} plus a promo fare of 20 give a
                    // minimum of 30: both 30 fares get the flag and the promo 20 does not. With no
                    // eligible fare, this loop finds nothing to flag either.
                    if( priceDayAvailabilityDTO.getAmount() == bestPrice ) {
                        bestPrice = priceDayAvailabilityDTO.getAmount();
                        priceDayAvailabilityDTO.setBestPriceOfDay(true);
                    }
                }
            }
        }
    }
}
