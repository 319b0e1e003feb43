/*
 * Shows one paid option offered for an existing booking, lets the user choose how many units to
 * have on the outbound and return legs, and passes the resulting sale to a validation screen. init
 * starts a web-service fetch of the offer, and loadView receives its result, builds the pickers
 * and price display, and later receives the result of the anonymous log-on started from the
 * confirm dialog. Both asynchronous tasks use loadView as their callback, so the task field that
 * is still non-null decides how a result is read. The picker dialogs update the chosen counts held
 * in fields, and getAmount and the sale-list builders read those fields when the sale is built.
 */
package fr.valretro.block;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.valretro.R;
import fr.valretro.activity.CGVActivity;
import fr.valretro.activity.ValidationChangementReservationActivity;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dto.SSRActifDTO;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.dto.SellServicesSendDTO;
import fr.valretro.model.dto.ServiceToSellDTO;
import fr.valretro.model.dto.SingleUpsellDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.Cab;
import fr.valretro.model.entity.CabReservation;
import fr.valretro.model.entity.PassengerServiceBreakUp;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Service;
import fr.valretro.rest.asynctask.AsyncTaskGetSingleUpsell;
import fr.valretro.rest.asynctask.AsyncTaskLogOnAnonymous;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.CustomDialogUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.utility.ServiceUtils;
import fr.valretro.utility.WebViewUtils;
import fr.valretro.view.ProgressBarView;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class UpsellBlock extends GenericBlock implements ListenerContentWebService {

    /**
     * Price of one unit of the option, taken from the offer; getAmount and the per-leg Service
     * entries multiply it by counts.
     */
    private double unitPrice = 0;

    private LinearLayout linearLayoutUpsellAmount;
    private TextView textViewUpsellAmount;
    private ImageView imageViewOptionServiceImageData;

    private AsyncTaskGetSingleUpsell asyncTaskGetSingleUpsell;
    private AsyncTaskLogOnAnonymous asyncTaskLogOnAnonymous;
    /**
     * Counts chosen per leg. They include units already on the booking, start at the min values,
     * and the picker never sets them below those values.
     */
    private int nbOptionGo = 0;
    private int nbOptionReturn = 0;

    private String libelle;
    private String code;

    /**
     * Units of this option already on each leg's booking; they set the pickers' lower bound and
     * are subtracted when pricing.
     */
    private int minOptionGo = 0;
    private int minOptionReturn = 0;

    private Activity activity;
    private Reservation reservation;
    private ReservationSearch reservationSearch;

    private ProgressBarView progressBarView;
    /**
     * Collects the cab services found in the sale lists; it is attached to the search only if
     * something was booked into it.
     */
    private CabReservation cabReservation;

    /**
     * Per-passenger cap used when spreading chosen units over seats; it stays 0 when that leg's
     * overall sell limit is 0.
     */
    private int sellLimitByPaxGo = 0;
    private int sellLimitByPaxReturn = 0;

    private String signatureToken;


    /**
     * Adds the block to its parent at once; nothing is fetched until init is called.
     */
    public UpsellBlock(final Activity activity, LinearLayout layoutParent, Reservation ori, ProgressBarView progressBarView) {
        super(activity, layoutParent, R.layout.layout_block_upsell);
        this.activity = activity;
        this.reservation = ori;
        this.progressBarView = progressBarView;
        this.cabReservation = new CabReservation();
        addBlockInParentLayout();

    }

    @Override
    public void init(Object o) {
        // The offer is requested for the outbound booking id; its result comes back through
        // loadView while this task field is non-null.
        this.asyncTaskGetSingleUpsell = new AsyncTaskGetSingleUpsell(context, this);
        this.asyncTaskGetSingleUpsell.execute(reservation.getAller().getIdBooking());
        AccessibilityUtils.disableAccessibilityForBlock(this);

    }

    /**
     * Fills the block from the fetched offer: it stores the code, price and limits, reads the
     * already-booked counts, then wires each leg's picker or shows it as unavailable, and wires
     * the add button.
     */
    private void initWithSingleUpsell(final SingleUpsellDTO singleUpsell) {
        findViewById(R.id.linearLayoutUpsellBlockContainer).setVisibility(View.VISIBLE);
        SSRActifDTO ssr = singleUpsell.getSsr();
        libelle = ssr.getLibelle();
        unitPrice = ssr.getPrice();
        code = singleUpsell.getSsr().getCode();
        // Reset before reading, so a leg without a sell limit, or a missing return leg, keeps a
        // cap of 0.
        sellLimitByPaxGo = 0;
        sellLimitByPaxReturn = 0;
        if (singleUpsell.getGoSellLimit() > 0) {
            sellLimitByPaxGo = singleUpsell.getGoSellLimitByPax();
        }
        if (reservation.getRetour() != null && singleUpsell.getReturnSellLimit() > 0) {
            sellLimitByPaxReturn = singleUpsell.getReturnSellLimitByPax();
        }


        imageViewOptionServiceImageData = (ImageView) findViewById(R.id.imageViewOptionServiceImageData);
        Glide.with(context).load(context.getResources().getString(R.string.URL_MAIN_WEBSERVICE) + singleUpsell.getImageURL())
                .into(imageViewOptionServiceImageData);
        ((TextView) findViewById(R.id.textViewOptionServiceLibelle)).setText(singleUpsell.getTitle());
        ((TextView) findViewById(R.id.textViewOptionServiceDescription)).setText(singleUpsell.getDescription());
        ((TextView) findViewById(R.id.textViewOptionServiceUnitPrice)).setText(FormatPriceUtils.priceEuro(unitPrice));
        // The on-board price line appears only when the offer gives a value other than 0.
        if (ssr.getPriceOnBoard() != 0) {
            findViewById(R.id.textViewOptionServiceBlockOnBoard).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textViewOptionServiceBlockOnBoard)).setText("au lieu de \n" + FormatPriceUtils.formatDouble(ssr.getPriceOnBoard()) + " € à bord");
        }
        linearLayoutUpsellAmount = (LinearLayout) findViewById(R.id.linearLayoutUpsellAmount);
        textViewUpsellAmount = (TextView) findViewById(R.id.textViewUpsellAmount);


        // Check the min number for the service to add
        minOptionGo = ServiceUtils.getNumberOfServiceIn(code, reservation.getAller().getListServices());
        minOptionReturn = reservation.getRetour() == null ? 0 : ServiceUtils.getNumberOfServiceIn(code, reservation.getRetour().getListServices());

        // Each picker starts at what is already booked, so the extra amount begins at 0.
        nbOptionGo = minOptionGo;
        nbOptionReturn = minOptionReturn;

        // A leg offers the picker only when it has a positive sell limit and its booking allows
        // option changes. With no return leg, optionInReturn depends only on the return sell
        // limit.
        boolean optionInGo = singleUpsell.getGoSellLimit() > 0 && reservation.getAller().getIsOptionChangeAllowed();
        boolean optionInReturn = singleUpsell.getReturnSellLimit() > 0 &&
                (reservation.getRetour() == null || reservation.getRetour().getIsOptionChangeAllowed());


        // With no return leg, the return picker row is reused for the outbound: it shows
        // nbOptionGo and edits the outbound count with the outbound limit. Otherwise it edits the
        // return count.
        if (reservation.getRetour() == null || optionInReturn) {


            final TextView textViewOptionServicePickerValueReturn = ((TextView) findViewById(R.id.textViewOptionServicePickerValueReturn));


            textViewOptionServicePickerValueReturn.setText("" + (reservation.getRetour() == null ? nbOptionGo : nbOptionReturn));
            findViewById(R.id.linearLayoutOptionServicePickerReturn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reservation.getRetour() != null)
                        selectNumberPicker(textViewOptionServicePickerValueReturn, false, singleUpsell.getReturnSellLimit());
                    else
                        selectNumberPicker(textViewOptionServicePickerValueReturn, true, singleUpsell.getGoSellLimit());


                }
            });


        } else {
            findViewById(R.id.linearLayoutOptionServicePickerReturn).setVisibility(View.GONE);
            findViewById(R.id.linearLayoutOptionServicePickerReturnIndisponible).setVisibility(View.VISIBLE);

        }
        // With a return leg, the outbound row is either its own picker or an unavailable notice.
        // Without one, the reused return row is either replaced by an outbound unavailable notice
        // or relabelled for the outbound, while the outbound row is hidden but keeps its space.
        if (reservation.getRetour() != null) {
            if (optionInGo) {
                final TextView textViewOptionServicePickerValueGo = ((TextView) findViewById(R.id.textViewOptionServicePickerValueGo));


                textViewOptionServicePickerValueGo.setText("" + nbOptionGo);
                findViewById(R.id.linearLayoutOptionServicePickerGo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectNumberPicker(textViewOptionServicePickerValueGo, true, singleUpsell.getGoSellLimit());

                    }
                });

            } else {
                findViewById(R.id.linearLayoutOptionServicePickerGo).setVisibility(View.GONE);
                findViewById(R.id.linearLayoutOptionServicePickerGoIndisponible).setVisibility(View.VISIBLE);
            }
        } else if (!optionInGo) {
            findViewById(R.id.linearLayoutOptionServicePickerReturn).setVisibility(View.GONE);
            findViewById(R.id.linearLayoutOptionServicePickerReturnIndisponible).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textViewOptionServicePickerReturnIndisponible)).setText("Indisponible pour l'aller");

        } else {

            ((TextView) findViewById(R.id.textViewOptionServicePickerReturnLabel)).setText("À l'aller");
            findViewById(R.id.linearLayoutOptionServicePickerGo).setVisibility(View.INVISIBLE);
        }


        // Adding asks the user to accept the terms first; only the confirm button starts the
        // anonymous log-on, whose token then arrives in loadView.
        findViewById(R.id.buttonAddUpsell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String text = "<center><p style=\"font-family: 'avenir_lt_std_black.otf';\">Attention</p><p>En cliquant sur « Je confirme », j'accepte tous les termes et <a href=\"cgv\">conditions générales de vente</a> valreTro." + "</p></center>";
                WebView webView = WebViewUtils.createWebViewWithCustomFonts(UpsellBlock.this.activity, "white", text);
                webView.setBackgroundColor(activity.getResources().getColor(R.color.TransparentBlue));

                // Any link tapped in the message opens the terms screen, and returning true stops
                // the web view from loading that URL itself.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        ActivityAnimationUtils.start(activity, new Intent(activity, CGVActivity.class));
                        return true;
                    }
                });

                CustomDialogUtils.showDialog(activity, webView, "JE CONFIRME", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        progressBarView.setVisibility(View.VISIBLE);
                        asyncTaskLogOnAnonymous = new AsyncTaskLogOnAnonymous(context, UpsellBlock.this);
                        asyncTaskLogOnAnonymous.execute();
                    }
                }, "ANNULER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                    }
                });
            }

        });


    }
    /**
     * Opens a number dialog for one leg, bounded below by what that leg already has booked and
     * above by the leg's overall sell limit passed in. OK writes the value to the row text and to
     * the leg count, then refreshes the amount; cancel changes nothing.
     */
    private void selectNumberPicker(final TextView textView, final boolean isToGo, int maxLength) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_number_picker, null);
        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        TextView textViewTitleDialog = (TextView) view.findViewById(R.id.textViewTitleDialog);
        String title;
        int minValue;
        if (isToGo) {
            title = activity.getResources().getString(R.string.label_at_go);
            minValue = minOptionGo;

        } else {
            title = activity.getResources().getString(R.string.label_at_return);
            minValue = minOptionReturn;
        }

        textViewTitleDialog.setText(title);
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxLength);
        numberPicker.setValue(isToGo ? nbOptionGo : nbOptionReturn);
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);

        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setText("" + numberPicker.getValue());
                        if (isToGo)
                            nbOptionGo = numberPicker.getValue();
                        else
                            nbOptionReturn = numberPicker.getValue();
                        controlAmountLayout();
                    }
                })
                .setNegativeButton("ANNULER", null)
                .show();
    }

    /**
     * This is the total of the options added now on both legs, at one unit price, leaving out
     * those already booked. Example: 2 + 1 options with 1 already booked outbound, at 4.5, gives 9.
     */
    private double getAmount() {
        return (nbOptionGo - minOptionGo + nbOptionReturn - minOptionReturn) * unitPrice;
    }

    /**
     * The amount row is shown only while the added units cost more than 0. For example, when every
     * picker is back at its booked count, the row is hidden.
     */
    private void controlAmountLayout() {
        double amount = getAmount();
        if (amount > 0) {
            linearLayoutUpsellAmount.setVisibility(View.VISIBLE);
            textViewUpsellAmount.setText(FormatPriceUtils.formatDouble(amount));
        } else
            linearLayoutUpsellAmount.setVisibility(View.GONE);
    }

    /**
     * Builds the sale request from reservationSearch, so it must run after loadView has created
     * that search. The return list stays null without a return leg, and each helper then skips it.
     * Per leg, the option's units are spread over seats first, then the leg's other services are
     * added, then any cab services among them are recorded.
     */
    protected SellServicesSendDTO getSellServicesSendDTO() {

        List<ServiceToSellDTO> listGoServices = new ArrayList<>();
        List<ServiceToSellDTO> listReturnServices = reservation.getRetour() != null ? new ArrayList<ServiceToSellDTO>() : null;
        addServiceInListServiceToSell(listGoServices, reservationSearch.getListSeatPlacementGo(), nbOptionGo, code, sellLimitByPaxGo);
        addServiceInListServiceToSell(listReturnServices, reservationSearch.getListSeatPlacementReturn(), nbOptionReturn, code, sellLimitByPaxReturn);
        addSelectedServicesInListServiceToSell(listGoServices, getListSelectServicesGo(), code);
        addSelectedServicesInListServiceToSell(listReturnServices, getListSelectServicesReturn(), code);
        addCabsIfExists(listGoServices);
        addCabsIfExists(listReturnServices);
        // The customer number stays null when no account is stored.
        String navitaireCustomerNumber = null;
        Account account = AccountProcessor.get(context);
        if (account != null)
            navitaireCustomerNumber = account.getNavitaireCustomerNumber();
        return new SellServicesSendDTO(reservation.getAller().getIdBooking(), navitaireCustomerNumber, listGoServices, listReturnServices);
    }

    /**
     * Returns null instead of an empty list when the leg has no services and no units chosen.
     */
    protected List<Service> getListSelectServicesGo() {
        List<Service> listSelectServicesGo = reservation.getAller() != null && reservation.getAller().getListServices() != null ?
                new ArrayList<Service>(reservation.getAller().getListServices()) : new ArrayList<Service>();
        if (nbOptionGo > 0) {
            // The entry carries the full chosen count, booked units included, priced at unitPrice
            // times that count.
            listSelectServicesGo.add(new Service(code, unitPrice * nbOptionGo, nbOptionGo));
        }
        return listSelectServicesGo.size() > 0 ? listSelectServicesGo : null;
    }

    protected List<Service> getListSelectServicesReturn() {
        List<Service> listSelectServicesReturn = reservation.getRetour() != null && reservation.getRetour().getListServices() != null ?
                new ArrayList<Service>(reservation.getRetour().getListServices()) : new ArrayList<Service>();
        if (nbOptionReturn > 0) {
            listSelectServicesReturn.add(new Service(code, unitPrice * nbOptionReturn, nbOptionReturn));
        }
        return listSelectServicesReturn.size() > 0 ? listSelectServicesReturn : null;
    }

    /**
     * Spreads units over passengers in seat order, at most sellLimitByPax each: 5 units with a cap
     * of 2 over three seats give 2, 2 and 1. With a cap of 0, no entry is added.
     */
    private void addServiceInListServiceToSell(List<ServiceToSellDTO> listServices, List<SeatPlacementDTO> listSeatPlacement, int nbOptionToAttribute, String code, int sellLimitByPax) {
        if (listServices == null || nbOptionToAttribute <= 0)
            return;
        for (SeatPlacementDTO seatPlacementDTO : listSeatPlacement) {

            // Stops once every unit has an entry; any remaining seats get nothing.
            if (nbOptionToAttribute <= 0)
                break;
            int nbInsert = nbOptionToAttribute > sellLimitByPax ? sellLimitByPax : nbOptionToAttribute;
            for (int i = 0; i < nbInsert; i++) {

                listServices.add(new ServiceToSellDTO(code, seatPlacementDTO.getPassengerNumber()));
            }
            // The full cap is subtracted even when fewer units were inserted, so the count only
            // reaches 0 or below on the last seat used.
            nbOptionToAttribute -= sellLimitByPax;

        }
    }

    /**
     * Adds one entry per unit and passenger for every service except the one whose code matches
     * codeException, ignoring case. That code is already covered by the per-seat spreading, so
     * skipping it avoids counting it twice. Services without a passenger list, and null passenger
     * entries, are skipped.
     */
    private void addSelectedServicesInListServiceToSell(List<ServiceToSellDTO> listServices, List<Service> listSelectedServices, String codeException) {
        if (listSelectedServices == null)
            return;
        for (Service service : listSelectedServices) {

            if (service.getCode().compareToIgnoreCase(codeException) != 0 && service.getListPassengers() != null) {
                for (PassengerServiceBreakUp psb : service.getListPassengers()) {
                    if (psb != null) {
                        for (int i = 1; i <= psb.getQuantity(); i++) {
                            listServices.add(new ServiceToSellDTO(service.getCode(), psb.getPassengerNo(), service.getTotalAmount()));

                        }
                    }
                }

            }
        }
    }

    /**
     * Records in cabReservation each service whose SSR code contains "CAB", keyed by that code,
     * with the amount multiplied by 100, so an amount of 12.5 is stored as 1250.
     */
    public void addCabsIfExists(List<ServiceToSellDTO> listServices) {

        if (listServices != null)
            for (ServiceToSellDTO service : listServices) {
                if (service.getCodeSSR().contains("CAB"))
                    cabReservation.addBookedCab(service.getCodeSSR(), new Cab(service.getCodeSSR(), service.getAmount() * 100));
            }


    }

    /**
     * Callback for both tasks. The task field still set tells which result this is, and clearing
     * it afterwards lets the next result take the other branch.
     */
    @Override
    public void loadView(Object o) {
        if (asyncTaskGetSingleUpsell != null) {

            // A null offer leaves the block unfilled, because initWithSingleUpsell is skipped.
            if (o != null) {
                SingleUpsellDTO singleUpsellDTO = (SingleUpsellDTO) o;
                initWithSingleUpsell(singleUpsellDTO);
            }
            this.asyncTaskGetSingleUpsell = null;
        } else if (asyncTaskLogOnAnonymous != null) {
            String signatureToken = (String) o;


            // A token means the log-on succeeded: a search is built from the booking and flagged
            // as an option sale after booking, the sale list and prices are set, and the
            // validation screen is opened with it. Without a token, the error from the task is
            // shown.
            if (signatureToken != null) {
                this.signatureToken = signatureToken;
                reservationSearch = new ReservationSearch(reservation);
                reservationSearch.setAfterSell(true);
                reservationSearch.setUpsell(true);
                reservationSearch.setWithOption(true);
                reservationSearch.setPassengerCustom(true);
                SellServicesSendDTO ssrSellList = getSellServicesSendDTO();
                reservationSearch.setSsrSellList(ssrSellList);
                // The cab reservation is attached only when the sale lists held a cab code.
                if (cabReservation.containsBookedCabs())
                    reservationSearch.setCabReservation(cabReservation);

                Intent intent = new Intent(context, ValidationChangementReservationActivity.class);
                // Only the options added now count. Example: with an old SSR price of 10, a unit
                // price of 5, 2 outbound added and 1 return added, the total is 10 + 10 + 5 = 25.
                reservationSearch.setTotalSSRPrice(reservationSearch.getOldSSRPrice() + getAmount());
                // Each leg's list is a copy of the booking's services plus one entry with the count
                // chosen, so the booking itself is left unchanged.
                reservationSearch.setListSelectServicesGo(getListSelectServicesGo());
                reservationSearch.setListSelectServicesReturn(getListSelectServicesReturn());
                // The balance due covers only the options added in this block, not those already
                // booked, at the unit price.
                reservationSearch.setBalanceDue(getAmount());
                intent.putExtra("extra_reservation_search", reservationSearch);
                ActivityAnimationUtils.start(activity, intent);
                // The progress bar is hidden on both the success and error paths.
                progressBarView.setVisibility(View.GONE);
            } else {
                progressBarView.setVisibility(View.GONE);
                DialogUtils.showDialogError(context, asyncTaskLogOnAnonymous.getError());
            }
            this.asyncTaskLogOnAnonymous = null;

        }
    }
}
