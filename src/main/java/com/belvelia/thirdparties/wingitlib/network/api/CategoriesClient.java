/*
 * Lazily builds and caches one Retrofit proxy for the categories endpoint. The first getClient
 * call wires an OkHttp client with 20-second connect, read and write timeouts and the header
 * interceptor to the base API URL, adding Gson conversion and RxJava Observables; later calls
 * return the cached proxy.
 */
package com.belvelia.thirdparties.wingitlib.network.api;

import com.belvelia.thirdparties.wingitlib.model.WGCategory;
import com.belvelia.thirdparties.wingitlib.network.interceptor.HeaderInterceptor;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

import rx.Observable;

public final class CategoriesClient {

    interface CategoriesClientApiInterface {

        /**
         * Wrapping the list in Response delivers non-2xx replies as values carrying their status
         * code rather than as Observable errors; only network or parsing failures arrive through
         * onError.
         */
        @GET("api/v1/Categories")
        Observable<Response<List<WGCategory>>> categories();
    }


    private static CategoriesClientApiInterface categoriesApiInterface = null;

    public static CategoriesClientApiInterface getClient() {

        if (categoriesApiInterface == null) {
            OkHttpClient.Builder okClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor());

            Retrofit client = new Retrofit.Builder()
                    .baseUrl(com.belvelia.thirdparties.wingitlib.WINGiTConstant.WINGiT_API_URL)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            categoriesApiInterface = client.create(CategoriesClientApiInterface.class);
        }
        return categoriesApiInterface;
    }
}
