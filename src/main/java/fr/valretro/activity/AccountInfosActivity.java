/*
 * Shows the stored account's personal details (title, names, birth date, country, French address
 * and mobile) in an editable form and sends the changes to a web service. onCreate finds the
 * views, reads the countries list from the intent extras, wires the listeners, and then fills the
 * form from the account read through AccountProcessor. Picking France shows the address rows, and
 * typing a postal code of four or more characters looks up its cities off the UI thread and
 * rebuilds the city picker. Saving copies the form into the account, validates it and starts an
 * AsyncTaskUpdateAccount. The task's result comes back through loadView, which replaces the stored
 * account and finishes the activity on success.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dto.AccountUpdateDTO;
import fr.valretro.model.dto.CityDTO;
import fr.valretro.model.dto.GetCountriesDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.rest.asynctask.AsyncTaskUpdateAccount;
import fr.valretro.utility.ButtonUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatStringUtils;
import fr.valretro.utility.MapUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles a customer infos to manage himself account.
 */
public class AccountInfosActivity extends GenericBackActivity implements ListenerContentWebService {

    public static final String RESULT_TO_HELP = "RESULT_TO_HELP";

    /**
     * Holds this activity, set in onCreate; the gender click listeners cast it back to Activity
     * for ButtonUtils.
     */
    private Context context;
    
    /**
     * Set only when an update request starts; loadView reads it when the result is null.
     */
    private AsyncTaskUpdateAccount asyncTaskUpdateAccount;

    // Views
    private final Date doB = new Date();
    private TextView textViewAccountInfosNaissance, textViewAccountInfosCountry, textViewAccountInfosCity;
    private RelativeLayout relativeLayoutAccountInfosMonsieur, relativeLayoutAccountInfosMadame;
    private EditText editTextAccountInfosPrenom, editTextAccountInfosNom, editTextAccountInfosAddress,
            editTextAccountInfosPostalCode, editTextAccountInfosMobile;
    private View viewFooterMonsieur, viewFooterMadame;
    private TextView textViewAccountInfosMonsieur, textViewAccountInfosMadame;
    private View viewSpliterAddress, viewSpliterPostalCode, viewSpliterCity;
    private TableRow tableRowAddress, tableRowPostalCode, tableRowCity;

    // Business
    private Account account;
    /**
     * Null whenever no city list is available; the city click listener only shows the dialog when
     * this is non-null.
     */
    private AlertDialog.Builder builderCity;
    /**
     * Sent both as this int and as the derived title string, where 0 gives "M" and 1 gives "Mme".
     */
    private int civilite = 0; // 0 -> Mr; 1 -> Mme
    // Fields sent in all cases (even if country is not France)
    private String email, nom, prenom, mobileNumber, country;
    /**
     * Stays null when the intent has no countries extra; it serves both the code-to-name lookup on
     * display and the name-to-code lookup on save.
     */
    private List<GetCountriesDTO> countriesList;
    // only fields below are used if France
    private String city, postalCode, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init
        setContentView(R.layout.activity_account_infos);
        this.context = this;
        // The calls below depend on their order. findViews must come first because every later
        // step uses the cached views, and getExtras must precede setViewInformations so the
        // country name can be resolved. The postal code listener is added after the form is
        // filled, so the saved postal code triggers no lookup and builderCity stays null until the
        // user edits the code.
        setupActionBar("MES INFOS");

        // Retrieve views
        findViews();

        // Get extras
        getExtras();

        // Set gender listeners
        setGenderListeners();

        // Set save info button listener
        setSaveInfoButtonListener();

        // Fulfill views informations
        setViewInformations();

        // Set country listener
        setCountryListener();

        // Set postal code listener
        setPostalCodeListener();

        // Set city listener
        setCityListener();

    }

    /**
     * Caches every form view in a field; the other methods read these fields without null checks.
     */
    private void findViews() {
        // Retrieve table rows
        this.tableRowAddress = (TableRow) findViewById(R.id.tableRowAddress);
        this.tableRowPostalCode = (TableRow) findViewById(R.id.tableRowPostalCode);
        this.tableRowCity = (TableRow) findViewById(R.id.tableRowCity);
        this.viewSpliterAddress = findViewById(R.id.viewSpliterAddress);
        this.viewSpliterPostalCode = findViewById(R.id.viewSpliterPostalCode);
        this.viewSpliterCity = findViewById(R.id.viewSpliterCity);

        // Retrieve texts views
        this.editTextAccountInfosPrenom = (EditText) findViewById(R.id.editTextAccountInfosPrenom);
        this.editTextAccountInfosNom = (EditText) findViewById(R.id.editTextAccountInfosNom);
        this.textViewAccountInfosNaissance = (TextView) findViewById(R.id.textViewAccountInfosNaissance);
        this.textViewAccountInfosCountry = (TextView) findViewById(R.id.textViewAccountInfosCountry);
        this.editTextAccountInfosAddress = (EditText) findViewById(R.id.editTextAccountInfosAddress);
        this.editTextAccountInfosPostalCode = (EditText) findViewById(R.id.editTextAccountInfosPostalCode);
        this.textViewAccountInfosCity = (TextView) findViewById(R.id.textViewAccountInfosCity);
        this.editTextAccountInfosMobile = (EditText) findViewById(R.id.editTextAccountInfosMobile);
        this.relativeLayoutAccountInfosMonsieur = (RelativeLayout) findViewById(R.id.relativeLayoutAccountInfosMonsieur);
        this.relativeLayoutAccountInfosMadame = (RelativeLayout) findViewById(R.id.relativeLayoutAccountInfosMadame);
        this.viewFooterMonsieur = findViewById(R.id.viewFooterMonsieur);
        this.viewFooterMadame = findViewById(R.id.viewFooterMadame);
        this.textViewAccountInfosMonsieur = (TextView) findViewById(R.id.textViewAccountInfosMonsieur);
        this.textViewAccountInfosMadame = (TextView) findViewById(R.id.textViewAccountInfosMadame);

    }

    private void getExtras() {
        Intent intent = getIntent();
        // Expects the launching intent to carry an extras bundle; when the countries key is
        // missing, countriesList stays null.
        if (intent.getExtras().containsKey("extra_countries")) {
            // The extra is stored as a Serializable ArrayList, so it is cast back to that type
            // unchecked.
            countriesList = (ArrayList<GetCountriesDTO>) intent.getExtras().getSerializable("extra_countries");
        }
    }

    /**
     * Each click stores the chosen civilite, then tells switchButtonLayouts whether Madame is
     * selected (true) so the two buttons and their footers are restyled as a pair.
     */
    private void setGenderListeners() {
        // Set title listeners
        relativeLayoutAccountInfosMonsieur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                civilite = 0;
                ButtonUtils.switchButtonLayouts((Activity) context, false, textViewAccountInfosMadame,
                        textViewAccountInfosMonsieur, viewFooterMadame, viewFooterMonsieur);
            }
        });

        relativeLayoutAccountInfosMadame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                civilite = 1;
                ButtonUtils.switchButtonLayouts((Activity) context, true, textViewAccountInfosMadame,
                        textViewAccountInfosMonsieur, viewFooterMadame, viewFooterMonsieur);
            }
        });
    }

    private void setSaveInfoButtonListener() {
        // Save infos button
        findViewById(R.id.relativeLayoutActivityAccountInfosSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All saving goes through updateContact; the button does nothing else.
                updateContact();
            }
        });
    }

    /**
     * Display the user's information in the complete infos page.
     */
    public void setViewInformations() {
        // When no account is stored, the form stays empty, the birth date listener is never set,
        // and updateContact later does nothing.
        this.account = AccountProcessor.get(this);
        if (account != null) {
            // Any title other than exactly "M" counts as Madame; for example "Mme" gives civilite
            // 1.
            civilite = account.getTitle().equals("M") ? 0 : 1;

            // Update gender buttons
            ButtonUtils.switchButtonLayouts(this, civilite == 1 ? true : false, textViewAccountInfosMadame,
                    textViewAccountInfosMonsieur, viewFooterMadame, viewFooterMonsieur);

            // Fulfill form
            editTextAccountInfosPrenom.setText(account.getPrenom());
            editTextAccountInfosNom.setText(account.getNom());
            editTextAccountInfosMobile.setText(account.getMobileNumber());
            // The account stores a country code, but the form shows the matching name; an unknown
            // code shows an empty label.
            String coutryName = MapUtils.getCountryNameFromCode(countriesList, account.getCountryCode());
            textViewAccountInfosCountry.setText(coutryName != null ? coutryName : "");
            editTextAccountInfosAddress.setText(account.getAddress());
            editTextAccountInfosPostalCode.setText(account.getPostalCode());
            textViewAccountInfosCity.setText(account.getCity());
            // The email is not editable on this screen; it is kept from the account and sent back
            // unchanged on save.
            email = account.getEmail();

            // Update footer rows
            updateFormRows();

            // Birthday
            this.doB.setTime(DateUtils.timestampUTCToLocal(account.getdOB() * 1000L, DateUtils.TIME_ZONE_FRANCE));
            textViewAccountInfosNaissance.setText(DateUtils.dateToString(doB, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));
            // The listener is attached only here, so the birth date is clickable only when an
            // account was loaded.
            setDateOfBirthListener();

        }
    }

    /**
     * Opens a dialog with a date picker set to doB; OK writes the picked day back into doB and the
     * label, and ANNULER leaves both untouched.
     */
    private void setDateOfBirthListener() {
        // Click on date of birth
        textViewAccountInfosNaissance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view;
                DatePicker datePicker;
                // Below API 14 a separate layout is inflated and neither the max date nor the
                // calendar view setting is applied; from API 14 the picker cannot go past today in
                // the France time zone.
                if (Build.VERSION.SDK_INT < 14) {
                    view = LayoutInflater.from(AccountInfosActivity.this).inflate(
                            R.layout.dialog_date_picker_for_old_version, null);
                    datePicker = (DatePicker) view.findViewById(R.id.datePicker);
                } else {
                    view = LayoutInflater.from(AccountInfosActivity.this).inflate(R.layout.dialog_date_picker, null);
                    datePicker = (DatePicker) view.findViewById(R.id.datePicker);

                    // Set max date to today
                    datePicker.setMaxDate(DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis());
                    datePicker.setCalendarViewShown(false);
                }

                // Set picker value to doB
                Calendar doBCalendar = Calendar.getInstance();
                doBCalendar.setTime(doB);
                datePicker.updateDate(doBCalendar.get(Calendar.YEAR), doBCalendar.get(Calendar.MONTH),
                        doBCalendar.get(Calendar.DAY_OF_MONTH));

                // A final copy is needed so the anonymous OK listener can read the picker.
                final DatePicker picker = datePicker;
                new AlertDialog.Builder(AccountInfosActivity.this).setView(view)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int day = picker.getDayOfMonth();
                                // Picker months are zero based, so one is added here and removed
                                // again in calendar.set; March gives getMonth 2, month 3, then set
                                // with 2.
                                int month = picker.getMonth() + 1;
                                int year = picker.getYear();
                                // Starting from the current France time, calendar.set replaces the
                                // date and sets hour and minute to 0, but seconds and milliseconds
                                // stay from now.
                                Calendar calendar = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                                calendar.set(year, month - 1, day, 0, 0);
                                // Formatting to dd/MM/yyyy and parsing back drops the leftover
                                // seconds and milliseconds, so doB becomes midnight France time of
                                // the picked day.
                                String date = DateUtils.calendarToString(calendar, "dd/MM/yyyy",
                                        DateUtils.TIME_ZONE_FRANCE);
                                // doB is a final field, so it is updated in place instead of being
                                // replaced.
                                doB.setTime(DateUtils.stringToDate(date, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE)
                                        .getTime());
                                textViewAccountInfosNaissance.setText(date);
                            }
                        }).setNegativeButton("ANNULER", null).show();
            }
        });
    }

    private void setPostalCodeListener() {
        editTextAccountInfosPostalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s; four or more characters trigger a lookup,
                // so typing a five-digit code can run two lookups.
                if (editTextAccountInfosPostalCode.getText().length() >= 4) {
                    // AsyncTask.execute runs the lookup on a background executor, keeping the UI
                    // thread free while the cities are fetched.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<CityDTO> cities = MapUtils.getCitiesFromPostalCode(editTextAccountInfosPostalCode
                                    .getText().toString());
                            updateCities(cities);
                        }
                    });
                } else {
                    // Below four characters the city label is cleared and the picker dropped, so
                    // clicking the city does nothing.
                    textViewAccountInfosCity.setText("");
                    builderCity = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Views may only be touched on the UI thread, so the background lookup hands its result here,
     * which reposts it with runOnUiThread.
     */
    private void updateCities(final List<CityDTO> cities) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final List<String> cityNames = new ArrayList<String>();
                for (CityDTO cityDTO : cities) {
                    // Entries whose department code is "75" are listed under the department name;
                    // all others use the commune name.
                    if (cityDTO.getCodeDepartment().equals("75")) {
                        cityNames.add(cityDTO.getNameDepartment());
                    } else {
                        cityNames.add(cityDTO.getNameCommune());
                    }
                }

                // Resets the colour because the unknown-code branch below turns the label red.
                textViewAccountInfosCity.setTextColor(Color.BLACK);
                // With several cities the label shows a prompt, and only picking an entry replaces
                // it with a city name.
                if (cities.size() > 1) {
                    final CharSequence[] citiesSequence = cityNames.toArray(new CharSequence[cities.size()]);
                    builderCity = new AlertDialog.Builder(AccountInfosActivity.this);
                    builderCity.setTitle("Sélectionnez la ville").setItems(citiesSequence, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            textViewAccountInfosCity.setText(citiesSequence[which]);
                        }
                    }).create();
                    textViewAccountInfosCity.setText("Sélectionnez la ville");
                } else if (cities.size() == 1) {
                    textViewAccountInfosCity.setText(cityNames.get(0));
                    builderCity = new AlertDialog.Builder(AccountInfosActivity.this);
                    builderCity.setTitle("Sélectionnez la ville")
                            .setItems(cityNames.toArray(new CharSequence[cities.size()]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    textViewAccountInfosCity.setText(cityNames.get(0));
                                }
                            }).create();
                } else {
                    // No match shows this message in red and removes the picker.
                    textViewAccountInfosCity.setText("Code postal inconnu");
                    textViewAccountInfosCity.setTextColor(Color.RED);
                    builderCity = null;
                }

            }
        });

    }

    /**
     * Clicking the city reopens the last picker built by updateCities, if one exists.
     */
    private void setCityListener() {
        textViewAccountInfosCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builderCity != null) {
                    builderCity.show();
                }
            }
        });
    }

    /**
     * Listen country text view for click
     */
    private void setCountryListener() {
        // Set country listener
        this.textViewAccountInfosCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice list is rebuilt from countriesList on every click.
                final CharSequence[] countries = MapUtils.getWorldCountries(countriesList);
                new AlertDialog.Builder(AccountInfosActivity.this).setTitle("Sélectionnez votre pays")
                        .setItems(countries, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the displayed name changes here; it is mapped back to a
                                // country code when the form is saved.
                                String country = countries[which].toString();
                                textViewAccountInfosCountry.setText(country);
                                updateFormRows();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Depending on the country chosen, display or not the address text rows
     */
    private void updateFormRows() {
        // The address, postal code and city rows and their splitters are shown only when the label
        // reads exactly "France"; any other text hides all six.
        if (this.textViewAccountInfosCountry.getText().equals("France")) {
            tableRowAddress.setVisibility(View.VISIBLE);
            tableRowPostalCode.setVisibility(View.VISIBLE);
            tableRowCity.setVisibility(View.VISIBLE);
            viewSpliterAddress.setVisibility(View.VISIBLE);
            viewSpliterPostalCode.setVisibility(View.VISIBLE);
            viewSpliterCity.setVisibility(View.VISIBLE);
        } else {
            tableRowAddress.setVisibility(View.GONE);
            tableRowPostalCode.setVisibility(View.GONE);
            tableRowCity.setVisibility(View.GONE);
            viewSpliterAddress.setVisibility(View.GONE);
            viewSpliterPostalCode.setVisibility(View.GONE);
            viewSpliterCity.setVisibility(View.GONE);
        }
    }

    /**
     * Get informations from EditText to send to the AsyncTask
     */
    private void updateContact() {
        // Nothing happens when setViewInformations found no stored account.
        if (account != null && doB != null) {
            // Init fields to update in all cases
            this.nom = editTextAccountInfosNom.getText().toString();
            this.prenom = editTextAccountInfosPrenom.getText().toString();
            this.mobileNumber = editTextAccountInfosMobile.getText().toString();
            // Converts the displayed name back to a code; a name with no match is sent as an empty
            // string.
            String countryCode = MapUtils.getCountryCodeFromName(countriesList, textViewAccountInfosCountry.getText()
                    .toString());
            this.country = countryCode != null ? countryCode : "";

            // Address fields are only used for France
            if (this.textViewAccountInfosCountry.getText().toString().equals("France")) {
                this.address = editTextAccountInfosAddress.getText().toString();
                this.postalCode = editTextAccountInfosPostalCode.getText().toString();
                this.city = textViewAccountInfosCity.getText().toString();
            } else {
                this.address = "";
                this.postalCode = "";
                this.city = "";
            }

            // The in-memory account is changed before validation, so a failed check leaves these
            // edits in the object; nothing is stored until loadView succeeds.
            account.setEmail(email);
            account.setNom(nom);
            account.setPrenom(prenom);
            account.setMobileNumber(mobileNumber);
            account.setCivilite(civilite);
            account.setCountryCode(country);
            account.setAddress(address);
            account.setPostalCode(postalCode);
            account.setCity(city);
            account.setTitle(civilite == 0 ? "M" : "Mme");
            // Reverses the display conversion: France-local milliseconds are shifted to UTC and
            // divided by 1000 to get seconds.
            account.setdOB(DateUtils.timestampLocalToUTC(this.doB.getTime(), DateUtils.TIME_ZONE_FRANCE) / 1000L);

            if (verifyEntries()) {
                // The loading view shown here stays up until loadView dismisses it.
                if (ConnectionUtils.isConnected(this)) {
                    showContentLoadingView();
                    // Names, email and mobile come from the fields just read; pseudo, promotion
                    // flag and customer identifiers are taken unchanged from the stored account.
                    AccountUpdateDTO accountUpdateDTO = new AccountUpdateDTO(email, civilite, civilite == 0 ? "M"
                            : "Mme", nom, prenom, account.getPseudo(), account.getdOB(),
                            account.getAddress(), account.getPostalCode(), account.getCity(),
                            account.getCountryCode(), mobileNumber, account.isSubscribePromotion(),
                            account.getCustomerId(), account.getNavitaireCustomerNumber());

                    // loadView shows this task's error when the update fails. It is cleared
                    // once the account is saved.
                    this.asyncTaskUpdateAccount = new AsyncTaskUpdateAccount(this, this);
                    // The task reports back through loadView, since this activity is passed in as
                    // its listener.
                    this.asyncTaskUpdateAccount.execute(accountUpdateDTO);
                } else
                    DialogUtils.showDialogError(
                            this,
                            new ErrorEntity("Information",
                                    "Vous n’êtes pas connecté à Internet. Vos modifications n’ont pas été prises en compte. Veuillez vérifier votre connexion."));
            }
        }
    }

    /**
     * Check all required entries are present and well formed.
     * 
     * @return true if entries are well formed, false otherwise
     */
    private boolean verifyEntries() {
        // First requires name, first name, birth date label and email to be non-empty, then checks
        // name, first name, mobile and email in that order; the first failure shows its own
        // dialog, so at most one dialog appears per save.
        boolean ok = false;
        if (!nom.isEmpty() && !prenom.isEmpty() && !textViewAccountInfosNaissance.getText().toString().isEmpty()
                && !email.isEmpty()) {
            // Check name
            if (!FormatStringUtils.checkRegex(nom,
                    "^[^\\(\\):@\\#$%&_+*=~^'`\u201c\u2018,.:;!?/\\{\\}\\[\\]<>0123456789]*$")) {
                DialogUtils.showDialogError(
                        this,
                        new ErrorEntity("Erreur",
                                "Votre nom est incorrect. Veuillez ne pas utiliser de caractère spécial."));
            }
            // Check first name
            else if (!FormatStringUtils.checkRegex(prenom,
                    "^[^\\(\\):@\\#$%&_+*=~^'`\u201c\u2018,.:;!?/\\{\\}\\[\\]<>0123456789]*$")) {
                DialogUtils.showDialogError(
                        this,
                        new ErrorEntity("Erreur",
                                "Votre prénom est incorrect. Veuillez ne pas utiliser de caractère spécial."));
            }
            // Check mobile number
            else if (mobileNumber.length() > 0
                    && (!FormatStringUtils.checkRegex(mobileNumber, "^[0-9]+$")
                            || mobileNumber.length() != 10 || (!mobileNumber.substring(0, 2)
                            .equals("06") && !mobileNumber.substring(0, 2).equals("07")))) {
                DialogUtils.showDialogError(this,
                        new ErrorEntity("Erreur", "Votre numéro de mobile est incorrect. Veuillez le vérifier."));
            }
            // Check email address
            else if (!FormatStringUtils.checkRegex(email,
                    "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                DialogUtils.showDialogError(this, new ErrorEntity("Erreur",
                        "Votre adresse email est incorrecte. Veuillez la vérifier."));
            } else {
                ok = true;
            }
        } else {
            // Any missing required value gives this one general dialog rather than naming the
            // field.
            DialogUtils.showDialogError(
                    this,
                    new ErrorEntity(
                            "Informations manquantes",
                            "Certaines informations sont manquantes. Veuillez vérifier que tous les champs ont été renseignés."));
        }
        return ok;
    }

    /**
     * Called when the update task finishes; the loading view is dismissed first so that any dialog
     * below is visible.
     */
    @Override
    public void loadView(Object obj) {
        dismissContentLoadingView();
        if (!ConnectionUtils.isConnected(this)) {
            // When offline at this point, closing the dialog also finishes the activity.
            DialogUtils.showDialogErrorCustomListener(
                    this,
                    new ErrorEntity("Erreur",
                            "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."),
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithAnimation();   
                        }
                    }
                    , false);
        } else {
            // A non-null result counts as success; the object itself is not read, and the locally
            // edited account is what gets stored.
            if (obj != null) {
                // Delete old and insert new account
                AccountProcessor.deleteAll(this);
                AccountProcessor.insert(this, this.account);
                this.asyncTaskUpdateAccount = null;
                // Finish activity
                super.finishWithAnimation();
            } else {
                // A null result means failure, so the error recorded by the running task is shown
                // and the activity stays open for another try.
                DialogUtils.showDialogError(this, this.asyncTaskUpdateAccount.getError());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen as "mon_compte_mes_infos" to the engagement agent while it is in the
        // foreground.
        EngagementAgent.getInstance(this).startActivity(this, "mon_compte_mes_infos", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the tracking started in onResume, so each resume and pause pair brackets one
        // visit.
        EngagementAgent.getInstance(this).endActivity();
    }
}
