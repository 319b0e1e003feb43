/*
 * Provides the account creation form: email, password, first and last name, a two-way gender
 * toggle and a birth date chosen in a picker dialog. The create button validates the fields with
 * isDataValid and, if they pass, sends a NewAccountSendDTO through AsyncTaskCreateNewAccount. On a
 * non-null response, loadView turns the returned DTO into an entity with the locally typed
 * password and replaces the stored account. It then starts a booking list request and returns
 * RESULT_OK to the caller before finishing. The password field and the isMonsieur flag are shared
 * between the listeners and loadView, and onCreate wires every listener after the views are found.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dto.AccountDTO;
import fr.valretro.model.dto.NewAccountSendDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.rest.asynctask.AsyncTaskCreateNewAccount;
import fr.valretro.rest.asynctask.AsyncTaskGetBookingListByAccount;
import fr.valretro.utility.ButtonUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatStringUtils;
import fr.valretro.utility.KeyboardUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Account creation activity.
 */
public class AddAccountActivity extends GenericBackActivity implements ListenerContentWebService {

    //intent key to activity result
    public static final String RESULT_ADD_ACCOUNT= "result_add_account";

    //views
    private EditText editTextAddAccountEmail;
    private EditText editTextAddAccountPassword;
    private EditText editTextAddAccountFirstName;
    private EditText editTextAddAccountName;
    private TextView textViewAddAccountDateOfBirth;
    private RelativeLayout relativeLayoutAddAccountMonsieur;
    private RelativeLayout relativeLayoutAddAccountMadame;
    private View viewFooterMonsieur;
    private View viewFooterMadame;
    private TextView textViewAddAccountMonsieur;
    private TextView textViewAddAccountMadame;
    private Button buttonAddAccount;
    private Button buttonCancel;

    /**
     * Selects the values sent on creation: true gives gender code 0 and title "M", false gives 1
     * and "Mme". It starts as Monsieur until the other option is tapped.
     */
    private boolean isMonsieur = true;

    //password
    private String password;

    //AsyncTask
    private AsyncTaskCreateNewAccount asyncTaskCreateNewAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);

        setupActionBar("JE CRÉE UN COMPTE");

        //set iv back to close
        setDrawableInViewActionBar(ContextCompat.getDrawable(this, R.drawable.ic_close));

        editTextAddAccountEmail = (EditText) findViewById(R.id.editTextAddAccountEmail);
        editTextAddAccountPassword = (EditText) findViewById(R.id.editTextAddAccountPassword);
        editTextAddAccountFirstName = (EditText) findViewById(R.id.editTextAddAccountFirstName);
        editTextAddAccountName = (EditText) findViewById(R.id.editTextAddAccountName);
        textViewAddAccountDateOfBirth = (TextView) findViewById(R.id.textViewAddAccountDateOfBirth);
        relativeLayoutAddAccountMonsieur = (RelativeLayout) findViewById(R.id.relativeLayoutAddAccountMonsieur);
        relativeLayoutAddAccountMadame = (RelativeLayout) findViewById(R.id.relativeLayoutAddAccountMadame);
        viewFooterMonsieur = findViewById(R.id.viewFooterMonsieur);
        viewFooterMadame = findViewById(R.id.viewFooterMadame);
        textViewAddAccountMonsieur = (TextView) findViewById(R.id.textViewAddAccountMonsieur);
        textViewAddAccountMadame = (TextView) findViewById(R.id.textViewAddAccountMadame);
        buttonAddAccount = (Button) findViewById(R.id.buttonAddAccount);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);

        // Listeners are attached only after every view field is assigned, because they read those
        // fields.
        setButtonAddAccountClickListener();
        setGendersClicksListeners();
        setButtonCancelClickListener();
        setBirthClickListener();
    }

    /**
     * Load view(set creation account) when web service response is processed.
     */
    @Override
    public void loadView(Object response) {
        // The loading view is dismissed whether the request succeeded or not.
        dismissContentLoadingView();
        if (response != null) {
            //get response
            AccountDTO accountDTO = (AccountDTO)response;
            //get entity and set password before
            Account account = AccountProcessor.DTOtoEntity(accountDTO, password);

            //save account to device memory
            AccountProcessor.deleteAll(this);
            // The previous stored account is removed first, so the new one is the only one kept.
            AccountProcessor.insert(this, account);

            //process call web service booking list
            AsyncTaskGetBookingListByAccount asyncTaskGetBookingListByAccount = new AsyncTaskGetBookingListByAccount(this, this,false);
            // Uses the email and password of the entity just saved. The activity finishes right
            // after this call, without waiting for the booking request.
            asyncTaskGetBookingListByAccount.execute(account.getEmail(), account.getPassword(), "true");

            //result intent
            Intent resultIntent = new Intent();
            resultIntent.putExtra(RESULT_ADD_ACCOUNT, true);
            // Lets the calling screen know an account was created; the cancel button finishes
            // without setting this result.
            setResult(Activity.RESULT_OK, resultIntent);

            //finish with animation
            finishWithAnimation();
        } else {
            //show error dialog
            DialogUtils.showDialogError(this, asyncTaskCreateNewAccount.getError());
        }
    }

// LISTENERS
    /**
     * Set button add account click listener.
     */
    private void setButtonAddAccountClickListener() {
        buttonAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before anything else, including the offline error dialog.
                KeyboardUtils.hideKeyboard(AddAccountActivity.this);
                if (ConnectionUtils.isConnected(AddAccountActivity.this)) {

                    //get data
                    String email = editTextAddAccountEmail.getText().toString().trim();
                    // Stored in a field rather than a local so loadView can pass it to
                    // DTOtoEntity. Unlike the other inputs, it is not trimmed, so spaces count
                    // toward its length.
                    password = editTextAddAccountPassword.getText().toString();
                    String firstName = editTextAddAccountFirstName.getText().toString().trim();
                    String name = editTextAddAccountName.getText().toString().trim();
                    String birthString = textViewAddAccountDateOfBirth.getText().toString().trim();

                    //parse date of birth
                    Long birth = null;
                    // An empty birth text leaves birth null, which isDataValid reports as missing
                    // information.
                    if (!birthString.isEmpty()) {
                        birth = DateUtils.stringToDate(birthString, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE).getTime();
                    }

                    // isDataValid shows its own dialog on failure, so nothing else happens here
                    // when it returns false.
                    if (isDataValid(email, password, firstName, name, birth)) {
                        // ask server to add new account if data valid
                        showContentLoadingView();
                        asyncTaskCreateNewAccount = new AsyncTaskCreateNewAccount(AddAccountActivity.this, AddAccountActivity.this);
                        // This runs only when isDataValid passed, which requires a non-null birth,
                        // so unboxing birth below cannot fail. The local timestamp is converted to
                        // UTC and divided by 1000 to get seconds; for example, 946684800000 ms
                        // becomes 946684800.
                        asyncTaskCreateNewAccount.execute(new NewAccountSendDTO(email, password,
                                isMonsieur ? 0 : 1,
                                isMonsieur ? "M" : "Mme",
                                name, firstName,
                                DateUtils.timestampLocalToUTC(birth, DateUtils.TIME_ZONE_FRANCE) / 1000, "", "", "",
                                null, null, false));
                    }
                } else {
                    // When offline, no field is read and no request starts.
                    DialogUtils.showDialogError(AddAccountActivity.this, new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
                }
            }
        });
    }

    /**
     * Set button cancel click listener.
     */
    private void setButtonCancelClickListener() {
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithAnimation();
            }
        });
    }

    /**
     * Set gender widget clicks listeners.
     */
    private void setGendersClicksListeners() {
        relativeLayoutAddAccountMonsieur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMonsieur = true;
                // The flag passed to switchButtonLayouts is false when Monsieur is chosen and true
                // when Madame is chosen, with the same views in the same order.
                ButtonUtils.switchButtonLayouts(AddAccountActivity.this, false,
                        textViewAddAccountMadame, textViewAddAccountMonsieur, viewFooterMadame, viewFooterMonsieur);
            }
        });

        relativeLayoutAddAccountMadame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMonsieur = false;
                ButtonUtils.switchButtonLayouts(AddAccountActivity.this, true,
                        textViewAddAccountMadame, textViewAddAccountMonsieur, viewFooterMadame, viewFooterMonsieur);
            }
        });
    }

    /**
     * Set birth click listener.
     */
    private void setBirthClickListener() {
        textViewAddAccountDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePicker datePicker;
                View viewDatePickerDialog;
                //devices below v14 use a dedicated layout
                if (Build.VERSION.SDK_INT < 14) {// Old device view
                    // Below API level 14 a separate layout is used and no maximum date is set.
                    viewDatePickerDialog = LayoutInflater.from(AddAccountActivity.this).inflate(R.layout.dialog_date_picker_for_old_version, null);
                    datePicker = (DatePicker) viewDatePickerDialog.findViewById(R.id.datePicker);
                } else {// Normal device view
                    viewDatePickerDialog = LayoutInflater.from(AddAccountActivity.this).inflate(R.layout.dialog_date_picker, null);
                    datePicker = (DatePicker) viewDatePickerDialog.findViewById(R.id.datePicker);
                    //Max date for date picker dialog for account creation is yesterday
                    Calendar maxDateCalendar = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                    // The maximum date is one day before the current date in France time, so the
                    // picker cannot offer today or a future day.
                    maxDateCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    datePicker.setMaxDate(maxDateCalendar.getTime().getTime());
                    datePicker.setCalendarViewShown(false);
                }
                // A final copy is needed because the anonymous OK listener captures it.
                final DatePicker finalDatePicker = datePicker;
                //show date(birth) dialog picker
                new AlertDialog.Builder(AddAccountActivity.this)
                        .setView(viewDatePickerDialog)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // update text
                                int day = finalDatePicker.getDayOfMonth();
                                // DatePicker months are zero-based. The +1 here is undone by the
                                // -1 when the calendar is set, so picking March gives getMonth 2,
                                // then month 3, then calendar month 2.
                                int month = finalDatePicker.getMonth() + 1;
                                int year = finalDatePicker.getYear();
                                //Create calendar with 00h00 as hour
                                Calendar calendar = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                                // Sets only the date, hour and minute; seconds carry over from
                                // now, but only the day, month and year reach the text.
                                calendar.set(year, month - 1, day, 0, 0);
                                // Written with the same pattern that the create button later uses
                                // to parse this text.
                                textViewAddAccountDateOfBirth.setText(DateUtils.calendarToString(calendar, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));
                            }
                        })
                        .setNegativeButton("ANNULER", null)
                        .show();
            }
        });
    }

    /**
     * Check data given by user.
     */
    private boolean isDataValid(String email, String password, String firstName, String name, Long birth) {
        // Stays false unless every check passes; each call shows at most one dialog.
        boolean isValid = false;
        // CHECK NULL OR EMPTY ARGUMENTS
        if (!email.isEmpty() && !password.isEmpty() && !firstName.isEmpty() && !name.isEmpty() && birth != null) {
            // Set by the first failing check only; the order is name, first name, birth date,
            // email, then password.
            String message = null;
            //check name(last name)
            if (!FormatStringUtils.checkRegex(name, "^[^\\(\\):@\\#$%&_+*=~^'`“‘,.:;!?/\\{\\}\\[\\]<>0123456789]*$")) {
                // The character class rejects digits and the listed punctuation but not letters,
                // spaces or hyphens, so "Jean-Pierre" passes and "Dupont2" fails.
                message = "Un nom est incorrect. Veuillez ne pas utiliser de caractère spécial.";
                //check first name
            } else if (!FormatStringUtils.checkRegex(firstName, "^[^\\(\\):@\\#$%&_+*=~^'`“‘,.:;!?/\\{\\}\\[\\]<>0123456789]*$")) {
                message = "Un prénom est incorrect. Veuillez ne pas utiliser de caractère spécial.";
                //check date of birth
            } else if (new Date(birth).compareTo(DateUtils.stringToDate(DateUtils.dateToString(new Date(), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE)) >= 0) {
                // Today's date is formatted and parsed back to get midnight in France time. A
                // birth date equal to or after that is rejected, so a birth date of today gives
                // compareTo 0 and fails.
                message = "Votre date de naissance doit être inférieur à la date du jour. Veuillez la vérifier.";
                // CHECK EMAIL FORMAT
            } else if (!FormatStringUtils.checkRegex(email, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                message = "Votre adresse email est incorrecte. Veuillez la vérifier.";
                // CHECK PASSWORD FORMAT
            } else if (password.length() < 8 || password.length() > 16
                    || !FormatStringUtils.checkRegex(password, ".*[A-Z].*")
                    || !FormatStringUtils.checkRegex(password, ".*[0-9].*")
                    || FormatStringUtils.checkRegex(password, ".*[,.~].*")
                    ) {
                // The same password rule as the password change screen: 8 to 16 characters, at
                // least one uppercase letter and one digit, and none of ",", "." or "~".
                message = "Votre mot de passe est trop simple. Le mot de passe doit faire entre 8 et 16 caractères, inclure au moins une lettre majuscule et un caractère numérique. Il ne doit pas contenir de points (.), virgules (,) ou tildes (~).";
            }
            // IF ANY ERROR OCCURS
            if (message != null) {
                DialogUtils.showDialogError(this, new ErrorEntity("Erreur", message));
            } else {
                isValid = true;
            }
        }// ELSE SOME ARGUMENTS ARE EMPTY OR NULL
        else {
            // Shown when any of the four text fields is empty or no birth date was picked.
            DialogUtils.showDialogError(this, new ErrorEntity("Informations manquantes", "Certaines informations sont manquantes. Veuillez vérifier que tous les champs ont été renseignés."));
        }
        return isValid;
    }
}
