/*
 * Adds a new favourite traveller or edits or deletes an existing one, depending on whether a
 * traveller arrived in the launching intent's extras. onCreate fills the form in edit mode and
 * wires the civility toggles, the birth-date dialog and the save and delete buttons. Saving reads
 * the fields into nom and prenom, validates them through verifyEntries, and starts an add or a
 * modify task. Deleting starts a delete task. Each task reports back to loadView, which hides the
 * progress bar and either finishes the screen or shows the failed task's error.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.enumeration.EnumPassengerType;
import fr.valretro.library.typefaced.TypefacedEditText;
import fr.valretro.library.typefaced.TypefacedTextView;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dto.FavoriteTravelerDTO;
import fr.valretro.model.dto.GetVoyageurDTO;
import fr.valretro.model.dto.VoyageurDeleteSendDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.rest.asynctask.AsyncTaskAddVoyageur;
import fr.valretro.rest.asynctask.AsyncTaskDeleteVoyageur;
import fr.valretro.rest.asynctask.AsyncTaskModifyVoyageur;
import fr.valretro.utility.ButtonUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatStringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the listener passed to every web-service task it starts, so results come back through
 * loadView.
 */
public class FavoritesTravelersActivity extends GenericBackActivity implements ListenerContentWebService {

    /**
     * Extras key under which callers put a serialized GetVoyageurDTO to open the screen in edit
     * mode.
     */
    public static final String EXTRA_VOYAGEUR = "extra_voyageur";

    /**
     * Loaded from AccountProcessor in onCreate; while it is null, updateVoyageur does nothing.
     */
    private Account account;
    /**
     * Stays null in create mode; its presence also picks the button label, the visible delete
     * button and which DTO fields updateVoyageur sends.
     */
    private GetVoyageurDTO voyageur;
    /**
     * Holds the birth date in milliseconds and is changed in place with setTime. It starts at the
     * current time, so in create mode it has no meaning until the dialog sets it.
     */
    private final Date doB = new Date();
    /**
     * Filled from the edit texts at the start of each save so that verifyEntries and the DTO see
     * the same values.
     */
    private String nom;
    private String prenom;

    private RelativeLayout relativeLayoutFavoritesTravelersMonsieur;
    private RelativeLayout relativeLayoutFavoritesTravelersMadame;
    private TextView textViewFavoritesTravelersMonsieur;
    private TextView textViewFavoritesTravelersMadame;
    private View viewFooterMonsieur;
    private View viewFooterMadame;
    private TypefacedEditText editTextFavoritesTravelersPrenom;
    private TypefacedEditText editTextFavoritesTravelersNom;
    private TypefacedTextView textViewFavoritesTravelersNaissance;

    private Activity activity;
    /**
     * Chooses the civility code sent to the server: true gives "M", false gives "Mme".
     */
    private boolean isMonsieur = true;

    /**
     * At most one of these drives an error dialog in loadView, checked in the order add, modify,
     * delete.
     */
    private AsyncTaskAddVoyageur asyncTaskAddVoyageur;
    private AsyncTaskModifyVoyageur asyncTaskModifyVoyageur;
    private AsyncTaskDeleteVoyageur asyncTaskDeleteVoyageur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorites_travelers);

        activity = this;

        editTextFavoritesTravelersPrenom = (TypefacedEditText) findViewById(R.id.editTextFavoritesTravelersPrenom);
        editTextFavoritesTravelersNom = (TypefacedEditText) findViewById(R.id.editTextFavoritesTravelersNom);
        textViewFavoritesTravelersNaissance = (TypefacedTextView) findViewById(R.id.textViewFavoritesTravelersNaissance);
        relativeLayoutFavoritesTravelersMonsieur = (RelativeLayout) findViewById(R.id.relativeLayoutFavoritesTravelersMonsieur);
        relativeLayoutFavoritesTravelersMadame = (RelativeLayout) findViewById(R.id.relativeLayoutFavoritesTravelersMadame);
        viewFooterMonsieur = findViewById(R.id.viewFooterMonsieur);
        viewFooterMadame = findViewById(R.id.viewFooterMadame);
        textViewFavoritesTravelersMonsieur = (TextView) findViewById(R.id.textViewFavoritesTravelersMonsieur);
        textViewFavoritesTravelersMadame = (TextView) findViewById(R.id.textViewFavoritesTravelersMadame);

        // Récupération du voyageur si existant
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            voyageur = (GetVoyageurDTO) extra.getSerializable(EXTRA_VOYAGEUR);
        }

        if (voyageur == null) {
            setupActionBar("NOUVEAU VOYAGEUR");
            findViewById(R.id.linearLayoutFavoritesTravelersButtonDelete).setVisibility(View.GONE);
            findViewById(R.id.splitterButtonDelete).setVisibility(View.GONE);
        } else {
            // Edit mode: the action bar shows the first name in capitals and the save button is
            // relabelled.
            setupActionBar(voyageur.getPrenom().toUpperCase());
            ((TypefacedTextView) findViewById(R.id.textViewFavoritesTravelersSave)).setText("JE MODIFIE CE VOYAGEUR");
            editTextFavoritesTravelersPrenom.setText(voyageur.getPrenom());
            editTextFavoritesTravelersNom.setText(voyageur.getNom());
            // The DTO stores the birth date in seconds, so it is scaled to milliseconds; for
            // example 631152000 becomes 631152000000.
            doB.setTime(voyageur.getDOB() * 1000L);
            textViewFavoritesTravelersNaissance.setText(DateUtils.dateToString(doB, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));

            // Any civility other than "M" is shown as Madame, so the switch below receives true
            // exactly when isMonsieur is false.
            isMonsieur = voyageur.getCivilite().equals("M");
            ButtonUtils.switchButtonLayouts(this, !voyageur.getCivilite().equals("M"), textViewFavoritesTravelersMadame, textViewFavoritesTravelersMonsieur, viewFooterMadame, viewFooterMonsieur);

            findViewById(R.id.linearLayoutFavoritesTravelersButtonDelete).setVisibility(View.VISIBLE);
            findViewById(R.id.relativeLayoutFavoritesTravelersButtonDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears a previous modify task so that a stale modify error cannot be shown
                    // for this delete's result.
                    asyncTaskModifyVoyageur = null;
                    asyncTaskDeleteVoyageur = new AsyncTaskDeleteVoyageur(FavoritesTravelersActivity.this, FavoritesTravelersActivity.this);
                    asyncTaskDeleteVoyageur.execute(new VoyageurDeleteSendDTO(voyageur.getOwnerEmail(), voyageur.getId()));
                    progressBarView.setVisibility(View.VISIBLE);
                }
            });
        }

        // Read after the intent handling; the save handler set up below depends on it.
        this.account = AccountProcessor.get(this);

        setCalendar();

        findViewById(R.id.relativeLayoutFavoritesTravelersSave).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                updateVoyageur();
            }
        });

        relativeLayoutFavoritesTravelersMonsieur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMonsieur = true;
                ButtonUtils.switchButtonLayouts(activity, false, textViewFavoritesTravelersMadame, textViewFavoritesTravelersMonsieur, viewFooterMadame, viewFooterMonsieur);
            }
        });

        relativeLayoutFavoritesTravelersMadame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMonsieur = false;
                ButtonUtils.switchButtonLayouts(activity, true, textViewFavoritesTravelersMadame, textViewFavoritesTravelersMonsieur, viewFooterMadame, viewFooterMonsieur);
            }
        });
    }

    private void setCalendar() {

        textViewFavoritesTravelersNaissance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View view;
                final DatePicker picker;

                // Below API 14 a separate layout is used and the calendar-view and minimum-date
                // setters are skipped.
                if (Build.VERSION.SDK_INT < 14) {
                    view = LayoutInflater.from(FavoritesTravelersActivity.this).inflate(R.layout.dialog_date_picker_for_old_version, null);
                    picker = (DatePicker) view.findViewById(R.id.datePicker);
                } else {
                    view = LayoutInflater.from(FavoritesTravelersActivity.this).inflate(R.layout.dialog_date_picker, null);
                    picker = (DatePicker) view.findViewById(R.id.datePicker);
                    picker.setCalendarViewShown(false);
                    // The constant is a seconds value; setMinDate expects milliseconds, so it is
                    // multiplied by 1000.
                    long mindate = -2082844800L;
                    mindate *= 1000L;
                    picker.setMinDate(mindate);
                }

                // Opens the picker on the current doB, which in create mode is today until a date
                // has been chosen.
                Calendar doBCalendar = Calendar.getInstance();
                doBCalendar.setTime(doB);
                picker.updateDate(doBCalendar.get(Calendar.YEAR), doBCalendar.get(Calendar.MONTH), doBCalendar.get(Calendar.DAY_OF_MONTH));

                new AlertDialog.Builder(FavoritesTravelersActivity.this)
                        .setView(view)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final int day = picker.getDayOfMonth();
                                // DatePicker months are zero-based; the value is raised by one
                                // here and lowered again in calendar.set, so July (6) becomes 7
                                // and then 6 again.
                                final int month = picker.getMonth() + 1;
                                final int year = picker.getYear();

                                // Formatting to "dd/MM/yyyy" and parsing back drops the seconds
                                // and milliseconds left over from the current time. For example,
                                // 14/07/1990 is stored as midnight of that day in the France time
                                // zone.
                                Calendar calendar = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                                calendar.set(year, month - 1, day, 0, 0);
                                String date = DateUtils.calendarToString(calendar, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE);
                                doB.setTime(DateUtils.stringToDate(date, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE).getTime());
                                textViewFavoritesTravelersNaissance.setText(date);
                            }
                        })
                        .setNegativeButton("ANNULER", null)
                        .show();
            }
        });

    }

    public void updateVoyageur() {
        // The doB check cannot fail because the field is final and initialised; only a missing
        // account stops the save.
        if (account != null && doB != null) {

            nom = editTextFavoritesTravelersNom.getText().toString();
            prenom = editTextFavoritesTravelersPrenom.getText().toString();
            // verifyEntries shows its own dialog on failure, so nothing more is done here in that
            // case.
            if (verifyEntries()) {
                if (ConnectionUtils.isConnected(this)) {

                    final Boolean isOwner;
                    // Marks the traveller as the account holder when the last name, first name and
                    // birth date (compared in whole seconds of the local timestamp) all match the
                    // account.
                    isOwner = account.getNom().equals(nom) && account.getPrenom().equals(prenom) && account.getdOB() == doB.getTime()/1000;

                    // Create mode sends the customer id for three of the DTO arguments and the
                    // adult passenger type.
                    if (voyageur == null) {
                        FavoriteTravelerDTO favoriteTravelerDTO;
                        // The birth date goes out as UTC seconds after conversion from France
                        // local time, unlike the local value used for isOwner above.
                        favoriteTravelerDTO = new FavoriteTravelerDTO((isMonsieur) ? "M" : "Mme",
                                account.getCustomerId(),
                                DateUtils.timestampLocalToUTC(doB.getTime(), DateUtils.TIME_ZONE_FRANCE) / 1000,
                                account.getCustomerId(),
                                account.getCustomerId(),
                                nom,
                                isOwner,
                                account.getEmail(),
                                EnumPassengerType.ADT.getValue(),
                                prenom
                        );

                        asyncTaskAddVoyageur = new AsyncTaskAddVoyageur(this, this);
                        asyncTaskAddVoyageur.execute(favoriteTravelerDTO);
                        progressBarView.setVisibility(View.VISIBLE);
                    } else {
                        FavoriteTravelerDTO favoriteTravelerDTO;
                        // Edit mode keeps the traveller's existing favourite order, id and
                        // passenger type, and changes only the names, civility, birth date and
                        // owner flag.
                        favoriteTravelerDTO = new FavoriteTravelerDTO((isMonsieur) ? "M" : "Mme",
                                account.getCustomerId(),
                                DateUtils.timestampLocalToUTC(doB.getTime(), DateUtils.TIME_ZONE_FRANCE) / 1000,
                                voyageur.getFavorisOrdre(),
                                voyageur.getId(),
                                nom,
                                isOwner,
                                account.getEmail(),
                                voyageur.getPassengerType(),
                                prenom
                        );

                        // Dropping any earlier delete task keeps loadView from reporting a stale
                        // delete error for this modify.
                        asyncTaskDeleteVoyageur = null;
                        asyncTaskModifyVoyageur = new AsyncTaskModifyVoyageur(this, this);
                        asyncTaskModifyVoyageur.execute(favoriteTravelerDTO);
                        progressBarView.setVisibility(View.VISIBLE);
                    }
                } else {
                    DialogUtils.showDialogError(this, new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Vos modifications " +
                            "n’ont pas été prises en compte. Veuillez vérifier votre connexion."));
                }
            }
        }
    }

    @Override
    public void loadView(final Object content) {

        // Runs for every result, so the spinner shown when a task started is always hidden.
        progressBarView.setVisibility(View.GONE);

        // Any non-null content counts as success; the screen is then finished through the
        // superclass's animated finish.
        if (content != null) {

            super.finishWithAnimation();
        } else {
            // An add task only exists in create mode and modify or delete tasks only in edit mode,
            // so these branches never compete within one screen. When no task carries a message, a
            // generic error is shown.
            if (asyncTaskAddVoyageur != null && asyncTaskAddVoyageur.getError() != null && asyncTaskAddVoyageur.getError().hasMessage()) {
                DialogUtils.showDialogError(this, asyncTaskAddVoyageur.getError());
            } else if (asyncTaskModifyVoyageur != null && asyncTaskModifyVoyageur.getError() != null && asyncTaskModifyVoyageur.getError().hasMessage()) {
                DialogUtils.showDialogError(this, asyncTaskModifyVoyageur.getError());
            } else if (asyncTaskDeleteVoyageur != null && asyncTaskDeleteVoyageur.getError() != null && asyncTaskDeleteVoyageur.getError().hasMessage()) {
                DialogUtils.showDialogError(this, asyncTaskDeleteVoyageur.getError());
            } else {
                DialogUtils.showDialogError(this, new ErrorEntity("Erreur", "Erreur"));
            }
        }
    }

    /**
     * Checks the displayed birth-date text rather than doB, because doB is never empty. In create
     * mode that text stays empty until a date is picked.
     */
    private boolean verifyEntries() {
        boolean result = false;

        if (!nom.isEmpty() && !prenom.isEmpty() && !textViewFavoritesTravelersNaissance.getText().toString().isEmpty()) {

            // The same character class is used for both names: it rejects digits and the listed
            // punctuation and symbols, and it accepts letters, spaces and hyphens. The first name
            // is checked only if the last name passes.
            if (!FormatStringUtils.checkRegex(nom, "^[^\\(\\):@\\#$%&_+*=~^'`\u201c\u2018,.:;!?/\\{\\}\\[\\]<>0123456789]*$")) {
                DialogUtils.showDialogError(this, new ErrorEntity("Erreur","Votre nom est incorrect. Veuillez ne pas utiliser de caractère spécial."));
            } else if (!FormatStringUtils.checkRegex(prenom, "^[^\\(\\):@\\#$%&_+*=~^'`\u201c\u2018,.:;!?/\\{\\}\\[\\]<>0123456789]*$")) {
                DialogUtils.showDialogError(this, new ErrorEntity("Erreur","Votre prénom est incorrect. Veuillez ne pas utiliser de caractère spécial."));
            } else {
                result = true;
            }

        } else {
            DialogUtils.showDialogError(this, new ErrorEntity("Informations manquantes", "Certaines informations sont manquantes. Veuillez vérifier que tous les champs ont été renseignés."));
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen under the name "mon_compte_voyageur"; endActivity in onPause closes
        // each such report.
        EngagementAgent.getInstance(this).startActivity(this, "mon_compte_voyageur", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        EngagementAgent.getInstance(this).endActivity();
    }
}
