/*
 * Form step of the cab booking flow hosted by CabActivity. The user picks an address from
 * autocomplete suggestions and enters a phone number and a passenger count. For trips to the
 * station the user also picks how many minutes before departure to arrive. The price button
 * validates the form, writes the arrival reduction and passenger count onto the Cab shared with
 * the activity, then chains three requests: place details for coordinates, a quote for price and
 * duration, and availability for order and course data. Each request starts only from the success
 * callback of the one before. The loading view shown at the start is dismissed on every failure
 * path and when availability answers. Success navigates to the recap fragment.
 */
package fr.valretro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import fr.valretro.R;
import fr.valretro.activity.CabActivity;
import fr.valretro.adapter.AutoCompleteAdapter;
import fr.valretro.manager.CabAvailabilityResponseHandler;
import fr.valretro.manager.StarCabErrorHandler;
import fr.valretro.model.entity.Cab;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.PlaceDetails;
import fr.valretro.model.entity.PlacePrediction;
import fr.valretro.model.response.CabAvailability;
import fr.valretro.model.response.CabCourse;
import fr.valretro.model.response.CabDevis;
import fr.valretro.rest.Api;
import fr.valretro.rest.network.NetworkError;
import fr.valretro.rest.network.NetworkResult;
import fr.valretro.rest.network.ResponseListener;
import fr.valretro.rest.request.CabAvailabilityRequest;
import fr.valretro.rest.request.CabDevisRequest;
import fr.valretro.rest.response.MiddlewareResponse;
import fr.valretro.utility.ContactInformationUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.KeyboardUtils;
import fr.valretro.utility.LoadingViewUtils;
import fr.valretro.view.NumberPickerDialog;

import java.util.ArrayList;

/**
 * CabInfoFragment
 */
public class CabInfoFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
	public static final String TAG = CabInfoFragment.class.getSimpleName();
	/**
	 * Arrival lead time in minutes, shown when the cab has no positive time reduction.
	 */
	private static final long DEFAULT_ARRIVED = 45;

	// Views
	private TextView textviewAddressTitle;
	private TextView textviewAddressWhere;
	private TextView textviewPassenger;
	private TextView textviewArrived;
	private TextView textviewArrivedBefore;
	private Button buttonPrice;
	private AutoCompleteTextView autocompleteAddress;
	private EditText editextPhone;
	private View sepArrivedAt;
	private View layoutArrived;
	private View layoutPassengers;

	private CabActivity activity;
	private Cab cab;
	/**
	 * Set to false when a saved phone is pre-filled; the field then asks for confirmation before
	 * it can be edited.
	 */
	private boolean canChangePhone = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cab_info, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		retrieveViews(view);
		activity = (CabActivity) getActivity();
		// The Cab belongs to the activity, so every setter called on it here is seen by the
		// activity and the later steps.
		cab = activity.getCab();

		// Only trips to the station show the arrival controls and the arrived-before time; the
		// home trip just sets the title and hint texts.
		if (cab.isWayToHome()) {
			textviewAddressTitle.setText(String.format(getContext().getString(R.string.cab_option_to_home), cab.getTrajet().getGareArrivee()));
			textviewAddressWhere.setText(R.string.cab_info_address_to_home);
		} else {
			textviewAddressTitle.setText(String.format(getContext().getString(R.string.cab_option_to_gare), cab.getTrajet().getGareDepart()));
			textviewAddressWhere.setText(R.string.cab_info_address_to_gare);
			// The time shown is the departure date including the way, formatted as hours and
			// minutes, e.g. 14:05.
			textviewArrivedBefore.setText(String.format(getContext().getString(R.string.cab_info_arrived_before), DateUtils.getDate(cab.getDepartureDateIncludingWay(), "HH:mm")));

			// Set departure time if reduction was successfully applied
			setLayoutArrived();
			// Show this views
			sepArrivedAt.setVisibility(View.VISIBLE);
			layoutArrived.setVisibility(View.VISIBLE);
		}
		setLayoutPassengers();
		setButtonPrice();
		setAutocompleteAddress();
		setEditTextPhone();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		KeyboardUtils.hideKeyboard(getActivity());
	}

	private void setEditTextPhone() {
		// If phone number is already saved
		if (!TextUtils.isEmpty(activity.getPhone())) {
			canChangePhone = false;
			editextPhone.setText(activity.getPhone());
		}

		editextPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// No need
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Ten characters is treated as a complete number, so the keyboard closes as soon
				// as the length reaches 10.
				if (charSequence.length() == 10) {
					KeyboardUtils.hideKeyboard(activity);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		editextPhone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Only ACTION_DOWN is intercepted, and returning true consumes it so the locked
				// field gets no focus or cursor; once unlocked, touches pass through.
				if (!canChangePhone && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					showChangePhoneDialog();
					return true; // consume touch event
				}
				return false;
			}
		});
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
	}


	private void showChangePhoneDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.warning)
				.setMessage(R.string.cab_info_phone_change)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Unlocks the field for the rest of the fragment's life; the dialog is not
						// shown again.
						canChangePhone = true;
						editextPhone.selectAll();
						editextPhone.requestFocus();
						KeyboardUtils.showKeyboard(getActivity());
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Moves focus to the price button so the locked phone field does not keep
						// it.
						buttonPrice.requestFocus();
					}
				})
				.create().show();
	}

	/**
	 * Retrieve views
	 *
	 * @param view
	 */
	private void retrieveViews(View view) {
		sepArrivedAt = view.findViewById(R.id.sepArrivedAt);
		layoutArrived = view.findViewById(R.id.layoutArrived);
		layoutPassengers = view.findViewById(R.id.layoutPassengers);
		buttonPrice = (Button) view.findViewById(R.id.buttonPrice);
		textviewAddressWhere = (TextView) view.findViewById(R.id.textviewAddressWhere);
		textviewAddressTitle = (TextView) view.findViewById(R.id.textviewAddressTitle);
		textviewPassenger = (TextView) view.findViewById(R.id.textviewPassenger);
		textviewArrived = (TextView) view.findViewById(R.id.textviewArrived);
		textviewArrivedBefore = (TextView) view.findViewById(R.id.textviewArrivedBefore);
		autocompleteAddress = (AutoCompleteTextView) view.findViewById(R.id.autocompleteAddress);
		editextPhone = (EditText) view.findViewById(R.id.editextPhone);
	}

	/**
	 * set Layout Arrived + reload Textview
	 */
	private void setLayoutArrived() {
		if (activity.getCab().getTimeReduction() > 0) {
			// The reduction is stored in milliseconds; dividing by 60000 gives minutes, e.g.
			// 1,800,000 ms becomes 30.
			setArrivedTextview((activity.getCab().getTimeReduction()) / 60000);
		} else {
			setArrivedTextview(DEFAULT_ARRIVED);
		}
		// init dialog and fill picker
		layoutArrived.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final NumberPickerDialog pickerDialog = new NumberPickerDialog(getContext());
				// Picker values 1 to 4 index the cab_min array as value - 1, so that array must
				// hold at least four entries.
				pickerDialog.getNumberPicker().setMinValue(1);
				pickerDialog.getNumberPicker().setMaxValue(4);
				pickerDialog.getNumberPicker().setDisplayedValues(getResources().getStringArray(R.array.cab_min));
				pickerDialog.setTitle(R.string.cab_info_dialog_arrived_title).show(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						String minute = getResources().getStringArray(R.array.cab_min)[pickerDialog.getNumberPicker().getValue() - 1];
						// The first two characters of the chosen entry are parsed as minutes, so
						// each entry must begin with a two-digit number, e.g. an entry starting
						// "30" gives 30.
						setArrivedTextview(Long.valueOf(minute.substring(0, 2)));
					}
				});
			}
		});
	}

	/**
	 * set Layout Passengers + reload Textview
	 */
	private void setLayoutPassengers() {
		if (activity.getCab().getNbPassengersInCab() > 0) {
			// A passenger count already stored on the cab wins; otherwise the activity's passenger
			// count is shown.
			textviewPassenger.setText(String.valueOf(activity.getCab().getNbPassengersInCab()));
		} else {
			textviewPassenger.setText(String.valueOf(activity.getNbPassengers()));
		}
		// init dialog and fill picker
		layoutPassengers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final NumberPickerDialog pickerDialog = new NumberPickerDialog(getContext());
				pickerDialog.getNumberPicker().setMinValue(1);
				// The upper bound is the activity's passenger count, so the cab count can never
				// exceed it.
				pickerDialog.getNumberPicker().setMaxValue(activity.getNbPassengers());
				pickerDialog.setTitle(R.string.cab_info_dialog_passenger_title).show(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// update passenger nb
						textviewPassenger.setText(String.valueOf(pickerDialog.getNumberPicker().getValue()));

					}
				});
			}
		});
	}

	/**
	 * set display Textview arrived
	 */
	private void setArrivedTextview(long number) {
		// The price button reads back the first two characters of this text, so the minutes format
		// must start with the two-digit number.
		textviewArrived.setText(String.format(getString(R.string.minutes), number));
	}

	/**
	 * set Button price
	 */
	private void setButtonPrice() {

		buttonPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDataValid()) {
					// update arrived at (if go to the station)
					if (!cab.isWayToHome()) {

						// Converts the displayed minutes back to milliseconds, e.g. text starting
						// "45" gives 45 * 60000 = 2,700,000.
						cab.setDepartureTimeReduction(Long.valueOf(textviewArrived.getText().toString().substring(0, 2)) * 60000);
					}
					// The passenger count is parsed from the displayed text, which only ever holds
					// a number set by this fragment.
					cab.setNbPassengersInCab(Integer.valueOf(textviewPassenger.getText().toString()));
					// Starts the request chain; the later steps depend on the values written to
					// the cab just above.
					executePlaceDetailsRequest();
				}
			}
		});
	}

	private void setAutocompleteAddress() {
		// Adapter
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity());
		autocompleteAddress.setAdapter(adapter);

		// List item clicked
		autocompleteAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				final PlacePrediction.PlacePredictionDetails placePredictionDetails = (PlacePrediction.PlacePredictionDetails) adapterView.getItemAtPosition(position);
				// Storing the chosen prediction on the cab is what makes isDataValid accept the
				// address; free typing alone leaves cab.getAddress() null.
				activity.getCab().setPlaceAddress(placePredictionDetails);
				Log.d(TAG, "Place selected : " + placePredictionDetails.description);

				// Give back editext focus according to phone number validity
				if (editextPhone.getText().length() == 10) {
					KeyboardUtils.hideKeyboard(activity);
				} else {
					editextPhone.requestFocus();
				}
			}
		});

		autocompleteAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Any edit that makes the text differ from the stored address clears it, forcing a
				// fresh pick from the list.
				if (cab.getAddress() != null && !cab.getAddress().equals(editable.toString())) {
					cab.razAddress();
				}
			}
		});
	}

	/**
	 * Check the values of the edittexts
	 *
	 * @return if false Error Message set, otherwise true
	 */
	private boolean isDataValid() {
		String errorMessage = null;
		String phone = editextPhone.getText().toString().trim();
		String address = autocompleteAddress.getText().toString().trim();

		// Checks run in order (empty fields, phone format, address picked from the list), and only
		// the first failure is reported.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
			errorMessage = getString(R.string.cab_error_empty_fields);
		} else if (!ContactInformationUtils.isPhoneValid(phone)) {
			errorMessage = getString(R.string.cab_error_mobile_phone);
		} else if (cab.getAddress() == null) {
			errorMessage = getString(R.string.cab_error_address_not_selected_in_list);
		}

		boolean isValid;
		if (errorMessage == null) {
			isValid = true;
		} else {
			isValid = false;
			DialogUtils.showDialogError(getActivity(), new ErrorEntity("Erreur", errorMessage));
		}

		return isValid;
	}

	private void executeGetDevisRequest() {

		Api api = new Api(getContext());
		ResponseListener<MiddlewareResponse<CabDevis>> responseListener = new ResponseListener<MiddlewareResponse<CabDevis>>() {
			@Override
			public void onResponse(NetworkResult<MiddlewareResponse<CabDevis>> networkResult) {
				if (networkResult instanceof NetworkError) {
					LoadingViewUtils.dismiss(activity);
				} else {
					// Error results only dismiss the loading view; here the quote list comes from
					// the response data.
					ArrayList<CabDevis.Devis> devis = networkResult.getValue().getData().devis;
					if (!isDevisValid(devis)) {
						LoadingViewUtils.dismiss(activity);
					} else {
						// Get only the first devis
						CabDevis.Devis fistrDevis = devis.get(0);
						activity.setPhone(editextPhone.getText().toString());
						activity.getCab().setPrice(fistrDevis.price).setDuration(fistrDevis.duration);
						executeCabAvailabilityRequest();
					}
				}
			}
		};
		api.getCabDevis(responseListener, new CabDevisRequest(cab));
	}

	private boolean isDevisValid(ArrayList<CabDevis.Devis> devis) {
		// A null or empty list shows a generic error and returns false, and the caller then
		// dismisses the loading view.
		if (devis == null || devis.isEmpty()) {
			DialogUtils.showDialogError(activity, new ErrorEntity(getContext(), R.string.error, R.string.error_occured));
			return false;
		}

		// Get only the first devis
		CabDevis.Devis fistrDevis = devis.get(0);
		// The first quote's validity is decided by StarCabErrorHandler; the method returns true
		// only when somethingWentWrong is false.
		StarCabErrorHandler orderError = new StarCabErrorHandler<>(getActivity());

		// Valid only if nothing went wrong
		return !orderError.somethingWentWrong(fistrDevis);
	}

	/**
	 * Launches Cab availability request
	 */
	private void executeCabAvailabilityRequest() {
		Api api = new Api(getActivity());
		ResponseListener<MiddlewareResponse<CabAvailability>> responseListener
				= new ResponseListener<MiddlewareResponse<CabAvailability>>() {
			@Override
			public void onResponse(NetworkResult<MiddlewareResponse<CabAvailability>> networkResult) {
				// Dismissed before the result is inspected, so the loading view is hidden on every
				// outcome; on an error or an invalid availability nothing else happens.
				LoadingViewUtils.dismiss(activity);
				if (!(networkResult instanceof NetworkError)) {
					CabAvailabilityResponseHandler cabAvailabilityHandler = new CabAvailabilityResponseHandler(getActivity(), networkResult.getValue().getData());
					if (cabAvailabilityHandler.isCabAvailabilityValid()) {

						CabAvailability cabAvailability = networkResult.getValue().getData();
						// Only the first order is used, and its outbound course is selected by the
						// cab's formatted way.
						CabAvailability.Order order = cabAvailability.getOrders().get(0);

						CabCourse cabCourse = order.getAller().getCourse(activity.getCab().getFormatedWay());
						activity.getCab()
								.setTransporteur(cabCourse.getTransporteur())
								.setRefCommande(order.getRefCommande())
								.setCourseId(cabCourse.getIdCourse())
								.setDistance(cabCourse.getDistance())
								.setPrice(cabCourse.getMontant());

						// navigate to recap fragment
						activity.navigateToRecapFragment();
					}
				}
			}
		};
		api.getCabAvailability(responseListener, new CabAvailabilityRequest(activity.getCab()));
	}

	/**
	 * Launches PlaceDetails request
	 */
	private void executePlaceDetailsRequest() {
		// Shown once for the whole chain; each later callback is responsible for dismissing it.
		LoadingViewUtils.show(activity);
		Api api = new Api(getActivity());
		ResponseListener<PlaceDetails> responseListener = new ResponseListener<PlaceDetails>() {
			@Override
			public void onResponse(NetworkResult<PlaceDetails> networkResult) {
				// Continues only for a non-error result with both a value and a location; anything
				// else dismisses loading and shows a generic error.
				if (!(networkResult instanceof NetworkError)
						&& networkResult.getValue() != null
						&& networkResult.getValue().getLocation() != null) {
					// Coordinates are passed longitude first, then latitude.
					activity.getCab().setCoordinates(networkResult.getValue().getLocation().getLng(), networkResult.getValue().getLocation().getLat());
					executeGetDevisRequest();
				} else {
					LoadingViewUtils.dismiss(activity);
					DialogUtils.showDialogError(activity, new ErrorEntity(getContext(), R.string.error, R.string.error_occured));
				}
			}
		};
		// The place id is the one held by the cab.
		api.getPlaceDetails(responseListener, activity.getCab().getPlaceId());
	}
}
