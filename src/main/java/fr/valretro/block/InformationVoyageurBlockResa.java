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
import fr.valretro.model.entity.VoyageurInfos;
import fr.valretro.utility.ButtonUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.FormatStringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Block permettant de renseigner les informations d'un voyageur lors de la réservation.
 */
public class InformationVoyageurBlockResa extends GenericBlock {

    /**
     * le voyageur
     */
    private PassagerDetail passagerDetail;

    /**
     * Layout du formulaire à compléter
     */
    private LinearLayout linearLayoutInformationVoyageurFormInfo;

    /**
     * Option indiquant qu'on renseigne les informations de l'utilisateur en train de télécharger son billet.
     */
    private ImageView imageViewInformationVoyageurSwitchIsCurrentVoyageur;

    private Spinner spinnerInformationVoyageurChoiceFavoriteTraveler;
    private EditText editTextInformationVoyageurName;
    private EditText editTextInformationVoyageurFirstName;
    private TextView textViewInformationVoyageurDateOfBirth;

    /**
     * true si le voyageur est le voyageur actuel.
     */
    private boolean isCurrentVoyageur;

    private RelativeLayout relativeLayoutInformationVoyageurMonsieur;
    private RelativeLayout relativeLayoutInformationVoyageurMadame;

    private View viewFooterMonsieur;
    private View viewFooterMadame;

    private TextView textViewInformationVoyageurMonsieur;
    private TextView textViewInformationVoyageurMadame;

    /**
     * Defaults to monsieur, so a passenger whose gender is never touched reports true from
     * getCivilite.
     */
    private boolean isMonsieur = true;
    /**
     * Starts at the current date in the France zone. The picker opens on it until a date is
     * confirmed or setVoyageurInfos loads one.
     */
    final Calendar doB = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
    private boolean isMonsieurLoad;
    private String nomLoad;
    private String prenomLoad;
    private String dobLoad;

    /**
     * Constructeur
     *
     * @param context le contexte
     * @param layoutParent le layout parent du block
     */
    public InformationVoyageurBlockResa(Context context, LinearLayout layoutParent) {
        super(context, layoutParent, R.layout.layout_block_information_voyageur);
    }

    /**
     * Initialisation du layout des informations voyageurs en fonction du type de voyageur.
     *
     * @param passagerDetail le détail du voyageur.
     */
    @Override
    public void init(Object passagerDetail) {

        addBlockInParentLayout();

        // Throws ClassCastException if anything other than a PassagerDetail is passed.
        this.passagerDetail = (PassagerDetail) passagerDetail;

        // On récupère le texte du type de voyageur
        String typeVoyageur;
        // Only ADT and BAB are labelled adult. Every other type is shown as a child under 12.
        if (this.passagerDetail.getType().getValue() == EnumPassengerType.ADT.getValue() || this.passagerDetail.getType().getValue() == EnumPassengerType.BAB.getValue()) {
            typeVoyageur = "ADULTE";
        } else {
            typeVoyageur = "ENFANT -12 ANS";
        }

        // On renseigne le type de voyageur
        ((TextView) findViewById(R.id.textViewInformationVoyageurTypeVoyageur)).setText("VOYAGEUR N°" +
                this.passagerDetail.getPosition() + " (" + typeVoyageur + ")");

        findViewById(R.id.textViewInformationVoyageurTypeVoyageur).setContentDescription(
                context.getString(R.string.accessibility_traveler_number, this.passagerDetail.getPosition(), typeVoyageur));

        // On se positionne au niveau des différents formulaires.
        spinnerInformationVoyageurChoiceFavoriteTraveler = (Spinner) findViewById(R.id.spinnerInformationVoyageurChoiceFavoriteTraveler);

        editTextInformationVoyageurFirstName = (EditText) findViewById(R.id.editTextInformationVoyageurFirstName);

        editTextInformationVoyageurName = (EditText) findViewById(R.id.editTextInformationVoyageurName);

        textViewInformationVoyageurDateOfBirth = (TextView) findViewById(R.id.textViewInformationVoyageurDateOfBirth);

        textViewInformationVoyageurDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final View dialogView;
                final DatePicker picker;

                // Layout dédié pour les versions antérieures à l'API 14.
                if (Build.VERSION.SDK_INT < 14) {

                    dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker_for_old_version, null);

                    picker = (DatePicker) dialogView.findViewById(R.id.datePicker);

                } else {
                    dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
                    picker = (DatePicker) dialogView.findViewById(R.id.datePicker);
                    // On masque la vue calendrier.
                    picker.setCalendarViewShown(false);
                }

                // On initialise le doBCalendar et l'assigne au picker
                final Calendar doBCalendar = Calendar.getInstance(DateUtils.TIME_ZONE_FRANCE);
                // A copy is used so that cancelling the dialog leaves doB untouched. doB changes
                // only on OK.
                doBCalendar.setTime(doB.getTime());
                picker.updateDate(doBCalendar.get(Calendar.YEAR), doBCalendar.get(Calendar.MONTH), doBCalendar.get(Calendar.DAY_OF_MONTH));

                // On crée la boite de dialogue du date picker
                new AlertDialog.Builder(context)
                        .setView(dialogView)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                int dayOfMonth = picker.getDayOfMonth();

                                // Les mois commençent à 0
                                int month = picker.getMonth() + 1;
                                int year = picker.getYear();

                                // The picker month is 0-based, so it gets +1 above and -1 here.
                                // For example, March is 2 from the picker, month is 3, and 2 is
                                // stored. Hour and minute are set to 0, while seconds and
                                // milliseconds keep the current-time values from the calendar's
                                // creation.
                                doB.set(year, month - 1, dayOfMonth, 0, 0);

                                // On affiche la date de naissance au format dd/MM/yyyy
                                textViewInformationVoyageurDateOfBirth.setText(DateUtils.calendarToString(doB, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));

                            }
                        })
                        .setNegativeButton("ANNULER", null).show();
            }
        });

        // Gestion de la genre du voyageur
        relativeLayoutInformationVoyageurMonsieur = (RelativeLayout) findViewById(R.id.relativeLayoutInformationVoyageurMonsieur);

        relativeLayoutInformationVoyageurMadame = (RelativeLayout) findViewById(R.id.relativeLayoutInformationVoyageurMadame);

        viewFooterMonsieur = findViewById(R.id.viewFooterMonsieur);

        viewFooterMadame = findViewById(R.id.viewFooterMadame);

        textViewInformationVoyageurMonsieur = (TextView) findViewById(R.id.textViewInformationVoyageurMonsieur);

        textViewInformationVoyageurMadame = (TextView) findViewById(R.id.textViewInformationVoyageurMadame);

        // On ajoute un listener sur le RelativeLayout de monsieur
        relativeLayoutInformationVoyageurMonsieur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On choisit monsieur
                isMonsieur = true;

                // On change l'aspect du bouton.
                ButtonUtils.switchButtonLayouts((Activity) context, false, textViewInformationVoyageurMadame,
                        textViewInformationVoyageurMonsieur, viewFooterMadame, viewFooterMonsieur);

                setAccessibility();
            }
        });

        // On ajoute un listener sur le RelativeLayout de madame
        relativeLayoutInformationVoyageurMadame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On choisit madame
                isMonsieur = false;

                // On change l'aspect du bouton.
                ButtonUtils.switchButtonLayouts((Activity) context, true, textViewInformationVoyageurMadame,
                        textViewInformationVoyageurMonsieur, viewFooterMadame, viewFooterMonsieur);

                setAccessibility();
            }
        });

        // On initialise le layout des infos.
        linearLayoutInformationVoyageurFormInfo = (LinearLayout) findViewById(R.id.linearLayoutInformationVoyageurFormInfo);

        // On initialise le switch permettant de choisir si le voyageur doit saisir ses informations de téléchargement de billet ou celles d'un autre voyageur.
        imageViewInformationVoyageurSwitchIsCurrentVoyageur = (ImageView)
                findViewById(R.id.imageViewInformationVoyageurSwitchIsCurrentVoyageur);

        // Dans le cas de l'utilisateur en train de réserver, un flag est associé,
        // afin d'effectuer les vérifications sur le formulaire différement.
        if (this.passagerDetail.getPosition() == 1) {

            // On assigne l'action au clic
            imageViewInformationVoyageurSwitchIsCurrentVoyageur.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first passenger gets this toggle. It starts in the "current
                    // voyageur" state with the form hidden.
                    switchIsCurrentVoyageur(!isCurrentVoyageur);
                }
            });

            // On choisit par défaut l'option pour l'acheteur comme option courante
            this.isCurrentVoyageur = true;

        } else {
            // For any passenger other than the first, the switch row is hidden and
            // isCurrentVoyageur stays false, so the form is always shown and validated.
            findViewById(R.id.linearLayoutInformationVoyageursSwitchRenseignement).setVisibility(View.GONE);
        }

        // On simule un switch pour setter la vue comme désiré
        switchIsCurrentVoyageur(isCurrentVoyageur);

        // Run after the switch so the descriptions reflect the initial isMonsieur value, which is
        // true.
        setAccessibility();
    }

    /**
     * Must run after every gender change so the selected and unselected descriptions follow
     * isMonsieur.
     */
    private void setAccessibility() {
        editTextInformationVoyageurFirstName.setContentDescription(context.getString(R.string.hint_firstname));

        editTextInformationVoyageurName.setContentDescription(context.getString(R.string.hint_lastname));

        if (isMonsieur) {
            relativeLayoutInformationVoyageurMonsieur.setContentDescription(context.getString(R.string.accessibility_selected, context.getString(R.string.accessibility_monsieur)));
            relativeLayoutInformationVoyageurMadame.setContentDescription(context.getString(R.string.accessibility_button, context.getString(R.string.accessibility_madame)));
        } else {
            relativeLayoutInformationVoyageurMonsieur.setContentDescription(context.getString(R.string.accessibility_button, context.getString(R.string.accessibility_monsieur)));
            relativeLayoutInformationVoyageurMadame.setContentDescription(context.getString(R.string.accessibility_selected, context.getString(R.string.accessibility_madame)));
        }
    }

    /**
     * Cette méthode a pour but de charger les détails des voyageurs déjà utilisés.
     *
     * @param getVoyageurDTOs la liste des voyageurs enregistrés.
     */
    public void initSwitchFavoriteTraveler(final GetVoyageurDTO[] getVoyageurDTOs) {

        // Dans le cas où il y a des voyageurs à charger
        if (getVoyageurDTOs != null && getVoyageurDTOs.length > 0) {
            // On recherche le layout pour afficher les voyageurs déjà enregistrés.
            findViewById(R.id.linearLayoutInformationVoyageurChoiceFavoriteTraveler).setVisibility(View.VISIBLE);

            // On génère la liste des voyageurs
            List<String> listStringFavoriteTravelers = new ArrayList<>();

            // On ajoute le premier élément de la liste qui permet de passer à un nouveau voyageur
            listStringFavoriteTravelers.add("Nouveau voyageur...");

            // On ajoute les voyageurs chargés dans la liste
            for (GetVoyageurDTO getVoyageurDTO : getVoyageurDTOs) {
                // The "Nouveau voyageur..." entry sits at index 0, so spinner position p maps to
                // getVoyageurDTOs[p - 1]. For example, position 1 is the first saved traveller.
                listStringFavoriteTravelers.add(getVoyageurDTO.getNom() + " " + getVoyageurDTO.getPrenom());
            }

            // On crée l'adapter pour la liste
            ArrayAdapter<String> adapterFavoriteTravelers = new ArrayAdapter<>(context, R.layout.item_spinner, R.id.textViewValueSpinner, listStringFavoriteTravelers);

            // On ajoute l'adapter à la liste déroulante
            spinnerInformationVoyageurChoiceFavoriteTraveler.setAdapter(adapterFavoriteTravelers);

            // On ajoute l'action lors de la sélection
            spinnerInformationVoyageurChoiceFavoriteTraveler.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Position 0 does nothing, so choosing "Nouveau voyageur..." keeps whatever the
                // fields already hold.
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    // Dans le cas où l'on a choisi un voyageur existant
                    if (position > 0) {

                        // On cherche le voyageur associé
                        GetVoyageurDTO getVoyageurDTO = getVoyageurDTOs[position - 1];


                        // Civilité "M" : monsieur, sinon madame.
                        isMonsieur = getVoyageurDTO.getCivilite().equals("M");

                        // On change l'aspect du bouton
                        ButtonUtils.switchButtonLayouts((Activity) context, !isMonsieur, textViewInformationVoyageurMadame,
                                textViewInformationVoyageurMonsieur, viewFooterMadame, viewFooterMonsieur);

                        // On rentre les informations du voyageur
                        editTextInformationVoyageurFirstName.setText(getVoyageurDTO.getPrenom());
                        editTextInformationVoyageurName.setText(getVoyageurDTO.getNom());
                        // DOB comes in seconds and is multiplied by 1000 for Date. For example,
                        // 86400 becomes 86_400_000 ms. The doB calendar is not updated here, so
                        // the picker still opens on its previous date.
                        textViewInformationVoyageurDateOfBirth.setText(

                                // On assigne le DOB de la date souhaitée
                                DateUtils.dateToString(new Date(getVoyageurDTO.getDOB() * 1000L), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE)
                        );
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } else {

            // on enlève l'interface de chargement d'un voyageur existant
            findViewById(R.id.linearLayoutInformationVoyageurChoiceFavoriteTraveler).setVisibility(View.GONE);

        }
    }

    /**
     * On set la valeur et change l'image du bouton en conséquence.
     *
     * @param isCurrentVoyageur true si l'utilisateur est le voyageur courant.
     */
    private void switchIsCurrentVoyageur(boolean isCurrentVoyageur) {

        if (isCurrentVoyageur) {
            // L'utilisateur est le voyageur courant, donc il n'a rien à sasir.
            imageViewInformationVoyageurSwitchIsCurrentVoyageur.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_switch_oui));

            // On masque le formulaire
            linearLayoutInformationVoyageurFormInfo.setVisibility(View.GONE);

            // On réinitialise la sélection d'un voyageur existant
            if (findViewById(R.id.linearLayoutInformationVoyageurChoiceFavoriteTraveler).getVisibility() == View.VISIBLE) {
                // Resets the spinner only when its row is shown, that is, when saved travellers
                // were loaded. Position 0 does nothing in the listener, so the field contents
                // stay.
                spinnerInformationVoyageurChoiceFavoriteTraveler.setSelection(0);
            }
        } else {
            // Sinon, on affiche le formulaire.
            imageViewInformationVoyageurSwitchIsCurrentVoyageur.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_switch_non));
            linearLayoutInformationVoyageurFormInfo.setVisibility(View.VISIBLE);
        }

        // On met à jour la valeur localement
        this.isCurrentVoyageur = isCurrentVoyageur;
    }

    /**
     * @return true si on a bel et bien remplit le formulaire, false sinon.
     */
    public boolean formIsCompletelyFilled() {

        boolean formIsFilled = true;

        // The current voyageur enters nothing, so the form always counts as filled.
        if (!isCurrentVoyageur) {
            // On vérifie qu'on a bien remplit le formulaire

            String firstName = editTextInformationVoyageurFirstName.getText().toString();

            String name = editTextInformationVoyageurName.getText().toString();

            String dateOfBirthString = textViewInformationVoyageurDateOfBirth.getText().toString();

            Long dateOfBirth = null;

            if (!dateOfBirthString.isEmpty()) {
                // The text is only ever written by this class in dd/MM/yyyy, so it is parsed with
                // the same pattern.
                dateOfBirth = DateUtils.stringToDate(dateOfBirthString, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE).getTime();
            }

            // A missing birth date counts as unfilled, like an empty name.
            if (firstName.isEmpty() || name.isEmpty() || dateOfBirth == null) {
                formIsFilled = false;
            }

        }

        return formIsFilled;
    }

    /**
     * Cette fonction vérifie que le formulaire est bel et bien rempli.
     *
     * @return l'erreur rencontrée, ou null si le formulaire est correct.
     */
    public ErrorEntity formIsProperlyCompleted() {

        // Stays null when the passenger is the current voyageur, because nothing is checked then.
        ErrorEntity errorEntity = null;

        // On vérifie que le formulaire a bien été remplit.
        if (!isCurrentVoyageur) {

            // Dans le cas où le formulaire est bel et bien remplit
            if (formIsCompletelyFilled()) {

                String firstName = editTextInformationVoyageurFirstName.getText().toString();

                String name = editTextInformationVoyageurName.getText().toString();

                String dateOfBirthString = textViewInformationVoyageurDateOfBirth.getText().toString();

                Long dateOfBirth = null;

                if (!dateOfBirthString.isEmpty()) {
                    dateOfBirth = DateUtils.stringToDate(dateOfBirthString, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE).getTime();
                }

                String erreur = null;

                // Checking the name and firstName with known special characters.
                final String specialCharactersPattern = "^[^\\(\\):@\\#$%&_+*=~^'`“‘,.:;!?/\\{\\}\\[\\]<>0123456789]*$";

                // A name passes only if it holds none of the listed characters, digits included.
                // An empty string would match, but formIsCompletelyFilled has already rejected
                // empty fields.
                if (!FormatStringUtils.checkRegex(name, specialCharactersPattern)) {
                    erreur = "Un nom est incorrect. Veuillez ne pas utiliser de caractère spécial.";
                } else if (!FormatStringUtils.checkRegex(firstName, specialCharactersPattern)) {
                    erreur = "Un prénom est incorrect. Veuillez ne pas utiliser de caractère spécial.";
                }

                // On vérifie que la date de naissance est inférieure à la date du jour.
                else if (dateOfBirth == null || new Date(dateOfBirth).compareTo(
                        DateUtils.stringToDate(DateUtils.dateToString(new Date(), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE),
                                "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE)) >= 0) {
                    // Today's date is formatted, then parsed back, which gives today at midnight
                    // in the France zone. The birth date must be strictly before it, so someone
                    // born today is rejected.
                    erreur = "Votre date de naissance doit être inférieur à la date du jour. Veuillez la vérifier.";
                } else {

                    // On vérifie l'âge en fonction du type de voyageur.

                    // Un enfant de moins de 12 ans
                    boolean aggeCorrect = true;
                    // The parsed birth date is midnight, while a13YearsAgo keeps the current time.
                    // On the 13th birthday, midnight is at or before that instant, so the child is
                    // rejected. Types other than CHD, ADT and BAB skip the age check.
                    if (passagerDetail.getType().getValue() == EnumPassengerType.CHD.getValue()) {

                        // Un chd a moins de 13 ans
                        final Calendar a13YearsAgo = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                        a13YearsAgo.add(Calendar.YEAR, -13);

                        if (new Date(dateOfBirth).compareTo(a13YearsAgo.getTime()) <= 0) {
                            aggeCorrect = false;
                        }
                    }

                    // L'adulte a plus de 5 ans
                    else if (passagerDetail.getType().getValue() == EnumPassengerType.ADT.getValue() ||
                            passagerDetail.getType().getValue() == EnumPassengerType.BAB.getValue()) {

                        // Un adulte a plus de 5 ans
                        final Calendar a5YearsAgo = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                        a5YearsAgo.add(Calendar.YEAR, -5);

                        // An adult must be born at or before this exact moment 5 years ago. On the
                        // 5th birthday, midnight is earlier than now minus 5 years, so the date is
                        // accepted.
                        if (new Date(dateOfBirth).compareTo(a5YearsAgo.getTime()) > 0) {
                            aggeCorrect = false;
                        }
                    }

                    if (!aggeCorrect) {
                        erreur = "La date de naissance d’un de vos voyageurs ne correspond pas à son âge déclaré." +
                                " Veuillez vérifier les dates de naissance.";
                    }
                }

                // On sort le message d'erreur si jamais il existe
                if (erreur != null) {
                    errorEntity = new ErrorEntity("Erreur", erreur);
                }

            } else {

                // Le formulaire n'est pas entièrement rempli
                errorEntity = new ErrorEntity("Informations manquantes", "Certaines informations sont manquantes. Veuillez vérifier que tous les champs ont été renseignés.");
            }
        }

        return errorEntity;
    }

    /**
     * Permet de savoir si le voyageur courant est l'utilisateur ou non.
     *
     * @return true si le voyageur courant est l'utilisateur.
     */
    public boolean isCurrentVoyageur() {
        return isCurrentVoyageur;
    }

    /**
     * Permet de récupérer le nom du voyageur.
     *
     * @return le nom du voyageur.
     */
    public String getName() {
        return editTextInformationVoyageurName.getText().toString();
    }

    /**
     * Permet de récupérer le prénom du voyageur.
     *
     * @return le prénom du voyageur.
     */
    public String getFisrtName() {
        return editTextInformationVoyageurFirstName.getText().toString();
    }

    /**
     * Permet de récupérer la date de naissance du voyageur
     *
     * @return la date de naissance du voyageur.
     */
    public long getDateOfBirth() {

        String dateOfBirthString = textViewInformationVoyageurDateOfBirth.getText().toString();
        Long dateOfBirth = null;

        if (!dateOfBirthString.isEmpty()) {
            dateOfBirth = DateUtils.stringToDate(dateOfBirthString, "dd/MM/yyyy", DateUtils.TIME_ZONE_UTC).getTime();
        }

        // Returns 0 when no date was entered. Callers cannot tell that apart from a real epoch
        // value.
        return dateOfBirth == null ? 0 : dateOfBirth;
    }

    /**
     * Permet de savoir si le voyageur est de sexe masculin.
     *
     * @return true si le voyageur est monsieur, false s'il est madame.
     */
    public boolean getCivilite() {
        return isMonsieur;
    }

    /**
     * Type du voyageur.
     *
     * @return Le type du voyageur.
     */
    public EnumPassengerType getTypePassenger() {
        return passagerDetail.getType();
    }

    public int getPassengerNumber() {
        return passagerDetail.getPassengerNumber();
    }

    /**
     * Forces the form visible and isCurrentVoyageur false before loading, so validation applies to
     * the loaded fields.
     */
    public void setVoyageurInfos(VoyageurInfos voyageurInfos) {
        // On simule un switch pour setter la vue comme désiré
        switchIsCurrentVoyageur(false);

        // Civilité 0 means monsieur. Any other value means madame.
        isMonsieurLoad = voyageurInfos.getCivilite() == 0;
        prenomLoad = voyageurInfos.getPrenom();
        nomLoad = voyageurInfos.getNom();
        // Dob is in seconds. The same string form is kept in dobLoad so the modification checks
        // can compare it with the displayed text.
        Date infoDoB = new Date(voyageurInfos.getDob() * 1000L);
        dobLoad = DateUtils.dateToString(infoDoB, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE);
        // "TBA" names are placeholders. The form is then left as it is and gender is not applied,
        // but the loaded values are still kept, so the modification checks compare the fields
        // against "TBA".
        if (!nomLoad.equals("TBA") && !prenomLoad.equals("TBA")) {
            isMonsieur = isMonsieurLoad;
            ButtonUtils.switchButtonLayouts((Activity) context, !isMonsieur, textViewInformationVoyageurMadame,
                    textViewInformationVoyageurMonsieur, viewFooterMadame, viewFooterMonsieur);
            editTextInformationVoyageurFirstName.setText(voyageurInfos.getPrenom());
            editTextInformationVoyageurName.setText(voyageurInfos.getNom());
            textViewInformationVoyageurDateOfBirth.setText(dobLoad);
            doB.setTime(infoDoB);
        }
    }

    /**
     * Only call this after setVoyageurInfos. Before that the loaded name, first name and date are
     * null, and the equals calls throw.
     */
    public boolean isVoyageurModified(){
        return isMonsieurLoad != isMonsieur
                || !prenomLoad.equals(editTextInformationVoyageurFirstName.getText().toString())
                || !nomLoad.equals(editTextInformationVoyageurName.getText().toString())
                || !dobLoad.equals(textViewInformationVoyageurDateOfBirth.getText().toString());
    }

    /**
     * A free change means gender or birth date differs while both name and first name are
     * unchanged.
     */
    public boolean isVoyageurModifiedForFree(){
        return (isMonsieurLoad != isMonsieur || !dobLoad.equals(textViewInformationVoyageurDateOfBirth.getText().toString()))
                && nomLoad.equals(editTextInformationVoyageurName.getText().toString())
                && prenomLoad.equals(editTextInformationVoyageurFirstName.getText().toString());
    }

    /**
     * Any change to name or first name counts as a paid change, whatever happened to gender or
     * birth date.
     */
    public boolean isVoyageurModifiedWithPayment(){
        return !nomLoad.equals(editTextInformationVoyageurName.getText().toString())
                || !prenomLoad.equals(editTextInformationVoyageurFirstName.getText().toString());
    }

    /**
     * The form is forced visible, and the switch row is hidden for both values of
     * ownerpnrConnected.
     */
    public void setAfterSellView(boolean ownerpnrConnected){
        // On simule un switch pour setter la vue comme désiré
        switchIsCurrentVoyageur(false);
        if (ownerpnrConnected){
            findViewById(R.id.linearLayoutInformationVoyageursSwitchRenseignement).setVisibility(View.GONE);
        }else {
            findViewById(R.id.linearLayoutInformationVoyageursSwitchRenseignement).setVisibility(View.GONE);
        }
    }
}
