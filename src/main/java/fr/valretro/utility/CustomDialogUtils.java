package fr.valretro.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import fr.valretro.app.ApplicationContext;

/**
 * Création des customs dialogs
 */
public class CustomDialogUtils {

    /**
     * Création d'une dialog avec un bouton positif
     * Bouton négatif affiché seulement si son texte n'est pas null
     * @param context
     * @param view
     * @param buttonPositiveContent Content text about positive button
     * @param positiveClickListener Positive listener
     */
    public static void showDialog(Context context, View view, String buttonPositiveContent,
                                  DialogInterface.OnClickListener positiveClickListener, String buttonNegativeContent,
                                  DialogInterface.OnClickListener nagativeClickListener) {

        try {
            // Instantiate an AlertDialog.Builder with its constructor
            // Use activity context
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view)
                    .setPositiveButton(buttonPositiveContent, positiveClickListener);
            if (buttonNegativeContent != null) {
                builder.setNegativeButton(buttonNegativeContent, nagativeClickListener);
            }
            builder.show();
        } catch (Throwable th) {
            try {
                // Use ApplicationContext
                AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationContext.getContext());
                builder.setView(view)
                        .setPositiveButton(buttonPositiveContent, positiveClickListener);
                if (buttonNegativeContent != null) {
                    builder.setNegativeButton(buttonNegativeContent, nagativeClickListener);
                }
                builder.show();
            } catch (Throwable th1) {
                // Dialog cannot be shown, ignore
            }
        }
    }

    /**
     * Création d'une dialog avec un bouton positif
     * Bouton négatif affiché seulement si son texte n'est pas null
     * @param context
     * @param view
     * @param buttonPositiveContent Content text about positive button
     * @param positiveClickListener Positive listener
     * @param isCancelable Is dialog cancelable ?
     */
    public static void showDialog(Context context, View view, String buttonPositiveContent,
                                  DialogInterface.OnClickListener positiveClickListener, String buttonNegativeContent,
                                  DialogInterface.OnClickListener nagativeClickListener, boolean isCancelable) {
        try {
            // Instantiate an AlertDialog.Builder with its constructor
            // Use activity context
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view)
                    .setPositiveButton(buttonPositiveContent, positiveClickListener)
                    .setCancelable(isCancelable);
            if (buttonNegativeContent != null) {
                builder.setNegativeButton(buttonNegativeContent, nagativeClickListener);
            }
            builder.show();
        } catch (Throwable th) {
            try {
                // Use ApplicationContext
                AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationContext.getContext());
                builder.setView(view)
                        .setPositiveButton(buttonPositiveContent, positiveClickListener);
                if (buttonNegativeContent != null) {
                    builder.setNegativeButton(buttonNegativeContent, nagativeClickListener);
                }
                builder.setCancelable(isCancelable);
                builder.show();
            } catch (Throwable th1) {
                // Dialog cannot be shown, ignore
            }
        }
    }

    public static void showYesNoDialog(Context context, String title, String message, DialogInterface.OnClickListener onYesClickListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Oui", onYesClickListener)
                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

}
