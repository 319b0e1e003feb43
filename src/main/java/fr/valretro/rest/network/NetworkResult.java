/*
 * Outcome of a network call: either a value with status 200, or an error message with a
 * caller-chosen status and a null value.
 */
package fr.valretro.rest.network;

public class NetworkResult<T> {

    private static final int STATUS_OK = 200;
    private final T mValue;
    private final String mErrorMessage;
    private final int mStatusCode;

    /**
     * Error form: the value stays null, so the status or message separates failures from
     * successes.
     */
    public NetworkResult(String errorMessage, int statusCode) {
        mValue = null;
        mErrorMessage = errorMessage;
        mStatusCode = statusCode;
    }

    public NetworkResult(T value) {
        mValue = value;
        mErrorMessage = null;
        mStatusCode = STATUS_OK;
    }

    public T getValue() {
        return mValue;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
