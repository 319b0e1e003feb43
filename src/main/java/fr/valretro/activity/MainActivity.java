/*
 * Hosts the main screen: a navigation drawer, a content area whose fragment is swapped through
 * MyFragmentManager, and a custom action bar whose title follows the shown fragment. onCreate
 * reads the launch extras and the intent data and works through the cases in order: hand off to
 * PubActivity, show a connection or session error, show the end screen after a fixed cutoff
 * moment, route a deep link, pick the home or account fragment, and start the tutorial on first
 * use. Drawer selections and fragment-showing deep links both go through setTitleActionBar. That
 * method stores mTitle, and restoreActionBar copies it into the title view built by
 * setupActionBar.
 */
package fr.valretro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import fr.valretro.R;
import fr.valretro.fragment.AccountFragment;
import fr.valretro.fragment.DestinationFragment;
import fr.valretro.fragment.DiscoverFragment;
import fr.valretro.fragment.HelpFragment;
import fr.valretro.fragment.HomeFragment;
import fr.valretro.fragment.MBilletsFragment;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.fragment.ReservationFragment;
import fr.valretro.manager.MyFragmentManager;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ItemDrawer;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.ActivityUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.WingitUtils;

import java.util.Calendar;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet, so
	 * the first press shows the toast.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Kept so the exit toast can be cancelled when the second back press leaves for the home
	 * screen.
	 */
	private Toast toast;

	public static final String EXTRA_IS_CONNECTION_ERROR = "extra_is_connection_error";
	public static final String EXTRA_IS_SESSION_ERROR = "extra_is_session_error";
	public static final String EXTRA_SHOW_ACCOUNT = "extra_show_account";
	public static final String EXTRA_SHOW_MAIN = "extra_show_main";
	public static final String EXTRA_IS_FIRST_USE = "extra_is_first_use";
	public static final String EXTRA_URL_PUB = "extra_url_pub";
	/**
	 * Ad link and image URL forwarded to PubActivity; a non-null image URL is what triggers that
	 * hand-off.
	 */
	private String urlPub;
	private String imageURLPub;
	public static final String EXTRA_IMAGE_URL_PUB = "extra_image_url_pub";

	private TextView textViewActionBarTitle;

	private MyFragmentManager myFragmentManager;

	/**
	 * The key string differs from the constant's name, so senders and readers must use the
	 * constant.
	 */
	public static final String EXTRA_IS_TUTO_VIEWED = "extra_is_tuto_launched";

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	/**
	 * Drawer container, opened and closed by the action bar icon and by the back key.
	 */
	private DrawerLayout mDrawerLayout;

	/**
	 * Static flag shared across instances in this process, read from the launch extras with a
	 * default of true; together with isTutoViewed it decides whether the tutorial starts.
	 */
	public static boolean IS_FIRST_USE = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Set true by the paths where the tutorial must not start: the extra itself, the end
		// screen and any deep link.
		boolean isTutoViewed = false;

		// Created before any showNewFragment call, which depends on it.
		myFragmentManager = new MyFragmentManager(this);

		Bundle bundle = getIntent().getExtras();

		boolean isConnectionError = false;
		boolean isSessionError = false;
		boolean showAccount = false;

		if (bundle != null) {
			isConnectionError = bundle.getBoolean(EXTRA_IS_CONNECTION_ERROR);
			isSessionError = bundle.getBoolean(EXTRA_IS_SESSION_ERROR);
			showAccount = bundle.getBoolean(EXTRA_SHOW_ACCOUNT);
			boolean showMain = bundle.getBoolean(EXTRA_SHOW_MAIN);
			imageURLPub = bundle.getString(EXTRA_IMAGE_URL_PUB);
			urlPub = bundle.getString(EXTRA_URL_PUB);
			// Defaults to true when the key is missing; with no bundle at all this line is skipped
			// and the static keeps the value an earlier launch left.
			IS_FIRST_USE = bundle.getBoolean(EXTRA_IS_FIRST_USE, true);
			isTutoViewed = bundle.getBoolean(EXTRA_IS_TUTO_VIEWED, false);
			// Runs before the drawer is set up. When an ad image URL is present, it starts
			// PubActivity and finishes this activity, and onCreate stops here.
			startPubActivity();
			if (isFinishing()) {
				return;
			}
		}

		// Error message is posted
		if (isConnectionError) {
			// When both error extras are set, only the connection error is shown.
			DialogUtils.showDialogError(this,
					new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
		} else if (isSessionError) {
			DialogUtils.showDialogError(this, new ErrorEntity("Erreur", "Votre session a expiré. Veuillez recommencer."));
		}

		// The drawer fragment comes from the layout, so it is looked up after setContentView;
		// setupActionBar and every title update use it.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);

		setupActionBar();

		// Past this date the end screen is shown
		java.util.Date currentTime = java.util.Calendar.getInstance().getTime();
		// Builds the cutoff from the current calendar with year, month, day, hour, minute and
		// second overwritten; milliseconds keep their current value.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 2017);
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 10);
		cal.set(Calendar.HOUR, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		java.util.Date endDate = cal.getTime();

		// The end screen is started on top and isTutoViewed is set, so the tutorial block below
		// does not start as well; this activity is not finished here.
		if(currentTime.after(endDate)) {
			isTutoViewed = true;
			Intent intent = new Intent(this, EndActivity.class);
			startActivity(intent);
		}

		// Deep-link routing: for the valretro scheme the screen name is the host, for any other
		// scheme the last path segment. For example, a valretro URI with host Mes_Billets
		// lowercases to mes_billets and shows MBilletsFragment.
		Uri intentData = getIntent().getData();
		if(intentData != null) {
			String screen;
			if(intentData.getScheme().equals("valretro")) {
				screen = intentData.getHost();
			} else {
				screen = intentData.getLastPathSegment();
			}
			if (screen == null) {
				screen = "";
			}
			Log.d("MainActivity", screen.toLowerCase());

			// Matching ignores case, and unknown or missing names fall back to the home fragment.
			switch (screen.toLowerCase()) {
				case "decouvrir":
					showNewFragment(DiscoverFragment.class);
					break;
				case "mon_compte":
					showNewFragment(AccountFragment.class);
					break;
				case "mes_billets":
					showNewFragment(MBilletsFragment.class);
					break;
				case "moteur_resa":
					showNewFragment(ReservationFragment.class);
					break;
				case "aide_home":
					showNewFragment(HelpFragment.class);
					break;
				case "aide_formulaire":
					Intent intent = new Intent(this, ContactActivity.class);
					ActivityAnimationUtils.start(this, intent);
					break;
				case "wingit":
					// When the feature is disabled the link is ignored and no fragment is chosen
					// here.
					if (WingitUtils.isEnabled) {
						showNewFragment(DestinationFragment.class);
					}
					break;
				case "detail_reservation":
					String dv = intentData.getQueryParameter("numeroDV");
					// The booking screens open only with a non-empty numeroDV query parameter;
					// otherwise the link opens nothing.
					if(dv != null && !dv.isEmpty()) {
						Intent intentOpen = new Intent(this, MyReservationActivity.class);
						intentOpen.putExtra("extra_id_booking", dv);
						ActivityAnimationUtils.start(this, intentOpen);
					}
					break;
				case "detail_mbillet":
					String dvMbillet = intentData.getQueryParameter("numeroDV");
					if(dvMbillet != null && !dvMbillet.isEmpty()) {
						Intent intentMBillet = new Intent(this, MyMBilletsActivity.class);
						intentMBillet.putExtra(MyMBilletsActivity.EXTRA_ID_BOOKING, dvMbillet);
						ActivityAnimationUtils.start(this, intentMBillet);
					}
					break;
				default:
					showNewFragment(HomeFragment.class);
					break;
			}
			// Any deep link, even an unknown screen name, suppresses the tutorial.
			isTutoViewed = true;
		} else if (savedInstanceState == null && !showAccount) {
			showNewFragment(HomeFragment.class);
		} else if (showAccount) {
			showNewFragment(AccountFragment.class);
		}

		// Show the application tutorial view when launched the first time
		if (IS_FIRST_USE && !isTutoViewed)
		{
			// Reports a conversion, then replaces this activity with TutorielActivity; finish()
			// runs after the fragment choice above has already been made.
			AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "1.00", false);
			Intent intent = new Intent(this, TutorielActivity.class);
			startActivity(intent);
			finish();
		}

		// The destination screen opens only when both redirect extras are present and the feature
		// is enabled; only the presence of the redirect flag is checked, not its value.
		if (this.getIntent().hasExtra("extra_redirect_on_wingit")
				&& getIntent().hasExtra("extra_redirect_deeplink")
				&& WingitUtils.isEnabled) {

			String city_name = getIntent().getExtras().getString("extra_redirect_deeplink");
			boolean notificationClick = false;

			if (getIntent().hasExtra("extra_notification_click")) {
				notificationClick = getIntent().getExtras().getBoolean("extra_notification_click");
			}

			ActivityUtils.openDestinationCityActivity(this, city_name, notificationClick);
		}
	}

	/**
	 * When an ad image URL was supplied, starts PubActivity with the ad URLs and the first-use
	 * flag, and with the redirect extras when both are present (notificationClick defaults to
	 * false). It then finishes this activity, which onCreate detects through isFinishing.
	 */
	private void startPubActivity() {
		if (imageURLPub != null)
		{
			Intent intent = new Intent(this, PubActivity.class);
			intent.putExtra(EXTRA_IMAGE_URL_PUB, imageURLPub);
			intent.putExtra(EXTRA_URL_PUB, urlPub);
			intent.putExtra(EXTRA_IS_FIRST_USE, IS_FIRST_USE);

			if (this.getIntent().hasExtra("extra_redirect_on_wingit")
					&& this.getIntent().hasExtra("extra_redirect_deeplink"))
			{
				boolean redirect = this.getIntent().getExtras().getBoolean("extra_redirect_on_wingit");
				String city_name = this.getIntent().getExtras().getString("extra_redirect_deeplink");
				boolean notificationClick = false;

				if (getIntent().hasExtra("extra_notification_click")) {
					notificationClick = getIntent().getExtras().getBoolean("extra_notification_click");
				}

				intent.putExtra("extra_redirect_on_wingit", redirect);
				intent.putExtra("extra_redirect_deeplink", city_name);
				intent.putExtra("extra_notification_click", notificationClick);
			}

			startActivity(intent);
			finish();
		}
	}

	/**
	 * Replaces the standard title, logo and home icon with a full-size custom view; its title
	 * TextView is also handed to the drawer fragment, so both write to the same title.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		View customActionBar = LayoutInflater.from(this).inflate(R.layout.layout_action_bar, null);
		customActionBar.findViewById(R.id.imageViewActionBar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon toggles the left drawer depending on whether it is open now.
				if (mNavigationDrawerFragment.isDrawerOpen())
				{
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}
				else
				{
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});
		textViewActionBarTitle = (TextView) customActionBar.findViewById(R.id.textViewActionBarTitle);
		mNavigationDrawerFragment.setTextViewActionBarTitle(textViewActionBarTitle);

		actionBar.setCustomView(customActionBar, param);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// The position indexes the drawer's item list; items without a fragment class are ignored.
		ItemDrawer itemDrawer = mNavigationDrawerFragment.getListItemDrawer().get(position);

		if (itemDrawer.getFragmentClass() != null)
		{
			myFragmentManager.showFragment(itemDrawer.getFragmentClass());
			setTitleActionBar(itemDrawer.getFragmentClass());
		}
	}

	@SuppressWarnings("deprecation")
	public void restoreActionBar() {
		if (textViewActionBarTitle != null)
		{
			textViewActionBarTitle.setText(mTitle);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, default menu handling runs and the title is left as it is;
		// otherwise the stored title is reapplied.
		if (mNavigationDrawerFragment == null || mNavigationDrawerFragment.isDrawerOpen())
		{
			return super.onCreateOptionsMenu(menu);
		}
		restoreActionBar();
		return true;
	}

	@Override
	public void onBackPressed() {
		if (mNavigationDrawerFragment == null || !mNavigationDrawerFragment.isDrawerOpen())
		{
			// Two presses within 2000 ms send the user to the home screen without finishing. For
			// example, presses at 10000 and 11500 ms: the first sees 0 < 8000 and shows the toast;
			// the second sees 10000 < 9500 as false and goes home.
			if (this.lastBackPressTime < System.currentTimeMillis() - 2000) {
				toast = Toast.makeText(this, "Cliquer de nouveau pour quitter", Toast.LENGTH_SHORT);
				toast.show();
				this.lastBackPressTime = System.currentTimeMillis();
			} else {
				if (toast != null) {
					toast.cancel();
				}

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		else
		{
			((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawers();
		}
	}

	@Override
	public void showNewFragment(Class fragmentName) {
		setTitleActionBar(fragmentName);
		myFragmentManager.showFragment(fragmentName);
	}

	private void setTitleActionBar(Class fragmentClass)
	{
		// Classes are matched by simple name; the account title depends on whether
		// AccountProcessor.get returns something for this context.
		if (fragmentClass.getSimpleName().equals(AccountFragment.class.getSimpleName()))
		{
			mTitle = AccountProcessor.get(this) != null ? getResources().getString(R.string.title_actionbar4) : getResources()
					.getString(R.string.title_actionbar4_disconnected);
		}
		else
		{
			// A class with no drawer item leaves mTitle unchanged, so the previous title stays.
			ItemDrawer itemDrawer = mNavigationDrawerFragment.getItemDrawer(fragmentClass);
			if (itemDrawer != null)
			{
				mTitle = itemDrawer.getTitleActionBar();
			}
		}

		restoreActionBar();
	}

}
