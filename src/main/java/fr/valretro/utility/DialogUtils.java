/*
 * Shows an error dialog built from an ErrorEntity: each public method inflates the dialog_generic
 * layout, copies the entity's title and message into its two text views and hands the view to
 * CustomDialogUtils.showDialog with a single "OK" button and no negative button. The variants
 * differ only in whether a positive listener is passed and whether the cancelable flag is set; the
 * three-argument showDialogError forwards to the four-argument listener variant with a null
 * listener.
 */
package fr.valretro.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.model.entity.ErrorEntity;

/**
 * Gestion des dialogs
 */
public class DialogUtils {

    /**
     * Show dialog error
     * @param context
     * @param errorEntity
     */
    public static void showDialogError(Context context, ErrorEntity errorEntity) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogWarningMessage = inflater.inflate(R.layout.dialog_generic, null);
        // errorEntity must not be null, and the layout must contain both text view ids, or the
        // lookups and setText calls fail before any dialog is built.
        TextView title = (TextView) dialogWarningMessage.findViewById(R.id.textViewDialogTitle);
        title.setText(errorEntity.getTitle());
        TextView message = (TextView) dialogWarningMessage.findViewById(R.id.textViewDialogMessage);
        message.setText(errorEntity.getMessage());
        // Null negative text means CustomDialogUtils adds no negative button; with a null positive
        // listener the OK button only closes the dialog.
        CustomDialogUtils.showDialog(context, dialogWarningMessage, "OK", null, null, null);
    }

    /**
     * Show dialog error with custom positive click listener
     * @param context
     * @param errorEntity
     */
    public static void showDialogErrorCustomListener(Context context, ErrorEntity errorEntity, DialogInterface.OnClickListener positiveClickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogWarningMessage = inflater.inflate(R.layout.dialog_generic, null);
        TextView title = (TextView) dialogWarningMessage.findViewById(R.id.textViewDialogTitle);
        title.setText(errorEntity.getTitle());
        TextView message = (TextView) dialogWarningMessage.findViewById(R.id.textViewDialogMessage);
        message.setText(errorEntity.getMessage());
        CustomDialogUtils.showDialog(context, dialogWarningMessage, "OK", positiveClickListener, null, null);
    }

    /**
     * Show dialog error
     * @param context
     * @param errorEntity
     * @param isCancelable Cancel dialog if click outside
     */
    public static void showDialogError(Context context, ErrorEntity errorEntity, boolean isCancelable) {
        // A null listener gives the same dialog as the two-argument showDialogError, except that
        // the cancelable setting is applied.
        DialogUtils.showDialogErrorCustomListener(context, errorEntity, null, isCancelable);
    }

    /**
     * Show dialog error with custom positive click listener
     * @param context
     * @param errorEntity
     * @param isCancelable Cancel dialog if click outside
     */
    public static void showDialogErrorCustomListener(Context context, ErrorEntity errorEntity, DialogInterface.OnClickListener positiveClickListener, boolean isCancelable) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogWarningMessage = inflater.inflate(R.layout.dialog_generic, null);
        TextView title = (TextView) dialogWarningMessage.findViewById(R.id.textViewDialogTitle);
        title.setText(errorEntity.getTitle());
        TextView message = (TextView) dialogWarningMessage.findViewById(R.id.textViewDialogMessage);
        message.setText(errorEntity.getMessage());
        CustomDialogUtils.showDialog(context, dialogWarningMessage, "OK", positiveClickListener, null, null, isCancelable);
    }

}
