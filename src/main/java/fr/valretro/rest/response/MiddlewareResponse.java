/*
 * Generic Gson envelope whose @SerializedName keys map the JSON fields CodeErreur, MessageErreur,
 * TitreErreur and Data onto an error code, message, title and typed payload. RetrofitCallback
 * treats a nonzero error code as a failure even when the HTTP status is successful.
 */
package fr.valretro.rest.response;

import com.google.gson.annotations.SerializedName;

public class MiddlewareResponse<T> {
    @SerializedName("CodeErreur")
    private int errorCode;

    @SerializedName("MessageErreur")
    private String errorMessage;

    @SerializedName("TitreErreur")
    private String errorTitle;

    @SerializedName("Data")
    private T data;

    public MiddlewareResponse() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
