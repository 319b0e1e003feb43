/*
 * Collapsible block listing a booking's payments. init loads the booking by the id passed as data,
 * wires the arrow button to show or hide the container, and adds one DetailPaiementComponent per
 * payment.
 */
package fr.valretro.block;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.BookingPayment;

public class DetailsPaiementBlock extends GenericBlock {
    /**
     * The list starts collapsed; the button toggles this flag together with the container
     * visibility and arrow icon.
     */
    private boolean isOpen = false;

    public DetailsPaiementBlock(Activity activity, LinearLayout layoutParent) {
        super(activity, layoutParent, R.layout.layout_block_details_paiement);
        addBlockInParentLayout();
    }

    @Override
    public void init(Object data) {
        // data must be the booking id as a String.
        String idBooking = (String) data;
        Booking booking = BookingProcessor.get(context, idBooking);
        findViewById(R.id.buttonBlockDetailPaymentDeroulant).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Collapsing hides the container and shows the down arrow; expanding shows
                        // it and the up arrow.
                        if (isOpen) {
                            findViewById(R.id.linearLayoutBlockDetailPaymentContainer).setVisibility(View.GONE);
                            ((ImageView) findViewById(R.id.imageViewBlockDetailPaymentDeroulant)).setImageResource(R.drawable.ic_arrow_bottom_reservation);
                            isOpen = false;
                        } else {
                            findViewById(R.id.linearLayoutBlockDetailPaymentContainer).setVisibility(View.VISIBLE);
                            ((ImageView) findViewById(R.id.imageViewBlockDetailPaymentDeroulant)).setImageResource(R.drawable.ic_arrow_top_reservation);
                            isOpen = true;
                        }
                    }
                });

        LinearLayout container = (LinearLayout) findViewById(R.id.linearLayoutBlockDetailPaymentContainer);

        // Adds rows in payment order; the booking, its sum and its payment list must be non-null
        // or this loop throws.
        for (BookingPayment bookingPayment : booking.getBookingSum().getPaymentList()) {
            DetailPaiementComponent detailPaiementComponent = new DetailPaiementComponent(context);
            detailPaiementComponent.setBookingPayment(bookingPayment);
            container.addView(detailPaiementComponent);
        }
    }
}
