/*
 * Wraps a third-party event library: init reads a local parameter to decide whether to start
 * WINGiTManager, and records the outcome in static flags. showWINGiTApp reports a download and
 * opens the companion app, or falls back to a web page when the app is not installed. The two
 * remaining helpers format event dates, choosing between 24-hour and 12-hour time to follow the
 * device setting.
 */
package fr.valretro.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;

import com.belvelia.thirdparties.wingitlib.exception.WGErrorCodeNotAuthorized;
import com.belvelia.thirdparties.wingitlib.model.WGEvent;
import com.belvelia.thirdparties.wingitlib.network.api.WINGiTManager;

import fr.valretro.R;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Parameter;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Response;

import rx.Subscriber;

public class WingitUtils {

    /**
     * Set only by the initialization subscriber: true on completion, false on error. It starts
     * false and keeps its last value when init skips initialization.
     */
    public static boolean isEnabled = false;
    public static boolean isParameterized = false;

    public static void init(final Context context) {

        // The library is used only when this parameter exists and its value does not parse as
        // true. Boolean.parseBoolean is case-insensitive, so "TRUE" disables it, while a missing
        // parameter also leaves it unused.
        Parameter parameter = ParameterProcessor.get(context, "desactiver_wingit");

        if (parameter == null)
            isParameterized = false;
        else
            isParameterized = !Boolean.parseBoolean(parameter.getValue());

        if (isParameterized) {
            // The library's API URL is a static field, so it has to be set before initialize runs.
            com.belvelia.thirdparties.wingitlib.WINGiTConstant.WINGiT_API_URL = context.getString(R.string.WINGIT_API_URL);
            WINGiTManager.initialize(
                context.getResources().getString(R.string.WINGIT_APP_ID),
                context,
                new Subscriber() {

                    @Override
                    public void onCompleted() {
                        isEnabled = true;
                    }

                    @Override
                    public void onError(Throwable e) {

                        String errorMsg;

                        // The log message is chosen by failure type: an unknown host maps to the
                        // not-connected text, a not-authorized code maps to the forbidden text,
                        // and anything else maps to the generic error text.
                        if (e instanceof UnknownHostException)
                            errorMsg = context.getString(R.string.error_network_not_connected);
                        else if (e instanceof WGErrorCodeNotAuthorized)
                            errorMsg = context.getString(R.string.error_forbidden_access);
                        else
                            errorMsg = context.getString(R.string.error_occured);

                        Log.e("Wingit", errorMsg + " : " + e.toString());
                        isEnabled = false;
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                });
        }
    }

    public static void showWINGiTApp(Context context){
        // The download is reported before the app is launched. Only errors produce output, as a
        // printed stack trace, and they do not stop the launch.
        WINGiTManager.trackDownload(new Subscriber<Response<Void>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

                e.printStackTrace();

            }

            @Override
            public void onNext(Response<Void> response) {
            }
        });

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.soin.wingit");
        // A null launch intent means the package is not installed, so a VIEW intent on a web
        // address is started instead. Both branches call startActivity with the context given.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ad.apps.fm/cMXOCZ9zfaRXy9Pn2-0jPa5px440Px0vtrw1ww5B54x5gZUTumLI1FUnsgyArC7JU353vZsvaeGM5rVyPwk1vQ"));
            context.startActivity(launchIntent);
        } else {
            context.startActivity(launchIntent);
        }
    }

    public static String getEventTimeText(Context context, Date eventDate) {

        /*Adapt the time format according to the device's 24-hour setting*/
        SimpleDateFormat df;
        // "HH:mm" gives 24-hour times such as 14:05. "hh:mma" gives 12-hour times with a
        // locale-dependent marker, such as 02:05PM.
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            df =new SimpleDateFormat("hh:mma", Locale.getDefault());
        }

        // A relative span such as "Yesterday" or "Tomorrow", measured from the current time, is
        // followed by a space and the formatted clock time.
        return android.text.format.DateUtils.getRelativeTimeSpanString(eventDate.getTime(), System.currentTimeMillis(), 86400000).toString() + " " + df.format(eventDate);
    }

    public static String getDisplayDate(Context context, WGEvent event)
    {
        /*Adapt the time format according to the device's 24-hour setting*/
        SimpleDateFormat df;
        if (android.text.format.DateFormat.is24HourFormat(context))
         df = new SimpleDateFormat("HH:mm", Locale.getDefault());
         else
        df =new SimpleDateFormat("hh:mma", Locale.getDefault());

        // The date, with its year shown, comes from DateUtils.formatDateTime and is followed by ",
        // " and the clock time. The event must have a non-null date.
        String result = android.text.format.DateUtils.formatDateTime(context, event.getEventDate().getTime(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR) + ", " + df.format(event.getEventDate());

        return result;
    }

}
