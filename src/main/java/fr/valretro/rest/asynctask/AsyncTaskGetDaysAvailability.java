/*
 * Fetches availability day by day for a DayAvailabilitySendDTO and, within each day, flags the
 * cheapest non-promo fares before the response reaches the listener. doInBackground builds a
 * GetDaysAvailabilityWebService and passes it to setGenericWebService. It then calls doGet with
 * the stored signature token and walks the returned journees through initBestPriceOfJournees and
 * initBestPriceOfDay. onPostExecute hands whatever doInBackground returned, which may be null, to
 * loadView.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.enumeration.EnumFareType;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.AvailabilityDaysResponseDTO;
import fr.valretro.model.dto.DayAvailabilitySendDTO;
import fr.valretro.model.dto.JourneeDTO;
import fr.valretro.model.dto.PriceDayAvailabilityDTO;
import fr.valretro.model.dto.TrainDayAvailabilityDTO;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.rest.downloader.GetDaysAvailabilityWebService;

import java.util.List;

public class AsyncTaskGetDaysAvailability extends GenericAsyncTask<DayAvailabilitySendDTO, Object, Object> {
    private Context context;
    private ListenerContentWebService listenerWebService;
    private GetDaysAvailabilityWebService webService;
    private String signatureToken;

    public AsyncTaskGetDaysAvailability(Context context, ListenerContentWebService listenerWebService, String signatureToken) {
        this.context = context;
        this.listenerWebService = listenerWebService;
        this.signatureToken = signatureToken;
    }

    @Override
    protected Object doInBackground(DayAvailabilitySendDTO... params) {
        // Only the first DTO is used, and an empty call throws on params[0].
        final DayAvailabilitySendDTO dayAvailabilitySendDTO = params[0];
        AvailabilityDaysResponseDTO availabilityDaysResponseDTO;

        webService = new GetDaysAvailabilityWebService(context);
        super.setGenericWebService(webService);
        // The cast expects doGet to return an AvailabilityDaysResponseDTO or null; any other type
        // throws ClassCastException.
        availabilityDaysResponseDTO = (AvailabilityDaysResponseDTO) webService.doGet(dayAvailabilitySendDTO, signatureToken);
        // A null response or a null day list skips the price marking, and the value is returned
        // unchanged.
        if (availabilityDaysResponseDTO != null && availabilityDaysResponseDTO.getJournees() != null) {
            initBestPriceOfJournees(availabilityDaysResponseDTO.getJournees());
        }
        return availabilityDaysResponseDTO;
    }

    @Override
    protected void onPostExecute(Object params) {
        super.onPostExecute(params);
        listenerWebService.loadView(params);
    }

    /**
     * Initialise le meilleur prix d'une liste de trains
     *
     * @param listTrainDayAvailabilityDTO liste de trains
     */
    private void initBestPriceOfDay(List<TrainDayAvailabilityDTO> listTrainDayAvailabilityDTO) {
        // -1 means no price seen yet, so a zero amount is kept like any other fare. Promo fares
        // never count. Example: amounts 45, 30, 30 give 30.
        double bestPrice = -1;
        int i;
        TrainDayAvailabilityDTO train;
        PriceDayAvailabilityDTO price;

        // First pass: find the lowest non-promo amount over every train of the day.
        for (i = 0; i < listTrainDayAvailabilityDTO.size(); i++) {
            train = listTrainDayAvailabilityDTO.get(i);

            for (int j = 0; j < train.getPrices().size(); j++) {
                price = train.getPrices().get(j);

                if (price.getFareType() != EnumFareType.PROMO.getValue()) {
                    if ((bestPrice == -1) || (price.getAmount() < bestPrice)) {
                        bestPrice = price.getAmount();
                    }
                }
            }
        }
        // Second pass flags every non-promo price equal to that minimum, so ties are all marked:
        // with 45, 30, 30, both 30 entries are flagged. If the day had no non-promo price, nothing
        // matches.
        for (i = 0; i < listTrainDayAvailabilityDTO.size(); i++) {
            train = listTrainDayAvailabilityDTO.get(i);
            for (int j = 0; j < train.getPrices().size(); j++) {
                price = train.getPrices().get(j);
                if (price.getFareType() != EnumFareType.PROMO.getValue()) {
                    if (bestPrice == price.getAmount()) {
                        // Only ever sets true; prices above the minimum are not touched.
                        price.setBestPriceOfDay(true);
                    }
                }
            }
        }
    }


    /**
     * Initialise le meilleur prix des journées
     *
     * @param listeJournee liste des journees
     */
    private void initBestPriceOfJournees(List<JourneeDTO> listeJournee) {
        if (listeJournee != null) {
            // Each day is handled on its own, so the best price is per day, not across the whole
            // response.
            for (JourneeDTO journeeDTO : listeJournee) {
                initBestPriceOfDay(journeeDTO.getTrains());
            }
        }
    }
}
