/*
 * One error or warning entry with a code, a message and a code string used to classify it.
 */
package fr.valretro.model.response;

import com.google.gson.annotations.SerializedName;

public class StarCabError {
    @SerializedName("codeString")
    private String errorCodeString;

    @SerializedName("code")
    private String errorCode;

    @SerializedName("libelle")
    private String errorMessage;

    public String getCode() {
        return errorCode;
    }

    public String getMessage() {
        return errorMessage;
    }

    /**
     * True only when the code string is present and contains "erreur.technique"; a null code
     * string gives false.
     */
    public boolean isTechnicalError() {
        return errorCodeString != null && errorCodeString.contains("erreur.technique");
    }
}
