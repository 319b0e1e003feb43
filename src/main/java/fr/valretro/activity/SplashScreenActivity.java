/*
 * Runs the launch sequence before MainActivity opens. When a connection is available it fetches an
 * advertising insert and then the check-app-version data, and the activity handles each reply in
 * loadView. It uses which task field is still set to tell the two steps apart. When there is no
 * connection, or on error, it falls back to the stored check-app-version entity or a bundled JSON
 * asset. The resulting entity then decides whether to block access, warn about an update, or
 * continue to MainActivity with the ad and deep-link extras.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.CheckAppVersionProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dao.SsrByCategoryProcessor;
import fr.valretro.model.dao.StationProcessor;
import fr.valretro.model.dto.CheckAppVersionDTO;
import fr.valretro.model.dto.EncartDTO;
import fr.valretro.model.dto.PasserelleReply;
import fr.valretro.model.entity.CheckAppVersion;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Parameter;
import fr.valretro.model.entity.SsrByCategory;
import fr.valretro.model.entity.Station;
import fr.valretro.rest.asynctask.AsyncTaskCheckAppVersion;
import fr.valretro.rest.asynctask.AsyncTaskGetEncart;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.CustomDialogUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FacebookUtils;
import fr.valretro.utility.MarketUtils;
import fr.valretro.utility.MobileEngagementUtils;
import fr.valretro.utility.QuickBloxUtils;
import fr.valretro.utility.ReadAsset;
import fr.valretro.utility.WingitUtils;
import fr.valretro.view.NotationView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SplashScreenActivity extends Activity implements ListenerContentWebService {
	private static final String PREF_IS_FIRST_USE = "pref_is_first_use";
	private static final String PREF_DATE_UPDATE_CHECK_APP_VERSION = "pref_date_update_check_app_version";
	/**
	 * A non-null value means the insert reply has not been handled yet. loadView clears it so that
	 * its next call falls into the check-app-version branch.
	 */
	private AsyncTaskGetEncart asyncTaskGetEncart;
	/**
	 * Checked for an error only when the insert task reported none. It is cleared once its reply
	 * has been stored.
	 */
	private AsyncTaskCheckAppVersion asyncTaskCheckAppVersion;
	
	/**
	 * Absolute image URL: the insert's relative path prefixed with the web-service base URL. It is
	 * forwarded to MainActivity only when set.
	 */
	private String imageURLPub;
	private String urlPub;
	/**
	 * True only on the first launch after install or data clear, because the preference is set to
	 * false right after being read.
	 */
	private boolean isFirstUse;
	private String storeUrl;
	/**
	 * Decides whether loadView starts the check-app-version request after the insert, or goes
	 * straight to the offline fallback.
	 */
	private boolean withUpdateCheckAppVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		MobileEngagementUtils.init(this);
		MobileEngagementUtils.sendCapptainId(this);
		FacebookUtils.init(this);
		QuickBloxUtils.init(this);
		// The rating counter advances only while the rating prompt is not yet due, so it stops
		// growing once the prompt should appear.
		if (!NotationView.isNotationHasToBeDisplayed(this)) {
			NotationView.increaseCounter(this);
		}
		// Reading before writing matters: swapping these lines would make every launch report
		// false.
		isFirstUse = sp.getBoolean(PREF_IS_FIRST_USE, true);
		sp.edit().putBoolean(PREF_IS_FIRST_USE, false).apply();
		
		// 1 JOUR
		Calendar now = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
		now.add(Calendar.DAY_OF_MONTH, -1);
		
		// récupèration de la date du dernier appel du checkappversion, si nul, alors on récupère la date du jour - 1 jour
		Date lastUpdateCheckAppVersion = DateUtils.stringToDate(sp.getString(PREF_DATE_UPDATE_CHECK_APP_VERSION, DateUtils.calendarToString(now, "dd/MM/yyyy HH:mm:ss", DateUtils.TIME_ZONE_FRANCE)), 
				"dd/MM/yyyy HH:mm:ss", DateUtils.TIME_ZONE_FRANCE);
		int diff = DateUtils.diffDayWithTwoDate(lastUpdateCheckAppVersion, DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTime());
		
		// si diff > 0, on peut appeler le checkappversion
		withUpdateCheckAppVersion = diff > 0;
		
		// le checkappversion est toujours appelé
		withUpdateCheckAppVersion = true;
		
		// When offline, both task fields stay null, so the delayed loadView(null) lands in the
		// check-app-version branch with no DTO and uses the stored or bundled data.
		if (ConnectionUtils.isConnected(this)) {
			startLoadPub();
		} else {
			// on passe à la suite
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadView(null);
				}
			}, 2000);
		}
	}

	/**
	 * Builds the MainActivity intent from the fields filled in loadView and from the launching
	 * intent's extras.
	 */
	private Intent getMainActivityIntent() {
		Intent intent = new Intent(this, MainActivity.class);

		if (imageURLPub != null) {
			intent.putExtra("extra_image_url_pub", imageURLPub);
		}
		if (urlPub != null) {
			intent.putExtra("extra_url_pub", urlPub);
		}

		// redirection vers wingit si la notification est de type wingit
		if (getIntent().hasExtra("extra_redirect_on_wingit") && 
				getIntent().hasExtra("extra_redirect_deeplink")) {
			boolean redirect = getIntent().getExtras().getBoolean("extra_redirect_on_wingit");
			String cityName = getIntent().getExtras().getString("extra_redirect_deeplink");
			boolean notificationClicked = getIntent().getExtras().getBoolean("extra_notification_click");
			intent.putExtra("extra_redirect_on_wingit", redirect);
			intent.putExtra("extra_redirect_deeplink", cityName);
			intent.putExtra("extra_notification_click", notificationClicked);
		}
		
		intent.putExtra("extra_is_first_use", isFirstUse);
		
		return intent;
	}

	/**
	 * Consumes every key, including back, so the splash screen cannot be left until the sequence
	 * finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		return true;
	}

	private void startLoadPub() {
		asyncTaskGetEncart = new AsyncTaskGetEncart(this, this);
		asyncTaskGetEncart.execute("1");
	}
	
	private void startLoadParam() {
		asyncTaskCheckAppVersion = new AsyncTaskCheckAppVersion(this, this);
		asyncTaskCheckAppVersion.execute();
	}

	/**
	 * Handles both steps. Errors are checked first, then the insert reply (task field still set),
	 * and otherwise the check-app-version reply.
	 */
	@Override
	public void loadView(Object object) {
		getResources().getString(R.string.error_ip_filter);

		ErrorEntity error = null;
		if (asyncTaskGetEncart != null) {
			error = asyncTaskGetEncart.getError();
		}
		if (error == null && asyncTaskCheckAppVersion != null) {
			error = asyncTaskCheckAppVersion.getError();
		}
		if (error != null) {
			// Dismissing the error clears both tasks and re-enters with null. That takes the local
			// fallback path rather than repeating the network calls.
			DialogUtils.showDialogErrorCustomListener(this, error, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					asyncTaskGetEncart = null;
					asyncTaskCheckAppVersion = null;
					loadView(null);
				}
			}, false);
		} else if (asyncTaskGetEncart != null) {
			// récupère l'URL de la pub
			EncartDTO encartDTO = (EncartDTO) object;
			// An insert without an image URL leaves both ad fields null, so MainActivity gets no
			// ad extras.
			if (encartDTO != null && encartDTO.getImage().getImageURL() != null) {
				imageURLPub = getResources().getString(R.string.URL_MAIN_WEBSERVICE) + encartDTO.getImage().getImageURL();
				urlPub = encartDTO.getUrl();
			}

			// Must be cleared before startLoadParam. Otherwise the next loadView call would treat
			// the check-app-version reply as an insert.
			asyncTaskGetEncart = null;
			// si envoi de la requete checkappversion souhaité
			if (ConnectionUtils.isConnected(this) && withUpdateCheckAppVersion) {
				startLoadParam();
			} else {
				// on passe à la suite après un délai
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadView(null);
					}
				}, 2000);
			}
		} else {
			CheckAppVersionDTO checkAppVersionDTO = (CheckAppVersionDTO) object;
			CheckAppVersion checkAppVersion = null;
			// récupère le lien de l'app store
			storeUrl = checkAppVersionDTO != null ? checkAppVersionDTO.StoreUrl : null;
			// Fallback order: network DTO, then the entity stored in the database, then the
			// checkappversion.json asset. When the stored entity is used, the DTO stays null and
			// the tables below are left untouched.
			if (checkAppVersionDTO == null) {
				// Récupération d'une entité depuis la base de donnée, car pas de checkAppVersionDTO reçu
				checkAppVersion = CheckAppVersionProcessor.get(this);
				if (checkAppVersion == null) {
					PasserelleReply<CheckAppVersionDTO> passerelleReply = new GsonBuilder().create().fromJson(
							ReadAsset.read(this, "checkappversion.json"), 
							new TypeToken<PasserelleReply<CheckAppVersionDTO>>() {}.getType());
					
					checkAppVersionDTO = passerelleReply.getData();
					checkAppVersion = CheckAppVersionProcessor.DTOtoEntity(checkAppVersionDTO);
				}
			} else {
				// Insertion ou replace de la DB avec le checkAppVersion que l'on vient de récupérer
				checkAppVersion = CheckAppVersionProcessor.DTOtoEntity(checkAppVersionDTO);
			}
			// si c'est pas null
			
			if (checkAppVersionDTO != null) {
				// Each table is emptied and then fully reloaded from the DTO. This happens for a
				// network reply and for the bundled asset alike.
				List<Station> listStation = StationProcessor.listDTOtoEntity(checkAppVersionDTO.Stations);
				StationProcessor.deleteAll(this);
				StationProcessor.insertAll(SplashScreenActivity.this, StationProcessor.filtreParisStation(listStation));

				List<SsrByCategory> listSsrByCategory = SsrByCategoryProcessor.listDTOtoEntity(checkAppVersionDTO.SsrsByCategory);
				SsrByCategoryProcessor.deleteAll(this);
				SsrByCategoryProcessor.insertAll(this, listSsrByCategory);

				List<Parameter> listParameter = ParameterProcessor.listDTOtoEntity(checkAppVersionDTO.Parameters);
				ParameterProcessor.deleteAll(this);
				ParameterProcessor.insertAll(this, listParameter);
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				// Saved in the same pattern and time zone that onCreate parses, so the next launch
				// can compute the day difference.
				sp.edit().putString(PREF_DATE_UPDATE_CHECK_APP_VERSION, DateUtils.getCurrentDate("dd/MM/yyyy HH:mm:ss", DateUtils.TIME_ZONE_FRANCE)).apply();
			}

			// Only one check-app-version row is kept: the table is cleared before the insert.
			if (checkAppVersion != null) {
				CheckAppVersionProcessor.deleteAll(this);
				CheckAppVersionProcessor.insert(this, checkAppVersion);
				gestionCheckAppVersion(checkAppVersion);
			}
			asyncTaskCheckAppVersion = null;
		}
	}
	
	/**
	 * Gestion du processus du checkappversion
	 */
	private void gestionCheckAppVersion(CheckAppVersion checkAppVersion) {
		if (checkAppVersion != null) {
			if (checkAppVersion.isDenyAccess()) {
				View dialogDenyAccess = LayoutInflater.from(this).inflate(R.layout.dialog_generic, null);
				((TextView) dialogDenyAccess.findViewById(R.id.textViewDialogTitle)).setText("Attention");
				((TextView) dialogDenyAccess.findViewById(R.id.textViewDialogMessage)).setText(checkAppVersion.getMessage());
				
				CustomDialogUtils.showDialog(this, dialogDenyAccess, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MarketUtils.openMarket(SplashScreenActivity.this);
								finish();
							}
						}, null,
						null, false);
				
			} else if (checkAppVersion.isShowWarningMessage()) {
				View dialogWarningMessage = LayoutInflater.from(this).inflate(R.layout.dialog_generic, null);
				((TextView) dialogWarningMessage.findViewById(R.id.textViewDialogTitle)).setText("Information");
				((TextView) dialogWarningMessage.findViewById(R.id.textViewDialogMessage)).setText(checkAppVersion.getMessage());
				
				CustomDialogUtils.showDialog(this, dialogWarningMessage, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Uses the store link from the network reply when there is one,
								// and otherwise the market helper.
								if (TextUtils.isEmpty(storeUrl)) {
									MarketUtils.openMarket(SplashScreenActivity.this);
								} else {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
									startActivity(browserIntent);
								}
								finish();
							}
						}, "ANNULER",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WingitUtils.init(SplashScreenActivity.this);
								startActivity(getMainActivityIntent());
								finish();
							}
						}, false);
			} else {
				WingitUtils.init(this);
				startActivity(getMainActivityIntent());
				finish();
			}
		} else {
			// A null entity ends the activity without starting MainActivity and shows a short
			// error toast.
			finish();
			Toast.makeText(this, "Une erreur est survenue", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the engagement activity session for this screen. onPause ends it, so each resume
		// opens a matching session.
		EngagementAgent.getInstance(this).startActivity(this, "splashscreen", null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EngagementAgent.getInstance(this).endActivity();
	}
}
