/*
 * Lazily builds and caches the Retrofit proxy for the download page resource. On the first
 * getClient call it sets up OkHttp with 20-second timeouts, the header interceptor and a socket
 * factory from an SSL context initialized with the WINGiTTrustManager instance, then links Gson
 * and RxJava adapters to the base API URL; later calls hand back the cached proxy.
 */
package com.belvelia.thirdparties.wingitlib.network.api;

import com.belvelia.thirdparties.wingitlib.model.WGDownloadPage;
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

import rx.Observable;

public final class InitClient {

    interface InitClientApiInterface {

        /**
         * The relative path resolves against the base URL's path, and a non-2xx reply or
         * unparsable body ends the Observable through onError.
         */
        @GET("api/v1/DownloadPage")
        Observable<WGDownloadPage> downloadPage();

    }

    private static InitClientApiInterface initClientApiInterface = null;

    public static InitClientApiInterface getClient() {

        if (initClientApiInterface == null) {

            OkHttpClient.Builder okClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor());

            // OkHttp takes an X509TrustManager together with the socket factory, hence the second
            // getInstance call; on either checked exception the trace is printed and the default
            // factory stays in place.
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

            // Set only after construction succeeds, so a failed build is attempted again on the
            // next call.
            initClientApiInterface = client.create(InitClientApiInterface.class);
        }
        return initClientApiInterface;
    }

}
