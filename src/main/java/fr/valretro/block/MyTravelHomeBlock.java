/*
 * A home block that inflates its layout through GenericBlock and adds itself to the parent layout
 * as soon as it is built. init takes the booking id and wires two buttons: the position button
 * only shows a toast, and the m-billets button loads the booking's trajets and the Booking itself,
 * then passes both to tryToOpenMBilletActivity. The listeners read idBooking when clicked, so init
 * has to run before either button is used.
 */
package fr.valretro.block;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.Reservation;

/**
 * Block d'accueil du voyage, avec les boutons de position et des m-billets.
 */
public class MyTravelHomeBlock extends GenericBlock {
    private Activity activity;
    private String idBooking;

    public MyTravelHomeBlock(Activity activity, LinearLayout layoutParent) {
        super(activity, layoutParent, R.layout.layout_block_my_travel_home);
        this.activity = activity;

        addBlockInParentLayout();
    }

    @Override
    public void init(Object obj) {
        // The cast requires a String or null; any other object throws ClassCastException.
        idBooking = (String) obj;

        findViewById(R.id.buttonBlockMyTravelHomeBlockPosition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Ouvre l’écran Ma Carte", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.buttonBlockMyTravelHomeBlockMBillets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trajets are loaded at click time, not in init, so each click reads the
                // current data for the booking.
                mBilletsClickListener(new Reservation(TrajetProcessor.getListByBooking(context, idBooking)));
            }
        });
    }

    /**
     * Method action by mBillets button
     *
     * @param reservation the reservation
     */
    private void mBilletsClickListener(Reservation reservation) {
        // The Booking is fetched with the activity as context and passed to the inherited opener
        // along with the reservation built from its trajets.
        Booking booking = BookingProcessor.get(activity, idBooking);

        tryToOpenMBilletActivity(activity, booking, reservation);
    }

}
