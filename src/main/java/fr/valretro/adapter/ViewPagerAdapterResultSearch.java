/*
 * Supplies the result pager with one ResultSearchFragment per page, each showing the train
 * availability of a day derived from its offset to the initial page. getItem returns the fragment
 * at once and fills it on a background thread. initResultSearchFragment shows an offline error,
 * fills the fragment from the dayAvailabilitys cache, or queues it in fragmentsLoading and starts
 * one web-service request for its day. When the answer arrives, loadView merges the returned days
 * into the cache, clears inRequest and fills every queued fragment whose day is now cached. While
 * inRequest is set, later initializations wait so they can use that answer.
 */
package fr.valretro.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fr.valretro.fragment.ResultSearchFragment;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.AvailabilityDaysResponseDTO;
import fr.valretro.model.dto.DayAvailabilityDTO;
import fr.valretro.model.dto.DayAvailabilitySendDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.rest.asynctask.AsyncTaskGetDaysAvailability;
import fr.valretro.utility.ConfigurationTools;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Pager adapter to display the pager with fragment to select a train
 */
public class ViewPagerAdapterResultSearch extends FragmentPagerAdapter implements
        ListenerContentWebService {

    private int numPages;
    private int initPage;
    /**
     * Volatile so that the polling loop in initResultSearchFragment, running on a worker thread,
     * sees loadView clearing it.
     */
    private volatile boolean inRequest = false;
    private long minDay;
    private ReservationSearch reservationSearch;
    private AsyncTaskGetDaysAvailability asyncTaskGetDaysAvailability;
    private Context context;
    private DayAvailabilitySendDTO dayAvailabilitySendDTO;
    private long minDate;
    /**
     * Synchronized list because fragments are added on worker threads and removed in UI-thread
     * runnables and in loadView.
     */
    private List<ResultSearchFragment> fragmentsLoading;
    /**
     * Keys are journey dates in seconds; lookups only hit when getDate produces the same
     * start-of-day value.
     */
    private HashMap<Long, DayAvailabilityDTO> dayAvailabilitys;

    public ViewPagerAdapterResultSearch(FragmentManager fm, Context context,
                                        DayAvailabilitySendDTO dayAvailabilitySendDTO, int numPages,
                                        int initPage, ReservationSearch reservationSearch, long minDate) {
        super(fm);
        this.context = context;
        this.dayAvailabilitySendDTO = dayAvailabilitySendDTO;
        this.numPages = numPages;
        this.initPage = initPage;
        this.reservationSearch = reservationSearch;
        this.minDate = minDate;
        fragmentsLoading = Collections.synchronizedList(new LinkedList<ResultSearchFragment>());
        dayAvailabilitys = new HashMap<>();
        // Truncates minDate to the start of its day; with a one-day length of 86400 seconds, 90000
        // becomes 86400.
        this.minDay = minDate - minDate % ConfigurationTools.getInstance().getOneDayInSecond();
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment is returned immediately because initResultSearchFragment may sleep while
        // waiting for a pending request.
        final ResultSearchFragment fragment = new ResultSearchFragment();
        fragment.setPosition(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                initResultSearchFragment(fragment);
            }
        }).start();

        return fragment;
    }

    @Override
    public int getCount() {
        return numPages;
    }

    @Override
    public void loadView(Object response) {
        if (response != null) {
            AvailabilityDaysResponseDTO availabilityDays = (AvailabilityDaysResponseDTO) response;
            addAvailabilityDays(availabilityDays);
        }
        inRequest = false;
        // Fragments whose day is still missing stay queued for a later answer.
        for (int i = 0; i < fragmentsLoading.size(); i++) {
            ResultSearchFragment fragment = fragmentsLoading.get(i);
            long currentDate = getDate(fragment.getPosition());
            DayAvailabilityDTO dayAvailability = dayAvailabilitys.get(currentDate);
            if (dayAvailability != null) {
                fragment.initView(reservationSearch, dayAvailability);
                fragmentsLoading.remove(fragment);
                // The removal shifts the next fragment into index i, so stepping back keeps it
                // from being skipped.
                i--;
            }
        }
    }

    /**
     * Synchronized so that only one fragment at a time checks the cache and possibly starts a
     * request; the others block on the adapter's monitor meanwhile.
     */
    synchronized public void initResultSearchFragment(ResultSearchFragment fragment) {

        // Polls every 50 ms until loadView clears the flag; interruptions are ignored and the wait
        // continues.
        while (inRequest) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }

        // The day is read after the wait, so a request that just answered may already have cached
        // it.
        long date = getDate(fragment.getPosition());
        final DayAvailabilityDTO dayAvailability = dayAvailabilitys.get(date);

        if (!ConnectionUtils.isConnected(context)) {
            // Si il y a une erreur
            final ResultSearchFragment innerFragment = fragment;
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    innerFragment.setError(new ErrorEntity("Erreur",
                            "Vous n\u2019\u00eates pas connect\u00e9 \u00e0 Internet. Veuillez v\u00e9rifier votre connexion."));

                }
            });
        } else if (dayAvailability != null) {
            final ResultSearchFragment innerFragment = fragment;
            // Si les information sont dans les données en cache.
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    innerFragment.initView(reservationSearch, dayAvailability);
                    fragmentsLoading.remove(innerFragment);
                }
            });
        } else {
            // Set before the request starts so the next fragment waits for this answer instead of
            // sending a duplicate request.
            inRequest = true;
            fragmentsLoading.add(fragment);
            // Works on a clone because getDate reads the shared template's selected date for every
            // page.
            DayAvailabilitySendDTO requestDTO = this.dayAvailabilitySendDTO.clone();
            requestDTO.setRecordLocator(this.reservationSearch.getRecordLocator());
            // Dates are kept in seconds, hence the conversion to milliseconds for Date.
            if (!DateUtils.sameDay(new Date(date * 1000), new Date(requestDTO.getSelectedDate() * 1000),
                    DateUtils.TIME_ZONE_FRANCE)) {
                requestDTO.setSelectedDate(date);
            }
            // get the train of the selected day.
            asyncTaskGetDaysAvailability = new AsyncTaskGetDaysAvailability(context, this,
                    reservationSearch.getSignatureToken());
            asyncTaskGetDaysAvailability
                    .execute(new DayAvailabilitySendDTO[]{requestDTO});
        }
    }

    /**
     * Each page is one day away from its neighbour, counted from the selected day at initPage.
     */
    public long getDate(int position) {
        long oneDay = ConfigurationTools.getInstance().getOneDayInSecond();
        int differenceDay = position - initPage;
        // shift by two hours before truncating to the start of the day
        long date = dayAvailabilitySendDTO.getSelectedDate() + 7200L;
        date = date - (date % oneDay);
        // With a one-day length of 86400 and a selected date of 10*86400 + 79200, adding 7200
        // gives 11*86400, which is already a day start. Page initPage + 2 then maps to 13*86400. A
        // result below minDay is raised to minDay.
        return Math.max(minDay, differenceDay * oneDay + date);
    }

    /**
     * Adds the availability days.
     *
     * @param availabilityDaysResponseDTO the availability days response dto
     */
    public void addAvailabilityDays(AvailabilityDaysResponseDTO availabilityDaysResponseDTO) {
        if (availabilityDaysResponseDTO != null) {
            List<DayAvailabilityDTO> dayAvailabilityDTOs = availabilityDaysResponseDTO
                    .getDayAvailabilityDTOs();
            if (dayAvailabilityDTOs != null) {
                for (DayAvailabilityDTO dayAvailabilityDTO : dayAvailabilityDTOs) {
                    // A later entry with the same journey date replaces the earlier one.
                    dayAvailabilitys.put(dayAvailabilityDTO.getJourneyDate(), dayAvailabilityDTO);
                }
            }
        }
    }
}
