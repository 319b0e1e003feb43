/*
 * Lazily builds and caches the Retrofit proxy that fetches timeline events for a country.
 * getClient configures OkHttp once with 20-second timeouts, the header interceptor and an SSL
 * context initialized with the WINGiTTrustManager instance, then attaches Gson and RxJava adapters
 * against the base API URL; subsequent calls reuse the stored proxy.
 */
package com.belvelia.thirdparties.wingitlib.network.api;

import com.belvelia.thirdparties.wingitlib.model.WGTimelineEvents;
import com.belvelia.thirdparties.wingitlib.network.interceptor.HeaderInterceptor;
import com.belvelia.thirdparties.wingitlib.network.security.WINGiTTrustManager;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public final class CountriesClient {

    interface CountriesClientApiInterface {

        /**
         * countryId fills the path and must not be null, or Retrofit throws
         * IllegalArgumentException; any null query argument is left out of the URL. For example
         * events(5, null, null, 10, null, null, true, 20, 0, null) requests
         * api/v1.1/Countries/5/Events?radius=10&promoted=true&limit=20&offset=0.
         */
        @GET("api/v1.1/Countries/{countryId}/Events")
        Observable<WGTimelineEvents> events(@Path("countryId") Integer countryId,
                                            @Query("lat") Double lat,
                                            @Query("lon") Double lon,
                                            @Query("radius") Integer radius,
                                            @Query("sortBy") String sortBy,
                                            @Query("categoryIds") String categoryIds,
                                            @Query("promoted") Boolean promoted,
                                            @Query("limit") Integer limit,
                                            @Query("offset") Integer offset,
                                            @Query("offsetDay") Integer offsetDay);
    }

    private static CountriesClientApiInterface countriesApiInterface = null;

    public static CountriesClientApiInterface getClient() {

        if (countriesApiInterface == null) {
            // Each timeout applies per operation: the read limit restarts with every chunk
            // received, so a slow but steady response is not cut off at 20 seconds in total.
            OkHttpClient.Builder okClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor());

            // A NoSuchAlgorithmException or KeyManagementException is only printed; the builder
            // then keeps its default socket factory and construction continues.
            try {
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("SSL");
                TrustManager trustManager = WINGiTTrustManager.getInstance();
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                okClient.sslSocketFactory(sslSocketFactory,WINGiTTrustManager.getInstance());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            Retrofit client = new Retrofit.Builder()
                    .baseUrl(com.belvelia.thirdparties.wingitlib.WINGiTConstant.WINGiT_API_URL)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // Stored last, so a failure anywhere above leaves the field null and the build is
            // retried on the next call.
            countriesApiInterface = client.create(CountriesClientApiInterface.class);
        }
        return countriesApiInterface;
    }
}
