/*
 * Read-only carrier of an error text and a success flag; the class offers getters but no setters.
 */
package fr.valretro.rest.response;

public class BaseResponse {
    private String error;
    private boolean success;

    public BaseResponse() {
    }

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }
}
