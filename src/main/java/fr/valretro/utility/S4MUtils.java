/*
 * Reports a booking to the S4M analytics tracker held by the application as a basket purchase in
 * euros, with the booking id as the description and the total amount as the price.
 */
package fr.valretro.utility;

import com.sam4mobile.S4MAnalytic;
import com.sam4mobile.model.S4MPurchaseDataObject;

import fr.valretro.app.ApplicationContext;

public class S4MUtils {

    public static void purchaseTracking(ApplicationContext application, String idBooking, float totalAmount){
        S4MAnalytic mtracker = application.getS4MTracker();
        S4MPurchaseDataObject purchaseDataObject = new S4MPurchaseDataObject();
        purchaseDataObject.setPurchaseType(S4MPurchaseDataObject.PurchaseType.basket);
        purchaseDataObject.setPurchaseCurrency("EUR");
        purchaseDataObject.setPurchaseDescription(idBooking);
        purchaseDataObject.setPurchasePrice(totalAmount);
        purchaseDataObject.setPaymentType(S4MPurchaseDataObject.PaymentType.none);

        mtracker.trackPurchase(purchaseDataObject);
    }

}
