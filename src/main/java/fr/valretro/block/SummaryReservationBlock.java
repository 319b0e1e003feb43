/*
 * Shows a booking summary with the booking number and one button whose target depends on the
 * constructor flag. With the flag set it opens the m-ticket screen for the booking; otherwise it
 * loads the booking and opens the travelers screen with its grace-period end, negative-balance
 * flag and the email. setEmail must run before the button is pressed for the email to be passed
 * on, and the non-custom case also shows a notice that the summary is not a ticket.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.MyMBilletsActivity;
import fr.valretro.activity.TravelersInfosActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.entity.Booking;
import fr.valretro.utility.ActivityAnimationUtils;

public class SummaryReservationBlock extends GenericBlock {

    private Activity activity;

    private String email;

    private boolean passengerCustom;

    public SummaryReservationBlock(Activity activity, LinearLayout layoutParent, boolean onlyMBillets) {
        super(activity, layoutParent, R.layout.layout_block_summary_booking);

        this.activity = activity;
        // The onlyMBillets argument is kept as passengerCustom and chooses both the button target
        // and whether the notice is shown.
        this.passengerCustom = onlyMBillets;
    }

    @Override
    public void init(Object obj) {

        addBlockInParentLayout();

        // obj must be the booking id as a String; other types throw ClassCastException.
        String idBooking = (String) obj;

        // A final copy is kept so the click listener can read the id.
        final String idBookingTemp = idBooking;

        ((TextView) findViewById(R.id.textViewSummaryBookingBlockNumDV)).setText(idBooking);

        findViewById(R.id.buttonSummaryBookingBlockMBillets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends a "recap_mbillet" analytics event on each press, before either branch
                // runs.
                EngagementAgent.getInstance(activity).sendEvent("recap_mbillet", null);
                /** Si MBillets Custom */

                if(passengerCustom) {

                    Intent intent = new Intent(context, MyMBilletsActivity.class);
                    intent.putExtra("extra_id_booking", idBookingTemp);
                    ActivityAnimationUtils.start(activity, intent);

                } else {

                    // The booking is read at click time, so it reflects stored data when the
                    // button is pressed.
                    Booking booking = BookingProcessor.get(ApplicationContext.getContext(), idBookingTemp);

                    Intent intent = new Intent(activity, TravelersInfosActivity.class);
                    intent.putExtra(TravelersInfosActivity.EXTRA_ID_BOOKING, idBookingTemp);
                    intent.putExtra(TravelersInfosActivity.EXTRA_PERIODE_DE_GRACE, booking.getDateFinPeriodeGrace());
                    intent.putExtra(TravelersInfosActivity.EXTRA_HAS_NEGATIVE_BALANCE_DUE, booking.getHasNegativeBalance());
                    // email is whatever setEmail last stored, or null if it was never called.
                    intent.putExtra(TravelersInfosActivity.EXTRA_EMAIL, email);
                    ActivityAnimationUtils.start(activity, intent);
                }
            }
        });

        if(!passengerCustom) {
            ((TextView) findViewById(R.id.textViewSummaryBookingBlockMention)).setText(
                    "Ce récapitulatif ne fait pas office de titre de transport. Pensez à générer vos m-billets avant votre départ.");
        }
    }

    public void setEmail(String email) {
        // Stored for the travelers-screen intent as well as displayed.
        this.email = email;
        ((TextView) findViewById(R.id.textViewSummaryBookingBlockEmail)).setText(email);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.textViewBlockSummaryBookingMessage)).setText(message);
    }

    public void setFacebookClickListener(View.OnClickListener onClickListener) {
        // The caller supplies the handler; this block only attaches it to the Facebook button.
        findViewById(R.id.buttonSummuryBookingBlockFB).setOnClickListener(onClickListener);
    }
}
