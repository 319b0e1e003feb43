/*
 * Shows one date, its price and a bar whose height follows the price. setPrice stores a PriceDTO,
 * then writes the date, the price text and finally the bar size. The order matters because
 * setComponentSize replaces the price text with a no-train or no-seat message for the negative
 * sentinel values. setSelectedDate can be called afterwards to draw the date as the chosen one.
 */
package fr.valretro.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.model.dto.PriceDTO;
import fr.valretro.utility.DateUtils;

import java.util.Date;

public class CustomDateFlexibleComponent extends RelativeLayout {
	private PriceDTO price = null;
	
	public CustomDateFlexibleComponent(Context context) {
		super(context);
		init();
	}

	public CustomDateFlexibleComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		inflate(getContext(), R.layout.layout_date_flexible_component, this);
	}

	public PriceDTO getPrice() {
		return price;
	}

	/**
	 * The price must not be null, since its date and value are read at once.
	 */
	public void setPrice(PriceDTO price) {
		this.price = price;

		setComponentDate(price.getDate());
		setComponentPrice();
		setComponentSize(price.getPrice());
	}
	
	private void setComponentPrice() {
		String priceString;
		// Fractional prices get two decimals with the default locale's separator. Whole prices
		// drop the trailing ".0" of Double's text, so 12.0 gives "12.0" and then "12".
		if (price.getPrice() % 1 != 0)
			priceString = String.format("%1.2f", price.getPrice());
		else {
			priceString = "" + price.getPrice();
			priceString = priceString.substring(0, priceString.length() - 2);
		}
		
		TextView textViewDateFlexibleComponentPrice = (TextView) findViewById(R.id.textViewDateFlexibleComponentPrice);
		textViewDateFlexibleComponentPrice.setText("" + priceString);
	}
	
	private void setComponentDate(Long dateLong) {
		// The stored date is in seconds, so it is scaled to milliseconds, and the multiply is done
		// in long arithmetic.
		Date date = new Date(1000 * dateLong);
		
		String dayName = DateUtils.dateToString(date, "EEEE", DateUtils.TIME_ZONE_FRANCE);
		String dateString = DateUtils.dateToString(date, "dd MMM yyyy", DateUtils.TIME_ZONE_FRANCE);
		
		// Keeps the first three letters of the day name with the first one capitalised, then the
		// two-digit day of the month and a space.
		String day = dayName.substring(0, 1).toUpperCase() + dayName.substring(1, 3) + " " + dateString.substring(0, 2) + " ";
		// Drops the day digits and the four-digit year. For a text "05 mar 2024" this gives "M"
		// plus "ar ", so the month keeps a trailing space.
		String month = dateString.substring(3, 4).toUpperCase() + dateString.substring(4, dateString.length() - 4);
		
		TextView textViewDateFlexibleComponentDateDay = (TextView) findViewById(R.id.textViewDateFlexibleComponentDateDay);
		textViewDateFlexibleComponentDateDay.setText(day);
		
		TextView textViewDateFlexibleComponentDateMonth = (TextView) findViewById(R.id.textViewDateFlexibleComponentDateMonth);
		textViewDateFlexibleComponentDateMonth.setText(month);
	}

	private void setComponentSize(Double price) {
		float ratio = 1;

		// Below -1 means no train and exactly -1 means no seat, both drawn at 30%. Below 10 the
		// bar stays at 10%, below 100 it is price/100, and 100 or more leaves the ratio at 1.
		if (price < -1) {
			noTrainAvailable();
			ratio = 0.3f;
		} else if (price == -1) {
			noSeatAvailable();
			ratio = 0.3f;
		} else if (price < 10) {
			ratio = 0.1f;
		} else if (price < 100) {
			ratio = (float) (price / 100);
		}

		// The spacer and the container split the height by weight, 1 - ratio and ratio; for a
		// price of 45 the container gets 0.45 and the spacer 0.55.
		LinearLayout.LayoutParams paramsHide = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1 - ratio);
		findViewById(R.id.viewDateFlexibleComponentHideLayout).setLayoutParams(paramsHide);

		LinearLayout.LayoutParams paramsContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, ratio);
		findViewById(R.id.relativeLayoutDateFlexibleComponentContainer).setLayoutParams(paramsContainer);
	}
	 
	/**
	 * Turns all four texts white and sets the selected background; nothing in this class reverts
	 * it.
	 */
	public void setSelectedDate() {
		((TextView) findViewById(R.id.textViewDateFlexibleComponentPrice)).setTextColor(getResources().getColor(R.color.White));
		((TextView) findViewById(R.id.textViewDateFlexibleComponentPriceUnit)).setTextColor(getResources().getColor(R.color.White));
		((TextView) findViewById(R.id.textViewDateFlexibleComponentDateDay)).setTextColor(getResources().getColor(R.color.White));
		((TextView) findViewById(R.id.textViewDateFlexibleComponentDateMonth)).setTextColor(getResources().getColor(R.color.White));

		findViewById(R.id.relativeLayoutDateFlexibleComponentContainer).setBackgroundResource(R.drawable.rounded_corner_selected);
	}
	
	/**
	 * Active le style lorsque aucun train n'est disponible pour cette date
     */
	private void noTrainAvailable() {
		TextView price = (TextView) findViewById(R.id.textViewDateFlexibleComponentPrice);
		price.setText(getResources().getText(R.string.noTrainAvailable));
		
		styleNoAvailable();
	}

	/**
	 * Active le style lorsque aucune place n'est disponible pour cette date
     */
	private void noSeatAvailable() {
		TextView price = (TextView) findViewById(R.id.textViewDateFlexibleComponentPrice);
		price.setText(getResources().getText(R.string.noSeatAvailable));
		
		styleNoAvailable();
	}
	
	/**
	 * Normal typeface, a hidden price unit, dark purple date texts and a separate background mark
	 * a date with no train or no seat.
	 */
	private void styleNoAvailable() {
		((TextView) findViewById(R.id.textViewDateFlexibleComponentPrice)).setTypeface(null, Typeface.NORMAL);
		findViewById(R.id.textViewDateFlexibleComponentPriceUnit).setVisibility(View.GONE);

		((TextView) findViewById(R.id.textViewDateFlexibleComponentDateDay)).setTextColor(getResources().getColor(R.color.dark_purple));
		((TextView) findViewById(R.id.textViewDateFlexibleComponentDateMonth)).setTextColor(getResources().getColor(R.color.dark_purple));
		findViewById(R.id.relativeLayoutDateFlexibleComponentContainer).setBackgroundResource(R.drawable.rounded_corner_no_available);
	}

}
