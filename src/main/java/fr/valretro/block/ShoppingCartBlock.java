/*
 * Builds a shopping-cart summary block from R.layout.layout_block_shopping_cart. It shows
 * stations, passengers, dates and prices for the Aller and Retour legs, along with supplements,
 * services, fees, the total and a Payment3x offer row. Callers either feed raw numbers and lists
 * through the public setters, which format text and recompute visibility from counters kept in
 * this class, or pass a ShoppingCartSaver whose already-formatted strings init replays through
 * private String overloads. saveView reverses that, reading displayed texts, tags and visibilities
 * into a new ShoppingCartSaver. findViews runs inside init and must come before any setter,
 * because every ViewHolder field starts null. Options visibility follows four counters through
 * checkOptionsVisibility, the fee area follows three fee texts through checkOldFeesVisibility, and
 * the Payment3x row follows Payment3xHelper rules in showPayment3x.
 */
package fr.valretro.block;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.model.entity.ShoppingCartSaver;
import fr.valretro.model.entity.SsrSelect;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.utility.Payment3xHelper;
import fr.valretro.view.Payment3xView;

import java.util.Date;
import java.util.List;

/**
 * Public setters take raw values and format them; the same-named private String overloads take
 * text that saveView captured already formatted and set it unchanged, so a save and restore round
 * trip does not format twice.
 */
public class ShoppingCartBlock extends GenericBlock {

	/**
	 * Filled by findViews during init; every field is null before that, so calling a setter before
	 * init throws NullPointerException.
	 */
	private ViewHolder viewHolder;
	private Context context;
	/**
	 * When true the options list sits behind a tap-to-toggle header and starts collapsed; when
	 * false a plain options title is shown and the list stays open.
	 */
	private boolean dropDownOptions;
	/**
	 * Non-null only when the restoring constructor is used; init replays it, and each saveView
	 * call replaces it with a fresh snapshot.
	 */
	private ShoppingCartSaver shoppingCartSaver;
	/**
	 * Sum of the three supplement quantities last passed to setSupplementAller, e.g. 2 baggage, 1
	 * animal and 0 Cab give 3; it is only ever compared with zero.
	 */
	private int supplementAllerCount = 0;
	private int supplementRetourCount = 0;
	/**
	 * Number of distinct services with a non-zero Aller quantity, not the sum of their quantities:
	 * services picked 3x and 1x give 2. Like the supplement counters it is only tested against
	 * zero.
	 */
	private int serviceAllerCount = 0;
	private int serviceRetourCount = 0;
	/**
	 * Set by setFeeAller and setFeeRetour from price > 0; setOptionsVisibility reads these flags
	 * to show the per-leg fee rows, and shows layoutExchangeFee when either is true.
	 */
	private boolean feeAllerVisible = false;
	private boolean feeRetourVisible = false;

	/**
	 * Departure time in epoch milliseconds, set by either setDateAller overload; showPayment3x
	 * passes it to isPayment3xVisible, so the date must be set before the total for the check to
	 * use the current trip.
	 */
	private long dateDeparture;
	/**
	 * Total parsed in showPayment3x and reused by the Payment3x click listener; it stays 0.0 until
	 * setPriceTotal has run.
	 */
	private double totalPrice;
	/**
	 * Parent layout from the constructor; the Payment3x popup is shown against it.
	 */
	private LinearLayout layoutParent;
	private Payment3xView payment3xView;
	/**
	 * May be null, in which case showPayment3x hides the Payment3x row.
	 */
	private Payment3xHelper payment3xHelper;

	/**
	 * Prepares a block with no saved state; nothing is looked up or displayed until init runs.
	 */
	public ShoppingCartBlock(Context ctx, LinearLayout layoutInflaterView,
							 boolean dropDownOptions, Payment3xHelper payment3xHelper) {
		super(ctx, layoutInflaterView, R.layout.layout_block_shopping_cart);
		context = ctx;
		this.layoutParent = layoutInflaterView;
		this.dropDownOptions = dropDownOptions;
		this.payment3xHelper = payment3xHelper;
		shoppingCartSaver = null;
		viewHolder = new ViewHolder();
	}

	public ShoppingCartBlock(Context ctx, LinearLayout layoutInflaterView,
			boolean dropDownOptions, Payment3xHelper payment3xHelper, ShoppingCartSaver shoppingCartSaver) {
		// Delegates first, so the saver is assigned after the other constructor has set it to
		// null.
		this(ctx, layoutInflaterView, dropDownOptions, payment3xHelper);
		this.shoppingCartSaver = shoppingCartSaver;
	}

	@Override
	public void init(Object o) {

		// Attaches the block to its parent before the views are looked up; findViews then fills
		// the ViewHolder that every later step uses.
		this.addBlockInParentLayout();

		// get views
		findViews();

		// set drop down listener
		setDropDownListener();

		// set hidden views
		setOptionsVisibility(false);
		// The options area and the fee area both start hidden; the restore branch or the public
		// setters reopen them once counts or fees give something to show.
		setOldFeesVisibility(false);

		// Set Payment3x listener

		setPayment3xListener();

		// Restore path: counters and fee flags are copied first because setOptionsVisibility at
		// the end reads them. The String setters that follow put back saved text without
		// reformatting or recounting.
		if (shoppingCartSaver != null) {
			supplementAllerCount = shoppingCartSaver.getSupplementAllerCount();
			supplementRetourCount = shoppingCartSaver
					.getSupplementRetourCount();
			serviceAllerCount = shoppingCartSaver.getServiceAllerCount();
			serviceRetourCount = shoppingCartSaver.getServiceRetourCount();
			feeAllerVisible = shoppingCartSaver.isFeeAllerVisible();
			feeRetourVisible = shoppingCartSaver.isFeeRetourVisible();

			// The saved departure already ends in " >", so setDeparture does not append a second
			// one.
			setDeparture(shoppingCartSaver.getDeparture());
			setArrival(shoppingCartSaver.getArrival());
			setNbPassager(shoppingCartSaver.getPassagers());
			// Parses the saved date text back into dateDeparture, which setPriceTotal below needs
			// for the Payment3x date check; moving this after setPriceTotal would test a stale or
			// zero date.
			setDateAller(shoppingCartSaver.getDateAller());
			setDateRetour(shoppingCartSaver.getDateRetour());
			setPriceAller(shoppingCartSaver.getPriceAller());
			setPriceRetour(shoppingCartSaver.getPriceRetour());
			setPriceOptions(shoppingCartSaver.getPriceOptions());

			setSupplementAller(shoppingCartSaver.getSupplementAller(),
					shoppingCartSaver.getPriceSupplementAller(), shoppingCartSaver.getSupplementAllerAcc());
			setSupplementRetour(shoppingCartSaver.getSupplementRetour(),
					shoppingCartSaver.getPriceSupplementRetour(), shoppingCartSaver.getSupplementRetourAcc());
			setServiceAller(shoppingCartSaver.getServiceAller(),
					shoppingCartSaver.getPriceServiceAller(), shoppingCartSaver.getServiceAllerAcc());
			setServiceRetour(shoppingCartSaver.getServiceRetour(),
					shoppingCartSaver.getPriceServiceRetour(), shoppingCartSaver.getServiceRetourAcc());
			setFeeAller(shoppingCartSaver.getFeeAller(),
					shoppingCartSaver.getPriceFeeAller());
			setFeeRetour(shoppingCartSaver.getFeeRetour(),
					shoppingCartSaver.getPriceFeeRetour());
			// Replays the total through showPayment3x, so the Payment3x row is rebuilt from the
			// helper's current rules; its visibility is not part of the saved state.
			setPriceTotal(shoppingCartSaver.getPriceTotal());

			// These overloads compare the saved text with the text the view currently holds and
			// show a row only when the two differ, then refresh the fee area.
			setPriceFeeName(shoppingCartSaver.getPriceFeeName());
			setPriceFee(shoppingCartSaver.getPriceFee());
			setPriceFeePayment(shoppingCartSaver.getPriceFeePayment());

			// Runs before setOptionsVisibility because showing the Retour ticket also forces the
			// Retour supplement row visible; the options call that follows resets that row from
			// supplementRetourCount.
			setBilletRetourVisibility(shoppingCartSaver
					.isBilletRetourVisible());
			setOptionsVisibility(shoppingCartSaver.isOptionsVisible());
			// The saved fees flag overrides whatever the fee-name, fee and fee-payment setters
			// decided above.
			setOldFeesVisibility(shoppingCartSaver.isFeesVisible());

		}
		// Content descriptions are built from the texts present now, so after a restore they
		// reflect restored values; in the fresh path they reflect layout defaults until
		// setAccessibility is called again.
		setAccessibility();
	}

	/**
	 * Reads the current texts only; a later setter that changes a station, date or price does not
	 * refresh these descriptions unless this method is called again.
	 */
	public void setAccessibility() {
		// The ">" added by setDeparture is removed, so the description holds only the two station
		// texts.
		viewHolder.layoutStation.setContentDescription(context.getString(R.string.accessibility_travel_direction,
				viewHolder.textViewDeparture.getText().toString().replace(">", ""),
				viewHolder.textViewArrival.getText().toString()));
		
		viewHolder.textViewDateAller.setContentDescription("le " + viewHolder.textViewDateAller.getText().toString());
		viewHolder.textViewPriceAller.setContentDescription(" à " + viewHolder.textViewPriceAller.getText().toString());
		viewHolder.textViewDateRetour.setContentDescription("le " + viewHolder.textViewDateRetour.getText().toString());
		viewHolder.textViewPriceRetour.setContentDescription(" à " + viewHolder.textViewPriceRetour.getText().toString());
		
		AccessibilityUtils.disableAccessibility(viewHolder.relativeLayoutPayment3x);
	}

	/**
	 * Snapshots the block by reading back what the views show rather than the raw inputs, so the
	 * saver holds formatted strings for the private String setters used by init. Counters and fee
	 * flags are stored separately because they cannot be recovered from the text.
	 */
	public ShoppingCartSaver saveView() {
		shoppingCartSaver = new ShoppingCartSaver();
		shoppingCartSaver.setSupplementAllerCount(supplementAllerCount);
		shoppingCartSaver.setSupplementRetourCount(supplementRetourCount);
		shoppingCartSaver.setServiceAllerCount(serviceAllerCount);
		shoppingCartSaver.setServiceRetourCount(serviceRetourCount);
		shoppingCartSaver.setFeeAllerVisibility(feeAllerVisible);
		shoppingCartSaver.setFeeRetourVisibility(feeRetourVisible);

		// The saved departure includes the " >" suffix that setDeparture added.
		shoppingCartSaver.setDeparture(viewHolder.textViewDeparture.getText()
				.toString());
		shoppingCartSaver.setArrival(viewHolder.textViewArrival.getText()
				.toString());
		// Passenger text is saved whole, including any suffix from setNbAdultes; its content
		// description is not saved.
		shoppingCartSaver.setPassagers(viewHolder.textViewNbPassager.getText()
				.toString());

		shoppingCartSaver.setDateAller(viewHolder.textViewDateAller.getText()
				.toString());
		shoppingCartSaver.setDateRetour(viewHolder.textViewDateRetour.getText()
				.toString());
		shoppingCartSaver.setPriceAller(viewHolder.textViewPriceAller.getText()
				.toString());
		shoppingCartSaver.setPriceRetour(viewHolder.textViewPriceRetour
				.getText().toString());

		// Tags hold the accessibility text that the supplement and service setters store next to
		// the content description. The cast expects a String, and a tag never set comes back null
		// and is saved as null.
		shoppingCartSaver
				.setSupplementAllerAcc((String) viewHolder.relativeLayoutSupplementAller.getTag());
		shoppingCartSaver
				.setSupplementRetourAcc((String) viewHolder.relativeLayoutSupplementRetour.getTag());
		shoppingCartSaver
				.setServiceAllerAcc((String) viewHolder.relativeLayoutServiceAller.getTag());
		shoppingCartSaver
				.setServiceRetourAcc((String) viewHolder.relativeLayoutServiceRetour.getTag());

		shoppingCartSaver.setSupplementAller(viewHolder.textViewSupplementAller
				.getText().toString());
		shoppingCartSaver.setSupplementRetour(viewHolder.textViewSupplementRetour
				.getText().toString());
		shoppingCartSaver.setServiceAller(viewHolder.textViewServiceAller
				.getText().toString());
		shoppingCartSaver.setServiceRetour(viewHolder.textViewServiceRetour
				.getText().toString());

		shoppingCartSaver.setFeeAller(viewHolder.textViewFeeAller.getText()
				.toString());
		shoppingCartSaver.setFeeRetour(viewHolder.textViewFeeRetour.getText()
				.toString());

		shoppingCartSaver
				.setPriceOptions(viewHolder.textViewPriceOptionsDropDown.getText().toString());
		shoppingCartSaver
				.setPriceSupplementAller(viewHolder.textViewPriceSupplementAller
						.getText().toString());
		shoppingCartSaver
				.setPriceSupplementRetour(viewHolder.textViewPriceSupplementRetour
						.getText().toString());
		shoppingCartSaver
				.setPriceServiceAller(viewHolder.textViewPriceServiceAller
						.getText().toString());
		shoppingCartSaver
				.setPriceServiceRetour(viewHolder.textViewPriceServiceRetour
						.getText().toString());
		shoppingCartSaver.setPriceFeeAller(viewHolder.textViewPriceFeeAller
				.getText().toString());
		shoppingCartSaver.setPriceFeeRetour(viewHolder.textViewPriceFeeRetour
				.getText().toString());
		// On restore, setPriceTotal appends "€" to the stored value and showPayment3x parses it as
		// a number. The stored value must therefore be plain digits with a comma or dot decimal,
		// which is why the text is converted with FormatPriceUtils.getPrice here.
		shoppingCartSaver.setPriceTotal(FormatPriceUtils.getPrice(viewHolder
						.textViewPriceTotal.getText().toString()));

		shoppingCartSaver.setPriceFeeName(viewHolder.textViewPriceFeeName
				.getText().toString());
		shoppingCartSaver.setPriceFee(viewHolder.textViewPriceFee.getText()
				.toString());
		shoppingCartSaver.setPriceFeePayment(viewHolder.textViewPriceFeePayment
				.getText().toString());

		// Visibilities are saved as booleans; on restore the options flag is reapplied through
		// setOptionsVisibility, which also reads the restored counters.
		shoppingCartSaver
				.setBilletRetourVisibility(viewHolder.relativeLayoutRetour.getVisibility() == View.VISIBLE);
		shoppingCartSaver
				.setOptionsVisibility(viewHolder.linearLayoutOptions.getVisibility() == View.VISIBLE);
		shoppingCartSaver.setFeesVisibility(viewHolder.layoutFees.getVisibility() == View.VISIBLE);

		return shoppingCartSaver;
	}

	/**
	 * Looks up every view once. An id absent from the layout leaves its field null, and a view of
	 * another type fails its cast with ClassCastException.
	 */
	private void findViews() {
		viewHolder.layoutStation = findViewById(R.id.layoutStation);
		viewHolder.textViewDescribeFee = (TextView) findViewById(R.id.textViewDescribeFee);
		viewHolder.layoutAfterSellFee = findViewById(R.id.layoutAfterSellFee);
		viewHolder.layoutExchangeFee = findViewById(R.id.layoutExchangeFee);
		viewHolder.layoutFeeAller = findViewById(R.id.layoutFeeAller);
		viewHolder.layoutFeeRetour = findViewById(R.id.layoutFeeRetour);
		viewHolder.textViewFeeTotal = (TextView) findViewById(R.id.textViewFeeTotal);
		viewHolder.viewAlreadyPayed = findViewById(R.id.viewAlreadyPayed);
		viewHolder.layoutFees = findViewById(R.id.layoutFees);
		viewHolder.textViewDeparture = (TextView) findViewById(R.id.textViewDeparture);
		viewHolder.textViewArrival = (TextView) findViewById(R.id.textViewArrival);
		viewHolder.textViewAller = (TextView) findViewById(R.id.textViewAller);
		viewHolder.textViewNbPassager = (TextView) findViewById(R.id.textViewNbPassager);
		viewHolder.textViewDateAller = (TextView) findViewById(R.id.textViewDateAller);
		viewHolder.textViewDateRetour = (TextView) findViewById(R.id.textViewDateRetour);
		viewHolder.textViewPriceAller = (TextView) findViewById(R.id.textViewPriceAller);
		viewHolder.textViewPriceRetour = (TextView) findViewById(R.id.textViewPriceRetour);
		// The ids named linearLayout… here and below are cast to RelativeLayout, so the layout
		// must declare those views as RelativeLayout.
		viewHolder.relativeLayoutRetour = (RelativeLayout) findViewById(R.id.linearLayoutRetour);
		viewHolder.linearLayoutOptionsDropDown = (LinearLayout) findViewById(R.id.linearLayoutOptionsDropDown);
		viewHolder.linearLayoutOptionsContent = (LinearLayout) findViewById(R.id.linearLayoutOptionsContent);
		viewHolder.imageViewOptionsDropDown = (ImageView) findViewById(R.id.imageViewOptionsDropDown);
		viewHolder.textViewPriceOptionsDropDown = (TextView) findViewById(R.id.textViewPriceOptionsDropDown);
		viewHolder.linearLayoutOptions = (LinearLayout) findViewById(R.id.linearLayoutOptions);
		viewHolder.relativeLayoutSupplementAller = (RelativeLayout) findViewById(R.id.linearLayoutSupplementAller);
		viewHolder.relativeLayoutSupplementRetour = (RelativeLayout) findViewById(R.id.linearLayoutSupplementRetour);
		viewHolder.relativeLayoutServiceAller = (RelativeLayout) findViewById(R.id.linearLayoutServiceAller);
		viewHolder.relativeLayoutServiceRetour = (RelativeLayout) findViewById(R.id.linearLayoutServiceRetour);
		viewHolder.textViewOptions = (TextView) findViewById(R.id.textViewOptions);
		viewHolder.textViewOptionsAller = (TextView) findViewById(R.id.textViewOptionsAller);
		viewHolder.textViewOptionsRetour = (TextView) findViewById(R.id.textViewOptionsRetour);
		viewHolder.textViewSupplementAller = (TextView) findViewById(R.id.textViewSupplementAller);
		viewHolder.textViewSupplementRetour = (TextView) findViewById(R.id.textViewSupplementRetour);
		viewHolder.textViewPriceSupplementAller = (TextView) findViewById(R.id.textViewPriceSupplementAller);
		viewHolder.textViewPriceSupplementRetour = (TextView) findViewById(R.id.textViewPriceSupplementRetour);
		viewHolder.textViewServiceAller = (TextView) findViewById(R.id.textViewServiceAller);
		viewHolder.textViewServiceRetour = (TextView) findViewById(R.id.textViewServiceRetour);
		viewHolder.textViewPriceServiceAller = (TextView) findViewById(R.id.textViewPriceServiceAller);
		viewHolder.textViewPriceServiceRetour = (TextView) findViewById(R.id.textViewPriceServiceRetour);
		viewHolder.textViewPriceTotal = (TextView) findViewById(R.id.textViewPriceTotal);
		viewHolder.textViewFeeAller = (TextView) findViewById(R.id.textViewFeeAller);
		viewHolder.textViewFeeRetour = (TextView) findViewById(R.id.textViewFeeRetour);
		viewHolder.textViewPriceFeeAller = (TextView) findViewById(R.id.textViewPriceFeeAller);
		viewHolder.textViewPriceFeeRetour = (TextView) findViewById(R.id.textViewPriceFeeRetour);
		viewHolder.relativeLayoutFeeName = (RelativeLayout) findViewById(R.id.linearLayoutFeeName);
		viewHolder.textViewPriceFeeName = (TextView) findViewById(R.id.textViewPriceFeeName);
		viewHolder.relativeLayoutFee = (RelativeLayout) findViewById(R.id.linearLayoutFee);
		viewHolder.textViewPriceFee = (TextView) findViewById(R.id.textViewPriceFee);
		viewHolder.relativeLayoutFeePayment = (RelativeLayout) findViewById(R.id.linearLayoutFeePayment);
		viewHolder.textViewPriceFeePayment = (TextView) findViewById(R.id.textViewPriceFeePayment);

		viewHolder.relativeLayoutPayment3x = (RelativeLayout) findViewById(R.id.relativeLayoutPayment3x);
		viewHolder.linearLayoutContentPayment3x = (LinearLayout) findViewById(R.id.linearLayoutContentPayment3x);
		viewHolder.textViewPayment3xAmount = (TextView) findViewById(R.id.textViewPayment3xAmount);
		viewHolder.textViewNewAmount = (TextView) findViewById(R.id.textViewNewAmount);
		viewHolder.imageViewFacilityPay = (ImageView) findViewById(R.id.imageViewFacilityPay);
	}

	/**
	 * Any positive price shows the already-paid view with the formatted amount; zero or a negative
	 * price hides it and leaves the old amount text in place.
	 */
	public void setAlreadyPayedViews(double price) {
		if (price > 0) {
			viewHolder.viewAlreadyPayed.setVisibility(View.VISIBLE);
					viewHolder.textViewFeeTotal.setText(FormatPriceUtils
							.priceEuro(price));
		} else {
			viewHolder.viewAlreadyPayed.setVisibility(View.GONE);
		}
	}

	/**
	 * The image tag doubles as toggle state: it holds the id of the drawable currently shown,
	 * starting with the down arrow.
	 */
	private void setDropDownListener() {
		viewHolder.imageViewOptionsDropDown
				.setTag(R.drawable.ic_arrow_drop_down);
		if (dropDownOptions) {
			viewHolder.linearLayoutOptionsContent.setVisibility(View.GONE);
		}
		viewHolder.linearLayoutOptionsDropDown
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap while the down arrow is shown expands the list and switches to the
						// up arrow; any other tag collapses the list. The Integer cast relies on
						// the tag set above.
						if ((Integer) viewHolder.imageViewOptionsDropDown
								.getTag() == R.drawable.ic_arrow_drop_down) {
							viewHolder.imageViewOptionsDropDown
									.setImageResource(R.drawable.ic_arrow_drop_up);
							viewHolder.imageViewOptionsDropDown
									.setTag(R.drawable.ic_arrow_drop_up);
							viewHolder.linearLayoutOptionsContent
									.setVisibility(View.VISIBLE);
						} else {
							viewHolder.imageViewOptionsDropDown
									.setImageResource(R.drawable.ic_arrow_drop_down);
							viewHolder.imageViewOptionsDropDown
									.setTag(R.drawable.ic_arrow_drop_down);
							viewHolder.linearLayoutOptionsContent
									.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Each tap builds a new Payment3xView from the helper's percentage and the last totalPrice, so
	 * the popup always reflects the most recent setPriceTotal.
	 */
	private void setPayment3xListener() {
		viewHolder.relativeLayoutPayment3x
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						payment3xView = new Payment3xView(context,
								payment3xHelper.getPercentagePayment3x(),
								totalPrice);
						payment3xView.show(layoutParent);
					}
				});
	}

	/**
	 * Controls layoutAfterSellFee only; setAlreadyPayedViews handles the inner viewAlreadyPayed
	 * separately.
	 */
	public void setAlreadyPayedViewsVisibility(boolean isVisible) {
		viewHolder.layoutAfterSellFee
				.setVisibility((isVisible ? View.VISIBLE : View.GONE));
	}

	public void setNewAmountTextViewVisibility(boolean isVisible) {
		viewHolder.textViewNewAmount
				.setVisibility((isVisible ? View.VISIBLE : View.GONE));
	}

	/**
	 * Applies options and exchange-fee visibility from the four counters and two fee flags, so it
	 * must run after any of them changes; checkOptionsVisibility is the usual caller.
	 */
	private void setOptionsVisibility(boolean isVisible) {
		if (isVisible == false) {
			viewHolder.linearLayoutOptionsDropDown.setVisibility(View.GONE);
			viewHolder.linearLayoutOptions.setVisibility(View.GONE);
		} else {
			viewHolder.linearLayoutOptions.setVisibility(View.VISIBLE);
			// In drop-down mode the header replaces the options title, and the four option price
			// texts are switched to Typeface.DEFAULT.
			if (dropDownOptions) {
				viewHolder.linearLayoutOptionsDropDown
						.setVisibility(View.VISIBLE);
				viewHolder.textViewOptions.setVisibility(View.GONE);
				viewHolder.textViewPriceSupplementAller
						.setTypeface(Typeface.DEFAULT);
				viewHolder.textViewPriceSupplementRetour
						.setTypeface(Typeface.DEFAULT);
				viewHolder.textViewPriceServiceAller
						.setTypeface(Typeface.DEFAULT);
				viewHolder.textViewPriceServiceRetour
						.setTypeface(Typeface.DEFAULT);
			} else {
				viewHolder.linearLayoutOptionsDropDown.setVisibility(View.GONE);
				viewHolder.textViewOptions.setVisibility(View.VISIBLE);
			}
		}
		// Leg headings and rows follow the counters even while the whole options block is hidden.
		// For example, supplementAllerCount 0 with serviceAllerCount 2 shows the Aller heading and
		// service row but not the Aller supplement row.
		viewHolder.textViewOptionsAller
				.setVisibility(supplementAllerCount <= 0
						&& serviceAllerCount <= 0 ? View.GONE : View.VISIBLE);
		viewHolder.textViewOptionsRetour
				.setVisibility(supplementRetourCount <= 0
						&& serviceRetourCount <= 0 ? View.GONE : View.VISIBLE);
		viewHolder.relativeLayoutSupplementAller
				.setVisibility(supplementAllerCount > 0 ? View.VISIBLE
						: View.GONE);
		viewHolder.relativeLayoutSupplementRetour
				.setVisibility(supplementRetourCount > 0 ? View.VISIBLE
						: View.GONE);
		viewHolder.relativeLayoutServiceAller
				.setVisibility(serviceAllerCount > 0 ? View.VISIBLE
						: View.GONE);
		viewHolder.relativeLayoutServiceRetour
				.setVisibility(serviceRetourCount > 0 ? View.VISIBLE
						: View.GONE);

		// Fee rows sit outside the options condition above, so a positive fee shows its row even
		// with no supplements or services.
		viewHolder.layoutFeeAller
				.setVisibility((feeAllerVisible ? View.VISIBLE : View.GONE));
		viewHolder.layoutFeeRetour
				.setVisibility((feeRetourVisible ? View.VISIBLE : View.GONE));
		viewHolder.layoutExchangeFee.setVisibility((feeRetourVisible
				|| feeAllerVisible ? View.VISIBLE : View.GONE));
	}

	/**
	 * Hiding the Retour ticket also hides its supplement row and heading and sets the Aller label
	 * to "Aller simple : ". Showing it leaves textViewAller as it is, and the supplement row shown
	 * here is reset from the counters the next time setOptionsVisibility runs.
	 */
	public void setBilletRetourVisibility(boolean isVisible) {
		if (isVisible == false) {
			viewHolder.relativeLayoutRetour.setVisibility(View.GONE);
			viewHolder.relativeLayoutSupplementRetour.setVisibility(View.GONE);
			viewHolder.textViewOptionsRetour.setVisibility(View.GONE);
			viewHolder.textViewAller.setText("Aller simple : ");
		} else {
			viewHolder.relativeLayoutRetour.setVisibility(View.VISIBLE);
			viewHolder.relativeLayoutSupplementRetour.setVisibility(View.VISIBLE);
			viewHolder.textViewOptionsRetour.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles the old fee area together with its description text; checkOldFeesVisibility decides
	 * the value from the three fee texts.
	 */
	private void setOldFeesVisibility(boolean isVisible) {
		if (isVisible == false) {
			viewHolder.textViewDescribeFee.setVisibility(View.GONE);
			viewHolder.layoutFees.setVisibility(View.GONE);
		} else {
			viewHolder.textViewDescribeFee.setVisibility(View.VISIBLE);
			viewHolder.layoutFees.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends " >" unless the text already contains ">", which keeps a saved and restored
	 * departure from gaining a second arrow: "A" becomes "A >", and "A >" stays as it is.
	 */
	public void setDeparture(String departure) {
		viewHolder.textViewDeparture.setText(departure);
		if (!departure.contains(">")) {
			viewHolder.textViewDeparture.append(" >");
		}
	}

	public void setArrival(String arrival) {
		viewHolder.textViewArrival.setText(arrival);
	}

	/**
	 * Adds an "s" only above one: 1 gives "1 passager", 3 gives "3 passagers", and 0 stays
	 * singular.
	 */
	public void setNbPassager(int nbPassager) {
		viewHolder.textViewNbPassager.setText(Integer.toString(nbPassager)
				+ " passager");
		if (nbPassager > 1) {
			viewHolder.textViewNbPassager.append("s");
		}
	}

	/**
	 * Restore overload that sets saved text unchanged, including any suffix setNbAdultes had
	 * added.
	 */
	private void setNbPassager(String nbPassager) {
		viewHolder.textViewNbPassager.setText(nbPassager);
	}

	/**
	 * Sets only the content description and leaves the visible text alone. For 2 adults and 1 kid
	 * it builds "2 Adultes et 1 Enfant" and passes a total of 3 to the string resource.
	 */
	public void setNbAdultesAccessibility(int nbAdultes, int nbKids) {
		
		String accessibilityContent = Integer.toString(nbAdultes) + " Adulte";
		
		if (nbAdultes > 1) {
			accessibilityContent = accessibilityContent.concat("s");
		}
		if (nbKids > 0) {
			accessibilityContent = accessibilityContent.concat(" et " + Integer.toString(nbKids) + " Enfant");
		}
		// Reached only when nbKids > 0 has already added the " Enfant" part, so the plural "s"
		// always follows it.
		if (nbKids > 1) {
			accessibilityContent = accessibilityContent.concat("s");
		}
		
		String contentDescription = context.getString(R.string.accessibility_nbr_passengers, nbAdultes + nbKids, accessibilityContent);
		viewHolder.textViewNbPassager.setContentDescription(contentDescription);
	}

	/**
	 * Appends to whatever setNbPassager wrote, so call it once, after setNbPassager; a second call
	 * adds another parenthesised group. For 2 adults and 1 kid the text gains " (2x Adultes, 1x
	 * Enfant)", and the description matches the one setNbAdultesAccessibility builds.
	 */
	public void setNbAdultes(int nbAdultes, int nbKids) {

		viewHolder.textViewNbPassager.append(" ("
				+ Integer.toString(nbAdultes) + "x Adulte");
		
		String accessibilityContent = Integer.toString(nbAdultes) + " Adulte";
		
		if (nbAdultes > 1) {
			viewHolder.textViewNbPassager.append("s");
			accessibilityContent = accessibilityContent.concat("s");
		}
		if (nbKids > 0) {
			viewHolder.textViewNbPassager.append(", "
					+ Integer.toString(nbKids) + "x Enfant");
			accessibilityContent = accessibilityContent.concat(" et " + Integer.toString(nbKids) + " Enfant");
		}
		if (nbKids > 1) {
			viewHolder.textViewNbPassager.append("s");
			accessibilityContent = accessibilityContent.concat("s");
		}

		viewHolder.textViewNbPassager.append(")");
		
		String contentDescription = context.getString(R.string.accessibility_nbr_passengers, nbAdultes + nbKids, accessibilityContent);
		viewHolder.textViewNbPassager.setContentDescription(contentDescription);
	}

	/**
	 * Keeps the raw milliseconds in dateDeparture for the Payment3x check and shows them in the
	 * France time zone with the pattern dd/MM/yyyy, HH'h'mm, the same pattern the String overload
	 * parses back. A null Long throws NullPointerException on unboxing.
	 */
	public void setDateAller(Long date) {
		dateDeparture = date;
		viewHolder.textViewDateAller.setText(DateUtils.dateToString(new Date(
				date), "dd/MM/yyyy, HH'h'mm", DateUtils.TIME_ZONE_FRANCE));
	}

	/**
	 * Recovers dateDeparture from saved text using the same pattern and zone as the Long overload,
	 * so the text is expected in the form that overload writes.
	 */
	private void setDateAller(String date) {
		dateDeparture = DateUtils.stringToDate(date, "dd/MM/yyyy, HH'h'mm",
				DateUtils.TIME_ZONE_FRANCE).getTime();
		viewHolder.textViewDateAller.setText(date);
	}

	/**
	 * Unlike setDateAller, the Retour date is display-only and is not kept for the Payment3x
	 * check.
	 */
	public void setDateRetour(Long date) {
		viewHolder.textViewDateRetour.setText(DateUtils.dateToString(new Date(
				date), "dd/MM/yyyy, HH'h'mm", DateUtils.TIME_ZONE_FRANCE));
	}

	private void setDateRetour(String date) {
		viewHolder.textViewDateRetour.setText(date);
	}

	/**
	 * The double overloads format through FormatPriceUtils.priceEuro; the String overloads only
	 * put back saved text.
	 */
	public void setPriceOptions(double price) {
		viewHolder.textViewPriceOptionsDropDown.setText(FormatPriceUtils
				.priceEuro(price));
	}

	private void setPriceOptions(String price) {
		viewHolder.textViewPriceOptionsDropDown.setText(price);
	}

	public void setPriceAller(double price) {
		viewHolder.textViewPriceAller.setText(FormatPriceUtils.priceEuro(price));
	}

	private void setPriceAller(String price) {
		viewHolder.textViewPriceAller.setText(price);
	}

	public void setPriceRetour(double price) {
		viewHolder.textViewPriceRetour.setText(FormatPriceUtils
				.priceEuro(price));
	}

	private void setPriceRetour(String price) {
		viewHolder.textViewPriceRetour.setText(price);
	}

	/**
	 * Replaces the Aller supplement state: the count becomes the sum of the three quantities,
	 * visibility is rechecked, then the label, price column and accessibility text are rebuilt.
	 * For example, 2 baggage at 10 and 1 animal at 15 with no Cab give count 3, the lines "- 2x
	 * Suppléments bagages" and "- 1x Supplément animal", and prices priceEuro(20) and
	 * priceEuro(15).
	 */
	public void setSupplementAller(int supplementBagage,
			double priceSupplementBagage, int supplementAnimal,
			double priceSupplementAnimal, int supplementCab,
			double priceSupplementCab) {
		supplementAllerCount = supplementBagage;
		supplementAllerCount += supplementAnimal;
		supplementAllerCount += supplementCab;
		checkOptionsVisibility();
		String formatSupplement = formatSupplement(supplementBagage,
				supplementAnimal, supplementCab);
		viewHolder.textViewSupplementAller
				.setText(formatSupplement);
		viewHolder.textViewPriceSupplementAller
				.setText(formatPriceSupplement(supplementBagage,
						priceSupplementBagage, supplementAnimal,
						priceSupplementAnimal, supplementCab,
						priceSupplementCab));
		// Baggage and animal prices are multiplied by their counts, while priceSupplementCab is
		// added as given, matching formatPriceSupplement; the example above totals priceEuro(35).
		String price = FormatPriceUtils.priceEuro(supplementBagage * priceSupplementBagage + supplementAnimal * priceSupplementAnimal + priceSupplementCab);
		// Replacing "x " turns "- 2x Suppléments bagages" into "- 2 Suppléments bagages" before "
		// pour " and the price.
		String contentDesc = formatSupplement.replace("x ", " ") + " pour " + price;
		viewHolder.relativeLayoutSupplementAller
				.setContentDescription(contentDesc);
		// The same description is stored as the tag so that saveView can save it and the restore
		// overload can put it back.
		viewHolder.relativeLayoutSupplementAller.setTag(contentDesc);
	}

	/**
	 * Restore overload that leaves supplementAllerCount untouched; init copies that count from the
	 * saver separately.
	 */
	private void setSupplementAller(String supplementAller,
			String priceSupplementAller, String contentDesc) {
		viewHolder.textViewSupplementAller.setText(supplementAller);
		viewHolder.textViewPriceSupplementAller
				.setText(priceSupplementAller);
		viewHolder.relativeLayoutSupplementAller
				.setContentDescription(contentDesc);
		viewHolder.relativeLayoutSupplementAller.setTag(contentDesc);
	}

	/**
	 * Mirror of setSupplementAller for the Retour leg, feeding supplementRetourCount and the
	 * Retour rows.
	 */
	public void setSupplementRetour(int supplementBagage,
			double priceSupplementBagage, int supplementAnimal,
			double priceSupplementAnimal, int supplementCab,
			double priceSupplementCab) {
		supplementRetourCount = supplementBagage;
		supplementRetourCount += supplementAnimal;
		supplementRetourCount += supplementCab;
		checkOptionsVisibility();
		String formatSupplement = formatSupplement(supplementBagage,
				supplementAnimal, supplementCab);
		viewHolder.textViewSupplementRetour
				.setText(formatSupplement);
		viewHolder.textViewPriceSupplementRetour
				.setText(formatPriceSupplement(supplementBagage,
						priceSupplementBagage, supplementAnimal,
						priceSupplementAnimal, supplementCab,
						priceSupplementCab));
		String price = FormatPriceUtils.priceEuro(supplementBagage * priceSupplementBagage + supplementAnimal * priceSupplementAnimal + priceSupplementCab);
		String contentDesc = formatSupplement.replace("x ", " ") + " pour " + price;
		viewHolder.relativeLayoutSupplementRetour
				.setContentDescription(contentDesc);
		viewHolder.relativeLayoutSupplementRetour.setTag(contentDesc);
	}

	private void setSupplementRetour(String supplementRetour,
			String priceSupplementRetour, String contentDesc) {
		viewHolder.textViewSupplementRetour.setText(supplementRetour);
		viewHolder.textViewPriceSupplementRetour
				.setText(priceSupplementRetour);
		viewHolder.relativeLayoutSupplementRetour
				.setContentDescription(contentDesc);
		viewHolder.relativeLayoutSupplementRetour.setTag(contentDesc);
	}
	
	/**
	 * Rebuilds the Aller service list from scratch, listing only services with nbSelectGo > 0, one
	 * per line, each with a matching line in the price column. For 2x at unit 5 and 1x at unit 10
	 * the count is 2, and the description ends with " pour " plus priceEuro(20). An empty list
	 * leaves both texts empty and the count at 0; a null list throws NullPointerException.
	 */
	public void setServiceAller(List<SsrSelect> ssrServices) {
		serviceAllerCount = 0;
		double price = 0;
		viewHolder.textViewServiceAller.setText("");
		viewHolder.textViewPriceServiceAller.setText("");
		for (SsrSelect ssr : ssrServices) {
			if (ssr.getNbSelectGo() > 0) {
				// A newline goes before every entry except the first, keeping labels and prices on
				// aligned lines.
				if (!viewHolder.textViewServiceAller.getText().toString().equals("")) {
					viewHolder.textViewServiceAller.append("\n");
					viewHolder.textViewPriceServiceAller.append("\n");
				}
				viewHolder.textViewServiceAller.append("- " + ssr.getNbSelectGo() + "x " + ssr.getLibelle());
				viewHolder.textViewPriceServiceAller.append(FormatPriceUtils.priceEuro(ssr.getNbSelectGo() * ssr.getUnitPrice()));
				// Counts services, not units.
				serviceAllerCount ++;
				price += ssr.getNbSelectGo() * ssr.getUnitPrice();
			}
		}
		// Runs after the loop so the count is final before visibility is recomputed.
		checkOptionsVisibility();
		String contentDesc = viewHolder.textViewServiceAller.getText().toString().replace("x ", " ") + " pour " + FormatPriceUtils.priceEuro(price);
		viewHolder.relativeLayoutServiceAller.setContentDescription(contentDesc);
		viewHolder.relativeLayoutServiceAller.setTag(contentDesc);
	}

	private void setServiceAller(String serviceAller,
			String priceServiceAller, String contentDesc) {
		viewHolder.textViewServiceAller.setText(serviceAller);
		viewHolder.textViewPriceServiceAller.setText(priceServiceAller);
		viewHolder.relativeLayoutServiceAller
				.setContentDescription(contentDesc);
		viewHolder.relativeLayoutServiceAller.setTag(contentDesc);
	}

	/**
	 * Same as setServiceAller, but reads nbSelectReturn and fills the Retour rows and
	 * serviceRetourCount.
	 */
	public void setServiceRetour(List<SsrSelect> ssrServices) {
		serviceRetourCount = 0;
		double price = 0;
		viewHolder.textViewServiceRetour.setText("");
		viewHolder.textViewPriceServiceRetour.setText("");
		for (SsrSelect ssr : ssrServices) {
			if (ssr.getNbSelectReturn() > 0) {
				if (!viewHolder.textViewServiceRetour.getText().toString().equals("")) {
					viewHolder.textViewServiceRetour.append("\n");
					viewHolder.textViewPriceServiceRetour.append("\n");
				}
				viewHolder.textViewServiceRetour.append("- " + ssr.getNbSelectReturn() + "x " + ssr.getLibelle());
				viewHolder.textViewPriceServiceRetour.append(FormatPriceUtils.priceEuro(ssr.getNbSelectReturn() * ssr.getUnitPrice()));
				serviceRetourCount ++;
				price += ssr.getNbSelectReturn() * ssr.getUnitPrice();
			}
		}
		checkOptionsVisibility();
		String contentDesc = viewHolder.textViewServiceRetour.getText().toString().replace("x ", " ") + " pour " + FormatPriceUtils.priceEuro(price);
		viewHolder.relativeLayoutServiceRetour.setContentDescription(contentDesc);
		viewHolder.relativeLayoutServiceRetour.setTag(contentDesc);
	}

	private void setServiceRetour(String serviceRetour,
			String priceServiceRetour, String contentDesc) {
		viewHolder.textViewServiceRetour.setText(serviceRetour);
		viewHolder.textViewPriceServiceRetour
				.setText(priceServiceRetour);
		viewHolder.relativeLayoutServiceRetour
				.setContentDescription(contentDesc);
		viewHolder.relativeLayoutServiceRetour.setTag(contentDesc);
	}

	/**
	 * Any positive price marks the Aller fee row visible; zero or a negative price hides it,
	 * though the label and price text are still written, e.g. 2 passengers give "- 2x Aller". The
	 * row itself only changes when checkOptionsVisibility reaches setOptionsVisibility at the end.
	 */
	public void setFeeAller(int nbPassager, double price) {
		if (price > 0) {
			feeAllerVisible = true;
		} else {
			feeAllerVisible = false;
		}
		viewHolder.textViewFeeAller.setText(formatFee(nbPassager, "Aller"));
		viewHolder.textViewPriceFeeAller.setText(FormatPriceUtils
				.priceEuro(price));
		checkOptionsVisibility();
	}

	/**
	 * Restore overload that leaves feeAllerVisible alone; init restores that flag directly from
	 * the saver.
	 */
	private void setFeeAller(String nbPassager, String price) {
		viewHolder.textViewFeeAller.setText(nbPassager);
		viewHolder.textViewPriceFeeAller.setText(price);
	}

	/**
	 * Mirror of setFeeAller for the Retour leg, driving feeRetourVisible.
	 */
	public void setFeeRetour(int nbPassager, double price) {
		if (price > 0) {
			feeRetourVisible = true;
		} else {
			feeRetourVisible = false;
		}
		viewHolder.textViewFeeRetour.setText(formatFee(nbPassager, "Retour"));
		viewHolder.textViewPriceFeeRetour.setText(FormatPriceUtils
				.priceEuro(price));
		checkOptionsVisibility();
	}

	private void setFeeRetour(String nbPassager, String price) {
		viewHolder.textViewFeeRetour.setText(nbPassager);
		viewHolder.textViewPriceFeeRetour.setText(price);
	}

	/**
	 * Shows the text with "€" appended and passes the bare text to showPayment3x, which parses it
	 * as a number. Callers must therefore give digits with a comma or dot decimal, e.g. "120,50".
	 */
	public void setPriceTotal(String price) {
		viewHolder.textViewPriceTotal.setText(price + "€");
		showPayment3x(price);
	}

	/**
	 * Shows the row for a positive amount but writes priceEuro of the amount even when it is zero,
	 * because checkOldFeesVisibility compares each fee text with priceEuro(0) to decide whether
	 * the whole fee area shows.
	 */
	public void setPriceFeeName(double price) {
		boolean isVisible = (price > 0) ? true : false;
		viewHolder.relativeLayoutFeeName.setVisibility(isVisible ? View.VISIBLE
				: View.GONE);
		viewHolder.textViewPriceFeeName.setText(FormatPriceUtils
				.priceEuro(price));
		checkOldFeesVisibility();
	}

	/**
	 * Shows the row only when the saved text differs from the text the view holds before the call;
	 * equal text hides it.
	 */
	private void setPriceFeeName(String price) {
		boolean isVisible = (!price.equals(viewHolder.textViewPriceFeeName
				.getText().toString())) ? true : false;
		viewHolder.relativeLayoutFeeName.setVisibility(isVisible ? View.VISIBLE
				: View.GONE);
		viewHolder.textViewPriceFeeName.setText(price);
		checkOldFeesVisibility();
	}

	/**
	 * Same rule as setPriceFeeName, applied to the fee row and its text.
	 */
	public void setPriceFee(double price) {
		boolean isVisible = (price > 0) ? true : false;
		viewHolder.relativeLayoutFee.setVisibility(isVisible ? View.VISIBLE
				: View.GONE);
		viewHolder.textViewPriceFee.setText(FormatPriceUtils.priceEuro(price));
		checkOldFeesVisibility();
	}

	private void setPriceFee(String price) {
		boolean isVisible = (!price.equals(viewHolder.textViewPriceFee.getText()
				.toString())) ? true : false;
		viewHolder.relativeLayoutFee.setVisibility(isVisible ? View.VISIBLE
				: View.GONE);
		viewHolder.textViewPriceFee.setText(price);
		checkOldFeesVisibility();
	}

	/**
	 * Same rule as setPriceFeeName, applied to the fee-payment row and its text.
	 */
	public void setPriceFeePayment(double price) {
		boolean isVisible = (price > 0) ? true : false;
		viewHolder.relativeLayoutFeePayment
				.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		viewHolder.textViewPriceFeePayment.setText(FormatPriceUtils
				.priceEuro(price));
		checkOldFeesVisibility();
	}

	private void setPriceFeePayment(String price) {
		boolean isVisible = (!price.equals(viewHolder.textViewPriceFeePayment
				.getText().toString())) ? true : false;
		viewHolder.relativeLayoutFeePayment
				.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		viewHolder.textViewPriceFeePayment.setText(price);
		checkOldFeesVisibility();
	}

	/**
	 * Builds one "- Nx label" line for each positive quantity, separated by newlines, in the order
	 * baggage, animal, Cab. Baggage and animal use singular or plural wording, while the Cab line
	 * reads the same for one or more. Zero or negative quantities add nothing, so all zeros give
	 * an empty string.
	 */
	private String formatSupplement(int supplementBagage, int supplementAnimal,
			int supplementCab) {
		StringBuilder s = new StringBuilder("");
		if (supplementBagage == 1) {
			s.append("- ");
			s.append(Integer.toString(supplementBagage));
			s.append("x Supplément bagage");
		} else if (supplementBagage > 1) {
			s.append("- ");
			s.append(Integer.toString(supplementBagage));
			s.append("x Suppléments bagages");
		}
		if (supplementAnimal == 1) {
			if (supplementBagage > 0) {
				s.append("\n");
			}
			s.append("- ");
			s.append(Integer.toString(supplementAnimal));
			s.append("x Supplément animal");
		} else if (supplementAnimal > 1) {
			if (supplementBagage > 0) {
				s.append("\n");
			}
			s.append("- ");
			s.append(Integer.toString(supplementAnimal));
			s.append("x Suppléments animaux");
		}
		if (supplementCab == 1) {
			if (supplementBagage > 0 || supplementAnimal > 0) {
				s.append("\n");
			}
			s.append("- ");
			s.append(Integer.toString(supplementCab));
			s.append("x Voiture avec Chauffeur");
		} else if (supplementCab > 1) {
			if (supplementBagage > 0 || supplementAnimal > 0) {
				s.append("\n");
			}
			s.append("- ");
			s.append(Integer.toString(supplementCab));
			s.append("x Voiture avec Chauffeur");
		}
		return s.toString();
	}

	/**
	 * Produces price lines aligned with the lines of formatSupplement, one per positive quantity
	 * in the same order. Baggage and animal amounts are quantity times unit price, and the Cab
	 * line is priceSupplementCab as given.
	 */
	private String formatPriceSupplement(int supplementBagage,
			double priceSupplementBagage, int supplementAnimal,
			double priceSupplementAnimal, int supplementCab,
			double priceSupplementCab) {
		StringBuilder s = new StringBuilder("");
		if (supplementBagage > 0) {
			s.append(FormatPriceUtils.priceEuro(supplementBagage
					* priceSupplementBagage));
		}
		if (supplementAnimal > 0) {
			if (supplementBagage > 0) {
				s.append("\n");
			}
			s.append(FormatPriceUtils.priceEuro(supplementAnimal
					* priceSupplementAnimal));
		}
		if (supplementCab > 0) {
			if (supplementBagage > 0 || supplementAnimal > 0) {
				s.append("\n");
			}
			s.append(FormatPriceUtils.priceEuro(priceSupplementCab));
		}
		return s.toString();
	}

	/**
	 * For example, 3 and "Retour" give "- 3x Retour".
	 */
	private String formatFee(int nbPassager, String sens) {
		StringBuilder s = new StringBuilder("- ");
		s.append(Integer.toString(nbPassager));
		s.append("x ").append(sens);
		return s.toString();
	}

	/**
	 * The options block shows when any of the four counters is positive; every setter that changes
	 * a counter ends here, so the rows and headings stay in step.
	 */
	private void checkOptionsVisibility() {
		if (supplementAllerCount <= 0 && supplementRetourCount <= 0
				&& serviceAllerCount <= 0 && serviceRetourCount <= 0) {
			setOptionsVisibility(false);
		} else {
			setOptionsVisibility(true);
		}
	}

	/**
	 * Hides the old fee area only when all three fee texts equal priceEuro(0) exactly; any other
	 * text, including a zero formatted differently, keeps the area shown.
	 */
	private void checkOldFeesVisibility() {
		String price = FormatPriceUtils.priceEuro(0);
		if (price.equals(viewHolder.textViewPriceFeeName.getText().toString())
				&& price.equals(viewHolder.textViewPriceFee.getText()
						.toString())
				&& price.equals(viewHolder.textViewPriceFeePayment.getText()
						.toString())) {
			setOldFeesVisibility(false);
		} else {
			setOldFeesVisibility(true);
		}
	}

	/**
	 * Works only with a non-null helper whose isAftersell() is false; otherwise the row is hidden.
	 * When the departure date allows the offer, three cases apply. Below the minimum, the row
	 * shows dimmed at alpha 0.45 with the disabled icon. Strictly between
	 * getMinValuePayment3xDisabled and getMaxValuePayment3x, it shows at full opacity with the
	 * enabled icon. Otherwise it shows only if the helper is not disabled, keeping its previous
	 * look.
	 */
	private void showPayment3x(String price) {
		if (payment3xHelper != null && !payment3xHelper.isAftersell()) {
			viewHolder.textViewPayment3xAmount.setText("Accessible dès "
					+ FormatPriceUtils.priceEuro(payment3xHelper.getMinValuePayment3x()) + " d'achat");
			boolean showPayment3x = !payment3xHelper.isDisabled();
			// A comma becomes a dot, so "120,50" parses as 120.5; text that is not a number, for
			// example one carrying a "€" suffix, throws NumberFormatException.
			totalPrice = Double.valueOf(price.replace(",", "."));
			// The helper receives the parsed total before the date check is made.
			payment3xHelper.setTotalPrice(totalPrice);
			if (payment3xHelper.isPayment3xVisible(dateDeparture)) {
				if (totalPrice < payment3xHelper.getMinValuePayment3x()) {
					// below the minimum amount: shown greyed out
					showPayment3x = true;
					viewHolder.linearLayoutContentPayment3x.setAlpha(0.45f);
					viewHolder.imageViewFacilityPay
							.setImageResource(R.drawable.icon_p3x_fpay_disabled);
				} else if (totalPrice > payment3xHelper.getMinValuePayment3xDisabled()
						&& totalPrice < payment3xHelper.getMaxValuePayment3x()) {
					showPayment3x = true;
					viewHolder.linearLayoutContentPayment3x.setAlpha(1.0f);
					viewHolder.imageViewFacilityPay
							.setImageResource(R.drawable.icon_p3x_fpay_enabled);
				}
			} else {
				// When the date check fails, the row is hidden whatever the amount.
				showPayment3x = false;
			}
			viewHolder.relativeLayoutPayment3x
					.setVisibility(showPayment3x ? View.VISIBLE : View.GONE);
		} else {
			viewHolder.relativeLayoutPayment3x.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the row directly, bypassing the helper rules; a later setPriceTotal recomputes the row
	 * and may override this.
	 */
	public void showPayment3x(boolean show) {
		viewHolder.relativeLayoutPayment3x
				.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Holds the views looked up by findViews; every field stays null until that method runs.
	 */
	private class ViewHolder {

		// ancien affichage des frais

		private View layoutStation;

		private TextView textViewDescribeFee;
		private View layoutAfterSellFee, layoutExchangeFee, layoutFeeAller,
				layoutFeeRetour;
		private TextView textViewFeeTotal;
		private View viewAlreadyPayed;

		private View layoutFees;

		// propriété de base du panier

		private TextView textViewDeparture, textViewArrival, textViewAller;

		private TextView textViewNbPassager, textViewDateAller,
				textViewDateRetour, textViewPriceAller, textViewPriceRetour;
		private RelativeLayout relativeLayoutRetour;

		// option du panier

		private LinearLayout linearLayoutOptionsDropDown,
				linearLayoutOptionsContent, linearLayoutOptions;
		private ImageView imageViewOptionsDropDown;

		private TextView textViewPriceOptionsDropDown;

		private RelativeLayout relativeLayoutSupplementAller,
				relativeLayoutSupplementRetour, relativeLayoutServiceAller,
				relativeLayoutServiceRetour;
		private TextView textViewOptions, textViewOptionsAller,
				textViewOptionsRetour, textViewSupplementAller,
				textViewSupplementRetour,
				textViewPriceSupplementAller, textViewPriceSupplementRetour,
				textViewServiceAller, textViewServiceRetour,
				textViewPriceServiceAller, textViewPriceServiceRetour;

		// prix total et frais

		private TextView textViewPriceTotal, textViewFeeAller,
				textViewFeeRetour;
		private TextView textViewPriceFeeAller, textViewPriceFeeRetour;
		private RelativeLayout relativeLayoutFeeName;
		private TextView textViewPriceFeeName;
		private RelativeLayout relativeLayoutFee;
		private TextView textViewPriceFee;
		private RelativeLayout relativeLayoutFeePayment;
		private TextView textViewPriceFeePayment;
		/**
		 * Only setNewAmountTextViewVisibility touches this view, and only its visibility; nothing
		 * here sets its text.
		 */
		private TextView textViewNewAmount;
		private TextView textViewPayment3xAmount;

		private RelativeLayout relativeLayoutPayment3x;
		private LinearLayout linearLayoutContentPayment3x;
		private ImageView imageViewFacilityPay;

	}
}
