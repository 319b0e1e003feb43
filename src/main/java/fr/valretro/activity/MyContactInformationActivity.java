/*
 * Runs the contact-details step of the booking flow, where the buyer enters civility, names, birth
 * date, e-mail and phone, plus the address fields that are needed when three-times payment
 * applies. onCreate restores the booking and the payment helper and builds the cart. It then
 * starts a country fetch, and loadView answers that fetch by calling initView, which prefills the
 * form from a stored account. Submitting validates the form. Depending on the remember switch, it
 * either updates the account and then sends the contact infos, or sends the contact infos
 * directly. Every web-service reply comes back through loadView, which finally opens the payment
 * screen.
 */
package fr.valretro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.InformationVoyageurBlock;
import fr.valretro.block.InformationVoyageursBlock;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.block.ShoppingCartBlock;
import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.enumeration.EnumPassengerType;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dto.AccountDTO;
import fr.valretro.model.dto.AccountUpdateDTO;
import fr.valretro.model.dto.AddContactInfosSendDTO;
import fr.valretro.model.dto.BookingContactInfoDTO;
import fr.valretro.model.dto.CityDTO;
import fr.valretro.model.dto.GetCountriesDTO;
import fr.valretro.model.dto.GetVoyageurDTO;
import fr.valretro.model.dto.GetVoyageurSendDTO;
import fr.valretro.model.dto.OwnerDTO;
import fr.valretro.model.dto.PassengersAddContactInfosSendDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.ShoppingCartSaver;
import fr.valretro.model.response.CabClient;
import fr.valretro.rest.asynctask.AsyncTaskAddContactInfos;
import fr.valretro.rest.asynctask.AsyncTaskGetCountries;
import fr.valretro.rest.asynctask.AsyncTaskGetVoyageur;
import fr.valretro.rest.asynctask.AsyncTaskUpdateAccount;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.ButtonUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.utility.FormatStringUtils;
import fr.valretro.utility.KeyboardUtils;
import fr.valretro.utility.MapUtils;
import fr.valretro.utility.Payment3xHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ListenerContentWebService so that all four asynchronous requests report back through
 * the single loadView callback below.
 */
public class MyContactInformationActivity extends GenericBackActivity implements ListenerContentWebService {

    /**
     * Intent key for the ReservationSearch. It is read in onCreate and written again when going
     * forward to payment or back to the previous step.
     */
    public static final String EXTRA_RESERVATION_SEARCH = "extra_reservation_search";
    /**
     * Civility flag: true means "M" and false means "Mme". It drives the titles in every DTO, the
     * 0/1 civility code sent for the account, the button highlight and the accessibility labels.
     */
    private boolean isMonsieur = true;
    /**
     * Starts true and is flipped only through the remember switch, which initWithAccount shows
     * only when an account exists. When true, submitting first updates the stored account.
     */
    private boolean rememberInformation = true;

    // Information client
    private EditText editTextMyContactInformationFirstName;
    private EditText editTextMyContactInformationName;
    private TextView textViewMyContactInformationDateOfBirth;
    private EditText editTextMyContactInformationAddress;
    private TextView editTextMyContactInformationPostalCode;
    private TextView textViewMyContactInformationCity;
    private TextView textViewMyContactInformationCountry;
    private EditText editTextMyContactInformationMobile;
    private EditText editTextMyContactInformationEmail;
    private RelativeLayout relativeLayoutMyContactInformationMonsieur;
    private RelativeLayout relativeLayoutMyContactInformationMadame;
    private View viewFooterMonsieur;
    private View viewFooterMadame;
    private TextView textViewMyContactInformationMonsieur;
    private TextView textViewMyContactInformationMadame;
    private ImageView imageViewMyContactInformationSwitchRemember;
    private TextInputLayout inputLayoutCountry;
    private TextInputLayout inputLayoutAddress;
    private TextInputLayout inputLayoutPostalCode;
    private TextInputLayout inputLayoutCity;
    private TextInputLayout inputLayoutMobile;
    private View viewSpliterMyContactInformationSwitchRemember;
    private View viewSpliterMyContactInformationCountry;
    private View viewSpliterMyContactInformationAddress;
    private View viewSpliterMyContactInformationPostalCode;
    private View viewSpliterMyContactInformationCity;
    private LinearLayout linearLayoutMyContactInformationSwitchRemember;
    private TextView textviewCGV;

    private ShoppingCartBlock shoppingCartBlock;
    private Payment3xHelper payment3xHelper;

    private InformationVoyageursBlock informationVoyageursBlock;

    /**
     * Booking state restored in onCreate. Nearly every method dereferences it, so the launching
     * intent must supply it.
     */
    protected ReservationSearch reservationSearch;

    // Async task
    private AsyncTaskGetVoyageur asyncTaskGetVoyageur;
    /**
     * Each task field is non-null only between creating its request and handling the result in
     * loadView, which uses the field to decide which reply it is reading.
     */
    protected AsyncTaskGetCountries asyncTaskGetCountries;
    private AsyncTaskUpdateAccount asyncTaskUpdateAccount;
    private AsyncTaskAddContactInfos asyncTaskAddContactInfos;

    // params AddContactInfos;
    private String address;
    /**
     * These fields, together with address above, are overwritten from the form on every payment
     * click. addContactInfo reads them later, possibly after an account update round trip.
     */
    private String city;
    private String email;
    private String mobile;
    private String postalCode;
    /**
     * Copied from email just before sending and stored on reservationSearch when the payment
     * screen opens.
     */
    private String emailAssociateDV;

    // params UpdateContact
    private String name;
    private String firstName;
    private String dateOfBirthString;
    /**
     * Birth date in milliseconds at UTC midnight of the typed day, or null when the field is
     * blank. DTOs receive it divided by 1000, in seconds.
     */
    private Long dateOfBirth;
    /**
     * Stored account, or null for a guest. When non-null, the form is prefilled and submitting can
     * update the account.
     */
    private Account account;
    /**
     * Taken from the account and left null for a guest. It is sent both in the contact infos
     * request and in the cab client.
     */
    private String navitaireCustomerNumber;

    /**
     * Filled in loadView from the countries reply, or replaced by a one-entry France list when the
     * reply is null or empty. initWithAccount, the country dialog and updateContact read it.
     */
    private List<GetCountriesDTO> countriesList;
    private String country;
    /**
     * Set when the payment screen returns with the three-times cancel code. It is handed back to
     * the previous screen in finishWithAnimation.
     */
    private boolean isPayment3xCanceled = false;

    /**
     * City chooser prepared by updateCities after a postcode lookup. When it is null, tapping the
     * city field does nothing.
     */
    private AlertDialog.Builder builderCity;

    // LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getIntent().getExtras() must be non-null, because containsKey is called on it directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contact_information);
        findViews();
        setupActionBar("MES COORDONNÉES");

        // Récuperation de reservation search et du helper de paiement 3x
        Bundle extra = getIntent().getExtras();
        if (extra.containsKey(EXTRA_RESERVATION_SEARCH)) {
            reservationSearch = (ReservationSearch) extra.getSerializable(EXTRA_RESERVATION_SEARCH);
        }

        // The payment helper is reused from the previous screen when one was passed, otherwise a
        // fresh one is built.
        if (extra.containsKey("extra_payment_3x_helper")) {
            payment3xHelper = (Payment3xHelper) extra.getSerializable("extra_payment_3x_helper");
        } else {
            payment3xHelper = new Payment3xHelper(this);
        }

        // Copies the after-sale state onto the helper, because the three-times checks below
        // consult helper.isAftersell().
        if (reservationSearch.isAfterSell()) {
            payment3xHelper.setAftersell(true);
        }

        ReservationProgressBlock block = new ReservationProgressBlock(this, (LinearLayout) findViewById(R.id.linearLayoutReservationProgress));
        // Fills the step progress bar to 80, the same value this screen passes to the CGV screen.
        block.init(80.0F);

        // Must run after payment3xHelper is assigned, since the cart block receives the helper.
        initShoppingCartBlock();

        // Decides whether the address rows and their listeners exist on this screen at all.
        showPayment3x();

        initProgressBar();
        // On a quick booking no country request is made here. Otherwise loadView receives the
        // countries and only then calls initView, so the form wiring waits for that reply.
        if (!reservationSearch.isResaQuick()) {
            progressBarView.setVisibility(View.VISIBLE);
            this.asyncTaskGetCountries = new AsyncTaskGetCountries(this, this);
            this.asyncTaskGetCountries.execute();
        }
        setAccessibility();
    }

    /**
     * Binds every view field used by the class. It must run before any listener setup or
     * visibility change touches them.
     */
    private void findViews() {
        viewSpliterMyContactInformationCountry = findViewById(R.id.viewSpliterMyContactInformationCountry);
        viewSpliterMyContactInformationAddress = findViewById(R.id.viewSpliterMyContactInformationAddress);
        viewSpliterMyContactInformationPostalCode = findViewById(R.id.viewSpliterMyContactInformationPostalCode);
        viewSpliterMyContactInformationCity = findViewById(R.id.viewSpliterMyContactInformationCity);
        viewSpliterMyContactInformationSwitchRemember = findViewById(R.id.viewSpliterMyContactInformationSwitchRemember);
        linearLayoutMyContactInformationSwitchRemember = (LinearLayout) findViewById(R.id.linearLayoutMyContactInformationSwitchRemember);
        imageViewMyContactInformationSwitchRemember = (ImageView) findViewById(R.id.imageViewMyContactInformationSwitchRemember);
        editTextMyContactInformationFirstName = (EditText) findViewById(R.id.editTextMyContactInformationFirstName);
        editTextMyContactInformationName = (EditText) findViewById(R.id.editTextMyContactInformationName);
        textViewMyContactInformationDateOfBirth = (TextView) findViewById(R.id.textViewMyContactInformationDateOfBirth);
        editTextMyContactInformationAddress = (EditText) findViewById(R.id.editTextMyContactInformationAddress);
        editTextMyContactInformationPostalCode = (EditText) findViewById(R.id.editTextMyContactInformationPostalCode);
        textViewMyContactInformationCity = (TextView) findViewById(R.id.textViewMyContactInformationCity);
        textViewMyContactInformationCountry = (TextView) findViewById(R.id.textViewMyContactInformationCountry);
        editTextMyContactInformationMobile = (EditText) findViewById(R.id.editTextMyContactInformationMobile);
        editTextMyContactInformationEmail = (EditText) findViewById(R.id.editTextMyContactInformationEmail);

        relativeLayoutMyContactInformationMonsieur = (RelativeLayout) findViewById(R.id.relativeLayoutMyContactInformationMonsieur);
        relativeLayoutMyContactInformationMadame = (RelativeLayout) findViewById(R.id.relativeLayoutMyContactInformationMadame);
        viewFooterMonsieur = findViewById(R.id.viewFooterMonsieur);
        viewFooterMadame = findViewById(R.id.viewFooterMadame);
        textViewMyContactInformationMonsieur = (TextView) findViewById(R.id.textViewMyContactInformationMonsieur);
        textViewMyContactInformationMadame = (TextView) findViewById(R.id.textViewMyContactInformationMadame);
        textviewCGV = (TextView) findViewById(R.id.textviewCGV);

        inputLayoutCountry = (TextInputLayout) findViewById(R.id.inputLayoutCountry);
        inputLayoutAddress = (TextInputLayout) findViewById(R.id.inputLayoutAddress);
        inputLayoutPostalCode = (TextInputLayout) findViewById(R.id.inputLayoutPostalCode);
        inputLayoutCity = (TextInputLayout) findViewById(R.id.inputLayoutCity);
        inputLayoutMobile = (TextInputLayout) findViewById(R.id.inputLayoutMobile);
    }

    /**
     * Called from loadView once the country list is stored, so initWithAccount can translate the
     * account's country code into a name.
     */
    protected void initView() {
        LinearLayout layoutParent = (LinearLayout) findViewById(R.id.linearLayoutMyContactInformationOtherBlock);

        informationVoyageursBlock = new InformationVoyageursBlock(this, layoutParent);
        // One passenger form is built from the outbound seat placements.
        informationVoyageursBlock.init(reservationSearch.getListSeatPlacementGo());
        informationVoyageursBlock.setAfterSellView(reservationSearch.isAfterSell());
        AccessibilityUtils.disableAccessibilityForBlock(informationVoyageursBlock);
        // Prefills the mobile number from the cab reservation. For a logged-in account,
        // initWithAccount may overwrite it with the account number.
        if (reservationSearch.getCabReservation() != null) {
            editTextMyContactInformationMobile.setText(reservationSearch.getCabReservation().getPhone());
        }

        // The lowercase filter is attached before initWithAccount fills the e-mail, so the account
        // address also passes through it.
        setEmailTextListener();
        initWithAccount();

        setGenderButtonListeners();
        setBirthDateListener();
        setPaymentButtonListener();
        setConnectionButtonListener();
        setCGVListener();
    }

    /**
     * Switches the form between account mode and guest mode. It runs at first display, after a
     * successful login returns to this screen, and again after logout.
     */
    private void initWithAccount() {

        account = AccountProcessor.get(this);

        if (account != null) {

            findViewById(R.id.linearLayoutMyContactInformationConnexionPart).setVisibility(View.GONE);

            linearLayoutMyContactInformationSwitchRemember.setVisibility(View.VISIBLE);
            // Redraws the switch image for the current remember value and stores it back.
            switchRememberInfo(rememberInformation);
            setSwitchRememberInfoListener();

            int sexe;
            // An account title of exactly "M" selects Monsieur. Any other title selects Madame.
            if (account.getTitle().equals("M")) {
                sexe = 0;
            } else {
                sexe = 1;
            }

            navitaireCustomerNumber = account.getNavitaireCustomerNumber();

            if (sexe == 0) {
                isMonsieur = true;
                // The boolean passed to switchButtonLayouts is false for Monsieur and true for
                // Madame, the same pairing the gender listeners use.
                ButtonUtils.switchButtonLayouts(MyContactInformationActivity.this, false, textViewMyContactInformationMadame, textViewMyContactInformationMonsieur, viewFooterMadame, viewFooterMonsieur);
            } else {
                isMonsieur = false;
                ButtonUtils.switchButtonLayouts(MyContactInformationActivity.this, true, textViewMyContactInformationMadame, textViewMyContactInformationMonsieur, viewFooterMadame, viewFooterMonsieur);
            }

            editTextMyContactInformationFirstName.setText(account.getPrenom());
            editTextMyContactInformationName.setText(account.getNom());
            // The account stores the birth date in seconds, so it is multiplied by 1000 and
            // formatted in the France zone. For example 0 would show "01/01/1970".
            textViewMyContactInformationDateOfBirth.setText(DateUtils.dateToString(new Date(account.getdOB() * 1000L), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));
            editTextMyContactInformationMobile.setText(account.getMobileNumber());
            // When the account has no mobile number, the cab reservation phone is used instead, if
            // there is one.
            if (TextUtils.isEmpty(account.getMobileNumber()) && reservationSearch.getCabReservation() != null) {
                editTextMyContactInformationMobile.setText(reservationSearch.getCabReservation().getPhone());
            }

            editTextMyContactInformationEmail.setText(account.getEmail());

            // The touch listener returns true and so consumes every touch. The e-mail cannot be
            // edited while logged in, and each press opens the logout dialog instead.
            editTextMyContactInformationEmail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        showUpdateMailDialog();
                    }
                    return true;
                }
            });

            //Handle country from account
            String countryName = MapUtils.getCountryNameFromCode(countriesList,account.getCountryCode());
            // Falls back to "France" when the account's code is not found in countriesList.
            textViewMyContactInformationCountry.setText(countryName!=null ? countryName : "France");

            // Runs after the country text is set, because the address rows are shown only for
            // France when three-times payment is available.
            updateFormRows();

            editTextMyContactInformationAddress.setText(account.getAddress());

            editTextMyContactInformationPostalCode.setText(account.getPostalCode());

            textViewMyContactInformationCity.setText(account.getCity());

            // On complète automatique les voyageurs favoris
            progressBarView.setVisibility(View.VISIBLE);
            // Favourite travellers are requested by e-mail and customer id. loadView passes the
            // returned array to the passenger block.
            asyncTaskGetVoyageur = new AsyncTaskGetVoyageur(MyContactInformationActivity.this, this);
            asyncTaskGetVoyageur.execute(new GetVoyageurSendDTO(account.getEmail(), account.getCustomerId()));

        } else {
            // Guest mode: the login section is shown and the remember switch is hidden.
            // addContactInfo still needs a non-null account before it updates anything.
            findViewById(R.id.linearLayoutMyContactInformationConnexionPart).setVisibility(View.VISIBLE);
            viewSpliterMyContactInformationSwitchRemember.setVisibility(View.GONE);
            linearLayoutMyContactInformationSwitchRemember.setVisibility(View.GONE);
        }
        setAccessibility();
    }

    /**
     * Dialog opened from the locked e-mail field. Confirming logs out and rebuilds the form in
     * guest mode; cancelling only closes the dialog.
     */
    private void showUpdateMailDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_change_mail, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true);
        final AlertDialog dialog = dialogBuilder.show();

        Button buttonValider = (Button) dialogView.findViewById(R.id.buttonLogout);
        buttonValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is cleared and initWithAccount is rerun so the screen reflects the
                // state after logout.
                ApplicationContext.getInstance().getSession().logout(email);
                resetForm();
                initWithAccount();
                dialog.dismiss();
                // Replaces the consuming touch listener with one that returns false, so touches
                // reach the e-mail field again and it becomes editable.
                editTextMyContactInformationEmail.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });
            }
        });

        Button buttonCancel = (Button) dialogView.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // LISTENERS

    private void setEmailTextListener() {
        // Forces the e-mail field to lowercase as the user types.
        editTextMyContactInformationEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String textFilter = s.toString().toLowerCase();
                // Rewriting the Editable fires afterTextChanged again. The equality check lets
                // that second pass see lowercase text and stop, which avoids endless recursion.
                if (!textFilter.equals(s.toString())) {
                    s.clear();
                    s.append(textFilter);
                }
            }
        });
    }

    /**
     * Empties every personal field and resets the country to "France", the same default used when
     * an account's country is unknown.
     */
    private void resetForm() {
        editTextMyContactInformationFirstName.setText("");
        editTextMyContactInformationName.setText("");
        textViewMyContactInformationDateOfBirth.setText("");

        editTextMyContactInformationMobile.setText("");
        editTextMyContactInformationEmail.setText("");

        textViewMyContactInformationCountry.setText("France");
        editTextMyContactInformationAddress.setText("");
        editTextMyContactInformationPostalCode.setText("");
        textViewMyContactInformationCity.setText("");
    }

    /**
     * Each gender button sets isMonsieur, swaps the highlighted layout and refreshes the
     * selected/unselected accessibility labels.
     */
    private void setGenderButtonListeners() {
        relativeLayoutMyContactInformationMonsieur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMonsieur = true;
                ButtonUtils.switchButtonLayouts(MyContactInformationActivity.this, false, textViewMyContactInformationMadame, textViewMyContactInformationMonsieur, viewFooterMadame, viewFooterMonsieur);
                setAccessibility();
            }
        });

        relativeLayoutMyContactInformationMadame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMonsieur = false;
                ButtonUtils.switchButtonLayouts(MyContactInformationActivity.this, true, textViewMyContactInformationMadame, textViewMyContactInformationMonsieur, viewFooterMadame, viewFooterMonsieur);
                setAccessibility();
            }
        });
    }

    /**
     * Opens a date picker dialog that writes the chosen day into the birth date field as
     * dd/MM/yyyy.
     */
    private void setBirthDateListener() {
        textViewMyContactInformationDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePicker datePicker;
                View view;
                // Older platforms get a separate layout, and no maximum date is set on them.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    view = LayoutInflater.from(MyContactInformationActivity.this).inflate(R.layout.dialog_date_picker_for_old_version, null);
                    datePicker = (DatePicker) view.findViewById(R.id.datePicker);
                } else {
                    view = LayoutInflater.from(MyContactInformationActivity.this).inflate(R.layout.dialog_date_picker, null);
                    datePicker = (DatePicker) view.findViewById(R.id.datePicker);

                    // Max birth date is yesterday
                    Calendar cal = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                    // The maximum date is yesterday in the France zone. If today is 10/05 there,
                    // the latest selectable day is 09/05.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    datePicker.setMaxDate(cal.getTime().getTime());
                    datePicker.setCalendarViewShown(false);
                }

                new AlertDialog.Builder(MyContactInformationActivity.this)
                        .setView(view)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int day = datePicker.getDayOfMonth();
                                // DatePicker months are zero-based. Choosing 15 March 1990 gives
                                // getMonth 2, so month becomes 3, set(1990, 2, 15) is called and
                                // the text reads "15/03/1990".
                                int month = datePicker.getMonth() + 1;
                                int year = datePicker.getYear();
                                Calendar calendar = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                                calendar.set(year, month - 1, day, 0, 0);
                                textViewMyContactInformationDateOfBirth.setText(DateUtils.calendarToString(calendar, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));
                            }
                        })
                        .setNegativeButton("ANNULER", null)
                        .show();

            }
        });
    }

    /**
     * Attached only by showPayment3x, that is, when three-times payment applies. Each postcode
     * edit looks up matching cities.
     */
    private void setPostalCodeListener() {

        editTextMyContactInformationPostalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Si le code postal a au moins 4 chiffres
                if (editTextMyContactInformationPostalCode.getText().length() >= 4) {

                    // The lookup runs on a background thread once the field holds at least four
                    // characters. updateCities then moves back to the UI thread.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            List<CityDTO> cities = MapUtils.getCitiesFromPostalCode(editTextMyContactInformationPostalCode.getText().toString());
                            updateCities(cities);
                        }
                    };
                    // AsyncTask.execute uses the shared serial executor, so lookups for successive
                    // keystrokes run one after another.
                    AsyncTask.execute(r);

                } else {
                    // On remet à null
                    textViewMyContactInformationCity.setText("");
                    // With fewer than four characters the city is blanked and the chooser is
                    // dropped, so tapping the city does nothing.
                    builderCity = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Turns the looked-up cities into the city label and chooser. It must run on the UI thread
     * because it touches views.
     */
    private void updateCities(final List<CityDTO> cities) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> cityNames = new ArrayList<>();

                // Traitement de la ville
                for (CityDTO cityDTO : cities) {
                    // On recupère uniquement les départements s'ils sont paris
                    if (cityDTO.getCodeDepartment().equals("75")) {
                        // Entries whose department code is "75" contribute their department name
                        // instead of the commune name.
                        cityNames.add(cityDTO.getNameDepartment());
                    } else {
                        cityNames.add(cityDTO.getNameCommune());
                    }
                }

                // The colour is reset to black first, because an earlier unknown-postcode result
                // may have turned it red.
                textViewMyContactInformationCity.setTextColor(Color.BLACK);

                // Plusieurs villes
                if (cities.size() > 1) {
                    // With several matches the field shows a prompt and the chooser lists every
                    // name. Picking one writes it into the field.
                    final CharSequence[] citiesSequence = cityNames.toArray(new CharSequence[cities.size()]);

                    builderCity = new AlertDialog.Builder(MyContactInformationActivity.this);
                    builderCity
                            .setTitle("Sélectionnez la ville")
                            .setItems(citiesSequence, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    textViewMyContactInformationCity.setText(citiesSequence[which]);
                                }
                            })
                            .create();

                    textViewMyContactInformationCity.setText("Sélectionnez la ville");

                } // Une seule
                else if (cities.size() == 1) {

                    // A single match is filled in directly, and the chooser lists only that name.
                    textViewMyContactInformationCity.setText(cityNames.get(0));

                    builderCity = new AlertDialog.Builder(MyContactInformationActivity.this);
                    builderCity
                            .setTitle("Sélectionnez la ville")
                            .setItems(cityNames.toArray(new CharSequence[cities.size()]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    textViewMyContactInformationCity.setText(cityNames.get(0));
                                }
                            })
                            .create();

                } // Aucune
                else {
                    // No match: a red message replaces the city and the chooser is removed. The
                    // message text still counts as a non-empty city for isFormValid.
                    textViewMyContactInformationCity.setText("Code postal inconnu");
                    textViewMyContactInformationCity.setTextColor(Color.RED);
                    builderCity = null;
                }
            }
        });

    }

    /**
     * Tapping the city opens the chooser prepared by updateCities, if one exists.
     */
    private void setCityListener() {
        textViewMyContactInformationCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builderCity != null) {
                    builderCity.show();
                }
            }
        });
    }

    /**
     * Tapping the country opens a list built from countriesList. Choosing an entry writes its name
     * and re-evaluates which rows are visible.
     */
    private void setCountryListener() {
        textViewMyContactInformationCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] countries = MapUtils.getWorldCountries(countriesList);
                AlertDialog.Builder builderCountry = new AlertDialog.Builder(MyContactInformationActivity.this);
                builderCountry.setTitle("Sélectionnez votre pays").setItems(countries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String country = countries[which].toString();
                        textViewMyContactInformationCountry.setText(country);
                        // A change of country can show or hide the address rows and the cart's
                        // three-times display.
                        updateFormRows();
                    }
                });

                builderCountry.create().show();
            }
        });
    }

    /**
     * Shows the address rows and enables three-times payment in the helper and the cart only when
     * the helper reports three-times payment available for the departure date and the country text
     * is exactly "France". Otherwise it hides them and disables it.
     */
    private void updateFormRows() {

        if (payment3xHelper.isPayment3xAvailable(reservationSearch.getDateGo()) && textViewMyContactInformationCountry.getText().toString().equals("France")) {

            editTextMyContactInformationAddress.setVisibility(View.VISIBLE);
            editTextMyContactInformationPostalCode.setVisibility(View.VISIBLE);
            viewSpliterMyContactInformationCity.setVisibility(View.VISIBLE);

            viewSpliterMyContactInformationAddress.setVisibility(View.VISIBLE);
            viewSpliterMyContactInformationPostalCode.setVisibility(View.VISIBLE);
            viewSpliterMyContactInformationCity.setVisibility(View.VISIBLE);

            inputLayoutCountry.setVisibility(View.VISIBLE);
            inputLayoutAddress.setVisibility(View.VISIBLE);
            inputLayoutPostalCode.setVisibility(View.VISIBLE);
            inputLayoutCity.setVisibility(View.VISIBLE);

            // shoppingCartBlock is dereferenced here, so this method must not run before
            // initShoppingCartBlock.
            payment3xHelper.setInFrance(true);
            shoppingCartBlock.showPayment3x(true);

        } else {

            editTextMyContactInformationAddress.setVisibility(View.GONE);
            editTextMyContactInformationPostalCode.setVisibility(View.GONE);
            viewSpliterMyContactInformationCity.setVisibility(View.GONE);

            viewSpliterMyContactInformationAddress.setVisibility(View.GONE);
            viewSpliterMyContactInformationPostalCode.setVisibility(View.GONE);
            viewSpliterMyContactInformationCity.setVisibility(View.GONE);

            inputLayoutCountry.setVisibility(View.GONE);
            inputLayoutAddress.setVisibility(View.GONE);
            inputLayoutPostalCode.setVisibility(View.GONE);
            inputLayoutCity.setVisibility(View.GONE);

            payment3xHelper.setInFrance(false);
            shoppingCartBlock.showPayment3x(false);
        }
    }

    /**
     * Each tap on the switch row inverts rememberInformation and redraws its image.
     */
    private void setSwitchRememberInfoListener() {
        linearLayoutMyContactInformationSwitchRemember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchRememberInfo(!rememberInformation);
            }
        });
    }

    private void switchRememberInfo(boolean value) {
        imageViewMyContactInformationSwitchRemember.setImageDrawable(value ? getResources().getDrawable(R.drawable.ic_switch_oui) : getResources().getDrawable(R.drawable.ic_switch_non));
        rememberInformation = value;
    }

    /**
     * Payment button: checks connectivity, reads and validates the form, then hands off to
     * addContactInfo. Each failure shows an error dialog and sends nothing.
     */
    private void setPaymentButtonListener() {
        findViewById(R.id.buttonMyContactInformationPaiement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ConnectionUtils.isConnected(MyContactInformationActivity.this)) {

                    // Récuperation des informations
                    firstName = editTextMyContactInformationFirstName.getText().toString();
                    // Fields are read into instance fields because addContactInfo may run later,
                    // from loadView, after an account update.
                    name = editTextMyContactInformationName.getText().toString();
                    dateOfBirthString = textViewMyContactInformationDateOfBirth.getText().toString();
                    mobile = editTextMyContactInformationMobile.getText().toString();
                    email = editTextMyContactInformationEmail.getText().toString().toLowerCase();
                    address = editTextMyContactInformationAddress.getText().toString();
                    city = textViewMyContactInformationCity.getText().toString();
                    postalCode = editTextMyContactInformationPostalCode.getText().toString();

                    // dateOfBirth is reset on every click, so a cleared field yields null and
                    // fails isFormValid.
                    dateOfBirth = null;
                    if (!dateOfBirthString.isEmpty()) {
                        // The typed date is parsed in UTC. "15/03/1990" becomes midnight UTC of
                        // that day in milliseconds.
                        dateOfBirth = DateUtils.stringToDate(dateOfBirthString, "dd/MM/yyyy", DateUtils.TIME_ZONE_UTC).getTime();
                    }

                    // On vérifie si les forms sont bien remplies
                    if (isFormValid(firstName, name, dateOfBirth, mobile, email, address, city, postalCode)) {

                        String errorMessage = null;

                        // Names may not contain digits or any of the listed punctuation. The last
                        // name is checked first, then the first name, and the first failing rule
                        // sets the message.
                        if (!FormatStringUtils.checkRegex(name, "^[^\\(\\):@\\#$%&_+*=~^'`“‘,.:;!?/\\{\\}\\[\\]<>0123456789]*$")) {
                            errorMessage = "Un nom est incorrect. Veuillez ne pas utiliser de caractère spécial.";
                        } else if (!FormatStringUtils.checkRegex(firstName, "^[^\\(\\):@\\#$%&_+*=~^'`“‘,.:;!?/\\{\\}\\[\\]<>0123456789]*$")) {
                            errorMessage = "Un prénom est incorrect. Veuillez ne pas utiliser de caractère spécial.";
                        } else if (new Date(dateOfBirth).compareTo(DateUtils.stringToDate(DateUtils.dateToString(new Date(), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE), "dd/MM/yyyy", DateUtils.TIME_ZONE_UTC)) >= 0) {
                            // Today's France date is reformatted and parsed in UTC, so both sides
                            // of the comparison are UTC midnights. A birth date equal to today
                            // compares as 0 and is rejected.
                            errorMessage = "Votre date de naissance doit être inférieure à la date du jour. Veuillez la vérifier.";
                        } else if (!FormatStringUtils.checkRegex(email, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                            // The e-mail must have a local part of letters, digits, underscore,
                            // hyphen or plus separated by dots, an @, a domain, and a final label
                            // of at least two letters.
                            errorMessage = "Votre adresse email est incorrecte. Veuillez la vérifier.";
                        } else if (!mobile.isEmpty() && (mobile.length() != 10 || (!mobile.substring(0, 2).equals("06") && !mobile.substring(0, 2).equals("07")))) {
                            // An empty mobile passes this check. Otherwise it needs exactly 10
                            // characters starting with "06" or "07": "0612345678" passes, while
                            // "0112345678" and "061234567" fail.
                            errorMessage = "Votre numéro de mobile est incorrect. Veuillez le vérifier.";
                        }

                        if (errorMessage == null) {

                            // The passenger block validates its own forms first. The
                            // duplicate-identity check runs only if that succeeded.
                            ErrorEntity error = informationVoyageursBlock.formsIsProperlyCompleted();

                            // Log
                            Tracker tracker = new Tracker(getApplicationContext());
                            // A touch event is sent to the tracker once the owner fields pass
                            // their checks, before the passenger checks decide whether to
                            // continue.
                            tracker.Gestures().add("mes_informations_de_paiement", "mes_coordonnees").sendTouch();

                            if (error == null) {
                                error = formsHaveSimilarUser();
                            }


                            if (error == null) {
                                KeyboardUtils.hideKeyboard(MyContactInformationActivity.this);
                                emailAssociateDV=email;
                                // The remember switch decides whether the account is updated
                                // before the contact infos are sent.
                                addContactInfo(rememberInformation);
                            } else {
                                DialogUtils.showDialogError(MyContactInformationActivity.this, error);

                            }
                        } else {
                            DialogUtils.showDialogError(MyContactInformationActivity.this, new ErrorEntity("Erreur", errorMessage));
                        }
                    } else {
                        DialogUtils.showDialogError(MyContactInformationActivity.this, new ErrorEntity("Informations manquantes",
                                "Certaines informations sont manquantes. Veuillez vérifier que tous les champs ont été renseignés."));
                    }
                } else {
                    DialogUtils.showDialogError(MyContactInformationActivity.this, new ErrorEntity("Erreur",
                            "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
                }
            }
        });
    }

    /**
     * Builds the contact infos request and sends it. When isAccount is true and an account exists,
     * it updates the account instead, and loadView calls back here with false after that succeeds.
     */
    private void addContactInfo(boolean isAccount) {

        // création du owner DTO
        OwnerDTO ownerDTO = new OwnerDTO(isMonsieur ? "M" : "Mme", dateOfBirth / 1000, name, firstName, null);
        // OwnerDTO and passenger DTOs take the birth date in seconds, hence the division by 1000.
        BookingContactInfoDTO contactInfoDTO = new BookingContactInfoDTO(address, city, email, mobile, postalCode, ownerDTO);

        // Création de la liste de PassengersAddContactInfosSendDTO
        List<PassengersAddContactInfosSendDTO> listPassengers = new ArrayList<>();
        // Passenger details are sent only when the passenger block holds custom entries. Otherwise
        // the list stays empty and the request's flag tells the service so.
        if (informationVoyageursBlock.passengersIsCustom()) {
            for (InformationVoyageurBlock informationVoyageurBlock : informationVoyageursBlock.getListInformationVoyageurBlock()) {
                if (informationVoyageurBlock.isCurrentVoyageur()) {

                    // ADT and BAB passengers count as "Adulte" and every other type as "Enfant".
                    // The form owner's own status is computed from the birth date.
                    String statusTmp = informationVoyageurBlock.getTypePassenger().equals(EnumPassengerType.ADT) || informationVoyageurBlock.getTypePassenger().equals(EnumPassengerType.BAB) ? "Adulte" : "Enfant";
                    String statusOwner = DateUtils.getStatus(dateOfBirth);

                    // Vérification adulte/enfant du proprio
                    if (!statusTmp.equals(statusOwner)) {
                        DialogUtils.showDialogError(MyContactInformationActivity.this, new ErrorEntity("Erreur", "Vous ne pouvez pas être un voyageur de type " + statusTmp + "."));
                        // If the owner's age category does not match the passenger slot they
                        // occupy, an error is shown and nothing is sent, not even the account
                        // update.
                        return;
                    } else {
                        listPassengers.add(new PassengersAddContactInfosSendDTO(isMonsieur ? "M" : "Mme", dateOfBirth / 1000, name, informationVoyageurBlock.getPassengerNumber(), informationVoyageurBlock.getTypePassenger().getStringValue(), firstName));
                    }
                } else {
                    // Other passengers use their own civility, names, number and type from their
                    // form. The block reports their birth dates in milliseconds.
                    listPassengers.add(new PassengersAddContactInfosSendDTO(informationVoyageurBlock.getCivilite() ? "M" : "Mme", informationVoyageurBlock.getDateOfBirth() / 1000, informationVoyageurBlock.getName(), informationVoyageurBlock.getPassengerNumber(), informationVoyageurBlock.getTypePassenger().getStringValue(), informationVoyageurBlock.getFisrtName()));
                }
            }
        }

        // The account update takes precedence. Its success in loadView re-enters this method with
        // false, which leads to the contact infos request.
        if (isAccount && account != null) {
            updateContact();
        } else {
            // The fourth argument is true when passengers are not custom. It goes with the empty
            // passenger list.
            AddContactInfosSendDTO addContactInfosSendDTO = new AddContactInfosSendDTO(
                    reservationSearch.getRecordLocator(),
                    navitaireCustomerNumber,
                    contactInfoDTO,
                    !informationVoyageursBlock.passengersIsCustom(),
                    listPassengers);

            progressBarView.setVisibility(View.VISIBLE);
            // The task carries the booking's signature token along with the request DTO.
            asyncTaskAddContactInfos = new AsyncTaskAddContactInfos(this, this, reservationSearch.getSignatureToken());
            asyncTaskAddContactInfos.execute(addContactInfosSendDTO);
        }
    }

    /**
     * Completeness check only; formats are checked afterwards by the caller. First name, last
     * name, e-mail and birth date must be present, and the passenger forms must be completely
     * filled.
     */
    private boolean isFormValid(String firstName, String name, Long dateOfBirth, String mobile, String email, String address, String city, String postalCode) {
        // Vérification client
        boolean isClientInformationProperlyComplete = !firstName.isEmpty() && !name.isEmpty() && dateOfBirth != null && !email.isEmpty()
                && informationVoyageursBlock.formsIsCompletelyFilled();

        // Mobile, address, city and postcode become mandatory only when the helper exists, the
        // booking is not after-sale and three-times payment is available for the departure date.
        return isClientInformationProperlyComplete &&
                (payment3xHelper == null || payment3xHelper.isAftersell() || !payment3xHelper.isPayment3xAvailable(reservationSearch.getDateGo()) || (!mobile.isEmpty() && !address.isEmpty() && !city.isEmpty() && !postalCode.isEmpty()));
    }

    /**
     * Opens the login screen for a result and records the tap with the tracker.
     */
    private void setConnectionButtonListener() {
        findViewById(R.id.buttonMyContactInformationConnexion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log
                Tracker tracker = new Tracker(getApplicationContext());
                tracker.Gestures().add("je_me_connecte", "mes_coordonnees").sendTouch();

                // Request code 1 is matched in onActivityResult, which rebuilds the form when an
                // account was added.
                startActivityForResult(new Intent(MyContactInformationActivity.this, ConnexionActivity.class), 1);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out); // Mise a jour de l'animation
            }
        });
    }

    /**
     * Opens the terms screen with the progress bar at 80, the same value this screen shows.
     */
    private void setCGVListener() {
        findViewById(R.id.linearLayoutMyContactInformationCGV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log
                Tracker tracker = new Tracker(getApplicationContext());
                tracker.Gestures().add("cgv", "mes_coordonnees").sendTouch();

                Intent cgvActivity = new Intent(MyContactInformationActivity.this, CGVActivity.class);
                cgvActivity.putExtra("extra_progress_bar_value", 80f);
                ActivityAnimationUtils.start(MyContactInformationActivity.this, cgvActivity);
            }
        });
    }

    // --------------------------------------------------
    // UTILS
    // --------------------------------------------------

    private void initShoppingCartBlock() {

        // Rebuilds the cart from a saver when the previous screen passed one. Otherwise the cart
        // is computed from the booking.
        ShoppingCartSaver shoppingCartSaver = null;
        Bundle extra = getIntent().getExtras();
        if (extra.containsKey("extra_shopping_cart_saver")) {
            shoppingCartSaver = (ShoppingCartSaver) extra.getSerializable("extra_shopping_cart_saver");
        }

        if (shoppingCartSaver != null) {
            // A restored cart keeps its saved content, and only the accessibility passenger counts
            // are set here.
            shoppingCartBlock = new ShoppingCartBlock(this, (LinearLayout) findViewById(R.id.linearLayoutShoppingCart), true, payment3xHelper, shoppingCartSaver);
            shoppingCartBlock.init(null);
            shoppingCartBlock.setNbAdultesAccessibility(reservationSearch.getNbAdults(), reservationSearch.getNbKids());
        } else {
            // Calcul des prix
            double priceAller = 0L;
            // Both prices start at 0, so a missing outbound or return selection contributes
            // nothing.
            double priceRetour = 0L;

            if (reservationSearch.getTrainDayAvailabilitySelectedToGo() != null) {
                // The selected amount is treated as a per-passenger price and multiplied by the
                // passenger count below.
                priceAller = reservationSearch.getTrainDayAvailabilitySelectedToGo().getPriceDayAvailabilityDTOSelected().getAmount();
            }

            shoppingCartBlock = new ShoppingCartBlock(this, (LinearLayout) findViewById(R.id.linearLayoutShoppingCart), true, payment3xHelper);
            shoppingCartBlock.init(null);
            shoppingCartBlock.setDeparture(reservationSearch.getStationDeparture());
            shoppingCartBlock.setArrival(reservationSearch.getStationArrival());
            shoppingCartBlock.setNbPassager(reservationSearch.getNbPassengers());
            shoppingCartBlock.setNbAdultes(reservationSearch.getNbAdults(), reservationSearch.getNbKids());
            shoppingCartBlock.setDateAller(reservationSearch.getDateGo());
            // For 3 passengers at 25.0 outbound the outbound line shows 75.0.
            shoppingCartBlock.setPriceAller(reservationSearch.getNbPassengers() * priceAller);

            if (reservationSearch.getTrainDayAvailabilitySelectedToReturn() != null) {
                priceRetour = reservationSearch.getTrainDayAvailabilitySelectedToReturn().getPriceDayAvailabilityDTOSelected().getAmount();
                shoppingCartBlock.setBilletRetourVisibility(true);
                shoppingCartBlock.setDateRetour(reservationSearch.getDateReturn());
                shoppingCartBlock.setPriceRetour(reservationSearch.getNbPassengers() * priceRetour);
            } else {
                shoppingCartBlock.setBilletRetourVisibility(false);
            }

            // Calcul du prix total
            String total = FormatPriceUtils.formatDouble(reservationSearch.getNbPassengers() * (priceAller + priceRetour));
            // Total = passengers × (outbound + return). For 3 passengers at 25.0 and 30.0 that is
            // 3 × 55.0 = 165.0, which is then formatted.
            shoppingCartBlock.setPriceTotal(total);
            // After-sale bookings also show the already-paid and new-amount views.
            shoppingCartBlock.setAlreadyPayedViewsVisibility(reservationSearch.isAfterSell());
            shoppingCartBlock.setNewAmountTextViewVisibility(reservationSearch.isAfterSell());
        }
    }

    /**
     * When the booking is after-sale or three-times payment is unavailable for the departure date,
     * the address block is hidden and the phone hint reads as optional. Otherwise the postcode,
     * city and country listeners are attached and the hint reads as required.
     */
    private void showPayment3x() {
        // Handle payment3x
        if (payment3xHelper.isAftersell() || !payment3xHelper.isPayment3xAvailable(reservationSearch.getDateGo())) {
            hidePayment3xViews();
            inputLayoutMobile.setHint(getString(R.string.hint_phone_optionnel));

        } else {
            setPostalCodeListener();
            setCityListener();
            setCountryListener();
            inputLayoutMobile.setHint(getString(R.string.hint_phone));
        }
    }

    /**
     * Sets spoken labels for the form. The mobile label follows the same optional/required rule as
     * its hint, and the gender labels mark whichever civility isMonsieur selects.
     */
    private void setAccessibility() {
        if (payment3xHelper.isAftersell() || !payment3xHelper.isPayment3xAvailable(reservationSearch.getDateGo())) {
            editTextMyContactInformationMobile.setContentDescription(getString(R.string.hint_phone_optionnel));
        } else {
            editTextMyContactInformationMobile.setContentDescription(getString(R.string.hint_phone));
        }

        editTextMyContactInformationFirstName.setContentDescription(getString(R.string.hint_firstname));
        editTextMyContactInformationName.setContentDescription(getString(R.string.hint_lastname));
        editTextMyContactInformationAddress.setContentDescription(getString(R.string.hint_address));
        editTextMyContactInformationPostalCode.setContentDescription(getString(R.string.hint_postale_code));
        textViewMyContactInformationDateOfBirth.setContentDescription(getString(R.string.hint_birthday));
        textViewMyContactInformationCountry.setContentDescription(getString(R.string.hint_country));
        viewSpliterMyContactInformationAddress.setContentDescription(getString(R.string.hint_address));
        editTextMyContactInformationEmail.setContentDescription(getString(R.string.hint_mail));

        textviewCGV.setContentDescription(getString(R.string.accessibility_button, getString(R.string.cgv_confirm_message_bis)));

        if (isMonsieur) {
            textViewMyContactInformationMonsieur.setContentDescription(getString(R.string.accessibility_selected, getString(R.string.accessibility_monsieur)));
            textViewMyContactInformationMadame.setContentDescription(getString(R.string.accessibility_button, getString(R.string.accessibility_madame)));
        } else {
            textViewMyContactInformationMonsieur.setContentDescription(getString(R.string.accessibility_button, getString(R.string.accessibility_monsieur)));
            textViewMyContactInformationMadame.setContentDescription(getString(R.string.accessibility_selected, getString(R.string.accessibility_madame)));
        }

        // Accessibility is turned off for the coordinates container and the login section on every
        // call.
        AccessibilityUtils.disableAccessibility(findViewById(R.id.layoutCoordinates));
        AccessibilityUtils.disableAccessibility(findViewById(R.id.linearLayoutMyContactInformationConnexionPart));
    }

    /**
     * Hides the country field and the whole address block. updateFormRows, by contrast, keeps the
     * country text view visible.
     */
    private void hidePayment3xViews() {
        textViewMyContactInformationCountry.setVisibility(View.GONE);
        editTextMyContactInformationAddress.setVisibility(View.GONE);
        editTextMyContactInformationPostalCode.setVisibility(View.GONE);
        textViewMyContactInformationCity.setVisibility(View.GONE);

        viewSpliterMyContactInformationCountry.setVisibility(View.GONE);
        viewSpliterMyContactInformationAddress.setVisibility(View.GONE);
        viewSpliterMyContactInformationPostalCode.setVisibility(View.GONE);
        viewSpliterMyContactInformationCity.setVisibility(View.GONE);

        inputLayoutCountry.setVisibility(View.GONE);
        inputLayoutAddress.setVisibility(View.GONE);
        inputLayoutPostalCode.setVisibility(View.GONE);
        inputLayoutCity.setVisibility(View.GONE);

    }

    /**
     * Vérifie que les civilité, nom et prénom de tous les voyageurs ne sont pas similaires
     *
     * @return une erreur si deux voyageurs sont identiques, sinon null
     */
    public ErrorEntity formsHaveSimilarUser() {
        ErrorEntity errorEntity = null;
        if (informationVoyageursBlock.passengersIsCustom()) {
            // The owner's key joins civility, last name and first name, as in "true/Name/First".
            // Passenger keys follow the same pattern, so an exact match of all three flags an
            // error.
            String combinaison = isMonsieur + "/" + editTextMyContactInformationName.getText().toString() + "/" + editTextMyContactInformationFirstName.getText().toString();
            List<String> listCombinaisonCivNameFirstName = new ArrayList<>();
            listCombinaisonCivNameFirstName.add(combinaison);
            for (InformationVoyageurBlock informationVoyageurBlock : informationVoyageursBlock.getListInformationVoyageurBlock()) {
                // Once an error is found, later passengers are skipped and the first error is
                // returned.
                if (errorEntity == null) {
                    combinaison = informationVoyageurBlock.getCivilite() + "/" + informationVoyageurBlock.getName() + "/" + informationVoyageurBlock.getFisrtName();
                    if (!listCombinaisonCivNameFirstName.contains(combinaison)) {
                        listCombinaisonCivNameFirstName.add(combinaison);
                    } else {
                        errorEntity = new ErrorEntity("Erreur", "Vos voyageurs sont identiques. Veuillez renseigner leur identité.");
                    }
                }
            }
        }
        return errorEntity;
    }

    /**
     * Opens payment for a result with the three-times cancel code, so a cancellation there lands
     * in onActivityResult.
     */
    private void openPaymentActivity() {
        // Ouverture de la page de paiement
        Intent paymentActivity = new Intent(MyContactInformationActivity.this, PaymentActivity.class);
        // The e-mail and the custom-passenger flag are stored on the booking before it is
        // serialised into the intent.
        reservationSearch.setEmailAssociateDV(emailAssociateDV);
        reservationSearch.setPassengerCustom(informationVoyageursBlock.passengersIsCustom());
        paymentActivity.putExtra(EXTRA_RESERVATION_SEARCH, reservationSearch);
        if (payment3xHelper != null) {
            // The availability flag is computed for the departure date at the moment of leaving.
            paymentActivity.putExtra("extra_payment_3x_available", payment3xHelper.isPayment3xAvailable(reservationSearch.getDateGo()));
        }
        ActivityAnimationUtils.startForResult(MyContactInformationActivity.this, paymentActivity, Payment3xHelper.REQUEST_CODE_FOR_CANCELED_PAYMENT_3X);
    }

    /**
     * Sauvegarde des données du formulaire dans l'objet CAB
     */
    private void saveAccountDataIntoCab() {
        // Does nothing without a cab reservation. Otherwise the cab client is replaced with
        // trimmed form values and the customer number.
        if (reservationSearch.getCabReservation() != null) {
            // On remplace la référence actuelle du client
            reservationSearch.getCabReservation().setClient(
                    new CabClient(editTextMyContactInformationFirstName.getText().toString().trim(), editTextMyContactInformationName.getText().toString().trim(),
                            isMonsieur ? "M" : "Mme", editTextMyContactInformationEmail.getText().toString().trim(), navitaireCustomerNumber));
        }
    }


    /**
     * Construction d'un objet du type Account à partir de form, et envoie au WS la requête updateAccount().
     */
    private void updateContact() {
        if (account != null) {

            // Récuperation des informations
            String firstName = editTextMyContactInformationFirstName.getText().toString();
            // Values are reread from the form into locals that shadow the fields. This method is
            // reached only after the payment-button validation, so the birth date text is
            // non-empty.
            String name = editTextMyContactInformationName.getText().toString();
            String dateOfBirthString = textViewMyContactInformationDateOfBirth.getText().toString();
            String mobile = editTextMyContactInformationMobile.getText().toString();
            String email = editTextMyContactInformationEmail.getText().toString().toLowerCase();

            Long dateOfBirth = null;
            if (!dateOfBirthString.isEmpty()) {
                dateOfBirth = DateUtils.stringToDate(dateOfBirthString, "dd/MM/yyyy", DateUtils.TIME_ZONE_UTC).getTime();
            }

            // The country name is mapped back to its code, and an unknown name becomes an empty
            // code.
            String country = MapUtils.getCountryCodeFromName(countriesList, textViewMyContactInformationCountry.getText().toString());
            country = country != null ? country : "";

            String address = "";
            String city = "";
            String postalCode = "";
            // Address, city and postcode are kept only when the country is "France". Otherwise
            // they are stored as empty strings.
            if (textViewMyContactInformationCountry.getText().toString().equals("France")) {
                // Données a ne remplir que si payment3x
                address = editTextMyContactInformationAddress.getText().toString();
                city = textViewMyContactInformationCity.getText().toString();
                postalCode = editTextMyContactInformationPostalCode.getText().toString();
            }

            // Update account
            account.setEmail(email);
            account.setNom(name);
            account.setPrenom(firstName);
            account.setMobileNumber(mobile);
            account.setCivilite(isMonsieur ? 0 : 1);
            account.setCountryCode(country);
            account.setAddress(address);
            account.setPostalCode(postalCode);
            account.setCity(city);
            account.setTitle(isMonsieur ? "M" : "Mme");
            // The stored account gets the birth date converted from France local time to UTC and
            // then to seconds. The request below sends the UTC-midnight value in seconds instead.
            account.setdOB(DateUtils.timestampLocalToUTC(dateOfBirth, DateUtils.TIME_ZONE_FRANCE) / 1000);

            // Connect et request
            if (ConnectionUtils.isConnected(this)) {
                // Address, postcode, city and country code in the request come from the account
                // just updated, so they carry the France-only blanking above.
                progressBarView.setVisibility(View.VISIBLE);
                //Create obj AccountUpdateDTO
                AccountUpdateDTO accountUpdateDTO = new AccountUpdateDTO(email, isMonsieur ? 0 : 1, isMonsieur ? "M" : "Mme",
                        name, firstName, account.getPseudo(), dateOfBirth / 1000,
                        account.getAddress(), account.getPostalCode(), account.getCity(), account.getCountryCode(),
                        mobile, account.isSubscribePromotion(), account.getCustomerId(), account.getNavitaireCustomerNumber());

                // The reply arrives in loadView. On success it saves the account locally and
                // continues with addContactInfo(false).
                asyncTaskUpdateAccount = new AsyncTaskUpdateAccount(this, this);
                asyncTaskUpdateAccount.execute(accountUpdateDTO);
            } else {
                // Offline: only a notice is shown, and the contact infos request is not sent
                // either.
                DialogUtils.showDialogError(this, new ErrorEntity("Information", "Vous n’êtes pas connecté à Internet. Les informations de votre compte n'ont pas été mises à jour. Veuillez vérifier votre connexion."));
            }
        }
    }

    /**
     * Handles returns from the login screen (code 1) and from payment with the three-times cancel
     * code. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        KeyboardUtils.hideKeyboard(this);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // Request code : connexion
                    // The form is rebuilt only when the login screen reports that an account was
                    // added.
                    if (data.getExtras().containsKey("result_add_account") &&
                            data.getExtras().getBoolean("result_add_account")) {
                        initWithAccount();
                    }
                    break;
                case Payment3xHelper.REQUEST_CODE_FOR_CANCELED_PAYMENT_3X: // Request code : payment
                    // After a three-times cancellation the address block and the cart's
                    // three-times display are hidden. The flag is sent back when leaving.
                    isPayment3xCanceled = true;
                    hidePayment3xViews();
                    if (shoppingCartBlock != null) {
                        shoppingCartBlock.showPayment3x(false);
                    }
                    break;
            }
        }
    }

    /**
     * Each result is matched to its task by the task field still being set and by the result type
     * or a null result, and the field is cleared once handled. The AddContactInfos branch has no type check, so it
     * must stay last.
     */
    @Override
    public void loadView(Object object) {
        ErrorEntity error = null;
        // The progress bar is hidden for every reply, whichever task it belongs to.
        progressBarView.setVisibility(View.GONE);
        if (asyncTaskGetVoyageur != null && object instanceof GetVoyageurDTO[]) {
            if (object != null) {
                GetVoyageurDTO[] listGetVoyageurDTO = (GetVoyageurDTO[]) object;
                informationVoyageursBlock.initSwitchFavoriteTravelers(listGetVoyageurDTO);
            } else {
                error = asyncTaskGetVoyageur.getError();
            }
            asyncTaskGetVoyageur = null;
        } else if (asyncTaskGetCountries != null && (object == null || object instanceof ArrayList)) {
            // A null reply reaches this branch too and leads to the one-entry France fallback, so
            // countriesList is never empty afterwards.
            List<GetCountriesDTO> countries = (List<GetCountriesDTO>) object;
            if (countries != null && countries.size() > 0) {
                this.countriesList = countries;
            } else {
                this.countriesList = new ArrayList<>();
                GetCountriesDTO defaultCountry = new GetCountriesDTO();
                defaultCountry.setCode("FR");
                defaultCountry.setName("France");
                countriesList.add(defaultCountry);
            }
            // initView runs only here, once countries are known.
            initView();
            asyncTaskGetCountries = null;
        } else if (asyncTaskUpdateAccount != null && (object == null || object instanceof AccountDTO)) {
            if (object != null) {
                // The stored account is replaced by the updated one before the contact infos are
                // sent.
                AccountProcessor.deleteAll(this);
                AccountProcessor.insert(this, account);
                // Passing false prevents another account update, so this time the contact infos
                // request is sent.
                addContactInfo(false);
            } else {
                error = asyncTaskUpdateAccount.getError();
            }
            asyncTaskUpdateAccount = null;
        } else if (asyncTaskAddContactInfos != null) {
            Boolean result = ((Boolean) object);
            // A true result means the contact infos were accepted. The cab client is saved and the
            // payment screen opens.
            if (result != null && result) {
                saveAccountDataIntoCab();
                openPaymentActivity();
            } else {
                error = asyncTaskAddContactInfos.getError();
            }
            asyncTaskAddContactInfos = null;
        }

        // Errors whose message starts with one of the three session or system texts send the user
        // back to the main screen with the session-error flags and close this screen.
        if (error != null && (error.getMessage().startsWith(getResources().getString(R.string.EXCEPTION_DO_RESERVATION)) ||
                error.getMessage().startsWith(getResources().getString(R.string.EXCEPTION_SYSTEM)) ||
                error.getMessage().startsWith(getString(R.string.EXCEPTION_SYSTEM_FAULT)))) {

            Intent intent = new Intent(MyContactInformationActivity.this, MainActivity.class);
            intent.putExtra("extra_is_session_error", true);
            intent.putExtra("extra_is_first_use", false);
            intent.putExtra("extra_is_tuto_launched", true);
            startActivity(intent);
            finish();
        } else if (error != null && error.hasMessage()) {
            // Any other error with a message is shown in a dialog, and the screen stays open.
            DialogUtils.showDialogError(this, error);
        }
    }

    /**
     * Back navigation: returns to the options screen or the ambiance screen with the booking, the
     * three-times cancel flag and the saved cart.
     */
    @Override
    protected void finishWithAnimation() {
        super.finishWithAnimation();
        Intent intent;

        // Bookings with options go back to the options step with their state kept intact.
        if (reservationSearch.isWithOption()) {
            intent = new Intent(MyContactInformationActivity.this, ChoiceOptionsActivity.class);
        } else {
            intent = new Intent(MyContactInformationActivity.this, ChoiceAmbianceActivity.class);

            // Going back to the ambiance step clears the record locator, the price, the sellable
            // extras and the seat placements.
            reservationSearch.setWithOption(false);

            reservationSearch.setRecordLocator(null);
            reservationSearch.setTotalPriceBillet(0.0);
            reservationSearch.setListSoldableSSRsGo(null);
            reservationSearch.setListSoldableSSRsReturn(null);
            reservationSearch.setListSeatPlacementGo(null);
            reservationSearch.setListSeatPlacementReturn(null);
        }

        intent.putExtra(EXTRA_RESERVATION_SEARCH, reservationSearch);

        intent.putExtra("extra_has_canceled_payment_3x", isPayment3xCanceled);

        // The cart's state is saved so the previous screen can rebuild it, when saveView returns
        // one.
        ShoppingCartSaver shoppingCartSaver = shoppingCartBlock.saveView();
        if (shoppingCartSaver != null) {
            intent.putExtra("extra_shopping_cart_saver", shoppingCartSaver);
        }

        ActivityAnimationUtils.back(this, intent);
    }

    /**
     * Sends a screen view to the tracker, with a custom variable 1 of "0" or "1" derived from the
     * ambiance, and starts the engagement activity named for quick or normal booking.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Log
        String levelAmbiance;
        Tracker tracker = new Tracker(getApplicationContext());
        if (reservationSearch.isWithOption()) {
            Screen screen = tracker.Screens().add("mes_coordonnees", "mes_options").setLevel2(2);
            // The custom variable is "0" when there is no ambiance or the ambiance value matches
            // ID_ZAP, and "1" otherwise.
            levelAmbiance = reservationSearch.getEnumAmbiance() != null ? (reservationSearch.getEnumAmbiance().getStringValue() == EnumAmbianceProperty.ID_ZAP.getStringValue() ? "0" : "1") : "0";
            screen.CustomVars().add(1, levelAmbiance, CustomVar.CustomVarType.Screen);
            screen.sendView();
        } else {
            Screen screen = tracker.Screens().add("mes_coordonnees").setLevel2(2);
            levelAmbiance = reservationSearch.getEnumAmbiance() != null ? (reservationSearch.getEnumAmbiance().getStringValue() == EnumAmbianceProperty.ID_ZAP.getStringValue() ? "0" : "1") : "0";
            screen.CustomVars().add(1, levelAmbiance, CustomVar.CustomVarType.Screen);
            screen.sendView();
        }

        // Log
        if (reservationSearch.isResaQuick()) {
            // Quick bookings and normal bookings are reported to the engagement agent under
            // different activity names.
            EngagementAgent.getInstance(this).startActivity(this, "rapide_coordonnees", null);
        } else {
            EngagementAgent.getInstance(this).startActivity(this, "coordonnées", null);
        }
    }

    /**
     * Ends the engagement activity started in onResume, so the two calls stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Log
        EngagementAgent.getInstance(this).endActivity();
    }
}
