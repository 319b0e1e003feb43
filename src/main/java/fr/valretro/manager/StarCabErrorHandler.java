/*
 * Reads a cab service response and decides whether it carries an error; only the first error
 * counts, and only when it has a code. init resets and recomputes the flag and message for each
 * response, so one handler can be reused. somethingWentWrong does the same and also shows an error
 * dialog.
 */
package fr.valretro.manager;

import android.app.Activity;
import android.text.TextUtils;

import fr.valretro.R;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.response.CabBaseReponse;
import fr.valretro.model.response.StarCabError;
import fr.valretro.utility.DialogUtils;

import java.util.ArrayList;

public class StarCabErrorHandler <T extends CabBaseReponse> {

    private Activity activity;
    private T response;

    private boolean isSomethingWrong;
    private String errorMessage;

    public StarCabErrorHandler(Activity activity) {
        this.activity = activity;
    }

    public StarCabErrorHandler(Activity activity, T response) {
        this(activity);
        init(response);
    }

    public void init(T response) {
        this.response = response;

        isSomethingWrong = false;
        errorMessage = null;

        check();
    }

    /**
     * Returns true after showing the dialog, and false when the response is null or carries no
     * error.
     */
    public boolean somethingWentWrong(T response) {
        init(response);

        if (isSomethingWrong) {
            showErrorDialog(errorMessage);
            return true;
        }

        return false;
    }

    private void check() {
        if (response != null && isSomethingWrong((response.getErrors()))) {

            isSomethingWrong = true;
            errorMessage = response.getErrors().get(0).getMessage();

            // A technical error replaces the server text with the generic error string.
            if (response.getErrors().get(0).isTechnicalError()) {
                errorMessage = activity.getString(R.string.error_occured);
            }
        }
    }

    /**
     * False for a null or empty list, or when the first error's code is empty.
     */
    private boolean isSomethingWrong(ArrayList<StarCabError> somethingWrong) {
        return somethingWrong != null && !somethingWrong.isEmpty() && !TextUtils.isEmpty(somethingWrong.get(0).getCode());
    }

    private void showErrorDialog(String message) {
        DialogUtils.showDialogError(
                activity,
                new ErrorEntity(
                        activity.getString(R.string.error),
                        message
                )
        );
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSomethingWrong() {
        return isSomethingWrong;
    }
}
