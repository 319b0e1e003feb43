package fr.valretro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Parameter;

import java.util.Locale;

/**
 * Handles the display of the Notation pop-up.<br/>
 * se rendre dans le scope de la classe activity qui va contenir la notation :
 * 
 * <pre>
 * NotationView.increaseCounter(this);
 * </pre>
 * 
 * Il faut initialiser ensuite la classe et la paramétrer :
 * 
 * <pre>
 * final NotationView notationView = new NotationView(this);
 * notationView.setMode(Mode.POPUP);
 * </pre>
 * 
 * Ensuite il faut vérifier si la notation a été réduite à zéro ce qui signifie
 * qu'il faut l'afficher, puis lancer la modale de notation. si Mode.BLOCK ne
 * pas oublier d'ajouter la vue permettant d'accueillir la notation.
 * 
 * <pre>
 * if (NotationView.getNotationCounter(this) == 0 && !NotationView.isNotationHidden(this) && NotationView.isNotationEnabled(this)) {
 * 	notationView.show();
 * }
 * </pre>
 */
public class NotationView extends LinearLayout {

	/**
	 * File name for preferences
	 */
	private static String NOTATION_PREFERENCES = "notation_preferences";
	/**
	 * Keys inside the preferences file. Renaming one orphans the value already stored under the
	 * old key.
	 */
	private static String NOTATION_HIDDEN = "notation_hidden";
	private static String NOTATION_DISPLAYED = "notation_displayed";
	private static String NOTATION_UPDATE = "notation_updated";
	private static String NOTATION_COUNTER = "notation_counter";
	private static String NOTATION_VERSION = "notation_version";
	private static String NOTATION_ENABLED = "notation_enabled";

	/**
	 * Corresponds to the maximum number of actions on the application before
	 * the display of the notation.
	 */
	private static int COUNTER_MAX = 4;

	/**
	 * Mode POPUP is the modal notation<br/>
	 * Mode BLOCK is the block notation in home module account
	 */
	public static enum Mode {
		POPUP, BLOCK;
	}

	private Activity activity;
	private Dialog dialog;
	private LinearLayout linearLayoutNotation;

	private LinearLayout linearLayoutHeader;
	private LinearLayout linearLayoutFooter;
	private LinearLayout linearLayoutNotationYes;
	private LinearLayout linearLayoutNotationNo;
	private LinearLayout linearLayoutNotationRemindMe;
	private LinearLayout linearLayoutNotationDoNotAsk;

	private LinearLayout linearLayoutHeaderBlock;
	private View viewBlockHeader;
	private View viewBlockFooter;
	private View viewPopupHeader;
	private View viewPopupFooter;

	/**
	 * A notation can be pop-up or block mode
	 */
	private Mode mode;

	/**
	 * Builder of the view
	 * 
	 * @param context
	 */
	public NotationView(Context context) {
		super(context);
		this.init();
	}

	/**
	 * Builder of the view
	 * 
	 * @param context
	 * @param attrs
	 */
	public NotationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	/**
	 * Initializes the notation
	 */
	public void init() {
		// The context must be an Activity, or this cast throws ClassCastException. The activity is
		// reused for preferences, dialogs and intents.
		this.activity = ((Activity) getContext());
		LayoutInflater.from(getContext()).inflate(R.layout.layout_notation, this);

		// setMode() below touches all of these views, so every lookup must come before it.
		this.linearLayoutNotation = (LinearLayout) this.findViewById(R.id.linearLayoutNotation);
		this.linearLayoutHeader = (LinearLayout) this.findViewById(R.id.linearLayoutHeaderNotation);
		this.linearLayoutFooter = (LinearLayout) this.findViewById(R.id.linearLayoutFooterNotation);

		this.linearLayoutNotationYes = (LinearLayout) this.findViewById(R.id.linearLayoutNotationYes);
		this.linearLayoutNotationNo = (LinearLayout) this.findViewById(R.id.linearLayoutNotationNo);
		this.linearLayoutNotationRemindMe = (LinearLayout) this.findViewById(R.id.linearLayoutNotationRemindMe);
		this.linearLayoutNotationDoNotAsk = (LinearLayout) this.findViewById(R.id.linearLayoutNotationDoNotAsk);

		this.linearLayoutHeaderBlock = (LinearLayout) this.findViewById(R.id.linearLayoutHeaderBlock);
		this.viewBlockHeader = this.findViewById(R.id.viewHeaderBlockNotation);
		this.viewBlockFooter = this.findViewById(R.id.viewFooterBlockNotation);
		this.viewPopupHeader = this.findViewById(R.id.viewHeaderPopupNotation);
		this.viewPopupFooter = this.findViewById(R.id.viewFooterPopupNotation);

		// Configures the listeners.
		this.linearLayoutNotationYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NotationView.this.goToStore();
			}
		});
		this.linearLayoutNotationNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NotationView.this.sendEmail();
			}
		});
		this.linearLayoutNotationRemindMe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NotationView.this.remindMeLater();
			}
		});
		this.linearLayoutNotationDoNotAsk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NotationView.this.doNotAskAgain();
			}
		});

		// Initializes the notation mode default to POPUP.
		this.setMode(Mode.POPUP);

		// Compare notation version of application
		this.compareApplicationVersions();

		// check if notation is disabled in the parameters
		this.checkIfNotationIsDisabled();

	}

	/**
	 * @return whether the notation is hidden or not
	 */
	public static Boolean isNotationHidden(final Context context) {
		// All flags live in one private preferences file. An absent key reads as false or 0, so a
		// fresh install starts with the counter at 0 and every flag off.
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(NOTATION_HIDDEN, false);
	}

	/**
	 * Sets the notation hidden or not.<br/>
	 * hidden = Ne pas me redemander
	 * 
	 * @param hidden
	 */
	public static void setNotationHidden(final Context context, boolean hidden) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(NOTATION_HIDDEN, hidden);
		// commit() writes before returning, so a read right after sees the new value.
		editor.commit();
	}

	/**
	 * @return Whether the notation has to be displayed or not
	 */
	public static Boolean isNotationHasToBeDisplayed(final Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(NOTATION_DISPLAYED, false);
	}

	/**
	 * Sets the notation display or not.
	 * 
	 * @param hasToBeDisplayed
	 */
	public static void setNotationHasToBeDisplayed(final Context context, boolean hasToBeDisplayed) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(NOTATION_DISPLAYED, hasToBeDisplayed);
		editor.commit();
	}

	/**
	 * @return Whether the notation has been updated or not
	 */
	public static Boolean isNotationHasToBeUpdated(final Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(NOTATION_UPDATE, false);
	}

	/**
	 * Sets the notation updated or not.
	 * 
	 * @param hasTobeUpdated
	 */
	public static void setNotationHasToBeUpdated(final Context context, boolean hasTobeUpdated) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(NOTATION_UPDATE, hasTobeUpdated);
		editor.commit();
	}

	/**
	 * @return The counter
	 */
	public static Integer getNotationCounter(final Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(NOTATION_COUNTER, 0);
	}

	/**
	 * Sets the notation counter.
	 * 
	 * @param notationCounter
	 */
	public static void setNotationCounter(final Context context, int notationCounter) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(NOTATION_COUNTER, notationCounter);
		editor.commit();
	}

	/**
	 * @return The version of the application
	 */
	public static Integer getNotationVersion(final Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(NOTATION_VERSION, 0);
	}

	/**
	 * Sets the version of the notation application
	 * 
	 * @param versionCode
	 */
	public static void setNotationVersion(final Context context, int versionCode) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(NOTATION_VERSION, versionCode);
		editor.commit();
	}

	/**
	 * @return Whether the notation is enabled by the parameters (true) or not
	 *         (false)
	 */
	public static Boolean isNotationEnabled(final Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(NOTATION_ENABLED, false);
	}

	/**
	 * Sets whether the notation is enabled by the parameters (true) or not (false)
	 * 
	 * @param disabled
	 */
	public static void setNotationEnabled(final Context context, boolean disabled) {
		// The argument is stored unchanged, and true means the notation is enabled.
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(NOTATION_ENABLED, disabled);
		editor.commit();
	}

	/**
	 * Sets the notation mode
	 * 
	 * @param mode
	 *            is POPUP or BLOCK
	 */
	public void setMode(final Mode mode) {
		this.mode = mode;
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// BLOCK shows the block header and divider views and hides the popup header, footer and
		// dividers. POPUP does the reverse.
		if (this.mode == Mode.BLOCK) {
			this.linearLayoutHeaderBlock.setVisibility(View.VISIBLE);
			this.linearLayoutHeader.setVisibility(View.GONE);
			this.linearLayoutFooter.setVisibility(View.GONE);
			this.viewPopupHeader.setVisibility(View.GONE);
			this.viewPopupFooter.setVisibility(View.GONE);
			this.viewBlockHeader.setVisibility(View.VISIBLE);
			this.viewBlockFooter.setVisibility(View.VISIBLE);
			this.viewPopupHeader.setVisibility(View.GONE);
			this.viewPopupFooter.setVisibility(View.GONE);

			final Resources r = this.activity.getResources();
			final DisplayMetrics displayMetrics = r.getDisplayMetrics();
			// The density scale converts 15 dp to pixels, rounded to the nearest pixel. At 240 dpi
			// the padding is 23 px. At 480 dpi it is 45 px.
			final int padding = Math.round(displayMetrics.density * 15);
			this.linearLayoutNotation.setPadding(padding, 0, padding, padding);
			this.linearLayoutNotation.setBackgroundColor(Color.TRANSPARENT);
		} else {
			this.linearLayoutHeaderBlock.setVisibility(View.GONE);
			this.linearLayoutHeader.setVisibility(View.VISIBLE);
			this.linearLayoutFooter.setVisibility(View.VISIBLE);
			this.viewBlockHeader.setVisibility(View.GONE);
			this.viewBlockFooter.setVisibility(View.GONE);
			this.viewPopupHeader.setVisibility(View.VISIBLE);
			this.viewPopupFooter.setVisibility(View.VISIBLE);
			this.linearLayoutNotation.setPadding(0, 0, 0, 0);
			// The popup uses the rounded background drawable with no padding.
			this.linearLayoutNotation.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_notation_corner));
		}
		// Both modes end with full width and content height.
		this.linearLayoutNotation.setLayoutParams(params);
	}

	/**
	 * Get the notation saved version and the current version of the application
	 * 
	 */
	private void compareApplicationVersions() {
		// We get the version of the notation saved in preferences
		int notationVersion;
		int actualVersion;
		// Read before the current versionCode overwrites it below, so the comparison uses the
		// version saved by the previous construction.
		notationVersion = NotationView.getNotationVersion(this.activity);

		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			actualVersion = pInfo.versionCode;
			NotationView.setNotationVersion(this.activity, actualVersion);
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the saved version is left unchanged, and 0 never exceeds it, so the
			// update flag stays set.
			actualVersion = 0;
		}

		// The flag set by sendEmail() is cleared only once versionCode has risen since the last
		// save. Saved 41 with current 42 clears it. Saved 42 with current 42 keeps it.
		if (NotationView.isNotationHasToBeUpdated(this.activity)) {
			if (actualVersion > notationVersion) {
				NotationView.setNotationHasToBeUpdated(this.activity, false);
			}
		}
	}


	/**
	 * Check of parameter of the notation is disabled or not
	 * 
	 */
	private void checkIfNotationIsDisabled() {
		boolean notationEnabled = false;

		// A missing parameter leaves the notation disabled. parseBoolean gives true only for
		// "true" in any letter case, so every other value also disables it.
		final Parameter notation = ParameterProcessor.get(this.activity, "Encart_Notation_Android_display");
		if (notation != null) {
			notationEnabled = Boolean.parseBoolean(notation.getValue());
		}

		// Written on every construction, so the stored flag follows the latest parameter value.
		NotationView.setNotationEnabled(this.activity, notationEnabled);
	}
	
	/**
	 * Gives access to the dialog box.
	 */
	public void show() {
		// A new dialog is built on each call and this view becomes its content. The view must
		// therefore not already sit in another parent, as it does when placed in a layout for
		// BLOCK mode.
		this.dialog = new Dialog(this.activity);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(this);
		// Not cancelable, so the popup closes only through one of the four choices, each of which
		// calls dismiss().
		this.dialog.setCancelable(false);
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.dialog.show();
	}

	/**
	 * Close the dialog. The notation no longer has to be displayed.
	 */
	public void dismiss() {
		// In BLOCK mode, or when show() was never called, only the layout is hidden. Either way
		// the displayed flag is cleared.
		if (this.mode == Mode.POPUP && this.dialog != null) {
			this.dialog.dismiss();
		} else {
			this.linearLayoutNotation.setVisibility(View.GONE);
		}

		NotationView.setNotationHasToBeDisplayed(this.activity, false);
	}

	/**
	 * Open the google play store on the application.
	 */
	private void goToStore() {

		final String appName = this.activity.getPackageName();

		// The market: scheme needs a store app. Without one, the web page of the same listing
		// opens instead.
		try {
			// --------------------------------------------------
			// Ouverture de l'appli de la play store
			// --------------------------------------------------
			this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
		} catch (ActivityNotFoundException anfe) {
			// --------------------------------------------------
			// Ouvre la page web de la play store
			// --------------------------------------------------
			this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
		}

		// --------------------------------------------------
		// Activity pour l'agent mobile
		// --------------------------------------------------
		if (this.mode == Mode.POPUP) {
			EngagementAgent.getInstance(this.activity).sendEvent("oui_popup_notation", null);
		} else {
			EngagementAgent.getInstance(this.activity).sendEvent("oui_encart_notation", null);
		}

		// Rating hides the notation for good, as doNotAskAgain() does.
		NotationView.setNotationHidden(this.activity, true);
		this.dismiss();
	}

	/**
	 * Open the email application with a pre-rights
	 */
	private void sendEmail() {
		final String email = "feedback@app.example";
		final String subject = "Avis application";

		// Stays "/" if the package lookup fails.
		String versionName = "/";

		// --------------------------------------------------
		// Fetch the version name of the application.
		// --------------------------------------------------
		try {
			PackageInfo pInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}

		// Refrence technique
		String body = "Références techniques";
		body += "\n - Type d'appareil : " + Build.BRAND + " " + Build.MODEL;
		body += "\n - Version de l'OS : " + Build.VERSION.SDK_INT;
		body += "\n - Version de l'application : " + versionName;
		body += "\n - Langage : " + Locale.getDefault().getDisplayLanguage();
		body += "\n - Pays : " + Locale.getDefault().getCountry();
		body += "\n-----\n\n";

		final Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setType("message/rfc822");
		i.setData(Uri.parse("mailto:" + email));
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		// EXTRA_HTML_TEXT exists from API 16. The same plain body is sent as both extras.
		if (Build.VERSION.SDK_INT >= 16) {
			i.putExtra(Intent.EXTRA_HTML_TEXT, body);
		}

		try {
			this.activity.startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this.activity, "Nous ne trouvons pas d'application mail sur votre mobile.", Toast.LENGTH_SHORT).show();
		}

		// --------------------------------------------------
		// Tracking de la fermeture de la notation
		// --------------------------------------------------
		if (this.mode == Mode.POPUP) {
			EngagementAgent.getInstance(this.activity).sendEvent("non_popup_notation", null);
		} else {
			EngagementAgent.getInstance(this.activity).sendEvent("non_encart_notation", null);
		}

		// force la non redemande de notation
		NotationView.setNotationHasToBeUpdated(this.activity, true);
		this.dismiss();
	}

	/**
	 * Initiating the dialog box to refer it back later.
	 */
	private void remindMeLater() {
		// --------------------------------------------------
		// Tracking de la fermeture de la notation
		// --------------------------------------------------
		EngagementAgent.getInstance(this.activity).sendEvent("plustard_popup_notation", null);
		// Restarts the cycle, so the display flag is set again on the fifth increaseCounter() call
		// from here.
		NotationView.setNotationCounter(this.activity, 0);
		// Undoes a hidden flag left by an earlier choice.
		NotationView.setNotationHidden(this.activity, false);
		this.dismiss();
	}

	/**
	 * Initiating the dialogue to cancel it.
	 */
	private void doNotAskAgain() {
		// --------------------------------------------------
		// Tracking de la fermeture de la notation
		// --------------------------------------------------
		EngagementAgent.getInstance(this.activity).sendEvent("npd_popup_notation", null);
		NotationView.setNotationHidden(this.activity, true);
		this.dismiss();
	}

	/*************************************************** STATIC ***************************************************/

	/**
	 * Increment the counter for crediting to the notification.<br/>
	 * Si le compteur est à sa valeur maximale alors le counter retourne à zéro
	 * et l'encart de notation peut être affichée
	 */
	public static void increaseCounter(final Context context) {
		// The counter runs from 0 to COUNTER_MAX and then wraps. Starting at 0 with COUNTER_MAX at
		// 4, calls one to four store 1 to 4 with the flag false. The fifth call stores 0 and sets
		// the flag true. Any stored value at or above the maximum also wraps.
		int counter = NotationView.getNotationCounter(context);
		if (counter >= NotationView.COUNTER_MAX) {
			counter = 0;
			NotationView.setNotationHasToBeDisplayed(context, true);
		} else {
			counter += 1;
			NotationView.setNotationHasToBeDisplayed(context, false);
		}
		NotationView.setNotationCounter(context, counter);
	}

	/**
	 * Remet le compteur à zéro et indique que l'encart de notation doit être
	 * affiché.
	 * 
	 * @param context
	 */
	public static void increaseCounterToMax(final Context context) {
		// Both values go in one commit: the counter restarts and the notation is marked for
		// display together.
		final SharedPreferences sharedPreferences = context.getSharedPreferences(NOTATION_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(NOTATION_COUNTER, 0);
		editor.putBoolean(NOTATION_DISPLAYED, true);
		editor.commit();
	}

}
