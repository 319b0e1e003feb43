/*
 * Creates a typed Retrofit client: an OkHttp interceptor stamps every outgoing request with the
 * given headers, and Gson converts bodies both ways. Each call builds a new OkHttpClient with its
 * own connection pool, so reuse the returned service where possible.
 */
package fr.valretro.rest.retrofit;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds a Retrofit service whose requests all carry the given headers.
 */
public class RetrofitServiceBuilder {

	public static <S> S createService(Class<S> serviceClass, String baseUrl, final Map<String, String> headers) {
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request.Builder builder = chain.request().newBuilder();
						// header() replaces any value with the same name already on the request.
						// The map is read again on every request, so later changes to it apply to
						// later calls.
						for (Map.Entry<String, String> header : headers.entrySet()) {
							builder.header(header.getKey(), header.getValue());
						}
						return chain.proceed(builder.build());
					}
				})
				.build();

		// Retrofit requires baseUrl to end with a slash; otherwise build() throws
		// IllegalArgumentException.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		return retrofit.create(serviceClass);
	}
}
