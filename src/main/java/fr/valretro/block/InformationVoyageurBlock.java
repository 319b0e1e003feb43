/*
 * Builds and validates the form for one passenger of a booking. init casts its argument to a
 * PassagerDetail, titles the block from the passenger's position and adult or child type, and
 * wires the date-of-birth picker, the Monsieur/Madame toggle and, for position 1 only, a switch
 * that marks the passenger as the current user and hides the form. initSwitchFavoriteTraveler can
 * add a spinner of saved travelers whose selection prefills the fields. The isMonsieur and
 * isCurrentVoyageur fields are shared by the listeners, the validation methods and the getters,
 * and validation is skipped while isCurrentVoyageur is true. Every view field is assigned in init,
 * so init must run before any other method.
 */
package fr.valretro.block;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.enumeration.EnumPassengerType;
import fr.valretro.model.dto.GetVoyageurDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.PassagerDetail;
import fr.valretro.utility.ButtonUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.FormatStringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One instance handles one passenger; the caller reads its state back through the validation
 * methods and getters.
 */
public class InformationVoyageurBlock extends GenericBlock {

    /**
     * Global properties of the block
     */
    private PassagerDetail passagerDetail;
    /**
     * Starts as Monsieur, the same value switchIsCurrentVoyageur restores on reset; changed by the
     * two civility layouts and by a favorite-traveler selection.
     */
    private boolean isMonsieur = true;

    /**
     * Block views
     */
    private Spinner spinnerInformationVoyageurChoiceFavoriteTraveler;
    private EditText editTextInformationVoyageurFirstName;
    private EditText editTextInformationVoyageurName;
    private TextView textViewInformationVoyageurDateOfBirth;
    private RelativeLayout relativeLayoutInformationVoyageurMonsieur;
    private RelativeLayout relativeLayoutInformationVoyageurMadame;
    private LinearLayout linearLayoutInformationVoyageurFormInfo;
    private TextView textViewInformationVoyageurMonsieur;
    private TextView textViewInformationVoyageurMadame;
    private View viewFooterMonsieur;
    private View viewFooterMadame;
    private ImageView imageViewInformationVoyageurSwitchIsCurrentVoyageur;
    /**
     * Stays false unless the passenger is at position 1; while true the form is hidden and both
     * validation methods report success.
     */
    private boolean isCurrentVoyageur;

    /**
     * Constructor
     * @param context
     */
    public InformationVoyageurBlock(Context context, LinearLayout layoutParent) {
        super(context, layoutParent, R.layout.layout_block_information_voyageur);
    }

    /**
     * Method for block initialisation
     * @param object
     */
    @Override
    public void init(Object object) {
        addBlockInParentLayout();

        // The object passed to init must be a PassagerDetail, or this cast throws
        // ClassCastException.
        passagerDetail = (PassagerDetail) object;

        String typePassager;

        // ADT and BAB are both labelled as adults; every other type, such as CHD, is labelled as a
        // child.
        if(passagerDetail.getType().getValue() == EnumPassengerType.ADT.getValue() ||
                passagerDetail.getType().getValue() == EnumPassengerType.BAB.getValue()){
            typePassager = "ADULTE";
        } else {
            typePassager = "ENFANT";
        }

        ((TextView) findViewById(R.id.textViewInformationVoyageurTypeVoyageur)).setText("VOYAGEUR N°" + passagerDetail.getPosition() + " (" + typePassager + ")");
        spinnerInformationVoyageurChoiceFavoriteTraveler = (Spinner) findViewById(R.id.spinnerInformationVoyageurChoiceFavoriteTraveler);
        editTextInformationVoyageurFirstName = (EditText) findViewById(R.id.editTextInformationVoyageurFirstName);
        editTextInformationVoyageurName = (EditText) findViewById(R.id.editTextInformationVoyageurName);
        textViewInformationVoyageurDateOfBirth = (TextView) findViewById(R.id.textViewInformationVoyageurDateOfBirth);
        textViewInformationVoyageurDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View dialogViewDatePicker;
                final DatePicker picker;

                // On SDK versions below 14 a separate layout is inflated, and neither the maximum
                // date nor the calendar-view setting is applied.
                if (Build.VERSION.SDK_INT < 14) {

                    dialogViewDatePicker = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker_for_old_version, null);
                    picker = (DatePicker) dialogViewDatePicker.findViewById(R.id.datePicker);
                } else {

                    dialogViewDatePicker = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
                    picker = (DatePicker) dialogViewDatePicker.findViewById(R.id.datePicker);

                    // The latest selectable date is yesterday in the France time zone, so today
                    // and future dates cannot be picked; for example, on 10 March the latest
                    // choice is 9 March.
                    Calendar maxDateCalendar = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                    maxDateCalendar.add(Calendar.DATE, -1);
                    picker.setMaxDate(maxDateCalendar.getTime().getTime());

                    picker.setCalendarViewShown(false);
                }

                new AlertDialog.Builder(context)
                        .setView(dialogViewDatePicker)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int day = picker.getDayOfMonth();
                                // DatePicker months are zero-based, so the +1 here and the -1
                                // below cancel; picking March gives getMonth 2, month 3, and 2
                                // again in calendar.set.
                                int month = picker.getMonth() + 1;
                                int year = picker.getYear();

                                Calendar calendar = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                                // Seconds and milliseconds keep the current time's values, which
                                // is harmless because only dd/MM/yyyy is displayed.
                                calendar.set(year, month-1, day, 0, 0);

                                // The formatted text is the only record of the chosen date; the
                                // validation methods and getDateOfBirth parse it back with the
                                // same pattern.
                                textViewInformationVoyageurDateOfBirth.setText(DateUtils.calendarToString(calendar, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));
                            }
                        })
                        .setNegativeButton("ANNULER", null)
                        .show();
            }
        });

        relativeLayoutInformationVoyageurMonsieur = (RelativeLayout) findViewById(R.id.relativeLayoutInformationVoyageurMonsieur);
        relativeLayoutInformationVoyageurMadame = (RelativeLayout) findViewById(R.id.relativeLayoutInformationVoyageurMadame);
        viewFooterMonsieur = findViewById(R.id.viewFooterMonsieur);
        viewFooterMadame = findViewById(R.id.viewFooterMadame);
        textViewInformationVoyageurMonsieur = (TextView) findViewById(R.id.textViewInformationVoyageurMonsieur);
        textViewInformationVoyageurMadame = (TextView) findViewById(R.id.textViewInformationVoyageurMadame);
        relativeLayoutInformationVoyageurMonsieur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMonsieur = true;
                // The flag passed to switchButtonLayouts is always the negation of isMonsieur:
                // false when Monsieur is chosen, true when Madame is chosen.
                ButtonUtils.switchButtonLayouts((Activity) context, false, textViewInformationVoyageurMadame, textViewInformationVoyageurMonsieur, viewFooterMadame, viewFooterMonsieur);
            }
        });

        relativeLayoutInformationVoyageurMadame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMonsieur = false;
                ButtonUtils.switchButtonLayouts((Activity) context, true, textViewInformationVoyageurMadame, textViewInformationVoyageurMonsieur, viewFooterMadame, viewFooterMonsieur);
            }
        });

        linearLayoutInformationVoyageurFormInfo = (LinearLayout) findViewById(R.id.linearLayoutInformationVoyageurFormInfo);
        imageViewInformationVoyageurSwitchIsCurrentVoyageur = (ImageView) findViewById(R.id.imageViewInformationVoyageurSwitchIsCurrentVoyageur);

        // Only the first passenger gets the current-user switch, and it starts switched on; the
        // other passengers hide the switch row and keep isCurrentVoyageur false, so their form is
        // always shown.
        if(passagerDetail.getPosition() == 1){
            imageViewInformationVoyageurSwitchIsCurrentVoyageur.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchIsCurrentVoyageur(!isCurrentVoyageur);
                }
            });
            isCurrentVoyageur = true;
        } else {
            findViewById(R.id.linearLayoutInformationVoyageursSwitchRenseignement).setVisibility(View.GONE);
        }

        // Applies the starting state, so position 1 begins with the form hidden and its fields
        // cleared, and the other positions begin with the form visible.
        switchIsCurrentVoyageur(isCurrentVoyageur);
    }

    /**
     * Initialize the spinner for travelers if any
     * @param getVoyageurDTOs
     */
    public void initSwitchFavoriteTraveler(GetVoyageurDTO[] getVoyageurDTOs){

        // If the traveler have a favorite traveler list
        if(getVoyageurDTOs != null && getVoyageurDTOs.length > 0){

            // A non-empty array shows the favorite-traveler row, and switchIsCurrentVoyageur then
            // resets the spinner whenever the form is cleared.
            findViewById(R.id.linearLayoutInformationVoyageurChoiceFavoriteTraveler).setVisibility(View.VISIBLE);

            List<String> listStringFavoriteTravelers = new ArrayList<>();
            // This placeholder sits at spinner index 0, which shifts each saved traveler one
            // position past its array index.
            listStringFavoriteTravelers.add("Nouveau voyageur...");

            for(GetVoyageurDTO getVoyageurDTO : getVoyageurDTOs){
                // Each label is the last name followed by the first name.
                listStringFavoriteTravelers.add(getVoyageurDTO.getNom() + " " + getVoyageurDTO.getPrenom());
            }

            spinnerInformationVoyageurChoiceFavoriteTraveler.setAdapter(new ArrayAdapter<String>(context, R.layout.item_spinner, R.id.textViewValueSpinner, listStringFavoriteTravelers));

            spinnerInformationVoyageurChoiceFavoriteTraveler.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int indice, long l) {

                    // On casse la logique d'index de la liste. L'index 0 correspond à la ligne "Nouveau voyageur..." ajoutée au début de la liste.
                    if(indice > 0) {
                        // Spinner index 2 maps to getVoyageurDTOs[1]; choosing index 0 leaves the
                        // fields as they are.
                        GetVoyageurDTO getVoyageurDTO = getVoyageurDTOs[indice-1];
                        // A civility of "M" selects Monsieur; any other value selects Madame.
                        isMonsieur = getVoyageurDTO.getCivilite().equals("M");
                        ButtonUtils.switchButtonLayouts((Activity) context, (!isMonsieur), textViewInformationVoyageurMadame, textViewInformationVoyageurMonsieur, viewFooterMadame, viewFooterMonsieur);
                        editTextInformationVoyageurFirstName.setText(getVoyageurDTO.getPrenom());
                        editTextInformationVoyageurName.setText(getVoyageurDTO.getNom());
                        // getDOB is treated as seconds and multiplied by 1000 to build a Date in
                        // milliseconds, then shown in the same dd/MM/yyyy format the picker
                        // writes.
                        textViewInformationVoyageurDateOfBirth.setText(DateUtils.dateToString(new Date(getVoyageurDTO.getDOB()*1000), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        // Else the section won't be show as there is no favorite traveler
        else {
            // A null or empty array hides the row, so the spinner reset in switchIsCurrentVoyageur
            // is skipped.
            findViewById(R.id.linearLayoutInformationVoyageurChoiceFavoriteTraveler).setVisibility(View.GONE);
        }
    }

    /**
     * Method for managing the switch between having a traveler form or not
     * If value is set to true, the form will be hidden.
     * When user click on the switch, the form appears for adding new traveler information.
     * @param bool new value for boolean field
     */
    private void switchIsCurrentVoyageur(boolean bool){
        // Switching on shows the "oui" drawable, hides the form and wipes every input, so nothing
        // typed earlier reaches the getters.
        if(bool){
            imageViewInformationVoyageurSwitchIsCurrentVoyageur.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_switch_oui));
            linearLayoutInformationVoyageurFormInfo.setVisibility(View.GONE);

            // Other steps : reseting fields
            isMonsieur = true;
            ButtonUtils.switchButtonLayouts((Activity) context, false, textViewInformationVoyageurMadame, textViewInformationVoyageurMonsieur, viewFooterMadame, viewFooterMonsieur);
            editTextInformationVoyageurFirstName.setText(null);
            editTextInformationVoyageurName.setText(null);
            textViewInformationVoyageurDateOfBirth.setText(null);

            // If a spinner with choice of favorite travelers is visible
            if(findViewById(R.id.linearLayoutInformationVoyageurChoiceFavoriteTraveler).getVisibility() == View.VISIBLE){
                // Resetting to index 0 selects the "Nouveau voyageur..." entry, which the
                // selection listener ignores.
                spinnerInformationVoyageurChoiceFavoriteTraveler.setSelection(0);
            }
        } else {
            imageViewInformationVoyageurSwitchIsCurrentVoyageur.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_switch_non));
            linearLayoutInformationVoyageurFormInfo.setVisibility(View.VISIBLE);
        }

        // The field is updated only after the views, and the click listener reads it to decide the
        // next state.
        this.isCurrentVoyageur = bool;
    }

    /**
     * Method for checking if the form is completely filled
     * If the traveler is the current user, there's no need to fill the fourm for this traveler
     * @return
     */
    public boolean formIsCompletelyFilled(){
        // Starts as true so the current user always passes; only a visible form can turn it false.
        boolean formIsCompletelyFilled = true;

        // If the form is for the current voyageur, don't need send back the global error
        if(!isCurrentVoyageur) {
            String firstName = editTextInformationVoyageurFirstName.getText().toString();
            String name = editTextInformationVoyageurName.getText().toString();
            String dateOfBirth = textViewInformationVoyageurDateOfBirth.getText().toString();

            Long DOB = null;

            // An empty date leaves DOB null, which counts as a missing field below.
            if (!dateOfBirth.isEmpty()) {
                DOB = DateUtils.stringToDate(dateOfBirth, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE).getTime();
            }

            if (firstName.isEmpty() || name.isEmpty() || DOB == null) {
                formIsCompletelyFilled = false;
            }
        }

        return formIsCompletelyFilled;
    }

    /**
     * Returns null when the form is acceptable or belongs to the current user, otherwise an
     * ErrorEntity holding only the first failure found, in this order: missing fields, last name
     * characters, first name characters, date not before today, age not matching the passenger
     * type.
     */
    public ErrorEntity formIsProperlyCompleted(){

        ErrorEntity errorEntity = null;

        // If the form is for the current voyageur, don't need send back the global error
        if(!isCurrentVoyageur) {

            // An incomplete form yields the "Informations manquantes" error before any format
            // check runs.
            if (formIsCompletelyFilled()) {

                String firstName = editTextInformationVoyageurFirstName.getText().toString();
                String name = editTextInformationVoyageurName.getText().toString();
                String dateOfBirth = textViewInformationVoyageurDateOfBirth.getText().toString();

                Long DOB = null;

                if (!dateOfBirth.isEmpty()) {
                    DOB = DateUtils.stringToDate(dateOfBirth, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE).getTime();
                }

                String messageError = null;

                // The pattern rejects any name containing one of the listed punctuation, symbol or
                // digit characters; an empty string would pass, but emptiness is already rejected
                // by formIsCompletelyFilled.
                if (!FormatStringUtils.checkRegex(name, "^[^\\(\\):@\\#$%&_+*=~^'`\u201c\u2018,.:;!?/\\{\\}\\[\\]<>0123456789]*$")){
                    messageError = "Un nom est incorrect. Veuillez ne pas utiliser de caractère spécial.";
                } else if(!FormatStringUtils.checkRegex(firstName, "^[^\\(\\):@\\#$%&_+*=~^'`\u201c\u2018,.:;!?/\\{\\}\\[\\]<>0123456789]*$")){
                    messageError = "Un prénom est incorrect. Veuillez ne pas utiliser de caractère spécial.";
                } else if(DOB != null && (new Date(DOB)).compareTo(DateUtils.stringToDate(DateUtils.dateToString(new Date(), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE)) < 0){

                    boolean dateOfBirthCoherent = true;

                    // A CHD birth date on or before the date 13 years ago is rejected as too old;
                    // for example, on 10/03/2024 a birth date of 10/03/2011 is rejected.
                    if(passagerDetail.getType().getValue() == EnumPassengerType.CHD.getValue()){
                        Calendar calendarCheckDateOfBirth = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                        calendarCheckDateOfBirth.add(Calendar.YEAR, -13);

                        // The cutoff keeps the current time of day while DOB is midnight, so a
                        // birthday exactly 13 years ago counts as 13 or older.
                        if((new Date(DOB)).compareTo(calendarCheckDateOfBirth.getTime()) <= 0){
                            dateOfBirthCoherent = false;
                        }
                    } else if(passagerDetail.getType().getValue() == EnumPassengerType.ADT.getValue() ||
                            passagerDetail.getType().getValue() == EnumPassengerType.BAB.getValue()){
                        // ADT and BAB passengers use the same 13-year cutoff reversed: a birth
                        // date after it, meaning younger than 13, is rejected; other types get no
                        // age check.
                        Calendar calendarCheckDateOfBirth = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                        calendarCheckDateOfBirth.add(Calendar.YEAR, -13);

                        if((new Date(DOB)).compareTo(calendarCheckDateOfBirth.getTime()) > 0){
                            dateOfBirthCoherent = false;
                        }
                    }

                    if(!dateOfBirthCoherent){
                        messageError = "La date de naissance d’un de vos voyageurs ne correspond pas à son âge déclaré. Veuillez vérifier les dates de naissance.";
                    }
                } else{
                    messageError = "Votre date de naissance doit être inférieur à la date du jour. Veuillez la vérifier.";

                }

                // If error, populate the error object to send back to the calling context
                if(messageError != null){
                    // Every format or date failure shares the title "Erreur" and differs only in
                    // the message.
                    errorEntity = new ErrorEntity("Erreur", messageError);
                }
            } else {
                errorEntity = new ErrorEntity("Informations manquantes", "Certaines informations sont manquantes. Veuillez vérifier que tous les champs ont été renseignés.");
            }
        }

        return errorEntity;
    }

    public boolean isCurrentVoyageur() {
        return isCurrentVoyageur;
    }

    /**
     * Method for getting the user name
     * @return
     */
    public String getName(){
        // Returns the raw, untrimmed text; it is empty for the current user because switching on
        // clears the field.
        return editTextInformationVoyageurName.getText().toString();
    }

    /**
     * Method for getting the user first name
     * @return
     */
    public String getFisrtName(){
        return editTextInformationVoyageurFirstName.getText().toString();
    }

    /**
     * Method for getting the user date of birth
     * @return
     */
    public long getDateOfBirth(){
        // Parsed with TIME_ZONE_UTC, whereas the validation methods parse the same text with
        // TIME_ZONE_FRANCE.
        String dateOfBirth = textViewInformationVoyageurDateOfBirth.getText().toString();

        Long DOB = null;

        if (!dateOfBirth.isEmpty()) {
            DOB = DateUtils.stringToDate(dateOfBirth, "dd/MM/yyyy", DateUtils.TIME_ZONE_UTC).getTime();
        }

        // An empty date, as for the current user, returns 0 instead of a timestamp.
        return DOB != null ? DOB : 0;
    }

    /**
     * Method for getting the user civilite
     * @return isMonsieur value
     */
    public boolean getCivilite(){
        // true means Monsieur and false means Madame.
        return isMonsieur;
    }

    /**
     * Method for getting the type of passenger in a ADT/CHD/BAB manner
     * @return
     */
    public EnumPassengerType getTypePassenger(){
        return passagerDetail.getType();
    }

    /**
     * Method for getting the number of the passenger
     * @return
     */
    public int getPassengerNumber(){
        // This number comes from PassagerDetail and is separate from the position used in the
        // block title.
        return passagerDetail.getPassengerNumber();
    }
}
