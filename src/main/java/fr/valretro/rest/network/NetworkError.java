/*
 * Failed network result whose status code defaults to -200 when only a message is given.
 */
package fr.valretro.rest.network;

public class NetworkError<T> extends NetworkResult<T>{
    public static final int STATUS_EXCEPTION_THROW = -200;

    public NetworkError(String errorMessage, int statusCode) {
        super(errorMessage, statusCode);
    }

    public NetworkError(String errorMessage) {
        super(errorMessage, STATUS_EXCEPTION_THROW);
    }
}
