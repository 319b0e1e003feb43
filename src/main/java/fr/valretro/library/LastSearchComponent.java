/*
 * Row view that shows one saved search: its stations, its trip type and a passenger summary.
 * setLastSearch must run first, since it stores the search and attaches the only click handler. A
 * tap sends analytics events, then reopens booking on ReservationQuickDateCalendarActivity with a
 * ReservationSearch built from the saved search and the current day. When the search has both
 * adults and babies, a dialog first lets the user pick a count of free babies, kept in
 * nbFreeBabies and passed on.
 */
package fr.valretro.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atinternet.tracker.Tracker;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.ReservationQuickDateCalendarActivity;
import fr.valretro.model.entity.LastSearch;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.CustomDialogUtils;
import fr.valretro.utility.DateUtils;

import net.simonvt.numberpicker.NumberPicker;

public class LastSearchComponent extends RelativeLayout {

	private LastSearch lastSearch;
	private Activity activity;
	/**
	 * Count chosen in the picker dialog. It starts at 0 and is never reset, so a later tap reopens
	 * the picker at the last confirmed value and passes that value on.
	 */
	private int nbFreeBabies;

	public LastSearchComponent(Activity activity) {
		super(activity);
		this.activity = activity;
		nbFreeBabies = 0;
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.item_last_search, this);
	}

	public LastSearch getLastSearch() {
		return lastSearch;
	}

	public void setLastSearch(LastSearch lastSearch) {
		this.lastSearch = lastSearch;

		((TextView) findViewById(R.id.textViewLastSearchDeparture)).setText(lastSearch.getStationDeparture().toUpperCase() + " >");
		((TextView) findViewById(R.id.textViewLastSearchArrival)).setText(lastSearch.getStationArrival().toUpperCase());
		((TextView) findViewById(R.id.textViewLastSearchAllerRetour)).setText(lastSearch.isAllerRetour() ? "Aller - retour" : "Aller simple");
		((TextView) findViewById(R.id.textViewLastSearchPassagers)).setText(getDescriptionTrajet());

		// The click handler is attached only here, so a row whose search was never set does
		// nothing when tapped.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener();
			}
		});

		AccessibilityUtils.disableAccessibility(findViewById(R.id.linearLayoutItemLastSearch));
	}


	/**
	 * Reports the whole row as not important for accessibility, alongside the inner layout
	 * disabled in setLastSearch.
	 */
	@Override
	public boolean isImportantForAccessibility() {
		return false;
	}

	private String getDescriptionTrajet() {
		int nbAdults = lastSearch.getNbAdults();
		int nbKids = lastSearch.getNbKids();
		int nbBabies = lastSearch.getNbBabies();

		int nbPassagers = nbAdults + nbKids + nbBabies;

		// With 2 adults, 1 child and no baby this builds "3 passagers (2x adultes, 1x 4-12 ans)";
		// with no passengers at all it gives "0 passager ()".
		String descriptionPassagers = nbPassagers + " " + ((nbPassagers > 1) ? "passagers" : "passager") + " (";

		if (nbAdults > 0) {
			descriptionPassagers += nbAdults + "x " + ((nbAdults > 1) ? "adultes" : "adulte");
		}
		if (nbKids > 0) {
			if (nbAdults > 0)
				descriptionPassagers += ", ";
			descriptionPassagers += nbKids + "x 4-12 ans";
		}
		if (nbBabies > 0) {
			// This test reduces to nbKids > 0 || nbAdults > 0, so a comma is added only when some
			// group was written before the babies.
			if (nbKids > 0 || (nbAdults > 0 && nbKids == 0))
				descriptionPassagers += ", ";
			descriptionPassagers += nbBabies + "x -4 ans";
		}

		descriptionPassagers += ")";

		return descriptionPassagers;
	}

	private void selectNumberPicker(final TextView textView, int oldValue) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_number_picker, null);
		final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
		TextView textViewTitleDialog = (TextView) view.findViewById(R.id.textViewTitleDialog);

		// The upper bound is the smaller of twice the adults and the number of babies, so for 1
		// adult and 3 babies the picker runs from 0 to 2.
		int i = (lastSearch.getNbAdults() * 2 < lastSearch.getNbBabies()) ? lastSearch.getNbAdults() * 2 : lastSearch.getNbBabies();
		
		textViewTitleDialog.setText("- de 4 ans");
		numberPicker.setMaxValue(i);
		numberPicker.setMinValue(0);
		numberPicker.setFocusable(true);
		numberPicker.setFocusableInTouchMode(true);
		numberPicker.setValue(oldValue);
		new AlertDialog.Builder(activity).setView(view).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK updates both the dialog text and nbFreeBabies. ANNULER has no listener, so
				// the previous count stays.
				textView.setText("" + numberPicker.getValue());
				nbFreeBabies = numberPicker.getValue(); 

				dialog.dismiss();
			}
		}).setNegativeButton("ANNULER", null).show();

	}


	private void clickListener() {
		if (activity != null) {
			// The events are sent before the branch on every tap, so they are reported even if the
			// free-baby dialog is later cancelled.
			EngagementAgent.getInstance(activity).sendEvent("historique_recherche", null);
			EngagementAgent.getInstance(activity).startJob("rapide_tunnel_vente", null);
			Tracker tracker = new Tracker(activity.getApplicationContext()	);
			tracker.Gestures().add("mes_dernieres_recherches","accueil_reserver").sendNavigation();

			// The free-baby question appears only when the search has both adults and babies.
			// Otherwise booking starts at once with the current nbFreeBabies.
			if (lastSearch.getNbAdults() > 0 && lastSearch.getNbBabies() > 0) {
				final View askForFreeBabies = LayoutInflater.from(activity).inflate(R.layout.layout_ask_free_babies, null);

				askForFreeBabies.findViewById(R.id.linearLayoutReservationFreeBabiesChoice).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView textViewReservationFreeBabies = (TextView) askForFreeBabies.findViewById(R.id.textViewReservationFreeBabiesNbFree);
						selectNumberPicker(textViewReservationFreeBabies, nbFreeBabies);
					}
				});

				CustomDialogUtils.showDialog(activity, askForFreeBabies, "JE CONFIRME", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startReservationQuickDateCalendarActivity();
					}
				}, "ANNULER", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else {
				startReservationQuickDateCalendarActivity();
			}
		}
	}
	
	private void startReservationQuickDateCalendarActivity() {
		
		// The outbound date is DateUtils' current-day value in the France time zone, in
		// milliseconds. The return date repeats it for a round trip and is 0 otherwise.
		ReservationSearch reservationSearch = new ReservationSearch(
				true,
				lastSearch.getStationDeparture(),
				lastSearch.getStationArrival(),
				lastSearch.getCodeStationDeparture(),
				lastSearch.getCodeStationArrival(),
				DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis(),
				lastSearch.isAllerRetour() ? DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis() : 0L,
				lastSearch.getNbAdults(), lastSearch.getNbKids(), lastSearch.getNbBabies(),
				nbFreeBabies);
		reservationSearch.setResaQuick(true);
		reservationSearch.setRoundTrip(lastSearch.isAllerRetour());

		Intent intentDateGo = new Intent(activity, ReservationQuickDateCalendarActivity.class);
		intentDateGo.putExtra("extra_reservation_search", reservationSearch);
		intentDateGo.putExtra("extra_code_gare_departure", reservationSearch.getCodeStationDeparture());
		intentDateGo.putExtra("extra_code_gare_arrival", reservationSearch.getCodeStationArrival());
		intentDateGo.putExtra("extra_last_departure", reservationSearch.getDateGo());
		intentDateGo.putExtra("extra_last_arrival", reservationSearch.getDateReturn());
		intentDateGo.putExtra("extra_is_round_trip", false);
		ActivityAnimationUtils.start(activity, intentDateGo);		
	}
}
