/*
 * Drives the cab (CAB SSR) part of the reservation options screen. Four CabItemView rows, keyed by
 * SSR code, are shown as available or unavailable according to the sellable SSR lists. A click on
 * a row goes through CabActivity and comes back into onActivityResult. Confirmed and removed cabs
 * are kept in a CabReservation, the total price label is refreshed, and the host activity, which
 * must implement OnCabOptionListener, is notified. After-sell data is merged through
 * onCabReservationResponse, and init must run after the constructor so rows are set up before any
 * click.
 */
package fr.valretro.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.CabActivity;
import fr.valretro.activity.generic.AbstractReservationOptionsActivity;
import fr.valretro.enumeration.EnumDirection;
import fr.valretro.enumeration.EnumSSR;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.model.dto.SoldableSSRDTO;
import fr.valretro.model.entity.Cab;
import fr.valretro.model.entity.CabReservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Service;
import fr.valretro.model.entity.Trajet;
import fr.valretro.model.response.CabCourse;
import fr.valretro.model.response.CabReservationRecap;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.CabHelper;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.utility.TrajetUtils;
import fr.valretro.view.CabItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gestion des CAB
 * On commande les CAB un par un
 */
public class CabOption implements CabItemView.OnCabListener {

    /**
     * Callbacks to the host activity after each cab confirmation or removal, so it can react to
     * the changed cab order.
     */
    public interface OnCabOptionListener {
        void hasOrderedCab(CabOption cabOption, Cab cab);

        void hasRemovedCab(CabOption cabOption, Cab cab);
    }

    public static final String TAG = CabOption.class.getSimpleName();

    /**
     * Substring that marks a service code as a cab in setCabFromAfterSell and
     * checkIfServicesContainsAnotherSsr.
     */
    public static final String SSR_CAB = "CAB";

    private Activity activity;
    private ViewGroup cabView;

    /**
     * Maps an SSR code such as CAB1 to its row view. It is filled once in the constructor, and any
     * SSR code that is not a key here is ignored by enableCabOption and setIncompatibleSSR.
     */
    private HashMap<String, CabItemView> items = new HashMap<>();
    /**
     * SSR codes that cannot be sold together with a cab. setIncompatibleSSR appends to it for each
     * direction and never removes duplicates.
     */
    private List<String> incompatibleSsr = new ArrayList<>();

    private OnCabOptionListener cabOptionListener;

    private View layoutAmount;
    private View layoutAller, layoutRetour;
    private TextView textviewPrice;

    private ReservationSearch reservationSearch;

    /**
     * Starts empty but is replaced in the constructor by the search's own CabReservation when one
     * exists, so changes made here also show on that same object.
     */
    private CabReservation cabReservation = new CabReservation();

    private CabHelper cabHelper;

    public CabOption(Activity activity, ReservationSearch reservationSearch, ViewGroup cabView) {
        this.activity = activity;
        this.cabView = cabView;
        this.reservationSearch = reservationSearch;
        this.cabHelper = new CabHelper();

        // The host activity is the listener; if the cast fails, it is rethrown with a message
        // naming the activity.
        try {
            cabOptionListener = (OnCabOptionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCabOptionListener");
        }

        if (reservationSearch.getCabReservation() != null) {
            cabReservation = reservationSearch.getCabReservation();
        }

        retrieveViews();

        // Keys come from retrieveCabId, so which SSR code lands on which row depends on whether
        // the departure and arrival stations are Paris stations.
        items.put(retrieveCabId(EnumDirection.GO, false), (CabItemView) cabView.findViewById(R.id.layoutAllerToGare));
        items.put(retrieveCabId(EnumDirection.GO, true), (CabItemView) cabView.findViewById(R.id.layoutAllerToHome));
        items.put(retrieveCabId(EnumDirection.RETURN, false), (CabItemView) cabView.findViewById(R.id.layoutRetourToGare));
        items.put(retrieveCabId(EnumDirection.RETURN, true), (CabItemView) cabView.findViewById(R.id.layoutRetourToHome));
    }

    /**
     * Fills the reservation's passenger count and journeys, then shows rows for the sellable go
     * SSRs and, on a round trip, the return SSRs. Outside after-sell, cabs already in the
     * reservation are confirmed again to restore their rows, the price and the host's state; in
     * after-sell the client is copied instead. disableCabOption runs last so it only touches rows
     * that no SSR made visible.
     */
    public void init() {
        cabReservation.setNbPassengers(reservationSearch.getNbPassengers());

        cabReservation.setGoJourney(reservationSearch);
        enableCabOption(reservationSearch.getListSoldableSSRsGo(), layoutAller);

        // A return date above zero marks a round trip; with zero the return journey is not set and
        // the return row group is left as it is.
        if (reservationSearch.getJourneyDateReturn() > 0) {
            cabReservation.setReturnJourney(reservationSearch);
            enableCabOption(reservationSearch.getListSoldableSSRsReturn(), layoutRetour);
        }

        if (!reservationSearch.isAfterSell()) {
            if (cabReservation.hasOrderedCabs()) {
                for (HashMap.Entry<String, Cab> cab : cabReservation.getCabs().entrySet()) {
                    confirmCab(cab.getValue());
                }
            }
        } else {
            cabReservation.setClient(reservationSearch.getClientInfo());
        }

        disableCabOption();
    }

    /**
     * Picks the SSR code for a cab: the GO side looks at the departure station, the RETURN side at
     * the arrival station. Example: GO from a Paris station with isWayToHome false gives CAB1, and
     * with true gives CAB4; from a non-Paris station the same calls give CAB3 and CAB2.
     */
    public String retrieveCabId(EnumDirection direction, boolean isWayToHome) {
        String stationCode;

        if (direction == EnumDirection.GO) {
            stationCode = reservationSearch.getCodeStationDeparture();
        } else {
            stationCode = reservationSearch.getCodeStationArrival();
        }

        return TrajetUtils.isStationCodeParis(stationCode) ?
                isWayToHome ? EnumSSR.CAB4.name() : EnumSSR.CAB1.name() :
                isWayToHome ? EnumSSR.CAB2.name() : EnumSSR.CAB3.name();
    }

    /**
     * Handles the reply from the CabActivity opened by openCabActivity; only an OK result for
     * REQUEST_CAB with data is used, read with the same extra keys that were sent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == AbstractReservationOptionsActivity.REQUEST_CAB) {
            if (data != null) {
                Cab cab = (Cab) data.getSerializableExtra("KEY_CAB");
                // The phone is stored before confirmCab so the next openCabActivity call sends it
                // back as the starting value.
                cabReservation.setPhone(data.getStringExtra("KEY_CAB_PHONE"));
                confirmCab(cab);
            }
        }
    }

    /**
     * Merges an after-sell cab recap. Booked cabs are first rebuilt from the selected services of
     * both directions. Then each order's first course is matched to a booked cab by its direction
     * string and by whether its city name contains "paris" in any case, and receives the course id
     * and the command reference stored under the same code. The first order supplies the client,
     * so the recap needs at least one order, and every ordered cab is confirmed again at the end.
     */
    public void onCabReservationResponse(CabReservationRecap cabReservationRecap, HashMap<String, String> refCommands) {
        setCabFromAfterSell(reservationSearch.getListSelectServicesGo(), EnumDirection.GO);
        setCabFromAfterSell(reservationSearch.getListSelectServicesReturn(), EnumDirection.RETURN);

        for (CabReservationRecap.Order order : cabReservationRecap.getOrders()) {

            CabCourse course = order.getCourses().get(0);

            // Each of the four checks ends with continue, so one course updates at most one booked
            // cab; a course matching none of them is skipped.
            if (course.getDirection().equals("GARE_X") && course.getNomVille().toLowerCase().contains("paris")) {
                cabReservation.getBookedCabs().get(EnumSSR.CAB2.name()).setCourseId(course.getIdCourse()).setRefCommande(refCommands.get(EnumSSR.CAB2.name()));
                continue;
            }

            if (course.getDirection().equals("X_GARE") && course.getNomVille().toLowerCase().contains("paris")) {
                cabReservation.getBookedCabs().get(EnumSSR.CAB1.name()).setCourseId(course.getIdCourse()).setRefCommande(refCommands.get(EnumSSR.CAB1.name()));
                continue;
            }

            if (course.getDirection().equals("GARE_X") && !course.getNomVille().toLowerCase().contains("paris")) {
                cabReservation.getBookedCabs().get(EnumSSR.CAB4.name()).setCourseId(course.getIdCourse()).setRefCommande(refCommands.get(EnumSSR.CAB4.name()));
                continue;
            }

            if (course.getDirection().equals("X_GARE") && !course.getNomVille().toLowerCase().contains("paris")) {
                cabReservation.getBookedCabs().get(EnumSSR.CAB3.name()).setCourseId(course.getIdCourse()).setRefCommande(refCommands.get(EnumSSR.CAB3.name()));
                continue;
            }
        }

        // Only the first order's client is kept, together with the record locator as the file
        // number.
        CabReservationRecap.Order order = cabReservationRecap.getOrders().get(0);

        cabReservation
                .setNumDv(reservationSearch.getRecordLocator())
                .setClient(order.getClient());

        for (HashMap.Entry<String, Cab> cab : cabReservation.getCabs().entrySet()) {
            confirmCab(cab.getValue());
        }
    }

    /**
     * True when any ordered cab has exactly this direction; BOTH only matches cabs whose own
     * direction is BOTH.
     */
    public boolean hasOrderedCabs(EnumDirection direction) {
        for (HashMap.Entry<String, Cab> cab : cabReservation.getCabs().entrySet()) {
            if (cab.getValue().getDirection() == direction) {
                return true;
            }
        }

        return false;
    }

    private void retrieveViews() {
        layoutAmount = cabView.findViewById(R.id.layoutAmount);

        layoutAller = cabView.findViewById(R.id.layoutAller);
        layoutRetour = cabView.findViewById(R.id.layoutRetour);

        textviewPrice = (TextView) cabView.findViewById(R.id.textviewPrice);
    }

    /**
     * For each sellable SSR whose code is a key of items, shows that row, binds it to this
     * listener and marks it available. The incompatible SSRs are then collected and the
     * direction's row group is shown. A null list leaves everything as it was.
     */
    private void enableCabOption(List<SoldableSSRDTO> listSoldableSSR, View view) {
        if (listSoldableSSR != null) {

            for (SoldableSSRDTO ssr : listSoldableSSR) {

                if (items.get(ssr.getCode()) != null) {
                    CabItemView cabItemView = items.get(ssr.getCode());
                    cabItemView.setVisibility(View.VISIBLE);
                    cabItemView.init(
                            ssr.getCode(),
                            reservationSearch.getStationDeparture(),
                            reservationSearch.getStationArrival(),
                            this);

                    cabItemView.setIsAvailable();

                    Log.d(TAG, ssr.getCode() + " found -> " + items.get(ssr.getCode()).getDirection().name());
                }
            }

            setIncompatibleSSR(listSoldableSSR);

            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every row still GONE after enableCabOption is initialised with no code and no listener,
     * marked unavailable and made visible, so all four rows appear whether or not they can be
     * ordered.
     */
    private void disableCabOption() {
        for (HashMap.Entry<String, CabItemView> cabItem : items.entrySet()) {

            if (cabItem.getValue().getVisibility() == View.GONE) {
                cabItem.getValue()
                        .init(
                                null,
                                reservationSearch.getStationDeparture(),
                                reservationSearch.getStationArrival(),
                                null);

                cabItem.getValue().setIsUnavailable();

                cabItem.getValue().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the current phone, the passenger count and the draft cab to CabActivity; the result
     * comes back through onActivityResult under REQUEST_CAB.
     */
    private void openCabActivity(Cab cab) {
        Intent i = new Intent(activity, CabActivity.class);

        i.putExtra("KEY_CAB_PHONE", cabReservation.getPhone());
        i.putExtra("KEY_CAB_NB_PASSENGERS", cabReservation.getNbPassengers());
        i.putExtra("KEY_CAB", cab);

        ActivityAnimationUtils.startForResult(activity, i, AbstractReservationOptionsActivity.REQUEST_CAB);
    }

    /**
     * Adds or replaces the cab under its id, turns its row into a remove button showing the price,
     * refreshes the total and notifies the host. The cab id must be a key of items.
     */
    private void confirmCab(Cab cab) {
        cabReservation.addCab(cab.getCabId(), cab);
        items.get(cab.getCabId()).setRemoveCabView(cab.getPrice());
        setAmount();
        cabOptionListener.hasOrderedCab(this, cab);
    }

    public List<String> getIncompatibleSsr() {
        return incompatibleSsr;
    }

    /**
     * Counts ordered cabs for one direction, or all of them with BOTH; returns 0 when the cab map
     * is null.
     */
    public int getOrderedCabCount(EnumDirection direction) {
        int count = 0;

        if (cabReservation.getCabs() != null) {

            for (HashMap.Entry<String, Cab> cab : cabReservation.getCabs().entrySet()) {
                if (direction == EnumDirection.BOTH || cab.getValue().getDirection() == direction) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Returns the first ordered cab whose direction and formatted way both match, or null when
     * none does.
     */
    public Cab getCab(EnumDirection direction, String way) {

        for (HashMap.Entry<String, Cab> cab : cabReservation.getCabs().entrySet()) {
            if (cab.getValue().getDirection() == direction && cab.getValue().getFormatedWay().equals(way)) {
                return cab.getValue();
            }
        }

        return null;
    }

    public CabReservation getCabReservation() {
        return cabReservation;
    }

    /**
     * Retour le prix total des cabs
     *
     * @param direction la direction du trajet
     */
    public double getAmount(EnumDirection direction) {
        // Example: a GO cab at 25.0 and a RETURN cab at 30.0 give 55.0 for BOTH and 25.0 for GO.
        double amount = 0;

        if (cabReservation != null) {

            for (HashMap.Entry<String, Cab> cab : cabReservation.getCabs().entrySet()) {
                if (direction == EnumDirection.BOTH || cab.getValue().getDirection() == direction) {
                    amount += cab.getValue().getPrice();
                }
            }
        }

        return amount;
    }

    /**
     * Extrait les SSRs incompatibles avec le CAB
     *
     * @param listSoldableSSR les SSRs disponibles
     */
    private void setIncompatibleSSR(List<SoldableSSRDTO> listSoldableSSR) {
        if (listSoldableSSR != null) {

            for (SoldableSSRDTO ssr : listSoldableSSR) {

                // Only SSRs that have a cab row add their after-sell incompatibility list.
                if (items.get(ssr.getCode()) != null) {
                    if (ssr.getAfterSellNotCompatibleSSRList() != null) {

                        for (String notCompatibleSSR : ssr.getAfterSellNotCompatibleSSRList()) {
                            incompatibleSsr.add(notCompatibleSSR);
                        }
                    }
                }
            }
        }
    }

    /**
     * Active/Desactive un CAB par direction
     *
     * @param direction   la direction du trajet
     * @param isAvailable indique la disponibilite
     */
    public void setCabAvailable(EnumDirection direction, boolean isAvailable) {
        // Changes every row whose direction equals the given one; rows of the other direction are
        // untouched.
        for (HashMap.Entry<String, CabItemView> cab : items.entrySet()) {
            if (cab.getValue().getDirection() == direction) {
                if (isAvailable) {
                    cab.getValue().setIsAvailable();
                } else {
                    cab.getValue().setIsUnavailable();
                }
            }
        }
    }

    /**
     * Hides the amount block and clears the price when the total over both directions is 0;
     * otherwise shows the euro-formatted total.
     */
    private void setAmount() {
        double amount = getAmount(EnumDirection.BOTH);

        if (amount == 0) {
            layoutAmount.setVisibility(View.GONE);
            textviewPrice.setText("");
        } else {
            layoutAmount.setVisibility(View.VISIBLE);
            textviewPrice.setText(FormatPriceUtils.priceEuro(amount));
        }
    }

    /**
     * Registers each visible cab service as a booked cab, using the journey of its row. In an
     * OPTIONS change it is also added as an ordered cab, so it counts in the total and in
     * getOrderedCabCount. The same services are then checked against the incompatible SSRs.
     */
    private void setCabFromAfterSell(List<Service> services, EnumDirection direction) {
        if (services != null) {

            for (Service service : services) {
                if (service.getCode().contains(SSR_CAB) && items.get(service.getCode()).getVisibility() == View.VISIBLE) {
                    cabReservation.addBookedCab(service.getCode(), new Cab(direction, service, getCabTrajet(service.getCode())));

                    if (reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.OPTIONS) {
                        cabReservation.addCab(service.getCode(), new Cab(direction, service, getCabTrajet(service.getCode())));
                    }
                }
            }

            checkIfServicesContainsAnotherSsr(services, direction);
        }
    }

    /**
     * The first non-cab service found in incompatibleSsr makes both cab rows of that direction
     * unavailable and returns true; otherwise it returns false. It relies on setIncompatibleSSR
     * having run during init.
     */
    public boolean checkIfServicesContainsAnotherSsr(List<Service> services, EnumDirection direction) {
        if (services != null) {

            for (Service service : services) {
                if (!service.getCode().contains(SSR_CAB) && incompatibleSsr.contains(service.getCode())) {

                    items.get(retrieveCabId(direction, true)).setIsUnavailable();
                    items.get(retrieveCabId(direction, false)).setIsUnavailable();

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The row's direction picks the go or the return journey set by init.
     */
    private Trajet getCabTrajet(String cabId) {
        return items.get(cabId).getDirection() == EnumDirection.GO ? cabReservation.getGoJourney() : cabReservation.getReturnJourney();
    }

    /**
     * Builds a draft cab from the clicked row and its journey; it is only stored once CabActivity
     * returns it.
     */
    @Override
    public void clickOnOrderCab(String cabId) {
        Cab cab = new Cab(
                cabId,
                items.get(cabId),
                getCabTrajet(cabId));

        openCabActivity(cab);
    }

    @Override
    public void clickOnRemoveCab(String cabId) {
        // Read before removeCab so the host receives the removed cab; it is null if no cab was
        // ordered under this id.
        Cab cab = cabReservation.getCabs().get(cabId);

        cabReservation.removeCab(cabId);
        setAmount();
        cabOptionListener.hasRemovedCab(this, cab);
    }

    public CabHelper getCabHelper() {
        return cabHelper;
    }
}
