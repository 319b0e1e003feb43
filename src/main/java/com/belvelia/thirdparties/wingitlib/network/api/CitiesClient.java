/*
 * Lazily creates and caches the Retrofit proxy for the cities list. On the first getClient call it
 * configures OkHttp with 20-second timeouts, the header interceptor and a socket factory backed by
 * the WINGiTTrustManager instance, then binds Gson conversion and RxJava Observables to the base
 * API URL; every later call returns the same proxy.
 */
package com.belvelia.thirdparties.wingitlib.network.api;

import com.belvelia.thirdparties.wingitlib.model.WGCity;
import com.belvelia.thirdparties.wingitlib.network.interceptor.HeaderInterceptor;
import com.belvelia.thirdparties.wingitlib.network.security.WINGiTTrustManager;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

import rx.Observable;

public final class CitiesClient {

    interface CitiesClientApiInterface {

        /**
         * With the bare list type, a non-2xx reply reaches subscribers as an HttpException through
         * onError instead of as a value.
         */
        @GET("api/v1/Cities")
        Observable<List<WGCity>> cities();

    }

    private static CitiesClientApiInterface citiesApiInterface = null;

    public static CitiesClientApiInterface getClient() {

        if (citiesApiInterface == null) {
            OkHttpClient.Builder okClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor());

            // If getting or initializing the context throws, the trace is printed and the builder
            // keeps OkHttp's default socket factory, so the client is still built.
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

            // Assigned only after every build step succeeds, so an exception from Retrofit leaves
            // the field null and the next call starts over.
            citiesApiInterface = client.create(CitiesClientApiInterface.class);
        }
        return citiesApiInterface;
    }
}
