/*
 * Base for API wrappers: a subclass supplies the base URL, headers and interface class, calls
 * init() to build the Retrofit proxy into service, and routes each call through enqueue so its
 * response passes through RetrofitCallback. context should be set before enqueue, since the
 * callback keeps it for its error dialogs.
 */
package fr.valretro.rest.retrofit;

import android.content.Context;

import fr.valretro.rest.network.ResponseListener;

import java.util.Map;

import retrofit2.Call;

public abstract class RetrofitService<S> {

	protected S service;
	protected Context context;

	// Init the HTTP Client (Retrofit)
	protected void init() {
		this.service = RetrofitServiceBuilder.createService(getServiceClass(), getBaseUrl(), getHeaders());
	}

	protected abstract String getBaseUrl();
	protected abstract Map<String, String> getHeaders();
	protected abstract Class<S> getServiceClass();
	
	/**
	 * Returns the same call so the caller can keep it, for example to cancel it.
	 */
	protected <T> Call enqueue(Call<T> call, final ResponseListener<T> listener) {
		call.enqueue(new RetrofitCallback<>(listener, context));
		return call;
	}

	protected <T> Call enqueue(Call<T> call, final ResponseListener<T> listener, boolean handleErrors) {
		call.enqueue(new RetrofitCallback<>(listener, context, handleErrors));
		return call;
	}
}
