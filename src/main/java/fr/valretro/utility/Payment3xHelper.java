/*
 * Decides whether the three-instalment payment option is shown and whether it can be selected. The
 * constructor loads the price thresholds, lead time and rate from stored parameters. Callers then
 * set the country flag and the total price before calling isPayment3xVisible or
 * isPayment3xAvailable. Both checks use the same conditions and differ only in the lower price
 * bound.
 */
package fr.valretro.utility;

import android.content.Context;

import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Parameter;

import java.io.Serializable;
import java.util.Calendar;

public class Payment3xHelper implements Serializable{

	public static final String EXTRA_PAYMENT_3X_HELPER = "extra_payment_3x_helper";
	public static final String EXTRA_PAYMENT_3X_AVAILABLE = "extra_payment_3x_available";

	public static final String EXTRA_PAYMENT_3X_IS_CANCELED = "extra_has_canceled_payment_3x";
	public static final int REQUEST_CODE_FOR_CANCELED_PAYMENT_3X = 5465;

	private boolean isDisabled = true;
	private double minValuePayment3x = -1;
	private double minValuePayment3xDisabled = -1;
	private double maxValuePayment3x = -1;
	private int anticipationPayment3x = -1;
	private double percentagePayment3x = -1;
	private boolean isInFrance = true;
	private boolean isAftersell = false;
	private double totalPrice = -1;

	/**
	 * Constructor.
	 */
	public Payment3xHelper(Context context){
		super();
		getParameters(context);
	}

	/**
	 * Get Payment3x's parameters.
	 */
	private void getParameters(Context context){
		// This is read first, so the missing-parameter checks below can only force isDisabled to
		// true, never clear it. The option is enabled only when this parameter parses as false
		// (anything but a case-insensitive "true") and all five other parameters exist.
		Parameter parameter = ParameterProcessor.get(context, "Desactiver_Paiement3x");
		if(parameter != null){
			isDisabled = Boolean.parseBoolean(parameter.getValue());
		}
		parameter = ParameterProcessor.get(context, "Paiement3X_MontantMin_Encart_actif");
		if(parameter != null){
			// Double.parseDouble throws NumberFormatException on a malformed value, and it
			// propagates out of the constructor.
			minValuePayment3x = Double.parseDouble(parameter.getValue());
		}else{
			isDisabled = true;
		}
		parameter = ParameterProcessor.get(context, "Paiement3X_MontantMin_Encart_grise");
		if(parameter != null){
			minValuePayment3xDisabled = Double.parseDouble(parameter.getValue());
		}else{
			isDisabled = true;
		}
		parameter = ParameterProcessor.get(context, "Paiement3X_MontantMax_Encart_actif");
		if(parameter != null){
			maxValuePayment3x = Double.parseDouble(parameter.getValue());
		}else{
			isDisabled = true;
		}
		parameter = ParameterProcessor.get(context, "Paiement3X_Anticipation");
		if(parameter != null){
			anticipationPayment3x = Integer.parseInt(parameter.getValue());
		}else{
			isDisabled = true;
		}
		parameter = ParameterProcessor.get(context, "Paiement3X_Taux");
		if(parameter != null){
			// Only the rate accepts a decimal comma, so "1,5" becomes 1.5; the other amounts must
			// use a dot.
			percentagePayment3x = Double.parseDouble(parameter.getValue().replace(",", "."));
		}else{
			isDisabled = true;
		}
	}

	/** Getters and setters */
	public boolean isDisabled() {
		return isDisabled;
	}

	public double getMaxValuePayment3x() {
		return maxValuePayment3x;
	}

	public double getMinValuePayment3x() {
		return minValuePayment3x;
	}

	public double getMinValuePayment3xDisabled() {
		return minValuePayment3xDisabled;
	}

	public double getPercentagePayment3x() {
		return percentagePayment3x;
	}

	public void setInFrance(boolean isInFrance){
		this.isInFrance = isInFrance;
	}

	public boolean isAftersell() {
		return isAftersell;
	}

	public void setAftersell(boolean isAftersell) {
		this.isAftersell = isAftersell;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * Get anticipation date.
	 * @return the anticipation time, at midnight, in milliseconds.
	 */
	private long getAnticipationTime(long departureTime){
		Calendar dateAnticipation = Calendar.getInstance();
		dateAnticipation.setTimeInMillis(departureTime);
        dateAnticipation.set(Calendar.HOUR_OF_DAY, 0);
        dateAnticipation.set(Calendar.MINUTE, 0);
        dateAnticipation.set(Calendar.SECOND, 0);
        dateAnticipation.set(Calendar.MILLISECOND, 0);
		// Takes midnight of the departure day in the device's default time zone and moves it back
		// by the anticipation days. Departure at 14:30 on day D with anticipation 7 gives 00:00 on
		// day D−7.
		dateAnticipation.add(Calendar.DAY_OF_MONTH, - anticipationPayment3x);
		return dateAnticipation.getTimeInMillis();
	}

	/**
	 * Check if it's between anticipation dates.
	 */
	private boolean isIncludedBetweenAnticipationDate(long departureTime){
		long now = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
		// The check is strictly before the cutoff; at or after it, the option is neither visible
		// nor available.
		return now < getAnticipationTime(departureTime);
	}

	/**
	 * Check if Payment3x is visible or not.
	 */
	public boolean isPayment3xVisible(long departureTime){
		// Visibility uses the lower greyed-out threshold. With 50, 100 and 1000 as greyed minimum,
		// active minimum and maximum, a total of 80 is visible but not available, 150 is both and
		// 1200 is neither. An unset total of -1 fails both checks when the minimums are
		// non-negative.
		return !isDisabled && isIncludedBetweenAnticipationDate(departureTime)
				&& isInFrance
				&& totalPrice >= minValuePayment3xDisabled && totalPrice <= maxValuePayment3x;
	}

	/**
	 * Check if Payment3x is activate or not.
	 */
	public boolean isPayment3xAvailable(long departureTime){
		return !isDisabled && isIncludedBetweenAnticipationDate(departureTime)
				&& isInFrance
				&& totalPrice >= minValuePayment3x && totalPrice <= maxValuePayment3x;
	}
}
