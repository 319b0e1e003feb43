/*
 * Row view that inflates its layout into itself and shows one booking payment's label, date in
 * French time and amount with two decimals.
 */
package fr.valretro.block;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.model.entity.BookingPayment;
import fr.valretro.utility.DateUtils;

import java.util.Date;

class DetailPaiementComponent extends RelativeLayout {

    public DetailPaiementComponent(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_component_detail_paiement, this);
    }

    public void setBookingPayment(BookingPayment bookingPayment) {
        // The label is only set when the payment has a type; otherwise the layout's default text
        // stays.
        if (bookingPayment.getType() != null) {
            ((TextView) findViewById(R.id.textViewComponentDetailPaiementType)).setText(bookingPayment.getLibelle());
        }
        ((TextView) findViewById(R.id.textViewComponentDetailPaiementDate)).setText(DateUtils.dateToString(new Date(bookingPayment.getDate()*1000), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));
        ((TextView) findViewById(R.id.textViewComponentDetailPaiementPrice)).setText(String.format("%1.2f", bookingPayment.getAmount()));
    }
}
