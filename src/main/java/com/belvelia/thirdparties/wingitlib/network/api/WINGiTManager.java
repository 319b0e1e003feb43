/*
 * Static entry point over the WINGiT REST clients. initialize stores the app and device ids in
 * WINGiTConstant and fills WINGiTDataHolder with cities and categories. getWINGiTEventsForCity
 * then resolves a city name against that data and requests one page of events. Every request goes
 * through subscribe, which turns HTTP 401/403 into WGErrorCodeNotAuthorized, runs the call on
 * Schedulers.io() and delivers results on the main looper. The tracking methods build a JSON
 * payload and post it with the stored user id. Display tracks are sent once per screen name
 * through WINGiTTrackers.
 */
package com.belvelia.thirdparties.wingitlib.network.api;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.belvelia.thirdparties.wingitlib.WINGiTConstant;
import com.belvelia.thirdparties.wingitlib.WINGiTDataHolder;
import com.belvelia.thirdparties.wingitlib.WINGiTTrackers;
import com.belvelia.thirdparties.wingitlib.exception.WGErrorCodeNotAuthorized;
import com.belvelia.thirdparties.wingitlib.exception.WGErrorCodeNotInitialized;
import com.belvelia.thirdparties.wingitlib.exception.WGErrorCodeUnknownCity;
import com.belvelia.thirdparties.wingitlib.model.WGCategory;
import com.belvelia.thirdparties.wingitlib.model.WGCity;
import com.belvelia.thirdparties.wingitlib.model.WGDownloadPage;
import com.belvelia.thirdparties.wingitlib.model.WGEvent;
import com.belvelia.thirdparties.wingitlib.model.WGTimelineEvents;
import com.belvelia.thirdparties.wingitlib.model.WGTimelineParameters;
import com.belvelia.thirdparties.wingitlib.model.trackers.WGTrack;
import com.belvelia.thirdparties.wingitlib.model.trackers.WGTrackActionData;
import com.belvelia.thirdparties.wingitlib.model.trackers.WGTrackCityData;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Entry point of the library. Requests run on an I/O thread and every callback is delivered on
 * the main thread. An HTTP 401 or 403 arrives as WGErrorCodeNotAuthorized.
 */
public final class WINGiTManager {

    /**
     * Page size of each events request. With offset 40 the caller asks for events 41 to 60.
     */
    private static final int EVENTS_LIMIT = 20;

    /**
     * The executor posts each callback to a Handler on the main looper, so subscribers may touch
     * views directly. It is built once and shared by all requests.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    });

    /**
     * The private constructor keeps the class to its static methods.
     */
    private WINGiTManager() {
    }

    /**
     * Stores the application id, then loads the cities and categories. The subscriber gets
     * onCompleted once both are held by WINGiTDataHolder, or onError.
     */
    @SuppressWarnings("unchecked")
    public static void initialize(String appId, Context context, Subscriber subscriber) {
        // HeaderInterceptor reads these static fields on each request, so they are set before the
        // zip below subscribes.
        WINGiTConstant.WINGiT_APP_ID = appId;
        // ANDROID_ID becomes the user id of every track body and of the X-WINGiT-UserId header.
        WINGiTConstant.WINGiT_USER_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // zip waits for one result from each call before combining them. If either call errors,
        // the combined observable errors, the function below never runs and nothing is stored.
        Observable<Boolean> init = Observable.zip(CitiesClient.getClient().cities(), CategoriesClient.getClient().categories(),
                new Func2<List<WGCity>, Response<List<WGCategory>>, Boolean>() {
                    @Override
                    public Boolean call(List<WGCity> cities, Response<List<WGCategory>> categories) {
                        // Categories arrive as a raw Response, so a non-2xx status would not error
                        // on its own. Throwing HttpException routes it to onError, where subscribe
                        // maps 401/403 as it does for the cities call.
                        if (!categories.isSuccessful()) {
                            throw new HttpException(categories);
                        }
                        // Both lists are stored only when both calls succeeded, so the events call
                        // sees either no cities or the full set.
                        WINGiTDataHolder.setCities(cities);
                        WINGiTDataHolder.setCategories(categories.body());
                        return true;
                    }
                });
        // On success the subscriber gets true in onNext, then onCompleted.
        subscribe(init, subscriber);
    }

    public static void getWINGiTDownloadPage(Subscriber<WGDownloadPage> subscriber) {
        subscribe(InitClient.getClient().downloadPage(), subscriber);
    }

    /**
     * Loads one page of events of the city, starting after the offset events already loaded. A
     * position given as an android.location.Location is sent as lat/lon.
     */
    public static void getWINGiTEventsForCity(String cityName, WGTimelineParameters parameters, Object position, int offset, Subscriber<WGTimelineEvents> subscriber) {
        // An empty city list is taken to mean that initialize has not succeeded. This onError runs
        // synchronously on the calling thread, not on the main thread.
        if (WINGiTDataHolder.getCities().isEmpty()) {
            subscriber.onError(new WGErrorCodeNotInitialized());
            return;
        }
        WGCity city;
        try {
            // The display name is mapped to the city record whose id the events endpoint takes. An
            // unknown name ends in onError on the calling thread.
            city = WINGiTDataHolder.getCity(cityName);
        } catch (WGErrorCodeUnknownCity e) {
            subscriber.onError(e);
            return;
        }
        Double lat = null;
        Double lon = null;
        // Any other position object, null included, leaves lat and lon null.
        if (position instanceof Location) {
            lat = ((Location) position).getLatitude();
            lon = ((Location) position).getLongitude();
        }
        // The enum name is lowercased with Locale.ROOT so the value does not depend on the device
        // locale: DISTANCE becomes "distance".
        String sortBy = parameters.sortType != null ? parameters.sortType.name().toLowerCase(Locale.ROOT) : null;
        String categoryIds = null;
        // Ids are joined with commas, so categories 3 and 7 give "3,7". A null or empty list
        // leaves categoryIds null, which stands for all categories.
        if (parameters.categories != null && !parameters.categories.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (WGCategory category : parameters.categories) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(category.getCategoryId());
            }
            categoryIds = ids.toString();
        }
        // TOMORROW maps to 1; TODAY and a null offsetDay both map to 0.
        int offsetDay = parameters.offsetDay == WGTimelineParameters.Day.TOMORROW ? 1 : 0;
        subscribe(EventsClient.getClient().events(city.getCityId(), lat, lon, null, sortBy, categoryIds, null, EVENTS_LIMIT, offset, offsetDay), subscriber);
    }

    /**
     * A screen is tracked once per run: "citylist" or a city name.
     */
    public static void trackDisplay(String screenName, Subscriber<Response<Void>> subscriber) {
        // A screen already tracked completes at once on the calling thread, with no request and no
        // onNext.
        if (WINGiTTrackers.isDisplayTrackerShown(screenName)) {
            subscriber.onCompleted();
            return;
        }
        // The screen is marked before sending, so a second call while the first is in flight is
        // skipped. A failed send is not repeated by later calls.
        WINGiTTrackers.addDisplayTracker(screenName);
        WGTrackCityData data = new WGTrackCityData();
        data.setCityname(screenName);
        track("display", data.getJsonString(), subscriber);
    }

    public static void trackPush(String cityName, Subscriber<Response<Void>> subscriber) {
        WGTrackCityData data = new WGTrackCityData();
        data.setCityname(cityName);
        track("push", data.getJsonString(), subscriber);
    }

    public static void trackDownload(Subscriber<Response<Void>> subscriber) {
        WGTrackActionData data = new WGTrackActionData();
        data.setAction("download");
        track("download", data.getJsonString(), subscriber);
    }

    public static void trackEvent(WGEvent event, Subscriber<Response<Void>> subscriber) {
        WGTrackActionData data = new WGTrackActionData();
        data.setAction("event");
        data.setProviderId(event.getPermalink());
        track("event", data.getJsonString(), subscriber);
    }

    public static void trackTicket(WGEvent event, Subscriber<Response<Void>> subscriber) {
        WGTrackActionData data = new WGTrackActionData();
        data.setAction("ticket");
        // For a ticket track the booking URL is the provider id.
        data.setProviderId(event.getBookingURL());
        track("ticket", data.getJsonString(), subscriber);
    }

    /**
     * The uri names the track type and data is the JSON built by the caller. The user id is the
     * value stored by initialize.
     */
    private static void track(String uri, String data, Subscriber<Response<Void>> subscriber) {
        WGTrack track = new WGTrack();
        track.setUserId(WINGiTConstant.WINGiT_USER_ID);
        track.setURI(uri);
        track.setData(data);
        subscribe(TrackClient.getClient().track(track), subscriber);
    }

    /**
     * Common pipeline of every request: map errors, run the call on the I/O scheduler and observe
     * the results through MAIN_THREAD.
     */
    private static <T> void subscribe(Observable<T> observable, Subscriber<? super T> subscriber) {
        observable
                .onErrorResumeNext(new Func1<Throwable, Observable<T>>() {
                    @Override
                    public Observable<T> call(Throwable throwable) {
                        // Only HTTP 401 and 403 become WGErrorCodeNotAuthorized. A 404 or a
                        // network failure passes through unchanged.
                        if (throwable instanceof HttpException
                                && (((HttpException) throwable).code() == 401 || ((HttpException) throwable).code() == 403)) {
                            return Observable.error(new WGErrorCodeNotAuthorized());
                        }
                        return Observable.error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MAIN_THREAD)
                .subscribe(subscriber);
    }
}
