/*
 * Lazily builds and caches the Retrofit proxy that posts tracking records. The first getClient
 * call equips OkHttp with 20-second timeouts, the header interceptor and a socket factory from an
 * SSL context initialized with the WINGiTTrustManager instance, then binds Gson and RxJava
 * adapters to the base API URL; later calls reuse the stored proxy.
 */
package com.belvelia.thirdparties.wingitlib.network.api;

import com.belvelia.thirdparties.wingitlib.model.trackers.WGTrack;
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

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public final class TrackClient {


  interface TrackClientApiInterface {

       /**
        * Gson writes the WGTrack fields as the JSON request body; a null track makes Retrofit
        * throw IllegalArgumentException. Response<Void> discards any reply body and emits non-2xx
        * replies as values, so callers check isSuccessful or code to detect rejection.
        */
       @POST ("api/v1/Track")
       Observable<Response<Void>> track(@Body WGTrack track);

  }

    private static TrackClientApiInterface trackClientApiInterface = null;

    public static TrackClientApiInterface getClient() {

        if (trackClientApiInterface == null) {

            OkHttpClient.Builder okClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor());

            // If the SSL context cannot be obtained or initialized, the exception is printed and
            // requests go through OkHttp's default socket factory.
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

            // Cached only once Retrofit has been built, so an exception above leaves the field
            // null for a retry.
            trackClientApiInterface = client.create(TrackClientApiInterface.class);
        }
        return trackClientApiInterface;
    }

}
