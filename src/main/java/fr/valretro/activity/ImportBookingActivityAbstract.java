/*
 * Screen for importing an existing train booking by one of three routes: a six-character booking
 * id with an email, the same id with first and last name, or an email with a travel date and two
 * stations picked in ChoiceDestinationActivity. Each route validates its fields, saves the email
 * where one is given, builds a GetBookingSendDTO and passes it to importDV, which runs
 * AsyncTaskGetBooking with this activity as listener. Both that task and AsyncTaskLogOnAnonymous
 * report back through loadView, which tells them apart by result type and by whether
 * asyncTaskLogOnAnonymous is set. On success finishImport sets the result, adds the alarm and,
 * when seats are undefined, asks for an anonymous signature first and then opens the seat map. The
 * progress bar stays visible from a submit click until the last pending callback resolves.
 */
package fr.valretro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.enumeration.EnumMessageToDisplayType;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.MessageToDisplay;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.receiver.WingitAlarmReceiver;
import fr.valretro.rest.asynctask.AsyncTaskGetBooking;
import fr.valretro.rest.asynctask.AsyncTaskLogOnAnonymous;
import fr.valretro.utility.ActivityUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatStringUtils;
import fr.valretro.utility.KeyboardUtils;
import fr.valretro.utility.TrajetUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements ListenerContentWebService so that the booking request and the anonymous logon both
 * deliver into the single loadView method.
 */
public class ImportBookingActivityAbstract extends GenericBackActivity implements ListenerContentWebService
{
    // region Constants

    public static final String RESULT_IMPORT = "result_import";
    /**
     * Result extras read in onActivityResult. A side is updated only when both its display-name
     * key and its station-code key are present.
     */
    public static final String EXTRA_RESULT_DESTINATION_DEPARTURE = "extra_result_destination_departure";
    public static final String EXTRA_RESULT_DESTINATION_ARRIVAL = "extra_result_destination_arrival";
    public static final String EXTRA_RESULT_STATION_DEPARTURE = "extra_result_station_departure";
    public static final String EXTRA_RESULT_STATION_ARRIVAL = "extra_result_station_arrival";

    // endregion

    // region Members

    // VIEW
    private View linearLayoutImportBookingMailContent;
    private ImageView imageViewImportBookingMailDeroulant;
    private EditText editTextIdBooking;
    private EditText editTextEmail;

    private TextView textviewImportBookingForget;
    private TextView textviewImportBookingName;
    private TextView textviewImportBookingDv;

    private EditText editTextImportBookingPrenomIdBooking;
    private EditText editTextImportBookingPrenomPrenom;
    private EditText editTextImportBookingPrenomNom;
    private View linearLayoutImportBookingPrenomContent;
    private ImageView imageViewImportBookingPrenomDeroulant;

    private EditText editTextImportBookingForgetEmail;
    private EditText textViewImportBookingForgetDate;
    private TextView textViewImportBookingForgetReservationDepart;
    private TextView textViewImportBookingForgetReservationArrivee;
    private View linearLayoutImportBookingForgetContent;
    private ImageView imageViewImportBookingForgetDeroulant;

    // OTHER
    private WingitAlarmReceiver alarm;
    /**
     * Travel date for the no-booking-id route. It starts at the current France-zone time, is
     * changed in place by the picker's OK button, and is sent as epoch seconds.
     */
    private Date doB;
    /**
     * Null until a departure is returned by the station chooser. The submit handler treats null
     * and empty the same way.
     */
    private String codeStationDeparture;
    private String codeStationArrival;
    private String stationDeparture;
    private String stationArrival;
    /**
     * Set while a booking request is in flight. loadView reads its error in the fallback branch
     * and then clears it.
     */
    protected AsyncTaskGetBooking asyncTaskGetBooking;
    /**
     * Non-null only between openSeatMap and its loadView callback. While set, it routes loadView's
     * result to the signature branch and stops finishImport and loadView from finishing the screen
     * or hiding the progress bar.
     */
    private AsyncTaskLogOnAnonymous asyncTaskLogOnAnonymous;
    private String PREF_LAST_IMPORT_EMAIL = "last_import_email";
    /**
     * Built in finishImport and read again when the signature arrives, to fill the seat-map
     * search.
     */
    private Reservation reservation;

    // endregion

    // region Activity life cycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_booking);

        findViews();

        initProgressBar();

        setupActionBar("J'IMPORTE MA RÉSERVATION");

        // The three set-up calls must all run before any section toggle is clicked. closeAllLayout
        // uses layout and arrow fields that importByDVandFirstname and importIfNoDV assign, not
        // findViews.
        importByDVandMail();

        importByDVandFirstname();

        importIfNoDV();

        // Runs after findViews, so the two email fields already exist when they are prefilled.
        setPlaceHolder();

        setAccessibility();
    }


    // endregion

    // region Activity

    private void findViews()
    {
        // Only some views are looked up here. The collapsible sections and the station labels are
        // found later in the import set-up methods.
        linearLayoutImportBookingMailContent = findViewById(R.id.linearLayoutImportBookingMailContent);
        imageViewImportBookingMailDeroulant = (ImageView) findViewById(R.id.imageViewImportBookingMailDeroulant);

        editTextIdBooking = (EditText) findViewById(R.id.editTextIdBooking);
        editTextEmail = (EditText) findViewById(R.id.editTextMail);

        textviewImportBookingForget = (TextView) findViewById(R.id.textviewImportBookingForget);
        textviewImportBookingName = (TextView) findViewById(R.id.textviewImportBookingName);
        textviewImportBookingDv = (TextView) findViewById(R.id.textviewImportBookingDv);

        editTextImportBookingPrenomIdBooking = (EditText) findViewById(R.id.editTextImportBookingPrenomIdBooking);
        editTextImportBookingPrenomPrenom = (EditText) findViewById(R.id.editTextImportBookingPrenomPrenom);
        editTextImportBookingPrenomNom = (EditText) findViewById(R.id.editTextImportBookingPrenomNom);

        editTextImportBookingForgetEmail = (EditText) findViewById(R.id.editTextImportBookingForgetEmail);
        textViewImportBookingForgetDate = (EditText) findViewById(R.id.textViewImportBookingForgetDate);
    }

    private void importByDVandMail()
    {
        findViewById(R.id.buttonImportMBillets).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The bar is shown before validation. Every rejection goes through
                // showDialogError, which hides it again.
                progressBarView.setVisibility(View.VISIBLE);

                KeyboardUtils.hideKeyboard(ImportBookingActivityAbstract.this);

                // Uppercased before checking, so "abc123" and "ABC123" both become ABC123 and pass
                // the exact-length test of 6.
                String idBooking = editTextIdBooking.getText().toString().toUpperCase();
                String email = editTextEmail.getText().toString();

                // Emptiness is tested first, so a blank field gives the "missing" message rather
                // than a format error.
                if ((idBooking.equals("")) || (email.equals("")))
                {
                    showDialogError(new ErrorEntity("Informations manquantes", "Certaines informations sont manquantes. Veuillez vérifier que tous les champs ont été renseignés."));
                }
                else
                {
                    String messageError = null;
                    if (!FormatStringUtils.checkRegex(email, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
                        messageError = "Email non valide";
                    else if (idBooking.length() != 6)
                        messageError = "Dossier voyageur incorrect";

                    if (messageError != null)
                    {
                        showDialogError(new ErrorEntity("Erreur de saisie", messageError));
                    }
                    else
                    {
                        // The email is saved once it is valid, before the request runs, so it is
                        // kept even if the import then fails.
                        saveLastEmail(email);

                        GetBookingSendDTO getBookingSendDTO = new GetBookingSendDTO(email, idBooking);
                        importDV(getBookingSendDTO);
                    }
                }
            }
        });

        // Initial description, set here rather than in setAccessibility. closeAllLayout later
        // replaces it with the collapsed-state text.
        textviewImportBookingDv.setContentDescription(getString(R.string.accessibility_import_dv));
        findViewById(R.id.buttonImportBookingEmailDeroulant).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Accordion behaviour: closeAllLayout collapses all three sections and resets
                // their arrows and descriptions, then only this section is expanded.
                closeAllLayout();
                textviewImportBookingDv.setContentDescription(getString(R.string.import_by_dv));
                linearLayoutImportBookingMailContent.setVisibility(View.VISIBLE);
                imageViewImportBookingMailDeroulant.setImageResource(R.drawable.ic_arrow_top_reservation);
                textviewImportBookingDv.setContentDescription(getString(R.string.accessibility_import_dv));
            }
        });
    }

    private void importByDVandFirstname()
    {
        findViewById(R.id.buttonImportBookingPrenom).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                progressBarView.setVisibility(View.VISIBLE);

                KeyboardUtils.hideKeyboard(ImportBookingActivityAbstract.this);

                String idBooking = editTextImportBookingPrenomIdBooking.getText().toString().toUpperCase();
                String prenom = editTextImportBookingPrenomPrenom.getText().toString();
                String nom = editTextImportBookingPrenomNom.getText().toString();
                
                // This route has no email, so apart from emptiness only the id length is checked.
                // The names are sent as typed, with no case change.
                if((idBooking.equals("")) || (prenom.equals("")) || (nom.equals("")))
                {
                    showDialogError(new ErrorEntity("Informations manquantes", "Certaines informations sont manquantes. Veuillez vérifier que tous les champs ont été renseignés."));
                }
                else
                {
                    String messageError = null;
                    if (idBooking.length() != 6)
                        messageError = "Dossier voyageur incorrect";

                    if (messageError != null)
                    {
                        showDialogError(new ErrorEntity("Erreur de saisie", messageError));
                    }
                    else
                    {
                        // Constructor form for first name, last name and booking id.
                        GetBookingSendDTO getBookingSendDTO = new GetBookingSendDTO(prenom, nom, idBooking);
                        importDV(getBookingSendDTO);
                    }
                }
            }
        });

        // Assigned here rather than in findViews. closeAllLayout dereferences them, so this method
        // must have run before any toggle click.
        linearLayoutImportBookingPrenomContent = findViewById(R.id.linearLayoutImportBookingPrenomContent);
        imageViewImportBookingPrenomDeroulant = (ImageView) findViewById(R.id.imageViewImportBookingPrenomDeroulant);
        findViewById(R.id.buttonImportBookingPrenomDeroulant).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Same accordion step as the email section: collapse everything, then expand only
                // the name section.
                closeAllLayout();
                linearLayoutImportBookingPrenomContent.setVisibility(View.VISIBLE);
                imageViewImportBookingPrenomDeroulant.setImageResource(R.drawable.ic_arrow_top_reservation);
                textviewImportBookingName.setContentDescription(getString(R.string.accessibility_import_name));
            }
        });
    }

    private void importIfNoDV()
    {
        // For import by date
        doB = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTime();
        // The date field is an EditText, but clicking it opens a date dialog that writes the
        // formatted date into it.
        textViewImportBookingForgetDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                View picker;
                DatePicker datePicker;
                // Below API 14 an alternative layout is used and no minimum date is set. From 14
                // up, days before the current France-zone moment, less one second, cannot be
                // picked and the calendar view is hidden.
                if (Build.VERSION.SDK_INT<14)
                {
                    picker = LayoutInflater.from(ImportBookingActivityAbstract.this).inflate(R.layout.dialog_date_picker_for_old_version, null);
                    datePicker = (DatePicker) picker.findViewById(R.id.datePicker);
                }
                else
                {
                    picker = LayoutInflater.from(ImportBookingActivityAbstract.this).inflate(R.layout.dialog_date_picker, null);
                    datePicker = (DatePicker) picker.findViewById(R.id.datePicker);
                    Calendar cal = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                    cal.add(Calendar.SECOND, -1);
                    datePicker.setMinDate(cal.getTime().getTime());
                    datePicker.setCalendarViewShown(false);
                }

                // The picker opens on the last confirmed date, or on today before any choice, read
                // through a default-zone Calendar.
                Calendar doBCalendar = Calendar.getInstance();
                doBCalendar.setTime(doB);
                datePicker.updateDate(doBCalendar.get(Calendar.YEAR), doBCalendar.get(Calendar.MONTH), doBCalendar.get(Calendar.DAY_OF_MONTH));

                // Final copy so the anonymous OK listener can read the picker.
                final DatePicker pickerView = datePicker;

                new AlertDialog.Builder(ImportBookingActivityAbstract.this).setView(picker)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                DatePicker datePicker = pickerView;
                                int day = datePicker.getDayOfMonth();
                                int month = (datePicker.getMonth() + 1);
                                int year = datePicker.getYear();

                                Calendar calendar = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                                // Calendar months are zero-based, so the +1 above is undone here:
                                // picking 15 March 2024 gives set(2024, 2, 15, 7, 0). Only the
                                // fields up to the minute are set, so seconds and milliseconds
                                // keep their current values. The calendar uses the France zone,
                                // like the label.
                                calendar.set(year, month - 1, day, 7, 0);

                                // Formats the chosen day as dd/MM/yyyy in the France zone for the
                                // label. The submit handler checks this label only for emptiness.
                                String date = DateUtils.calendarToString(calendar, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE);

                                // doB is updated in place, so the field keeps the same Date object
                                // and the submit handler reads the newest choice.
                                doB.setTime(calendar.getTimeInMillis());
                                textViewImportBookingForgetDate.setText(date);
                            }
                        })
                        .setNegativeButton("ANNULER", null)
                        .show();
            }
        });

        findViewById(R.id.buttonImportBookingForget).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                progressBarView.setVisibility(View.VISIBLE);

                KeyboardUtils.hideKeyboard(ImportBookingActivityAbstract.this);

                String mail = editTextImportBookingForgetEmail.getText().toString();
                // Requires the date label, both station codes and the email. doB itself is never
                // null here because importIfNoDV set it.
                String date = textViewImportBookingForgetDate.getText().toString();

                // Stations stay null until chosen in ChoiceDestinationActivity
                if (mail.equals("") || date.equals("")
                        || codeStationDeparture == null || codeStationDeparture.equals("")
                        || codeStationArrival == null || codeStationArrival.equals(""))
                {
                    showDialogError(new ErrorEntity("Informations manquantes", "Certaines informations sont manquantes. Veuillez vérifier que tous les champs ont été renseignés."));
                }
                else
                {
                    saveLastEmail(mail);

                    // Milliseconds become whole seconds by integer division: 1710482400000 ms
                    // gives 1710482400. Argument order is email, arrival code, seconds, departure
                    // code.
                    GetBookingSendDTO getBookingSendDTO = new GetBookingSendDTO(mail, codeStationArrival, doB.getTime() / 1000, codeStationDeparture);
                    importDV(getBookingSendDTO);
                }
            }
        });

        // Also assigns the two station labels that onActivityResult writes to, so it must run
        // before any chooser result comes back.
        addTrainStationClickListeners();

        linearLayoutImportBookingForgetContent = findViewById(R.id.linearLayoutImportBookingForgetContent);
        imageViewImportBookingForgetDeroulant = (ImageView) findViewById(R.id.imageViewImportBookingForgetDeroulant);
        findViewById(R.id.buttonImportBookingForgetDeroulant).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeAllLayout();
                linearLayoutImportBookingForgetContent.setVisibility(View.VISIBLE);
                imageViewImportBookingForgetDeroulant.setImageResource(R.drawable.ic_arrow_top_reservation);
                textviewImportBookingForget.setContentDescription(getString(R.string.accessibility_import_forget));
            }
        });
    }

    private void addTrainStationClickListeners()
    {
        textViewImportBookingForgetReservationDepart = (TextView) findViewById(R.id.textViewImportBookingForgetReservationDepart);
        textViewImportBookingForgetReservationArrivee = (TextView) findViewById(R.id.textViewImportBookingForgetReservationArrivee);

        // Both choosers use request code 1. onActivityResult tells departure from arrival by the
        // extras keys returned, not by the code.
        findViewById(R.id.textViewImportBookingForgetReservationDepart).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentChoiceDeparture = new Intent(ImportBookingActivityAbstract.this, ChoiceDestinationActivity.class);
                // true asks for the departure side, false in the arrival listener below for the
                // arrival side.
                intentChoiceDeparture.putExtra("extra_is_to_go", true);
                intentChoiceDeparture.putExtra("want_tops", false);
                intentChoiceDeparture.putExtra("want_preview", false);
                startActivityForResult(intentChoiceDeparture, 1);

                overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
            }
        });

        findViewById(R.id.textViewImportBookingForgetReservationArrivee).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentChoiceArrival = new Intent(ImportBookingActivityAbstract.this, ChoiceDestinationActivity.class);
                intentChoiceArrival.putExtra("extra_is_to_go", false);
                intentChoiceArrival.putExtra("want_tops", false);
                intentChoiceArrival.putExtra("want_preview", false);
                startActivityForResult(intentChoiceArrival, 1);

                overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
            }
        });
    }

    private void closeAllLayout()
    {
        // Collapses all three sections, points every arrow down and sets each header to its
        // collapsed-state description. The toggle listeners then reopen one.
        linearLayoutImportBookingForgetContent.setVisibility(View.GONE);
        linearLayoutImportBookingPrenomContent.setVisibility(View.GONE);
        linearLayoutImportBookingMailContent.setVisibility(View.GONE);

        imageViewImportBookingMailDeroulant.setImageResource(R.drawable.ic_arrow_bottom_reservation);
        imageViewImportBookingPrenomDeroulant.setImageResource(R.drawable.ic_arrow_bottom_reservation);
        imageViewImportBookingForgetDeroulant.setImageResource(R.drawable.ic_arrow_bottom_reservation);

        textviewImportBookingDv.setContentDescription(getString(R.string.accessibility_import_dv_button));
        textviewImportBookingName.setContentDescription(getString(R.string.accessibility_import_name_button));
        textviewImportBookingForget.setContentDescription(getString(R.string.accessibility_import_forget_button));
    }

    private void setPlaceHolder()
    {
        // The last saved import email is the default, but a stored account's email replaces it.
        // With neither, both fields get an empty string.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String email = sp.getString(PREF_LAST_IMPORT_EMAIL, "");

        Account account = AccountProcessor.get(this);
        if(account != null)
        {
            email = account.getEmail();
        }

        ((EditText)findViewById(R.id.editTextImportBookingForgetEmail)).setText(email);
        ((EditText)findViewById(R.id.editTextMail)).setText(email);
    }

    private void saveLastEmail(String email)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() writes asynchronously, so the value is visible to the next setPlaceHolder
        // without blocking the click handler.
        sp.edit().putString(PREF_LAST_IMPORT_EMAIL, email).apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, such as when the chooser is closed without a pick, is ignored.
        // Each side is updated independently, so choosing an arrival leaves an earlier departure
        // in place.
        if(requestCode == 1 && data != null && data.getExtras() != null)
        {
            if(data.getExtras().containsKey(EXTRA_RESULT_DESTINATION_DEPARTURE) && data.getExtras().containsKey(EXTRA_RESULT_STATION_DEPARTURE))
            {
                stationDeparture = data.getStringExtra(EXTRA_RESULT_DESTINATION_DEPARTURE);
                codeStationDeparture = data.getStringExtra(EXTRA_RESULT_STATION_DEPARTURE);
                // Only the label is uppercased. The station code is kept as returned.
                textViewImportBookingForgetReservationDepart.setText(stationDeparture.toUpperCase());
            }

            if(data.getExtras().containsKey(EXTRA_RESULT_DESTINATION_ARRIVAL) && data.getExtras().containsKey(EXTRA_RESULT_STATION_ARRIVAL))
            {
                stationArrival = data.getStringExtra(EXTRA_RESULT_DESTINATION_ARRIVAL);
                codeStationArrival = data.getStringExtra(EXTRA_RESULT_STATION_ARRIVAL);
                textViewImportBookingForgetReservationArrivee.setText(stationArrival.toUpperCase());
            }
        }
    }

    protected void showDialogError(ErrorEntity error)
    {
        // Hides the progress bar before showing the dialog. Validation and offline failures rely
        // on this to clear the bar that their click handler showed.
        progressBarView.setVisibility(View.GONE);
        DialogUtils.showDialogError(this, error);
    }

    protected void finishImport()
    {
        // Uses editTextIdBooking for all three routes. loadView has just written the booking's id
        // into it, so the name and date routes, which enter the id elsewhere or not at all, still
        // build the right Reservation.
        reservation = new Reservation(this, editTextIdBooking.getText().toString().toUpperCase());

        if (!TrajetUtils.areSeatsDefined(reservation) && !TrajetUtils.isInBaaState(reservation))
        {
            // Reached only when seats are undefined and isInBaaState is false. openSeatMap sets
            // asyncTaskLogOnAnonymous, which makes the check below skip finishing, so the screen
            // stays open until the signature arrives.
            openSeatMap();
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra(RESULT_IMPORT, true);

        setResult(RESULT_OK, returnIntent);

        // The result and the alarm are set before the possible seat-map detour, so they also apply
        // when the logon later fails and the screen closes from its error dialog.
        WingitAlarmReceiver.addAlarm(this);

        if (asyncTaskLogOnAnonymous == null)
        {
            finishWithAnimation();
        }
    }

    // endregion

    // region View

    protected void importDV(GetBookingSendDTO getBookingSendDTO)
    {
        // When offline no task is created and an error dialog hides the progress bar.
        // asyncTaskGetBooking keeps whatever value it had.
        if(ConnectionUtils.isConnected(this))
        {
            asyncTaskGetBooking = new AsyncTaskGetBooking(this, this);
            asyncTaskGetBooking.execute(getBookingSendDTO);
        }
        else
        {
            showDialogError(new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
        }
    }

    @Override
    public void loadView(Object obj)
    {
        // The branch depends on the result. A BookingDTO means a successful import. Otherwise a
        // pending logon means obj is the signature string or null. Failing both, it was a failed
        // booking request, whose error is shown only if it carries a message.
        if(obj != null && obj instanceof BookingDTO)
        {
            Booking booking = BookingProcessor.bookingDTOToBooking((BookingDTO) obj);
            // Writes the booking's own id into the first form's field, which finishImport reads
            // afterwards.
            editTextIdBooking.setText(booking.getNumeroDV());
            // Takes the first IMPORT-type message, if any. With one, finishImport waits until its
            // dialog button is pressed.
            MessageToDisplay message = booking.getMessageToDisplays(this, EnumMessageToDisplayType.IMPORT, 0);

            if (message != null)
            {
                message.display(this, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finishImport();
                            }
                        });
            }
            else
            {
                finishImport();
            }
        }
        else if(asyncTaskLogOnAnonymous != null)
        {
            // Cast without a type check. A non-null string is the signature, and null means the
            // logon failed and its error comes from the task.
            String signature = (String) obj;

            if(signature != null)
            {
                progressBarView.setVisibility(View.GONE);

                ReservationSearch reservationSearch = new ReservationSearch(reservation);
                reservationSearch.setAfterSell(true);
                reservationSearch.setSignatureToken(signature);
                // Outbound seat placements are always set. Return placements are added only when
                // the reservation has a return leg.
                reservationSearch.setListSeatPlacementGo(TrajetUtils.getSeatPlacements(reservation.getAller()));
                if(reservation.hasRetour())
                {
                    reservationSearch.setListSeatPlacementReturn(TrajetUtils.getSeatPlacements(reservation.getRetour()));
                }

                ActivityUtils.openSeatMapActivity(this, reservationSearch);
                // finishImport skipped finishing because the logon was pending, so the screen
                // closes here after the seat map is opened.
                finishWithAnimation();
            }
            else
            {
                progressBarView.setVisibility(View.GONE);
                DialogUtils.showDialogErrorCustomListener(this, asyncTaskLogOnAnonymous.getError(), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finishWithAnimation();
                            }
                        });
            }

            // Cleared after either outcome so that a later callback is not taken for a signature
            // and the progress bar is hidden below.
            asyncTaskLogOnAnonymous = null;
        }
        else if(asyncTaskGetBooking.getError() != null && asyncTaskGetBooking.getError().hasMessage())
        {
            DialogUtils.showDialogError(this, asyncTaskGetBooking.getError());
        }

        // Cleared and the progress bar hidden on every branch, including after the logon callback,
        // but not while the logon started by finishImport is pending.
        asyncTaskGetBooking = null;

        if (asyncTaskLogOnAnonymous == null)
        {
            progressBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress bar and requests an anonymous signature. Its result comes back through
     * loadView, where the field being non-null selects the seat-map branch.
     */
    public void openSeatMap()
    {
        progressBarView.setVisibility(View.VISIBLE);
        // Assigned before execute and before finishImport reaches its null check, so that check
        // sees it and leaves the screen open.
        asyncTaskLogOnAnonymous = new AsyncTaskLogOnAnonymous(this, this);
        asyncTaskLogOnAnonymous.execute();
    }

    // endregion

    private void setAccessibility()
    {
        // The input fields reuse their hint strings as screen-reader descriptions. Section header
        // descriptions are set by the toggle handlers and closeAllLayout instead.
        editTextIdBooking.setContentDescription(getString(R.string.hint_dv));
        editTextEmail.setContentDescription(getString(R.string.hint_mail));

        editTextImportBookingPrenomIdBooking.setContentDescription(getString(R.string.hint_dv));
        editTextImportBookingPrenomPrenom.setContentDescription(getString(R.string.hint_firstname));
        editTextImportBookingPrenomNom.setContentDescription(getString(R.string.hint_lastname));

        editTextImportBookingForgetEmail.setContentDescription(getString(R.string.hint_mail));
    }
}
