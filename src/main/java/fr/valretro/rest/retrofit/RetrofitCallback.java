/*
 * Adapts Retrofit's callback to a ResponseListener, turning each outcome into either a
 * NetworkResult or a NetworkError passed to listener.onResponse. A successful HTTP response is
 * checked once more when its body is a MiddlewareResponse, where a nonzero error code becomes a
 * NetworkError. When handleErrors is set, failures also show an error dialog through DialogUtils
 * on the stored context. A null listener makes both callbacks do nothing, including the dialog.
 */
package fr.valretro.rest.retrofit;

import android.content.Context;
import android.util.Log;

import fr.valretro.R;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.rest.network.NetworkError;
import fr.valretro.rest.network.NetworkResult;
import fr.valretro.rest.network.ResponseListener;
import fr.valretro.rest.response.MiddlewareResponse;
import fr.valretro.utility.DialogUtils;

import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallback<T> implements Callback<T> {

    private static final String TAG = "Retrofit";
    private final ResponseListener<T> listener;
    private Context context;
    /**
     * When false, dialogs are suppressed but the listener still receives the NetworkError.
     */
    private boolean handleErrors;

    public RetrofitCallback(ResponseListener<T> listener, Context context) {
        this(listener, context, true);
    }

    public RetrofitCallback(ResponseListener<T> listener, Context context, boolean handleErrors) {
        this.listener = listener;
        this.context = context;
        this.handleErrors = handleErrors;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (listener != null) {
            if (response.isSuccessful()) {
                // instanceof is false for a null body, so an empty 2xx body falls through to a
                // NetworkResult holding null.
                if (response.body() instanceof MiddlewareResponse) {
                    MiddlewareResponse baseResponse = ((MiddlewareResponse) response.body());

                    // Zero means success; for example CodeErreur 3 with HTTP 200 shows the
                    // server's own title and message and then reports an error.
                    if (baseResponse.getErrorCode() != 0) {
                        if (handleErrors) {
                            DialogUtils.showDialogError(context, new ErrorEntity(baseResponse.getErrorTitle(), baseResponse.getErrorMessage()));
                        }
                        // The NetworkError carries the HTTP message and code (200 in that case),
                        // not the middleware error code, which only reaches the dialog.
                        listener.onResponse(new NetworkError<T>(response.message(), response.code()));
                        return;
                    }

                }

                listener.onResponse(new NetworkResult<>(response.body()));
            } else {
                if (handleErrors) {
                    // Non-2xx statuses show generic string resources rather than anything from the
                    // response body.
                    DialogUtils.showDialogError(context, new ErrorEntity(context, R.string.error, R.string.error_occured));
                }
                listener.onResponse(new NetworkError<T>(response.message(), response.code()));
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (listener != null) {
            // Only an unresolved host gets the not-connected dialog; timeouts and other failures
            // are only logged and forwarded.
            if (t instanceof UnknownHostException && handleErrors) {
                DialogUtils.showDialogError(context, new ErrorEntity(context, R.string.error, R.string.error_not_connected));
            }

            // String.valueOf turns a null exception message into the text "null" for the log.
            Log.e(TAG, String.valueOf(t.getMessage()));

            // No HTTP status exists here, so the message-only NetworkError constructor is used.
            listener.onResponse(new NetworkError<T>(t.getMessage()));
        }
    }

}
