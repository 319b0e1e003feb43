package fr.valretro.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.library.CustomDateFlexibleComponent;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.GetBestPricesPerDayDTO;
import fr.valretro.model.dto.GetBestPricesPerDaySendDTO;
import fr.valretro.model.dto.PassengerTypeSendDTO;
import fr.valretro.model.dto.PriceDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.rest.asynctask.AsyncTaskGetBestPricesPerDay;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Display flexible dates, used after a call to the webservice
 * "getBestPricePerDays"
 */
public class DateFlexibleActivity extends GenericBackActivity implements ListenerContentWebService
{
	/**
	 * the ReservationSearch which is modified by this activity to give the user
	 * a dynamic display of his changes
	 */
	private ReservationSearch		reservationSearch;
	private View					focus					= null;
	private LinearLayout			linearLayoutDateFlexibleHeader;
	private TextView				textViewDateFlexibleHeaderDeparture, textViewDateFlexibleHeaderArrival, textViewDateFlexibleHeaderco2;
	private PullToRefreshHorizontalScrollView	pTRHSVDateFlexibleScrollView;
	private Integer					maxPast					= 0;
	private Integer					maxFutur				= 0;
	private AsyncTaskGetBestPricesPerDay	asyncTaskGetBestPricesPerDay;
	private long					older;
	private long					selectedDate;
	private long					initDateGo;
	private long					initDateReturn;

	/**
	 * light grey gradients that help users understand that we can still swipe to
	 * get more price on the left or right.
	 */
	private View					viewDateFlexibleGradientLeft, viewDateFlexibleGradientRight;
	private LinearLayout			linearLayoutDateFlexibleLinearLayoutScrollView;
	public static final String			EXTRA_DATE_FLEXIBLE_DATE	= "extra_date_flexible_date";
	private int					scroll					= 0;

	@Override
	/**
	 * Called when this class/activity is starting or restarting of scratch
	 * Reset the TextViews and retrievePrices the
	 * unchanged recent date on the webservice.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		// super
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_date_flexible);

		// Booking process header
		new ReservationProgressBlock(this, (LinearLayout) this.findViewById(R.id.linearLayoutReservationProgress)).init(30.0F);

		// Initialization of loading bar
		this.initProgressBar();
		this.progressBarView.setVisibility(View.VISIBLE);

		// Initialization of attributs
		final Bundle bundle = this.getIntent().getExtras();
		this.reservationSearch = (ReservationSearch) bundle.getSerializable("extra_reservation_search");

		// date now at midnight using the TIME_ZONE_UTC timezone
		long currentDate = DateUtils.getCurrentDateAtMidnight(DateUtils.TIME_ZONE_UTC).getTimeInMillis();

		// initialisation of go date
		this.initDateGo = this.reservationSearch.getDateGo();
		if (this.reservationSearch.isToGo())
		{
			if (this.initDateGo > currentDate)
				this.initDateGo = currentDate;
		}

		// initialisation of return date
		this.initDateReturn = this.reservationSearch.getDateReturn();

		// initialisation of selected date
		this.selectedDate = (Long) bundle.getSerializable(EXTRA_DATE_FLEXIBLE_DATE) / 1000;

		if (this.reservationSearch.isToGo())
		{
			this.reservationSearch.setDateGo(this.selectedDate * 1000);
		}
		else
		{
			this.reservationSearch.setDateReturn(this.selectedDate * 1000);
		}

		// Back button
		if (this.reservationSearch.isToGo())
		{
			if (this.reservationSearch.getDateReturn() > 0)
			{
				this.setupActionBar("MON TRAJET ALLER");
			}
			else
			{
				this.setupActionBar("MON TRAJET");
			}
		}
		else
		{
			this.setupActionBar("MON TRAJET RETOUR");
		}
		this.setOnBackClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DateFlexibleActivity.this.openPortraitResultSearch(true);
			}
		});

		// Header
		this.linearLayoutDateFlexibleHeader = (LinearLayout) this.findViewById(R.id.linearLayoutDateFlexibleHeader);
		this.textViewDateFlexibleHeaderDeparture = (TextView) this.findViewById(R.id.textViewDateFlexibleHeaderDeparture);
		this.textViewDateFlexibleHeaderArrival = (TextView) this.findViewById(R.id.textViewDateFlexibleHeaderArrival);
		this.textViewDateFlexibleHeaderco2 = (TextView) this.findViewById(R.id.textViewDateFlexibleHeaderco2);

		// Scrollview
		this.pTRHSVDateFlexibleScrollView = (PullToRefreshHorizontalScrollView) this.findViewById(R.id.pTRHSVDateFlexibleScrollView);
		this.linearLayoutDateFlexibleLinearLayoutScrollView = (LinearLayout) this.findViewById(R.id.linearLayoutDateFlexibleLinearLayoutScrollView);

		// Sides gradients
		this.viewDateFlexibleGradientLeft = this.findViewById(R.id.viewDateFlexibleGradientLeft);
		this.viewDateFlexibleGradientRight = this.findViewById(R.id.viewDateFlexibleGradientRight);

		// click listener for the pullToRefresh (the search when swiping on the side of
		// the scrollview)
		this.pTRHSVDateFlexibleScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		this.pTRHSVDateFlexibleScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HorizontalScrollView>()
		{
			@Override
			/**
			 * Called when using swipe to the left of the scrollView
			 */
			public void onPullDownToRefresh(PullToRefreshBase<HorizontalScrollView> refreshView)
			{
				// hide the grey gradient while the server is answering
				DateFlexibleActivity.this.viewDateFlexibleGradientLeft.setVisibility(View.GONE);

				DateFlexibleActivity.this.retrievePrices(DateFlexibleActivity.this.maxPast - 1);
				DateFlexibleActivity.this.maxPast--;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<HorizontalScrollView> refreshView)
			{
				// hide the grey gradient while the server is answering
				DateFlexibleActivity.this.viewDateFlexibleGradientRight.setVisibility(View.GONE);

				DateFlexibleActivity.this.retrievePrices(DateFlexibleActivity.this.maxFutur + 1);
				DateFlexibleActivity.this.maxFutur++;
			}
		});

		// Prices for date
		this.retrievePrices(0);
	}

	/**
	 * Interrogates the webservice "getBestPricePerDays" for the requested page
	 * 
	 * @param page Paging request parameter : negative for the past / 0 for the
	 *            selected date / positive for the future
	 * 
	 */
	private void retrievePrices(final int page)
	{
		if (ConnectionUtils.isConnected(this))
		{

			// Passagers
			List<PassengerTypeSendDTO> passengers = new ArrayList<PassengerTypeSendDTO>();
			passengers.add(new PassengerTypeSendDTO("ADT", this.reservationSearch.getNbAdults()));
			passengers.add(new PassengerTypeSendDTO("CHD12", this.reservationSearch.getNbKids()));
			passengers.add(new PassengerTypeSendDTO("CHD4", this.reservationSearch.getNbBabies()));
			passengers.add(new PassengerTypeSendDTO("KNEE", this.reservationSearch.getNbFreeBabies()));

			// date now using the TIMEZONE_FRANCE timezone
			Calendar today = DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE);

			// record locator
			String recordLocator = "";
			if (this.reservationSearch.isAfterSell())
				recordLocator = this.reservationSearch.getRecordLocator();

			// getBestPricePerDayDTO
			GetBestPricesPerDaySendDTO getBestPricesPerDaySendDTO;
			if (this.reservationSearch.isToGo())
			{
				// today converted from France time to UTC, in seconds
				long selectedDateTime = DateUtils.timestampLocalToUTC(today.getTimeInMillis(), DateUtils.TIME_ZONE_FRANCE) / 1000;

				// selected date converted from France time to UTC, in seconds
				long currentDateTime = DateUtils.timestampLocalToUTC(this.selectedDate * 1000, DateUtils.TIME_ZONE_FRANCE) / 1000;

				getBestPricesPerDaySendDTO = new GetBestPricesPerDaySendDTO(this.reservationSearch.getCodeStationArrival(), this.reservationSearch
					.getCodeStationDeparture(), selectedDateTime, page, passengers, recordLocator, currentDateTime, false, this.reservationSearch
					.isRoundTrip());
			}
			else
			{
				// go date converted from France time to UTC, in seconds
				long selectedDateTime = DateUtils.timestampLocalToUTC(this.reservationSearch.getDateGo(), DateUtils.TIME_ZONE_FRANCE) / 1000;

				// selected date converted from France time to UTC, in seconds
				long currentDateTime = DateUtils.timestampLocalToUTC(this.selectedDate * 1000, DateUtils.TIME_ZONE_FRANCE) / 1000;

				getBestPricesPerDaySendDTO = new GetBestPricesPerDaySendDTO(this.reservationSearch.getCodeStationDeparture(), this.reservationSearch
					.getCodeStationArrival(), selectedDateTime, page, passengers, recordLocator, currentDateTime, true, this.reservationSearch
					.isRoundTrip());
			}
			// call the webservice to retrieve prices
			this.asyncTaskGetBestPricesPerDay = new AsyncTaskGetBestPricesPerDay(this, this, this.reservationSearch.getSignatureToken());
			this.asyncTaskGetBestPricesPerDay.execute(getBestPricesPerDaySendDTO);
		}
		else
		{
			DialogUtils.showDialogError(this, new ErrorEntity("Erreur",
				"Vous n\u2019\u00eates pas connect\u00e9 \u00e0 Internet. Veuillez v\u00e9rifier votre connexion."));
		}
	}

	/**
	 * Initialized the Header with the retieved data
	 * 
	 * @param getBestPricesPerDay the GetBestPricesPerDayDTO returned by the
	 *            webservice with all needed header informations
	 */
	private void loadHeader(GetBestPricesPerDayDTO getBestPricesPerDay)
	{
		// station
		this.textViewDateFlexibleHeaderDeparture.setText(getBestPricesPerDay.getDepartureStationLabel());
		this.textViewDateFlexibleHeaderArrival.setText(getBestPricesPerDay.getArrivalStationLabel());

		// co2
		this.textViewDateFlexibleHeaderco2.setText("" + getBestPricesPerDay.getCo2Emission());

		// type networks
		this.setHeaderType(getBestPricesPerDay.getDepartureStationType(), getBestPricesPerDay.getArrivalStationType());

		// display header
		this.linearLayoutDateFlexibleHeader.setVisibility(View.VISIBLE);

		// InfoType
		ImageView imageViewTGV = (ImageView) this.findViewById(R.id.imageViewDateFlexibleTGVType);
		this.setTypeTGVImageToView(getBestPricesPerDay.getDisplayLabel(), imageViewTGV);
	}

	/**
	 * Display the plus sign and the departure and arrival types.
	 * 
	 * @param departureStationType the departure station type
	 * @param arrivalStationType the arrival station type
	 */
	private void setHeaderType(String departureStationType, String arrivalStationType)
	{
		ImageView imageViewType = (ImageView) this.findViewById(R.id.imageViewDateFlexibleHeaderDepartureType);
		this.setTypeImageToView(departureStationType, imageViewType);
		if (departureStationType.equals(arrivalStationType) == false)
		{
			this.findViewById(R.id.imageViewDateFlexibleHeaderPlus).setVisibility(View.VISIBLE);
			imageViewType = (ImageView) this.findViewById(R.id.imageViewDateFlexibleHeaderArrivalType);
			imageViewType.setVisibility(View.VISIBLE);
			this.setTypeImageToView(arrivalStationType, imageViewType);
		}
	}

	/**
	 * Adjust the type logo
	 * 
	 * @param transportType the departure station type
	 * @param transportTypeView the imageView to edit
	 */
	private void setTypeImageToView(String transportType, ImageView transportTypeView)
	{
		switch (transportType.toLowerCase())
		{
			case "bus":
				transportTypeView.setImageResource(R.drawable.ic_bus_footer);
				break;
			default:
				transportTypeView.setImageResource(R.drawable.ic_tgv_footer);
				break;
		}
	}

	/**
	 * Adjust the TGV type logo
	 * 
	 * @param transportType the type of the TGV (not the UIC station type)
	 * @param imageViewDateFlexibleTGVType the imageView to edit
	 */
	private void setTypeTGVImageToView(String transportType, ImageView imageViewDateFlexibleTGVType)
	{
		if (transportType != null && transportType.equals("") == false)
		{
			if (transportType.toUpperCase().equals("IDNEIGE"))
			{
				imageViewDateFlexibleTGVType.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_logo_idneige));
			}
			else if (transportType.toUpperCase().equals("IDPLAGE"))
			{
				imageViewDateFlexibleTGVType.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_logo_idplage));
			}
		}
	}

	/**
	 * Put datas into the view
	 */
	@Override
	public void loadView(Object obj)
	{
		// hide the ProgressBar
		this.progressBarView.setVisibility(View.GONE);

		// grey gradients are restored when the webservice has answered
		this.viewDateFlexibleGradientLeft.setVisibility(View.VISIBLE);
		this.viewDateFlexibleGradientRight.setVisibility(View.VISIBLE);

		ErrorEntity error = null;
		// test if web service got any data
		if (obj != null)
		{
			// Initialization of bestPricesPerDayPair
			Object[] bestPricesPerDayPair = (Object[]) obj;
			if (bestPricesPerDayPair.length >= 2)
			{
				GetBestPricesPerDayDTO getBestPricesPerDay = (GetBestPricesPerDayDTO) bestPricesPerDayPair[0];
				if (getBestPricesPerDay != null && getBestPricesPerDay.getPrices() != null)
				{
					this.addPrices((Integer) bestPricesPerDayPair[1], getBestPricesPerDay);

					final HorizontalScrollView horizontalScrollView = this.pTRHSVDateFlexibleScrollView.getRefreshableView();
					horizontalScrollView.post(new Runnable()
					{
						public void run()
						{
							if (DateFlexibleActivity.this.focus != null)
							{
								DateFlexibleActivity.this.scroll = (DateFlexibleActivity.this.focus.getRight() + DateFlexibleActivity.this.focus.getLeft() - horizontalScrollView
									.getWidth()) / 2;
								horizontalScrollView.scrollTo(DateFlexibleActivity.this.scroll, 0);
							}
						}
					});
					this.pTRHSVDateFlexibleScrollView.onRefreshComplete();
				}
				else
				{
					error = this.asyncTaskGetBestPricesPerDay.getError();
				}
			}
		}
		else
		{
			// no answer: take the error raised by the webservice call
			error = this.asyncTaskGetBestPricesPerDay.getError();
		}

		// If we have an error message
		if (error != null && (error.getMessage().startsWith(this.getResources().getString(R.string.EXCEPTION_DO_RESERVATION)) || error.getMessage().startsWith(
			this.getResources().getString(R.string.EXCEPTION_SYSTEM))))
		{
			Intent intent = new Intent(DateFlexibleActivity.this, MainActivity.class);
			intent.putExtra("extra_is_connection_error", true);
			intent.putExtra("extra_is_first_use", false);
			intent.putExtra("extra_is_tuto_launched", true);
			this.startActivity(intent);
			DateFlexibleActivity.this.finish();
		}
		else if (error != null && error.hasMessage())
		{
			DialogUtils.showDialogError(this, error);

			// Stop refreshing
			this.pTRHSVDateFlexibleScrollView.onRefreshComplete();
		}
	}

	/**
	 * Used by the method loadView(Object) to put datas into the view. - Add each component on the ScrollView from a
	 * PriceDTO object. - Set the selected date
	 * 
	 * @param page Paging request parameter : negative if user requested on the past / 0 if the
	 *            date is selected / positive if user requested on the future
	 * @param getBestPricesPerDay List de prix
	 */
	private void addPrices(int page, GetBestPricesPerDayDTO getBestPricesPerDay)
	{
		// the list of price to display
		List<PriceDTO> prices = getBestPricesPerDay.getPrices();

		Boolean dateGoIsAfter = false;
		Boolean dateReturnIsPast = false;
		if (this.reservationSearch.isToGo() && this.reservationSearch.isRoundTrip())
		{
			for (int i = 0; i < prices.size(); i++)
			{
				if (prices.get(i).getDate() < this.initDateGo / 1000)
				{
					prices.remove(i);
					dateGoIsAfter = true;
					i--;
				}
				else if (this.reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.ALLER
					&& prices.get(i).getDate() > this.initDateReturn / 1000)
				{
					prices.remove(i);
					dateReturnIsPast = true;
					i--;
				}
			}

			// Update the gesture according to the filtered list
			if (dateGoIsAfter && dateReturnIsPast)
			{
				this.pTRHSVDateFlexibleScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			else if (dateGoIsAfter)
			{
				this.pTRHSVDateFlexibleScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
			else if (dateReturnIsPast)
			{
				this.pTRHSVDateFlexibleScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

		if (prices.size() == 1 && prices.get(0).getDate() == this.older)
		{
			this.focus = this.linearLayoutDateFlexibleLinearLayoutScrollView.getChildAt(0);
		}
		else
		{
			// set back date
			if (prices.size() >= 1 && page == this.maxPast)
			{
				this.older = prices.get(0).getDate();
			}

			if (page > 0)
			{
				this.focus = this.linearLayoutDateFlexibleLinearLayoutScrollView.getChildAt(this.linearLayoutDateFlexibleLinearLayoutScrollView
					.getChildCount() - 1);
			}
			else if (page < 0)
			{
				this.focus = this.linearLayoutDateFlexibleLinearLayoutScrollView.getChildAt(0);
			}
			// Iteration on prices list in order to fill the horizontal scrollview
			for (int i = 0; i < prices.size(); i++)
			{
				final CustomDateFlexibleComponent composantDate = new CustomDateFlexibleComponent(this);
				composantDate.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (DateFlexibleActivity.this.reservationSearch.isToGo())
						{
							DateFlexibleActivity.this.reservationSearch.setDateGo(composantDate.getPrice().getDate() * 1000);
						}
						else
						{
							DateFlexibleActivity.this.reservationSearch.setDateReturn(composantDate.getPrice().getDate() * 1000);
						}
						DateFlexibleActivity.this.openPortraitResultSearch(true);

					}
				});
				composantDate.setPrice(prices.get(i));
				if (page > 0)
				{
					this.linearLayoutDateFlexibleLinearLayoutScrollView.addView(composantDate);
				}
				else if (page < 0)
				{
					this.linearLayoutDateFlexibleLinearLayoutScrollView.addView(composantDate, i);
				}
				else
				{
					if (DateUtils.sameDay(new Date(this.selectedDate * 1000), new Date(prices.get(i).getDate() * 1000), DateUtils.TIME_ZONE_FRANCE))
					{
						composantDate.setSelectedDate();
						this.focus = composantDate;
					}
					this.linearLayoutDateFlexibleLinearLayoutScrollView.addView(composantDate);
				}
			}

			if (page == 0)
			{
				this.loadHeader(getBestPricesPerDay);
			}
		}
	}

	/**
	 * Called when turning the phone. If the device switch to portrait, it reload the
	 * previous activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			this.openPortraitResultSearch(false);
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Open the portrait ResultSearchActivity and kill the current activity
	 * 
	 * @param orientationLock true : orientation will be locked until we switch to
	 *            another activity.
	 */
	private void openPortraitResultSearch(final boolean orientationLock)
	{
		// current date using the TIMEZONE_FRANCE timezone
		long now = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();

		if (this.reservationSearch.getDateGo() < now)
			this.reservationSearch.setDateGo(now);

		if (this.reservationSearch.getDateReturn() < this.reservationSearch.getDateGoArrival())
			this.reservationSearch.setDateReturn(this.reservationSearch.getDateGoArrival());

		Intent intent = new Intent(DateFlexibleActivity.this, ResultSearchActivity.class);
		intent.putExtra("extra_reservation_search", this.reservationSearch);
		intent.putExtra("extra_orientation_lock", orientationLock);
		this.startActivity(intent);
		DateFlexibleActivity.this.finish();
	}

	/**
	 * Call the method that open the portrait ResultSearchActivity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				this.openPortraitResultSearch(true);
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		EngagementAgent e = EngagementAgent.getInstance(this);
		e.startActivity(this, "vue_flexible", null);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		EngagementAgent e = EngagementAgent.getInstance(this);
		e.endActivity();
	}
}
