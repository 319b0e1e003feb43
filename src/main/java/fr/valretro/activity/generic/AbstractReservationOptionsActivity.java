/*
 * Runs the options step of a reservation. onCreate reads the ReservationSearch, price extras and
 * payment helper from the intent and computes time deltas; a subclass then calls initBlocks, which
 * builds the handicap (PMR) panel, the services and supplements blocks and the shopping cart. Each
 * choice made in a block, the number picker or the cab option comes back through the listener
 * methods. These update the shared counters and listOptionsServicesSelect, recompute totals in
 * createListOptionsResult, and refresh the footer, the cart block and the analytics carts.
 * getSellServicesSendDTO and getListSelectServicesGo/Return turn the same counters into request
 * and persistence objects.
 */
package fr.valretro.activity.generic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.atinternet.tracker.Cart;
import com.atinternet.tracker.Tracker;

import fr.valretro.R;
import fr.valretro.activity.SeatMapActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.OptionsServicesBlock;
import fr.valretro.block.OptionsSupplementsBlock;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.block.ShoppingCartBlock;
import fr.valretro.enumeration.EnumDirection;
import fr.valretro.enumeration.EnumFeeCodeType;
import fr.valretro.enumeration.EnumOptionType;
import fr.valretro.enumeration.EnumSSR;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.listener.ListenerControlBlockOptionsServicesResult;
import fr.valretro.listener.ListenerControlBlockOptionsSupplementsResult;
import fr.valretro.listener.ListenerControlPanneauVisibility;
import fr.valretro.manager.CabOption;
import fr.valretro.manager.StarCabErrorHandler;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.BookingSumProcessor;
import fr.valretro.model.dto.BookingSumDTO;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.dto.SellServicesSendDTO;
import fr.valretro.model.dto.ServiceToSellDTO;
import fr.valretro.model.dto.SoldableSSRDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.Cab;
import fr.valretro.model.entity.Charge;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Service;
import fr.valretro.model.entity.ShoppingCartSaver;
import fr.valretro.model.entity.SsrSelect;
import fr.valretro.model.response.CabCourse;
import fr.valretro.model.response.CabReservationRecap;
import fr.valretro.rest.Api;
import fr.valretro.rest.network.NetworkError;
import fr.valretro.rest.network.NetworkResult;
import fr.valretro.rest.network.ResponseListener;
import fr.valretro.rest.request.CabReservationRequest;
import fr.valretro.rest.response.MiddlewareResponse;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.utility.Payment3xHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Abstract base for the options screen. A subclass supplies choiceOptionControlListener, which is
 * called at the end of initResultBlock. listOptionsServicesSelect is only created when initBlocks
 * runs (through initMainBlock and initResultBlock). initBlocks must therefore run before any
 * callback or getter that iterates that list.
 */
public abstract class AbstractReservationOptionsActivity extends GenericBackActivity implements OptionsServicesBlock.OnOptionsServicesBlockListener, OptionsSupplementsBlock.OnOptionSupplementListener, ListenerContentWebService, ListenerControlBlockOptionsServicesResult, ListenerControlBlockOptionsSupplementsResult, ListenerControlPanneauVisibility, CabOption.OnCabOptionListener {

    /**
     * Intent extra key for the reference price. A non-zero value makes the footer visible in
     * onCreate and becomes initPrice once the EXTRA_RESERVATION_INIT_PRICE_BEB amount is
     * subtracted.
     */
    public static final String EXTRA_RESERVATION_INIT_PRICE = "extra_init_price";
    /**
     * Intent extra key for the amount subtracted from EXTRA_RESERVATION_INIT_PRICE. It is read
     * only when that price is non-zero.
     */
    public static final String EXTRA_RESERVATION_INIT_PRICE_BEB = "extra_init_price_beb";
    public static final String EXTRA_RESERVATION_SEARCH = "extra_reservation_search";
    /**
     * Request code whose results are forwarded to the cab option. Request code 1 is the seat map,
     * which onActivityResult handles itself.
     */
    public static final int REQUEST_CAB = 702;

    /**
     * Static, so findViews in each new instance reassigns it. It always points at the scroll view
     * of the most recently created instance.
     */
    public static ScrollView scrollViewChoiceOptions;
    private TextView textViewHeaderMessage;
    private TextView textViewHeaderWarning;
    private View linearLayoutChoiceOptionsSeatMap;
    private LinearLayout linearLayoutChoiceOptionsGeneralGlobal;
    private View imageviewMacaron;
    private TextView textviewHandicap;
    private LinearLayout linearLayoutChoiceOptionsHandicap;
    private LinearLayout linearLayoutChoiceOptionsHandicapReturn;
    private LinearLayout linearLayoutChoiceOptionsHandicapReturnIndisponible;
    private LinearLayout linearLayoutChoiceOptionsHandicapGlobal;
    private LinearLayout linearLayoutChoiceOptionsHandicapGo;
    private LinearLayout linearLayoutChoiceOptionsHandicapGoIndisponible;
    private LinearLayout linearLayoutChoiceOptionsHandicapListener;
    protected LinearLayout linearLayoutValidationChangementReservationPaiementCGV;
    private ImageView imageViewChoiceOptionsHandicap;
    private TextView textViewChoiceOptionsHandicapReturn;
    private TextView textViewChoiceOptionsHandicapReturnLabel;
    private TextView textViewChoiceOptionsHandicapReturnIndisponible;
    private TextView textViewChoiceOptionsHandicapGo;
    private ImageView imageViewChoiceOptionsHandicapReturnArrow;
    private TextView textViewChoiceOptionsWriteContactInformationCGV;
    protected Button buttonChoiceOptionsWriteContactInformation;

    protected ReservationSearch reservationSearch;
    private LinearLayout linearLayoutChoiceOptionsFooter;
    private TextView textViewChoiceOptionFooterLayout;
    private TextView textViewChoiceOptionFooter;
    protected OptionsServicesBlock optionsServicesBlock;
    protected OptionsSupplementsBlock optionsSupplementsBlock;
    protected List<SsrSelect> listOptionsServicesSelect;
    protected ShoppingCartBlock shoppingCartBlock;

    /**
     * Taken from the first PMR entry of the go soldable list in initMainBlock. It is the maximum
     * value of the go number picker.
     */
    protected int sellLimitHandicapGo;
    protected int sellLimitHandicapReturn;
    /**
     * Per-passenger cap passed to addServiceInListServiceToSell when go PMR services are spread
     * over passengers.
     */
    protected int sellLimitHandicapByPaxGo;
    protected int sellLimitHandicapByPaxReturn;
    /**
     * Current PMR quantities per direction. They are seeded from the reservation's selected
     * services in initMainBlock and changed only by the number picker's OK button.
     */
    protected int nbHandicapsGo;
    protected int nbHandicapsReturn;
    /**
     * Animal and bag counts per direction. initSupplementsBlock seeds them from the selected
     * services, and controlBlockOptionsSupplementsResult updates them. createListOptionsResult,
     * the cart block and the request builders all read them.
     */
    protected int nbAnimalsGo;
    protected int nbAnimalsReturn;
    protected int nbBagagesGo;
    protected int nbBagagesReturn;
    /**
     * Current time minus the BaaGo/BaaReturn instant, both converted to UTC milliseconds. A
     * positive value means that instant has passed. During after-sell, a positive value locks
     * options for that direction.
     */
    private long deltaBaaGo;
    private long deltaBaaReturn;
    protected boolean isAccount;
    protected boolean isPayment3xCanceled;
    /**
     * Base ticket price from the ReservationSearch, set in initResultBlock. totalAmount is this
     * price plus totalSSRPrice.
     */
    private double priceBillet;
    /**
     * Reference amount that setFooter subtracts the rounded totalAmount from. It comes from the
     * intent extras or from the stored booking's total cost.
     */
    protected double initPrice = 0;
    private Cart commandCart;
    private Cart productCart;

    /**
     * Both totals are recomputed from scratch by every call to createListOptionsResult. Nothing
     * accumulates between calls.
     */
    protected double totalAmount;
    protected double totalSSRPrice;
    private Tracker commandTracker;
    private Tracker productTracker;
    protected Payment3xHelper payment3xHelper;

    /**
     * Last penalty computed by getPenaltyFee. It is set only in after-sell when the change type is
     * not OPTIONS.
     */
    protected double penaltyFee = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout and views must be bound before the extras are applied, because the steps below
        // change the visibility of the footer and the macaron view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_options);
        setupActionBar("MES OPTIONS");
        findViews();
        ReservationProgressBlock progress = new ReservationProgressBlock(this, (LinearLayout) findViewById(R.id.linearLayoutReservationProgress));
        // Fills the progress block to 65 for this step.
        progress.init(65f);
        Bundle bundle = this.getIntent().getExtras();
        reservationSearch = (ReservationSearch) bundle.getSerializable(EXTRA_RESERVATION_SEARCH);
        initPrice = bundle.getDouble(EXTRA_RESERVATION_INIT_PRICE, 0);
        // Amount subtracted from the reference price further down. It is used only when that price
        // is non-zero.
        Double initPriceSsrBeb = bundle.getDouble(EXTRA_RESERVATION_INIT_PRICE_BEB, 0);
        isPayment3xCanceled = bundle.getBoolean("extra_has_canceled_payment_3x", false);
        commandTracker = ApplicationContext.getInstance().getCommandTracker();
        productTracker = ApplicationContext.getInstance().getProductTracker();
        // Both analytics carts are keyed by the record locator, so every product added later
        // belongs to this booking.
        commandCart = commandTracker.Cart().set(reservationSearch.getRecordLocator());
        productCart = productTracker.Cart().set(reservationSearch.getRecordLocator());

        // Reuses a Payment3xHelper carried from the previous screen when one was passed. Otherwise
        // a new helper bound to this activity is created.
        if (bundle.containsKey("extra_payment_3x_helper")) {
            payment3xHelper = (Payment3xHelper) bundle.getSerializable("extra_payment_3x_helper");
        } else {
            payment3xHelper = new Payment3xHelper(this);
        }
        // During after-sell the helper is flagged for it. In a first sale the macaron view is
        // shown instead.
        if (reservationSearch.isAfterSell()) {
            payment3xHelper.setAftersell(true);
        } else {
            imageviewMacaron.setVisibility(View.VISIBLE);
        }

        // Example: a reference price of 120 with 20 in the BEB extra leaves initPrice at 100. When
        // no price was passed, the stored booking's total cost is used. If no booking is stored,
        // the value stays 0.
        if (initPrice != 0) {
            linearLayoutChoiceOptionsFooter.setVisibility(View.VISIBLE);

            // Pour obtenir le prix c'est le prix du bon d'achat soit le prix saisie moins le prix de bébé également saisie.
            initPrice -= initPriceSsrBeb;
        } else {

            Booking booking = BookingProcessor.get(ApplicationContext.getContext(), reservationSearch.getRecordLocator());
            if( booking != null ) {
                initPrice = booking.getBookingSum().getTotalCost();
            }
        }

        Account account = AccountProcessor.get(this);
        // isAccount decides whether a credit is labelled as an account credit or as a purchase
        // voucher, both in the footer and in balanceDueChecking.
        isAccount = account != null;

        // Current time and both Baa instants are converted the same way, so the deltas compare
        // like with like. Example: if BaaGo was 10 minutes ago, deltaBaaGo is 600000 and go
        // options lock in after-sell.
        long date = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
        long currentTime = DateUtils.timestampLocalToUTC(date, DateUtils.TIME_ZONE_FRANCE);
        long baaGoTime = DateUtils.timestampLocalToUTC(reservationSearch.getBaaGo(), DateUtils.TIME_ZONE_FRANCE);
        deltaBaaGo = currentTime - baaGoTime;
        long baaReturnTime = DateUtils.timestampLocalToUTC(reservationSearch.getBaaReturn(), DateUtils.TIME_ZONE_FRANCE);
        deltaBaaReturn = currentTime-baaReturnTime;
        setAccessibility();
    }

    private void setAccessibility()
    {
        // Accessibility is switched off for the seat map row. The handicap label instead gets a
        // content description built from the button template and the options_handicap string.
        AccessibilityUtils.disableAccessibility(linearLayoutChoiceOptionsSeatMap);
        textviewHandicap.setContentDescription(getString(R.string.accessibility_button, getString(R.string.options_handicap)));
    }



    private void findViews() {
        // Every view field used by this class is bound here. It must run before setAccessibility
        // and initMainBlock, which dereference these fields.
        linearLayoutChoiceOptionsSeatMap = findViewById(R.id.linearLayoutChoiceOptionsSeatMap);
        textViewHeaderMessage = (TextView) findViewById(R.id.textViewHeaderMessage);
        textViewHeaderWarning = (TextView) findViewById(R.id.textViewHeaderWarning);
        textviewHandicap = (TextView) findViewById(R.id.textviewHandicap);
        linearLayoutChoiceOptionsHandicapGo = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsHandicapGo);
        linearLayoutChoiceOptionsHandicapGoIndisponible = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsHandicapGoIndisponible);
        linearLayoutChoiceOptionsHandicapGlobal = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsHandicapGlobal);
        linearLayoutChoiceOptionsGeneralGlobal = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsGeneralGlobal);
        linearLayoutChoiceOptionsFooter = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsFooter);
        linearLayoutChoiceOptionsHandicap = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsHandicap);
        linearLayoutChoiceOptionsHandicapListener = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsHandicapListener);
        linearLayoutChoiceOptionsHandicapReturn = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsHandicapReturn);
        linearLayoutChoiceOptionsHandicapReturnIndisponible = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsHandicapReturnIndisponible);
        linearLayoutValidationChangementReservationPaiementCGV = (LinearLayout) findViewById(R.id.linearLayoutValidationChangementReservationPaiementCGV);
        buttonChoiceOptionsWriteContactInformation = (Button) findViewById(R.id.buttonChoiceOptionsWriteContactInformation);
        imageViewChoiceOptionsHandicap = (ImageView) findViewById(R.id.imageViewChoiceOptionsHandicap);
        imageViewChoiceOptionsHandicapReturnArrow = (ImageView) findViewById(R.id.imageViewChoiceOptionsHandicapReturnArrow);
        textViewChoiceOptionFooter = (TextView) findViewById(R.id.textViewChoiceOptionsAPayer);
        textViewChoiceOptionFooterLayout = (TextView) findViewById(R.id.textViewChoiceOptionsAPayerLayout);
        textViewChoiceOptionsHandicapReturnIndisponible = (TextView) findViewById(R.id.textViewChoiceOptionsHandicapReturnIndisponible);
        textViewChoiceOptionsHandicapGo = (TextView) findViewById(R.id.textViewChoiceOptionsHandicapGo);
        textViewChoiceOptionsHandicapReturnLabel = (TextView) findViewById(R.id.textViewChoiceOptionsHandicapReturnLabel);
        textViewChoiceOptionsHandicapReturn = (TextView) findViewById(R.id.textViewChoiceOptionsHandicapReturn);
        textViewChoiceOptionsWriteContactInformationCGV = (TextView) findViewById(R.id.textViewChoiceOptionsWriteContactInformationCGV);
        scrollViewChoiceOptions = (ScrollView)findViewById(R.id.scrollViewChoiceOptions);
        imageviewMacaron = findViewById(R.id.imageviewMacaron);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // The seat map returns a new ReservationSearch, which replaces the current
                    // one. Both Baa deltas are recomputed from it. The supplements block is then
                    // rebuilt so its lock state and counts match the new search.
                    reservationSearch = (ReservationSearch) data.getExtras().getSerializable("extra_reservation_search");
                    long currentTime = DateUtils.timestampLocalToUTC(DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis(), DateUtils.TIME_ZONE_FRANCE);
                    long baaGoTime = DateUtils.timestampLocalToUTC(reservationSearch.getBaaGo(), DateUtils.TIME_ZONE_FRANCE);
                    deltaBaaGo = currentTime - baaGoTime;
                    long baaReturnTime = DateUtils.timestampLocalToUTC(reservationSearch.getBaaReturn(), DateUtils.TIME_ZONE_FRANCE);
                    deltaBaaReturn = currentTime-baaReturnTime;
                    updateSupplementsBlock();
                    break;
                }
                case REQUEST_CAB: {
                    // The cab result is passed on only when a cab option exists. The services
                    // block is expected to exist here, because onActivityResult dereferences it
                    // without a check.
                    if(optionsServicesBlock.getCabOption() != null) {
                        optionsServicesBlock.getCabOption().onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Order matters. initMainBlock wires the handicap panel and creates listOptionsServicesSelect,
     * which createListOptionsResult iterates. The services and supplements blocks are added to the
     * same parent in that order. Totals are computed before the cart block is created. The cab
     * option is initialised last, with the filtered SSR list for each shown direction or null.
     */
    protected void initBlocks() {
        LinearLayout layoutParent = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsOtherBlock);
        initMainBlock();
        initServicesBlock(layoutParent);
        initSupplementsBlock(layoutParent);

        // Creation de la liste à afficher dans le résultat
        createListOptionsResult();

        initShoppingCartBlock();

        if( optionsServicesBlock != null ) {
            optionsServicesBlock.initOptionCab(reservationSearch.showOptionGo() ? getGoSsr() : null, reservationSearch.showOptionReturn() ? getReturnSsr() : null);
            // During after-sell the services block is expanded straight away.
            if(reservationSearch.isAfterSell()) {
                optionsServicesBlock.showServiceBlock();
            }
            optionsServicesBlock.setAccessibility();
        }
    }

    /**
     * A services block is created only if at least one direction has an SSR whose code starts with
     * RE or CAB. Otherwise optionsServicesBlock stays null, and every later use checks for that.
     */
    protected void initServicesBlock(LinearLayout layoutParent) {
        List<SoldableSSRDTO> listSoldableSSRDTOUsedGo = getGoSsr();
        List<SoldableSSRDTO> listSoldableSSRDTOUsedReturn = getReturnSsr();
        if (listSoldableSSRDTOUsedGo.size() > 0 || listSoldableSSRDTOUsedReturn.size() > 0) {
            boolean canModifyOptionsGo;
            // In a first sale both directions are always editable. In after-sell a direction locks
            // when its Baa instant has passed or the reservation forbids option changes for it.
            // Example: after-sell with deltaBaaGo 600000 locks go, even if changes are allowed.
            if(reservationSearch.isAfterSell() && (deltaBaaGo > 0 || reservationSearch.isOptionChangeAllowedGo() == false)) {
                canModifyOptionsGo = false;
            } else {
                canModifyOptionsGo = true;
            }
            boolean canModifyOptionsReturn;
            if(reservationSearch.isAfterSell() && (deltaBaaReturn > 0 || reservationSearch.isOptionChangeAllowedReturn() == false)) {
                canModifyOptionsReturn = false;
            } else {
                canModifyOptionsReturn = true;
            }
            optionsServicesBlock = new OptionsServicesBlock(this, this, layoutParent, this, this, reservationSearch);
            optionsServicesBlock.setCanModifyOptionsGo(canModifyOptionsGo);
            optionsServicesBlock.setCanModifyOptionsReturn(canModifyOptionsReturn);
            optionsServicesBlock.setTravelChangementType(reservationSearch.getEnumTravelChangementType());
            // Directions that are not shown receive null instead of their list, so the block
            // builds no rows for them.
            optionsServicesBlock.initWithSsr(reservationSearch.showOptionGo() ? listSoldableSSRDTOUsedGo : null, reservationSearch.showOptionReturn() ? listSoldableSSRDTOUsedReturn : null, reservationSearch.getListSelectServicesGo(), reservationSearch.getListSelectServicesReturn());
        }
    }

    protected void initSupplementsBlock(LinearLayout layoutParent) {
        // A supplements block is created only when some direction has soldable SSRs. Otherwise
        // optionsSupplementsBlock stays null, which getSellServicesSendDTO checks.
        if ((reservationSearch.getListSoldableSSRsGo() != null && reservationSearch.getListSoldableSSRsGo().size() > 0) || (reservationSearch.getListSoldableSSRsReturn() != null && reservationSearch.getListSoldableSSRsReturn().size() > 0)) {

            // The current counters are the defaults. When a selected-services list exists for a
            // direction, that direction's counts restart at 0 and only its BAG and ANIM entries
            // set them. The entries also overwrite the matching fields.
            int nbBagageGo = nbBagagesGo;
            int nbBagageReturn = nbBagagesReturn;
            double priceBagage = 0;
            int nbAnimalGo = nbAnimalsGo;
            int nbAnimalReturn = nbAnimalsReturn;
            double priceAnimal = 0;
            if (reservationSearch.getListSelectServicesGo() != null) {
                nbBagageGo = 0;
                nbAnimalGo = 0;
                for(Service service : reservationSearch.getListSelectServicesGo()) {
                    if(service.getCode().equals(EnumSSR.BAG.name())) {
                        nbBagageGo = service.getQuantity();
                        nbBagagesGo = nbBagageGo;
                        if(reservationSearch.isAfterSell()) {
                            // In after-sell the unit price comes from the sold line. Example: a
                            // total of 70 for a quantity of 2 gives 35. A later matching entry,
                            // including one in the return list, overwrites the value.
                            priceBagage = service.getTotalAmount() / service.getQuantity() ;
                        }
                    } else if(service.getCode().equals(EnumSSR.ANIM.name())) {
                        nbAnimalGo = service.getQuantity();
                        nbAnimalsGo = nbAnimalGo;
                        if(reservationSearch.isAfterSell()) {
                            priceAnimal = service.getTotalAmount() / service.getQuantity();
                        }
                    }
                }
            }
            if ((reservationSearch.getListSelectServicesReturn() != null)) {
                nbBagageReturn = 0;
                nbAnimalReturn = 0;
                for (Service service : reservationSearch.getListSelectServicesReturn()) {
                    if (service.getCode().equals(EnumSSR.BAG.name())) {
                        nbBagageReturn = service.getQuantity();
                        nbBagagesReturn = nbBagageReturn;
                        if(reservationSearch.isAfterSell()) {
                            priceBagage = service.getTotalAmount() / service.getQuantity() ;
                        }
                    } else if (service.getCode().equals(EnumSSR.ANIM.name())) {
                        nbAnimalReturn = service.getQuantity();
                        nbAnimalsReturn = nbAnimalReturn;
                        if(reservationSearch.isAfterSell()) {
                            priceAnimal = service.getTotalAmount() / service.getQuantity();
                        }
                    }
                }
            }

            boolean canModifyOptionsGo;
            if(reservationSearch.isAfterSell() && (deltaBaaGo > 0 || reservationSearch.isOptionChangeAllowedGo() == false)) {
                canModifyOptionsGo = false;
            } else {
                canModifyOptionsGo = true;
            }
            boolean canModifyOptionsReturn;
            if(reservationSearch.isAfterSell() && (deltaBaaReturn > 0 || reservationSearch.isOptionChangeAllowedReturn() == false)) {
                canModifyOptionsReturn = false;
            } else {
                canModifyOptionsReturn = true;
            }
            // The boolean tells the block whether there is a return journey, based on a positive
            // return journey date.
            optionsSupplementsBlock = new OptionsSupplementsBlock(this, layoutParent, this, this, reservationSearch.getJourneyDateReturn() > 0 ? true : false, nbBagageGo, nbBagageReturn, nbAnimalGo, nbAnimalReturn);
            optionsSupplementsBlock.setCanModifyOptionsGo(canModifyOptionsGo);
            optionsSupplementsBlock.setCanModifyOptionsReturn(canModifyOptionsReturn);
            optionsSupplementsBlock.setTravelChangementType(reservationSearch.getEnumTravelChangementType());
            optionsSupplementsBlock.initWithSsr(reservationSearch.showOptionGo() ? reservationSearch.getListSoldableSSRsGo() : null, reservationSearch.showOptionReturn() ? reservationSearch.getListSoldableSSRsReturn() : null);
            // The unit prices derived from sold lines are applied only when the block's own price
            // is not positive. An offered price always takes precedence.
            if (optionsSupplementsBlock.getUnitPriceBagage() <= 0) {
                optionsSupplementsBlock.setAmountUnitPriceBagage(priceBagage);
            }
            if (optionsSupplementsBlock.getUnitPriceAnimal() <= 0) {
                optionsSupplementsBlock.setAmountUnitPriceAnimal(priceAnimal);
            }
        }
    }

    /**
     * The cart block exists only when the previous screen passed a ShoppingCartSaver. Otherwise
     * shoppingCartBlock stays null, and every cart update in this class is skipped.
     */
    protected void initShoppingCartBlock() {
        ShoppingCartSaver shoppingCartSaver = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("extra_shopping_cart_saver")) {
            shoppingCartSaver = (ShoppingCartSaver) bundle.getSerializable("extra_shopping_cart_saver");
        }

        if (shoppingCartSaver != null) {
            shoppingCartBlock = new ShoppingCartBlock(this, (LinearLayout) findViewById(R.id.linearLayoutShoppingCart), false, payment3xHelper, shoppingCartSaver);
            shoppingCartBlock.init(null);
            shoppingCartBlock.setNbAdultesAccessibility(reservationSearch.getNbAdults(), reservationSearch.getNbKids());
        }
    }

    /**
     * Sums the stored booking's charges into three buckets by fee code and ignores other codes.
     * Example: two CHANGE_FEE charges of 10 and 5 give a change fee of 15. It dereferences
     * shoppingCartBlock, so it needs the cart block to exist.
     */
    protected void setShoppingCartFees() {
        double priceFee = 0;
        double priceFeeName = 0;
        double priceFeePayment = 0;
        List<Charge> listCharges = BookingSumProcessor.get(this, reservationSearch.getRecordLocator()).getListCharges();
        for (Charge charge : listCharges) {
            if( charge.getFeeCode().equals(EnumFeeCodeType.CHANGE_FEE.toString()) ) {
                priceFee += charge.getAmount();
            } else if( charge.getFeeCode().equals(EnumFeeCodeType.CHANGE_NAME_FEE.toString())) {
                priceFeeName += charge.getAmount();
            } else if( charge.getFeeCode().equals(EnumFeeCodeType.PAYMENT_3_TIMES.toString())) {
                priceFeePayment += charge.getAmount();
            }
        }
        shoppingCartBlock.setPriceFee(priceFee);
        shoppingCartBlock.setPriceFeeName(priceFeeName);
        shoppingCartBlock.setPriceFeePayment(priceFeePayment);
    }

    protected void updateSupplementsBlock() {
        LinearLayout layoutParent = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsOtherBlock);
        if(optionsSupplementsBlock != null) {
            // The old block's view is detached from its parent first. Without this,
            // initSupplementsBlock would add a second supplements layout under the same parent.
            optionsSupplementsBlock.getLayoutParent().removeView(optionsSupplementsBlock.getLayoutMain());
        }
        initSupplementsBlock(layoutParent);
    }

    protected void initMainBlock() {
        // The seat map opens only when online, with request code 1 and the current animal counts.
        // Offline, an error dialog is shown and nothing is launched.
        linearLayoutChoiceOptionsSeatMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ConnectionUtils.isConnected(AbstractReservationOptionsActivity.this)) {
                    Tracker tracker = new Tracker(getApplicationContext());
                    tracker.Gestures().add("je_choisis_ma_place" , "mes_options").sendTouch();

                    Intent intent = new Intent(AbstractReservationOptionsActivity.this, SeatMapActivity.class);
                    intent.putExtra("extra_reservation_search", reservationSearch);
                    intent.putExtra("extra_nb_animals_go", nbAnimalsGo);
                    intent.putExtra("extra_nb_animals_return", nbAnimalsReturn);
                    ActivityAnimationUtils.startForResult(AbstractReservationOptionsActivity.this, intent, 1);

                } else {
                    DialogUtils.showDialogError(AbstractReservationOptionsActivity.this, new ErrorEntity("Erreur", "Vous n\u2019\u00eates pas connect\u00e9 \u00e0 Internet. Veuillez v\u00e9rifier votre connexion."));
                }
            }
        });

        // Seeds the PMR counts from the selected services. If several PMR entries exist, the last
        // one wins.
        if (reservationSearch.getListSelectServicesGo() != null) {
            for (Service service : reservationSearch.getListSelectServicesGo()) {
                if (service.getCode().equals(EnumSSR.PMR.name())) {
                    nbHandicapsGo = service.getQuantity();
                }
            }
        }
        if (reservationSearch.getListSelectServicesReturn() != null) {
            for (Service service : reservationSearch.getListSelectServicesReturn()) {
                if (service.getCode().equals(EnumSSR.PMR.name())) {
                    nbHandicapsReturn = service.getQuantity();
                }
            }
        }

        boolean optionHandicapInGo = false;
        // The !optionHandicapInGo guard makes the first PMR entry supply the go sell limits. Later
        // PMR entries are ignored.
        if (reservationSearch.getListSoldableSSRsGo() != null && reservationSearch.showOptionGo()) {
            for (SoldableSSRDTO soldableSSRDTO : reservationSearch.getListSoldableSSRsGo()) {
                if (!optionHandicapInGo && soldableSSRDTO.getCode().equals(EnumSSR.PMR.name())) {
                    optionHandicapInGo = true;
                    sellLimitHandicapGo = soldableSSRDTO.getSellLimit();
                    sellLimitHandicapByPaxGo = soldableSSRDTO.getSellLimitByPax();
                }
            }
        }
        boolean optionHandicapInReturn = false;
        // Return PMR is considered only when there is a return journey date and return options are
        // shown.
        if (reservationSearch.getJourneyDateReturn() > 0 && reservationSearch.showOptionReturn()) {
            if (reservationSearch.getListSoldableSSRsReturn() != null) {
                for (SoldableSSRDTO soldableSSRDTO : reservationSearch.getListSoldableSSRsReturn()) {
                    if (!optionHandicapInReturn && soldableSSRDTO.getCode().equals(EnumSSR.PMR.name())) {
                        optionHandicapInReturn = true;
                        sellLimitHandicapReturn = soldableSSRDTO.getSellLimit();
                        sellLimitHandicapByPaxReturn = soldableSSRDTO.getSellLimitByPax();
                    }
                }
            }
        }
        if (optionHandicapInGo || optionHandicapInReturn) {
            // Tapping the header toggles the handicap panel. Opening it first collapses the
            // services and supplements panels, so only one panel is open at a time.
            linearLayoutChoiceOptionsHandicapListener.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker tracker = new Tracker(getApplicationContext());
                    tracker.Gestures().add("voyageur_handicap" , "mes_options").sendTouch();

                    if (linearLayoutChoiceOptionsHandicap.getVisibility() == View.VISIBLE) {
                        hidePanneau();
                    } else {
                        hideOtherPanneau();
                        linearLayoutChoiceOptionsHandicap.setVisibility(View.VISIBLE);
                        imageViewChoiceOptionsHandicap.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_top_reservation));
                    }
                }
            });


            // On a round trip, the return row is swapped for its unavailable variant when PMR is
            // not offered on return, when after-sell is past the return Baa instant, or when only
            // the go leg (ALLER) is being changed.
            if (reservationSearch.getJourneyDateReturn() > 0 && ( (!optionHandicapInReturn) || (deltaBaaReturn > 0 && reservationSearch.isAfterSell()) || reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.ALLER)) { // Aller-Retour
                linearLayoutChoiceOptionsHandicapReturn.setVisibility(View.GONE);
                linearLayoutChoiceOptionsHandicapReturnIndisponible.setVisibility(View.VISIBLE);
            } else {
                // The return row also serves as the go row on one-way trips. It shows the return
                // count when getDateReturn is positive and the go count otherwise.
                if (reservationSearch.getDateReturn() > 0) { // Retour
                    textViewChoiceOptionsHandicapReturn.setText(nbHandicapsReturn + "");
                } else { // All.
                    textViewChoiceOptionsHandicapReturn.setText(nbHandicapsGo + "");
                }

                // The row opens the picker only while a Baa instant is still ahead: return on a
                // round trip, or go. Otherwise the arrow is hidden and taps do nothing.
                if ((deltaBaaReturn < 0 && reservationSearch.getJourneyDateReturn() > 0) || deltaBaaGo < 0) {
                    linearLayoutChoiceOptionsHandicapReturn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (reservationSearch.getJourneyDateReturn() > 0) {
                                selectNumberPicker(textViewChoiceOptionsHandicapReturn, false, nbHandicapsReturn);
                            } else {
                                selectNumberPicker(textViewChoiceOptionsHandicapReturn, true, nbHandicapsGo);
                            }
                        }
                    });
                } else {
                    imageViewChoiceOptionsHandicapReturnArrow.setVisibility(View.GONE);
                }
            }

            // On a one-way trip the go row is made INVISIBLE, so its space is kept. The return row
            // is relabelled "À l'aller" or shown as unavailable for the go leg.
            if (reservationSearch.getJourneyDateReturn() <= 0) { // All.
                if (!optionHandicapInGo || (deltaBaaGo > 0 && reservationSearch.isAfterSell())) {
                    linearLayoutChoiceOptionsHandicapReturn.setVisibility(View.GONE);
                    linearLayoutChoiceOptionsHandicapReturnIndisponible.setVisibility(View.VISIBLE);
                    textViewChoiceOptionsHandicapReturnIndisponible.setText("Indisponible pour l'aller");
                } else {
                    textViewChoiceOptionsHandicapReturnLabel.setText("\u00c0 l'aller");
                    linearLayoutChoiceOptionsHandicapGo.setVisibility(View.INVISIBLE);
                }
            } else {
                // On a round trip the go row is editable only if PMR is offered on go, go is not
                // locked by after-sell timing, and only the return leg (RETOUR) is not being
                // changed. Otherwise the unavailable variant is shown.
                if (optionHandicapInGo && (deltaBaaGo <= 0 || !reservationSearch.isAfterSell()) && reservationSearch.getEnumTravelChangementType() != EnumTravelChangementType.RETOUR) {    // Aller-Retour
                    textViewChoiceOptionsHandicapGo.setText(nbHandicapsGo + "");
                    linearLayoutChoiceOptionsHandicapGo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectNumberPicker(textViewChoiceOptionsHandicapGo, true, nbHandicapsGo);
                        }
                    });
                } else {
                    linearLayoutChoiceOptionsHandicapGo.setVisibility(View.GONE);
                    linearLayoutChoiceOptionsHandicapGoIndisponible.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The whole handicap section is hidden when neither direction offers PMR.
            linearLayoutChoiceOptionsHandicapGlobal.setVisibility(View.GONE);
        }

        // During after-sell, with no soldable SSR in either direction, the general options section
        // is hidden entirely.
        if ((reservationSearch.getListSoldableSSRsGo() == null || reservationSearch.getListSoldableSSRsGo().size() == 0) && (reservationSearch.getListSoldableSSRsReturn() == null || reservationSearch.getListSoldableSSRsReturn().size() == 0)) {
            if (reservationSearch.isAfterSell()) {
                linearLayoutChoiceOptionsGeneralGlobal.setVisibility(View.GONE);
            }
        }

        initResultBlock();
    }

    /*
        ListenerControlPanneauVisibility
     */
    public void hidePanneau() {
        // Collapses the handicap panel and turns the arrow back downwards. It is the counterpart
        // of the open branch in the header click listener.
        linearLayoutChoiceOptionsHandicap.setVisibility(View.GONE);
        imageViewChoiceOptionsHandicap.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_bottom_reservation));
    }

    /**
     * Asks each existing block to collapse its own panel. Either block may be null.
     */
    public void hideOtherPanneau() {
        if (optionsSupplementsBlock != null) {
            optionsSupplementsBlock.hidePanneau();
        }
        if (optionsServicesBlock != null) {
            optionsServicesBlock.hidePanneau();
        }
    }

    private void initResultBlock() {
        // Recreating the list discards any services selected before this call.
        listOptionsServicesSelect = new ArrayList<>();

        // Paying passengers: adults + kids + babies − free babies. Example: 2 + 1 + 1 − 1 = 3.
        int nbPassager = reservationSearch.getNbAdults() + reservationSearch.getNbKids() + reservationSearch.getNbBabies() - reservationSearch.getNbFreeBabies();
        priceBillet = reservationSearch.getTotalPriceBillet();
        boolean hasOneTicket = nbPassager <= 1 && !reservationSearch.isRoundTrip();
        String labelBillet = hasOneTicket ? "Billet" : "Billets";
        labelBillet += " " + nbPassager;

        labelBillet += (nbPassager > 1 ) ? " passagers" : " passager";
        // Hook for the subclass. It runs after the list and priceBillet are ready.
        choiceOptionControlListener();
    }

    /*
        ListenerControlBlockOptionsSupplementsResult
     */
    public void controlBlockOptionsSupplementsResult(EnumOptionType type, int nbSelect, boolean isToGo) {
        // Only the BAGAGE and ANIMAL types change counters. Other types, such as the CAB calls
        // from the cab callbacks, only trigger the recomputation and cart refresh below.
        if (type.getValue() == EnumOptionType.BAGAGE.getValue()) {
            if (isToGo) {
                nbBagagesGo = nbSelect;
            } else {
                nbBagagesReturn = nbSelect;
            }
            // The command cart line is removed and re-added with the summed quantity for both
            // directions. Example: 1 go bag and 2 return bags give quantity 3. The product cart
            // only receives an add.
            commandCart.Products().remove("BAG[Bagage]");
            commandCart.Products().add("BAG[Bagage]").setQuantity(nbBagagesGo + nbBagagesReturn).setUnitPriceTaxIncluded(35);
            productCart.Products().add("BAG[Bagage]").setQuantity(nbBagagesGo + nbBagagesReturn).setUnitPriceTaxIncluded(35);

        } else if (type.getValue() == EnumOptionType.ANIMAL.getValue()) {
            if (isToGo) {
                nbAnimalsGo = nbSelect;
            } else {
                nbAnimalsReturn = nbSelect;
            }
            commandCart.Products().remove("ANIM[Animal]");
            commandCart.Products().add("ANIM[Animal]").setQuantity(nbAnimalsGo + nbAnimalsReturn).setUnitPriceTaxIncluded(35);
            productCart.Products().add("ANIM[Animal]").setQuantity(nbAnimalsGo + nbAnimalsReturn).setUnitPriceTaxIncluded(35);


        }
        // Totals must be recomputed before the cart block reads totalSSRPrice and totalAmount.
        createListOptionsResult();
        if (shoppingCartBlock != null) {
            shoppingCartBlock.setPriceOptions(totalSSRPrice);
            // With a cab option, the cart also gets cab counts and amounts per direction; without
            // one, cabs are sent as 0. The new total is set either way. Both branches read
            // optionsSupplementsBlock, so it must exist whenever the cart block does.
            if (optionsServicesBlock != null && optionsServicesBlock.getCabOption() != null) {
                shoppingCartBlock.setSupplementAller(nbBagagesGo, optionsSupplementsBlock.getUnitPriceBagage(), nbAnimalsGo, optionsSupplementsBlock.getUnitPriceAnimal(),
                        optionsServicesBlock.getCabOption().getOrderedCabCount(EnumDirection.GO), optionsServicesBlock.getCabOption().getAmount(EnumDirection.GO));
                shoppingCartBlock.setSupplementRetour(nbBagagesReturn, optionsSupplementsBlock.getUnitPriceBagage(), nbAnimalsReturn, optionsSupplementsBlock.getUnitPriceAnimal(),
                        optionsServicesBlock.getCabOption().getOrderedCabCount(EnumDirection.RETURN), optionsServicesBlock.getCabOption().getAmount(EnumDirection.RETURN));
            } else {
                shoppingCartBlock.setSupplementAller(nbBagagesGo, optionsSupplementsBlock.getUnitPriceBagage(), nbAnimalsGo, optionsSupplementsBlock.getUnitPriceAnimal(), 0, 0);
                shoppingCartBlock.setSupplementRetour(nbBagagesReturn, optionsSupplementsBlock.getUnitPriceBagage(), nbAnimalsReturn, optionsSupplementsBlock.getUnitPriceAnimal(), 0, 0);
            }
            shoppingCartBlock.setPriceTotal(FormatPriceUtils.formatDouble(totalAmount));
        }
    }

    /*
        ListenerControlBlockOptionsServicesResult
     */
    public void controlBlockOptionsServicesResult(SsrSelect ssrSelect) {
        // Finds the existing entry with the same label. If several match, the last match is used.
        int position = -1;
        for (int i = 0; i < listOptionsServicesSelect.size(); i++) {
            SsrSelect ssrSelectTempo = listOptionsServicesSelect.get(i);
            if (ssrSelect.getLibelle().equals(ssrSelectTempo.getLibelle())) {
                position = i;
            }
        }
        // An existing entry takes the new counts while their sum is positive and is removed when
        // both reach 0. A new entry is added only with a positive total, so the list never holds
        // all-zero selections.
        if (position > -1) {
            SsrSelect ssrSelectTempo = listOptionsServicesSelect.get(position);
            if (ssrSelect.getNbSelectGo() + ssrSelect.getNbSelectReturn() > 0) {
                ssrSelectTempo.setNbSelectGo(ssrSelect.getNbSelectGo());
                ssrSelectTempo.setNbSelectReturn(ssrSelect.getNbSelectReturn());
            } else {
                listOptionsServicesSelect.remove(position);
            }
        } else {
            if (ssrSelect.getNbSelectGo() + ssrSelect.getNbSelectReturn() > 0) {
                listOptionsServicesSelect.add(ssrSelect);
            }
        }
        // Every selected service is re-pushed to the analytics carts under "CODE[label]", with the
        // quantity summed over both directions. Example: code X, label Y, 1 go and 2 return give
        // "X[Y]" with quantity 3.
        for(SsrSelect ssr: listOptionsServicesSelect) {
            commandCart.Products().remove(ssr.getCode() + "[" + ssr.getLibelle() + "]");
            commandCart.Products().add(ssr.getCode() + "[" + ssr.getLibelle() + "]").setQuantity(ssr.getNbSelectGo() + ssr.getNbSelectReturn()).setUnitPriceTaxIncluded(ssr.getUnitPrice());
            productCart.Products().add(ssr.getCode() + "[" + ssr.getLibelle() + "]").setQuantity(ssr.getNbSelectGo() + ssr.getNbSelectReturn()).setUnitPriceTaxIncluded(ssr.getUnitPrice());
        }

        createListOptionsResult();
        if (shoppingCartBlock != null) {
            shoppingCartBlock.setPriceOptions(totalSSRPrice);
            // The same full list goes to both the go and the return setter.
            shoppingCartBlock.setServiceAller(listOptionsServicesSelect);
            shoppingCartBlock.setServiceRetour(listOptionsServicesSelect);
            shoppingCartBlock.setPriceTotal(FormatPriceUtils.formatDouble(totalAmount));
        }
    }

    /**
     * Builds a 0-to-sell-limit picker for the chosen direction, preset to oldValue. Only OK writes
     * the value to the label and the counter and then calls onNumberPickerListener, which updates
     * cab availability. ANNULER leaves everything unchanged.
     */
    private void selectNumberPicker(final TextView textView, final boolean isToGo, final int oldValue) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_number_picker, null);
        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        TextView textViewTitleDialog = (TextView) view.findViewById(R.id.textViewTitleDialog);
        int maxLength = 0;
        if (isToGo) {
            textViewTitleDialog.setText("\u00c0 l'aller");
            maxLength = sellLimitHandicapGo;
        } else {
            textViewTitleDialog.setText("Au retour");
            maxLength = sellLimitHandicapReturn;
        }
        numberPicker.setMaxValue(maxLength);
        numberPicker.setMinValue(0);
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);
        numberPicker.setValue(oldValue);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(view);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                textView.setText(numberPicker.getValue() + "");
                if (isToGo) {
                    nbHandicapsGo = numberPicker.getValue();
                    onNumberPickerListener(EnumSSR.PMR.name(), EnumDirection.GO);
                } else {
                    nbHandicapsReturn = numberPicker.getValue();
                    onNumberPickerListener(EnumSSR.PMR.name(), EnumDirection.RETURN);
                }
            }
        });
        dialog.setNegativeButton("ANNULER", null);
        dialog.show();
    }

    /**
     * Recomputes both totals from the counters, the selected services, the cab amount and
     * correspondence prices, then refreshes the footer. It reads optionsSupplementsBlock whenever
     * bag or animal counts are positive.
     */
    protected void createListOptionsResult() {

        // On recupere les options saisies
        double priceOptionCab = 0;
        double priceOptionBagages = 0;
        double priceOptionAnimals = 0;
        double priceOptionServices = 0;
        double priceCorrespondence = 0;

        // The exchange fee per ticket comes from the stored booking. Without a stored booking, the
        // PRICE_JOURNEY_EXCHANGE_FEE resource is used.
        Booking booking = BookingProcessor.get(ApplicationContext.getContext(), reservationSearch.getRecordLocator());
        double priceExchange;
        if( booking != null ) {
            priceExchange = booking.getExchangeFee();
        } else {
            priceExchange = getResources().getInteger(R.integer.PRICE_JOURNEY_EXCHANGE_FEE);
        }

        // Example: 2 bags at 15, and one service with 1 go and 1 return at 5, give 30 + 10 = 40.
        // With priceBillet 100, totalAmount becomes 140.
        if ((nbBagagesGo + nbBagagesReturn + nbAnimalsGo + nbAnimalsReturn + listOptionsServicesSelect.size()) > 0) {
            if (nbBagagesGo > 0 || nbBagagesReturn > 0) {
                priceOptionBagages = (nbBagagesGo + nbBagagesReturn) * optionsSupplementsBlock.getUnitPriceBagage();
            }
            if (nbAnimalsGo > 0 || nbAnimalsReturn > 0) {
                priceOptionAnimals = (nbAnimalsGo + nbAnimalsReturn) * optionsSupplementsBlock.getUnitPriceAnimal();
            }

            for (SsrSelect ssrSelect : listOptionsServicesSelect) {
                double priceOptionService = (ssrSelect.getNbSelectGo() + ssrSelect.getNbSelectReturn()) * ssrSelect.getUnitPrice();
                priceOptionServices += priceOptionService;
            }
        }
        // The cab amount covers both directions, through EnumDirection.BOTH.
        if (optionsServicesBlock != null && optionsServicesBlock.getCabOption() != null) {
            priceOptionCab = optionsServicesBlock.getCabOption().getAmount(EnumDirection.BOTH);
        }
        // Correspondence prices for both directions are counted only for the OPTIONS change type.
        if( reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.OPTIONS) {
            priceCorrespondence += reservationSearch.getPriceCorrespondenceGo();
            priceCorrespondence += reservationSearch.getPriceCorrespondenceReturn();
        }

        this.totalSSRPrice = priceOptionBagages + priceOptionAnimals + priceOptionServices + priceCorrespondence + priceOptionCab;
        totalAmount = priceBillet + totalSSRPrice;

        // For an after-sell OPTIONS change, a positive old penalty fee is added to totalAmount.
        // For other change types the new penalty fee is computed and stored on the
        // ReservationSearch, but it is not added to totalAmount here.
        if(reservationSearch.isAfterSell()) {
            if( reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.OPTIONS) {
                if(reservationSearch.getOldPenaltyFeePrice() > 0 ) {
                    totalAmount += reservationSearch.getOldPenaltyFeePrice();
                }
            } else if (reservationSearch.getEnumTravelChangementType() != EnumTravelChangementType.OPTIONS) {

                int nbBillet = reservationSearch.getNbAdults() + reservationSearch.getNbKids() + reservationSearch.getNbBabies() - reservationSearch.getNbFreeBabies();
                penaltyFee = getPenaltyFee(nbBillet, priceExchange);
                // On met à jour le nouveau calcul des penaltyFee!!
                reservationSearch.setPenaltyFeePrice(penaltyFee);

                double priceDifference = priceBillet - reservationSearch.getPenaltyFeePrice() - reservationSearch.getOldPenaltyFeePrice();
            }
        }

        setFooter();
    }

    /**
     * Each of the two isTravelValorized/isTravelExchanged flag pairs (true, then false) adds
     * nothing when valorized, and nbBillet × priceExchange when only exchanged. Example: 3
     * tickets, a fee of 15 and both exchanged give 90.
     */
    private double getPenaltyFee(int nbBillet, double priceExchange) {
        double penaltyFee = 0;
        if (reservationSearch.isTravelValorized(true)) {
            penaltyFee += 0;
        } else if (reservationSearch.isTravelExchanged(true)) {
            penaltyFee += nbBillet * priceExchange;
        }
        if (reservationSearch.isTravelValorized(false)) {
            penaltyFee += 0;
        } else if (reservationSearch.isTravelExchanged(false)) {
            penaltyFee += nbBillet * priceExchange;
        }
        return penaltyFee;
    }

    protected void setFooter() {
        // totalAmount is rounded to cents before subtraction. Example: initPrice 100 and
        // totalAmount 120.456 give 100 − 120.46 = −20.46. A negative result means money is still
        // owed.
        double footerPrice = initPrice - (Math.round(totalAmount * 100.0) / 100.0);
        setFooterPrice(footerPrice);
        setFooterButton(footerPrice);
    }

    private void setFooterPrice(double footerPrice) {
        // The footer is shown only in after-sell with a non-zero difference. A surplus is labelled
        // "Bon d'achat" without an account or "Avoir" with one. A shortfall is shown as a positive
        // amount to pay. In every other case the footer is hidden, overriding the visibility set
        // in onCreate.
        if (footerPrice != 0 && reservationSearch.isAfterSell()) {
            if ((footerPrice > 0) && !isAccount) {
                linearLayoutChoiceOptionsFooter.setVisibility(View.VISIBLE);
                textViewChoiceOptionFooterLayout.setText("Bon d'achat");
                textViewChoiceOptionFooter.setText(FormatPriceUtils.priceEuro(footerPrice));
            } else if ((footerPrice > 0)) {
                linearLayoutChoiceOptionsFooter.setVisibility(View.VISIBLE);
                textViewChoiceOptionFooterLayout.setText("Avoir");
                textViewChoiceOptionFooter.setText(FormatPriceUtils.priceEuro(footerPrice));
            } else {
                linearLayoutChoiceOptionsFooter.setVisibility(View.VISIBLE);
                textViewChoiceOptionFooterLayout.setText("TOTAL RESTANT À PAYER TTC :");
                textViewChoiceOptionFooter.setText(FormatPriceUtils.priceEuro(-footerPrice));
            }
        } else {
            linearLayoutChoiceOptionsFooter.setVisibility(View.GONE);
        }
    }

    public void setFooterButton(double footerPrice) {
        // Je renseigne mes coordonnées
        String txtChoiceOption;
        // The terms layout is only ever made visible here, never hidden. The button reads "JE
        // RENSEIGNE MES COORDONNÉES" in a first sale, "MES INFORMATIONS DE PAIEMENT" when money is
        // owed, and "JE CONFIRME" otherwise. The terms sentence quotes the chosen label.
        if (reservationSearch.isAfterSell()) {
            linearLayoutValidationChangementReservationPaiementCGV.setVisibility(View.VISIBLE);
        }
        if (!reservationSearch.isAfterSell()) {
            txtChoiceOption = "JE RENSEIGNE MES COORDONNÉES";
        } else if( footerPrice < 0 ) {
            txtChoiceOption = "MES INFORMATIONS DE PAIEMENT";
        }else {
            txtChoiceOption = "JE CONFIRME";
        }
        buttonChoiceOptionsWriteContactInformation.setText(txtChoiceOption);
        textViewChoiceOptionsWriteContactInformationCGV.setText("En cliquant sur le bouton \"" + txtChoiceOption + "\", j'accepte tous les termes et conditions générales de ventes valreTro.");
    }

    protected SellServicesSendDTO getSellServicesSendDTO() {
        // A direction's list is null when that direction is not shown, or has no return journey.
        // addServiceInListServiceToSell skips null lists, so nothing is sent for that direction.
        List<ServiceToSellDTO> allerServiceList = reservationSearch.showOptionGo() ? new ArrayList<ServiceToSellDTO>() : null;
        List<ServiceToSellDTO> retourServiceList = reservationSearch.getJourneyDateReturn() > 0 && reservationSearch.showOptionReturn() ? new ArrayList<ServiceToSellDTO>() : null;

        // ajout des handicaps
        addServiceInListServiceToSell(allerServiceList, reservationSearch.getListSeatPlacementGo(), nbHandicapsGo, EnumSSR.PMR.name(), sellLimitHandicapByPaxGo);
        addServiceInListServiceToSell(retourServiceList, reservationSearch.getListSeatPlacementReturn(), nbHandicapsReturn, EnumSSR.PMR.name(), sellLimitHandicapByPaxReturn);

        // Bags and animals are added only when the supplements block exists, because their
        // per-passenger caps come from it.
        if( optionsSupplementsBlock != null ) {
            // ajout des bagages
            addServiceInListServiceToSell(allerServiceList, reservationSearch.getListSeatPlacementGo(), nbBagagesGo, "BAG", optionsSupplementsBlock.getSellLimitBagageByPaxGo());
            addServiceInListServiceToSell(retourServiceList, reservationSearch.getListSeatPlacementReturn(), nbBagagesReturn, "BAG", optionsSupplementsBlock.getSellLimitBagageByPaxReturn());

            addServiceInListServiceToSell(allerServiceList, reservationSearch.getListSeatPlacementGo(), nbAnimalsGo, "ANIM", optionsSupplementsBlock.getSellLimitAnimalByPaxGo());
            addServiceInListServiceToSell(retourServiceList, reservationSearch.getListSeatPlacementReturn(), nbAnimalsReturn, "ANIM", optionsSupplementsBlock.getSellLimitAnimalByPaxReturn());
        }

        // ajout des cabines
        if(optionsServicesBlock != null ) {
            // Each ordered cab becomes one line with its cab id, 0 and its price, filed under the
            // cab's direction.
            for(Map.Entry<String, Cab> entry : optionsServicesBlock.getCabs().entrySet()) {
                if(entry.getValue().getDirection() == EnumDirection.GO) {
                    allerServiceList.add(new ServiceToSellDTO(entry.getValue().getCabId(), 0, entry.getValue().getPrice()));
                } else if(entry.getValue().getDirection() == EnumDirection.RETURN) {
                    retourServiceList.add(new ServiceToSellDTO(entry.getValue().getCabId(), 0, entry.getValue().getPrice()));
                }
            }

            // For an OPTIONS change, cabs already booked are also sent, except those whose key is
            // among the ordered cabs above, so none is listed twice.
            if(optionsServicesBlock.getCabOption().getCabReservation().containsBookedCabs() && reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.OPTIONS) {

                // booked cabs not already added just above
                for(Map.Entry<String, Cab> entry : optionsServicesBlock.getCabOption().getCabReservation().getBookedCabs().entrySet()) {
                    if(!optionsServicesBlock.getCabs().containsKey(entry.getKey())) {
                        if(entry.getValue().getDirection() == EnumDirection.GO) {
                            allerServiceList.add(new ServiceToSellDTO(entry.getKey(), 0, entry.getValue().getPrice()));
                        } else if(entry.getValue().getDirection() == EnumDirection.RETURN) {
                            retourServiceList.add(new ServiceToSellDTO(entry.getKey(), 0, entry.getValue().getPrice()));
                        }
                    }
                }
            }
        }

        // ajout des autres services
        for (SsrSelect ssrSelect : listOptionsServicesSelect) {
            addServiceInListServiceToSell(allerServiceList, reservationSearch.getListSeatPlacementGo(), ssrSelect.getNbSelectGo(), ssrSelect.getCode(), ssrSelect.getSellLimitByPaxGo());
            addServiceInListServiceToSell(retourServiceList, reservationSearch.getListSeatPlacementReturn(), ssrSelect.getNbSelectReturn(), ssrSelect.getCode(), ssrSelect.getSellLimitByPaxReturn());
        }

        // The account's customer number is sent when an account is stored. Otherwise null is sent.
        String navitaireCustomerNumber = null;
        Account account = AccountProcessor.get(this);
        if(account != null) {
            navitaireCustomerNumber = account.getNavitaireCustomerNumber();
        }
        return new SellServicesSendDTO(reservationSearch.getRecordLocator(), navitaireCustomerNumber, allerServiceList, retourServiceList);
    }

    /**
     * Spreads nbOptionToAttribute over passengers in seat placement order, up to sellLimitByPax
     * each. Example: 5 options, a cap of 2 and 3 passengers give 2, 2, 1. Options beyond the total
     * capacity are not added. With a cap of 0, nothing is added.
     */
    private void addServiceInListServiceToSell(List<ServiceToSellDTO> serviceList, List<SeatPlacementDTO> listSeatPlacement, int nbOptionToAttribute, String code, int sellLimitByPax) {
        if( serviceList == null || nbOptionToAttribute <= 0 ) {
            return;
        }
        for(SeatPlacementDTO seatPlacementDTO : listSeatPlacement) {
            // Ajout de l'option pour chaque passager
            if(nbOptionToAttribute > 0) {
                int nbInsert = nbOptionToAttribute > sellLimitByPax ? sellLimitByPax : nbOptionToAttribute;
                for(int i = 0; i < nbInsert; i ++) { // ajout du nombre d'options possible par passager
                     serviceList.add(new ServiceToSellDTO(code, seatPlacementDTO.getPassengerNumber()));
                }
                nbOptionToAttribute -= sellLimitByPax;
            }
        }
    }

    /**
     * Builds the selection to persist for go: PMR, BAG and ANIM only when positive. Every selected
     * service is added with its go count, which may be 0. The method returns null instead of an
     * empty list.
     */
    protected List<Service> getListSelectServicesGo() {
        List<Service> listSelectServicesGo = new ArrayList<>();
        if (nbHandicapsGo > 0) {
            listSelectServicesGo.add(new Service(EnumSSR.PMR.name(), nbHandicapsGo));
        }
        if (nbBagagesGo > 0) {
            listSelectServicesGo.add(new Service("BAG", nbBagagesGo));
        }
        if (nbAnimalsGo > 0) {
            listSelectServicesGo.add(new Service("ANIM", nbAnimalsGo));
        }
        for (SsrSelect ssrSelect : listOptionsServicesSelect) {
            listSelectServicesGo.add(new Service(ssrSelect.getCode(), ssrSelect.getNbSelectGo()));
        }

        if (listSelectServicesGo.size() <= 0) {
            listSelectServicesGo = null;
        }
        return listSelectServicesGo;
    }

    /**
     * Return counterpart of getListSelectServicesGo, with the same rules: null when empty, and
     * services included even when their return count is 0.
     */
    protected List<Service> getListSelectServicesReturn() {
        List<Service> listSelectServicesReturn = new ArrayList<>();
        if (nbHandicapsReturn > 0) {
            listSelectServicesReturn.add(new Service(EnumSSR.PMR.name(), nbHandicapsReturn));
        }
        if (nbBagagesReturn > 0) {
            listSelectServicesReturn.add(new Service("BAG", nbBagagesReturn));
        }
        if (nbAnimalsReturn > 0) {
            listSelectServicesReturn.add(new Service("ANIM", nbAnimalsReturn));
        }
        for (SsrSelect ssrSelect : listOptionsServicesSelect) {
            listSelectServicesReturn.add(new Service(ssrSelect.getCode(), ssrSelect.getNbSelectReturn()));
        }
        if (listSelectServicesReturn.size() <= 0) {
            listSelectServicesReturn = null;
        }
        return listSelectServicesReturn;
    }

    /**
     * Shows exactly one of the two views: the default when available, the unavailable one
     * otherwise.
     */
    private void setAvailableView(View defaultView, View unvailableView, boolean isAvailable) {
        if (isAvailable) {
            defaultView.setVisibility(View.VISIBLE);
            unvailableView.setVisibility(View.GONE);
        } else {
            defaultView.setVisibility(View.GONE);
            unvailableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on a negative balance due, which means the file is in credit. It shows the
     * absolute amount, with "euros" when that amount exceeds 1. Example: a balance of −12 gives
     * "12… euros". The dialog promises an account credit or an emailed voucher, depending on
     * isAccount. With no credit, no dialog appears and the listener is not used.
     */
    protected void balanceDueChecking(BookingSumDTO bookingSumDTO, DialogInterface.OnClickListener positiveClickListener) {
        if (bookingSumDTO.getBalanceDue() < 0) {
            String price = FormatPriceUtils.formatDouble(-bookingSumDTO.getBalanceDue());
            price += " euro";
            price += (Math.abs(bookingSumDTO.getBalanceDue()) > 1) ? "s" : "";

            String errorMsg;
            if (isAccount) {
                errorMsg = "Votre dossier voyageur est créditeur. Votre compte sera crédité de " + price;
            } else {
                errorMsg = "Votre dossier voyageur est créditeur. Un bon d’achat d’un montant de " + price + " vous sera envoyé à votre adresse " + reservationSearch.getEmailAssociateDV();
            }
            DialogUtils.showDialogErrorCustomListener(this, new ErrorEntity("Information importante", errorMsg), positiveClickListener);
        }
    }

    /**
     * Keeps only go SSRs whose code starts with "RE" or "CAB". These feed the services block and
     * the cab option. The result is empty, never null, when no go list exists.
     */
    protected List<SoldableSSRDTO> getGoSsr()
    {
        List<SoldableSSRDTO> listSoldableSSRDTOUsedGo = new ArrayList<>();
        if (reservationSearch.getListSoldableSSRsGo() != null) {
            for (SoldableSSRDTO soldableSSRDTO : reservationSearch.getListSoldableSSRsGo()) {
                if(soldableSSRDTO.getCode().substring(0, 2).equals("RE") || soldableSSRDTO.getCode().substring(0, 3).equals("CAB")) {
                    listSoldableSSRDTOUsedGo.add(soldableSSRDTO);
                }
            }
        }
        return listSoldableSSRDTOUsedGo;
    }

    /**
     * Same filter as getGoSsr, applied to the return list.
     */
    protected List<SoldableSSRDTO> getReturnSsr()
    {
        List<SoldableSSRDTO> listSoldableSSRDTOUsedReturn = new ArrayList<>();
        if (reservationSearch.getListSoldableSSRsReturn() != null) {
                for (SoldableSSRDTO soldableSSRDTO : reservationSearch.getListSoldableSSRsReturn()) {
                    if(soldableSSRDTO.getCode().substring(0, 2).equals("RE") || soldableSSRDTO.getCode().substring(0, 3).equals("CAB")) {
                        listSoldableSSRDTOUsedReturn.add(soldableSSRDTO);
                    }
                }
            }
        return listSoldableSSRDTOUsedReturn;
    }

    /**
     * Fetches the cab reservation recap for the given command references and hides the progress
     * bar on any response. The recap, each order and each course are checked in turn through
     * StarCabErrorHandler, and processing stops at the first one in error. In that case the cab
     * option and its layout are left unchanged.
     */
    private void executeGetIdCabReservation(HashMap<String,String> refCommands) {
        if(refCommands != null) {
            initProgressBar();
            progressBarView.setVisibility(View.VISIBLE);
            Api api = new Api(this);
            api.getCabReservation(new ResponseListener<MiddlewareResponse<CabReservationRecap>>() {
                @Override
                public void onResponse(NetworkResult<MiddlewareResponse<CabReservationRecap>> result) {
                    progressBarView.setVisibility(View.GONE);
                    if( !(result instanceof NetworkError) ) {
                        StarCabErrorHandler cabErrorHandler = new StarCabErrorHandler(AbstractReservationOptionsActivity.this);

                        if(cabErrorHandler.somethingWentWrong(result.getValue().getData()) ) {
                            return;
                        }

                        // stop at the first order or course in error
                        for( CabReservationRecap.Order order : result.getValue().getData().getOrders()) {
                            if(cabErrorHandler.somethingWentWrong(order) ) {
                                return;
                            }
                            for( CabCourse course : order.getCourses() ) {
                                if(cabErrorHandler.somethingWentWrong(course) ) {
                                    return;
                                }
                            }
                        }

                        // The cab option receives the recap before containsBookedCabs is read,
                        // since that check depends on it.
                        optionsServicesBlock.getCabOption().onCabReservationResponse(result.getValue().getData(), refCommands);

                        if(optionsServicesBlock.getCabOption().getCabReservation().containsBookedCabs() ) {

                            // With booked cabs, an OPTIONS change hides the cab layout and shows
                            // the informational header. Other change types keep the layout and
                            // show the warning header.
                            if(reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.OPTIONS) {
                                optionsServicesBlock.setCabLayoutVisibility(View.GONE);
                                showHeaderMessage(R.string.cab_option_header_message);

                            } else {
                                optionsServicesBlock.setCabLayoutVisibility(View.VISIBLE);
                                showHeaderWarning(R.string.cab_option_header_message_warning);
                            }
                        } else {
                            optionsServicesBlock.setCabLayoutVisibility(View.VISIBLE);
                        }
                        optionsServicesBlock.showServiceBlock(); // we have to reload view to update cab section visibility
                    }
                }
            }, new CabReservationRequest(reservationSearch.getRecordLocator(), refCommands));
        }
    }

    protected void showHeaderMessage(int message) {
        // The header stays visible until hasRemovedCab or onNumberPickerListener hides it.
        textViewHeaderMessage.setText(message);
        textViewHeaderMessage.setVisibility(View.VISIBLE);
    }

    protected void showHeaderWarning(int message) {
        textViewHeaderWarning.setText(message);
        textViewHeaderWarning.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the PMR count for GO, RETURN, or their sum for BOTH. Example: 1 go and 2 return give
     * 3 for BOTH. Any other direction gives 0.
     */
    private int getPmrQuantity(EnumDirection direction) {
        return direction == EnumDirection.GO ? nbHandicapsGo : direction == EnumDirection.RETURN ?
                nbHandicapsReturn : direction == EnumDirection.BOTH ? nbHandicapsGo + nbHandicapsReturn : 0;
    }

    /**
     * On a one-way trip the go PMR choice lives in the return row. That row is therefore toggled,
     * with its unavailable text set to "Indisponible pour l'aller".
     */
    private void setHandicapGoAvailable(boolean isAvailable) {
        if(reservationSearch.getJourneyDateReturn() > 0) {
            setAvailableView(linearLayoutChoiceOptionsHandicapGo, linearLayoutChoiceOptionsHandicapGoIndisponible, isAvailable);
        } else {
            textViewChoiceOptionsHandicapReturnIndisponible.setText("Indisponible pour l'aller");
            setHandicapReturnAvailable(isAvailable);
        }
    }

    private void setHandicapReturnAvailable(boolean isAvailable) {
        setAvailableView(linearLayoutChoiceOptionsHandicapReturn, linearLayoutChoiceOptionsHandicapReturnIndisponible, isAvailable);
    }

    /**
     * Maps each incompatible code (ANIM, BAG, PMR) to the matching row toggle for GO or RETURN.
     * Any other direction changes nothing.
     */
    private void setOptionsAvaibilityViews(List<String> incompatibleSsr, boolean available, EnumDirection direction) {
        if(direction == EnumDirection.GO) {
            if(incompatibleSsr.contains(EnumSSR.ANIM.name())) {
                optionsSupplementsBlock.setAnimalGoAvailable(available);
            }
            if(incompatibleSsr.contains(EnumSSR.BAG.name())) {
                optionsSupplementsBlock.setBagageGoAvailable(available);
            }
            if(incompatibleSsr.contains(EnumSSR.PMR.name())) {
                setHandicapGoAvailable(available);
            }
        }
        if(direction == EnumDirection.RETURN) {
            if(incompatibleSsr.contains(EnumSSR.ANIM.name())) {
                optionsSupplementsBlock.setAnimalReturnAvailable(available);
            }
            if(incompatibleSsr.contains(EnumSSR.BAG.name())) {
                optionsSupplementsBlock.setBagageReturnAvailable(available);
            }
            if(incompatibleSsr.contains(EnumSSR.PMR.name())) {
                setHandicapReturnAvailable(available);
            }
        }
    }

    /**
     * True only when a services block exists and has at least one ordered cab.
     */
    protected boolean hasOrderedCabs() {
        return optionsServicesBlock != null && optionsServicesBlock.getCabs().size() > 0;
    }
    /*
     * Set invisible handicap / bag / animal if at least one cab has been ordered
     */
    @Override
    public void hasOrderedCab(CabOption cabOption, Cab cab) {

        // The header message is shown on every order, even when the cab declares no incompatible
        // SSRs.
        showHeaderMessage(R.string.cab_option_header_message);

        List<String> incompatibleSsr = cabOption.getIncompatibleSsr();
        if(incompatibleSsr != null) {

            // For each direction that now has cabs, the incompatible rows are disabled. A CAB-type
            // result is then sent, which leaves the counters untouched but recomputes totals and
            // refreshes the cart with the cab amounts.
            if(cabOption.hasOrderedCabs(EnumDirection.GO)) {
                setOptionsAvaibilityViews(incompatibleSsr, false, EnumDirection.GO);
                controlBlockOptionsSupplementsResult(EnumOptionType.CAB, 0, true);
            }

            if(cabOption.hasOrderedCabs(EnumDirection.RETURN)) {
                setOptionsAvaibilityViews(incompatibleSsr, false, EnumDirection.RETURN);
                controlBlockOptionsSupplementsResult(EnumOptionType.CAB, 0, false);
            }
        }
    }

    /*
     * Set visible disabled handicap / bag / animal if no cab has been ordered
     */
    @Override
    public void hasRemovedCab(CabOption cabOption, Cab cab) {

        // The header is hidden only when no cab remains in either direction and no supplement or
        // PMR is selected in either.
        if(cabOption.getOrderedCabCount(EnumDirection.BOTH) == 0
                && optionsSupplementsBlock.getSupplementsCount(EnumDirection.BOTH) + getPmrQuantity(EnumDirection.BOTH) == 0) {
            textViewHeaderMessage.setVisibility(View.GONE);
        }

        List<String> incompatibleSsr = cabOption.getIncompatibleSsr();
        if(incompatibleSsr != null) {
            // Rows are re-enabled only for a direction with no cabs left. Totals are recomputed
            // for the direction of the removed cab.
            if(cabOption.hasOrderedCabs(EnumDirection.GO) == false) {
                setOptionsAvaibilityViews(incompatibleSsr, true, EnumDirection.GO);
            }
            if(cab.getDirection() == EnumDirection.GO) {
                controlBlockOptionsSupplementsResult(EnumOptionType.CAB, 0, true);
            }
            if(cabOption.hasOrderedCabs(EnumDirection.RETURN) == false) {
                setOptionsAvaibilityViews(incompatibleSsr, true, EnumDirection.RETURN);
            }
            if(cab.getDirection() == EnumDirection.RETURN) {
                controlBlockOptionsSupplementsResult(EnumOptionType.CAB, 0, false);
            }
        }
    }

    /*
     * Set visible handicap / bag / animal if quantity of corresponding already travelling instance has been set to zero order to un-hide order a cab link
     */
    @Override
    public void onNumberPickerListener(String ssr, EnumDirection direction) {
        // Acts only while the cab section is visible and the cab option reports incompatible SSRs.
        if(optionsServicesBlock != null && optionsServicesBlock.isIdCabVisible() && optionsServicesBlock.getCabOption() != null && optionsServicesBlock.getCabOption().getIncompatibleSsr() != null) {
            if (optionsServicesBlock.getCabOption().getIncompatibleSsr().contains(ssr)) {
                // Cabs stay orderable in a direction only while its PMR count plus supplement
                // count is 0. Example: setting go PMR to 1 disables go cabs.
                optionsServicesBlock.getCabOption().setCabAvailable(direction, getPmrQuantity(direction) + optionsSupplementsBlock.getSupplementsCount(direction) == 0);
            }

            if(optionsSupplementsBlock.getSupplementsCount(EnumDirection.BOTH) + getPmrQuantity(EnumDirection.BOTH)> 0) {
                showHeaderMessage(R.string.cab_option_header_message);
            } else {
                textViewHeaderMessage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void loadAfterSellCab(HashMap<String,String> refCommands) {
        // Fetches the cab reservation only when command references exist. The cab layout is still
        // shown either way.
        if(refCommands != null) {
            executeGetIdCabReservation(refCommands);
        }
        boolean checkForGo = optionsServicesBlock.getCabOption().checkIfServicesContainsAnotherSsr(reservationSearch.getListSelectServicesGo(), EnumDirection.GO);
        boolean checkForReturn = optionsServicesBlock.getCabOption().checkIfServicesContainsAnotherSsr(reservationSearch.getListSelectServicesReturn(), EnumDirection.RETURN);

        optionsServicesBlock.setCabLayoutVisibility(View.VISIBLE);

        // The header message appears when the reservation's existing services contain another SSR
        // for either direction, as reported by the cab option.
        if(checkForGo || checkForReturn) {
            showHeaderMessage(R.string.cab_option_header_message);
        }
    }

    /**
     * Subclass hook called by initResultBlock once listOptionsServicesSelect and priceBillet are
     * set.
     */
    protected abstract void choiceOptionControlListener();
}
