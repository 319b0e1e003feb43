package fr.valretro.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.enumeration.EnumDirection;
import fr.valretro.utility.FormatPriceUtils;

/**
 * This class manages the cab item view<br/>
 * Use init() to initialize the object before use it
 */
public class CabItemView extends RelativeLayout {

	/**
	 * The object that will be notified of the click
	 */
	public interface OnCabListener {
		/**
		 * Calls when the user click on order cab button
		 * 
		 * @param cabId
		 *            The ID used to identify the cab
		 */
		void clickOnOrderCab(final String cabId);

		/**
		 * Calls when the user click on remove cab button
		 * 
		 * @param cabId
		 *            The ID used to identify the cab
		 */
		void clickOnRemoveCab(final String cabId);
	}

	/**
	 * The cab ID
	 */
	private String cabId;

	/**
	 * The departure station name, useful to display message
	 */
	private String departureStation;

	/**
	 * The arrival station name, useful to display message
	 */
	private String arrivalStation;

	/**
	 * The object that will be notified of the click
	 */
	private OnCabListener cabListener;

	/**
	 * The layout when user can order cab
	 */
	private View layoutOrderCab;

	/**
	 * The message for ordering cab
	 */
	private TextView textviewOrderCabTo;

	/**
	 * The button used to order cab
	 */
	private Button buttonOrderCab;

	/**
	 * The layout when a cab is booking
	 */
	private View layoutRemoveCab;

	/**
	 * The message which the cab is booking
	 */
	private TextView textviewRemoveCabTo;

	/**
	 * The message which cab's princing
	 */
	private TextView textviewRemoveCabPrincing;

	/**
	 * The button used to remove a cab booking
	 */
	private ImageView buttonRemoveCab;

	/**
	 * The direction of this item
	 */
	private EnumDirection direction;

	/**
	 * TRUE if the cab goes to dest, FALSE to gare
	 */
	private boolean wayToHome;

	/**
	 * Constants attributes for the use of XML for this custom view
	 */
	private TypedArray attributes;

	/**
	 * Constructor using code
	 * 
	 * @param context
	 */
	public CabItemView(Context context) {
		// With this constructor direction stays null and wayToHome false, so init() and
		// setRemoveCabView() match none of their branches and leave the texts as inflated.
		super(context);
		this.retrieveViews();
	}

	/**
	 * Constructor using XML
	 * 
	 * @param context
	 * @param attrs
	 */
	public CabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.retrieveViews();
		// Index 0 holds the direction and index 1 the way. A value of 0 at either index means the
		// attribute was left out of the XML.
		this.attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CabItemView, 0, 0);
		// A missing attribute fails inflation at once instead of leaving direction null.
		if (this.attributes.getInteger(0, 0) == 0) {
			throw new NullPointerException("Direction attribute is not defined");
		}
		if (this.attributes.getInteger(1, 0) == 0) {
			throw new NullPointerException("Way attribute is not defined");
		}
		// 1 gives GO and any other nonzero value gives RETURN. Likewise, only 1 means the way to
		// home.
		this.direction = this.attributes.getInteger(0, 0) == 1 ? EnumDirection.GO : EnumDirection.RETURN;
		this.wayToHome = this.attributes.getInteger(1, 0) == 1 ? true : false;
		// Both values are already copied into fields, since the array must not be read after
		// recycle().
		this.attributes.recycle();
	}

	/**
	 * Retrieve the views for easier manipulation
	 */
	private void retrieveViews() {
		// Attaches the layout's children to this view, so the lookups below must come after it.
		this.inflate(getContext(), R.layout.layout_option_cab_item, this);
		this.layoutOrderCab = this.findViewById(R.id.layoutOrderCab);
		this.textviewOrderCabTo = (TextView) this.findViewById(R.id.textviewOrderCabTo);
		this.buttonOrderCab = (Button) this.findViewById(R.id.buttonOrderCab);
		this.layoutRemoveCab = this.findViewById(R.id.layoutRemoveCab);
		this.textviewRemoveCabTo = (TextView) this.findViewById(R.id.textviewRemoveCabTo);
		this.textviewRemoveCabPrincing = (TextView) this.findViewById(R.id.textviewRemoveCabPrincing);
		this.buttonRemoveCab = (ImageView) this.findViewById(R.id.buttonRemoveCab);
	}

	/**
	 * The method used to initialize the fields of the view
	 * 
	 * @param cabId
	 *            The ID used to identify the cab
	 * @param departureStation
	 *            The departure station name
	 * @param arrivalStation
	 *            The arrival station name
	 * @param cabListener
	 *            The listener which implements cab interface
	 */
	public void init(final String cabId, final String departureStation, final String arrivalStation, final OnCabListener cabListener) {
		// Init the fields
		this.cabId = cabId;
		this.departureStation = departureStation;
		this.arrivalStation = arrivalStation;
		this.cabListener = cabListener;

		// Init the order cab message
		if (this.direction == EnumDirection.GO && this.wayToHome) {
			this.textviewOrderCabTo.setText(String.format(this.getContext().getString(R.string.cab_option_to_home), arrivalStation));
		} else if (this.direction == EnumDirection.GO && !this.wayToHome) {
			this.textviewOrderCabTo.setText(String.format(this.getContext().getString(R.string.cab_option_to_gare), departureStation));
		} else if (this.direction == EnumDirection.RETURN && !this.wayToHome) {
			this.textviewOrderCabTo.setText(String.format(this.getContext().getString(R.string.cab_option_to_gare), arrivalStation));
		} else if (this.direction == EnumDirection.RETURN && this.wayToHome) {
			this.textviewOrderCabTo.setText(String.format(this.getContext().getString(R.string.cab_option_to_home), departureStation));
		}
	}

	/**
	 * This methods is used to show the view with the unavailable cab
	 */
	public void setIsUnavailable() {
		// Button order cab is disabled and has no callback
		this.layoutOrderCab.setVisibility(VISIBLE);
		this.layoutRemoveCab.setVisibility(GONE);
		// Clearing the listener drops the order callback that setIsAvailable() may have set
		// earlier.
		this.buttonOrderCab.setOnClickListener(null);
		this.buttonOrderCab.setEnabled(false);
		this.buttonOrderCab.setTypeface(null, Typeface.NORMAL);
		final int createColorGray = ContextCompat.getColor(getContext(), R.color.GrayLight);
		this.buttonOrderCab.setBackgroundColor(createColorGray);
		this.buttonOrderCab.setAllCaps(false);
		this.buttonOrderCab.setText(R.string.cab_option_unavailable);
	}

	/**
	 * This methods is used to show the view with the available cab
	 */
	public void setIsAvailable() {
		// Button order cab triggers the callback method
		this.layoutOrderCab.setVisibility(VISIBLE);
		this.layoutRemoveCab.setVisibility(GONE);
		this.buttonOrderCab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// cabListener and cabId come from init(). A click before init() reaches a null
				// listener.
				CabItemView.this.cabListener.clickOnOrderCab(CabItemView.this.cabId);
			}
		});
		this.buttonOrderCab.setTypeface(null, Typeface.BOLD);
		this.buttonOrderCab.setEnabled(true);
		final int createColorGray = ContextCompat.getColor(getContext(), R.color.Pink);
		this.buttonOrderCab.setBackgroundColor(createColorGray);
		this.buttonOrderCab.setText(R.string.cab_option_available);
		this.buttonOrderCab.setAllCaps(true);
	}

	/**
	 * This methods is used to show the view with booking cab
	 * 
	 * @param princing
	 *            The princing of this cab
	 */
	public void setRemoveCabView(final double princing) {
		// Button remove cab triggers the callback method
		this.layoutRemoveCab.setVisibility(VISIBLE);
		this.layoutOrderCab.setVisibility(GONE);
		this.textviewRemoveCabPrincing.setText(String.valueOf(FormatPriceUtils.priceEuro(princing)));

		// Same station mapping as in init(), with the booking messages instead of the order ones.
		if (this.direction == EnumDirection.GO && this.wayToHome) {
			this.textviewRemoveCabTo.setText(String.format(this.getContext().getString(R.string.cab_option_is_booking_to_x),
					arrivalStation));
		} else if (this.direction == EnumDirection.GO && !this.wayToHome) {
			this.textviewRemoveCabTo.setText(String.format(this.getContext().getString(R.string.cab_option_is_booking_to_gare),
					departureStation));
		} else if (this.direction == EnumDirection.RETURN && !this.wayToHome) {
			this.textviewRemoveCabTo.setText(String.format(this.getContext().getString(R.string.cab_option_is_booking_to_gare),
					arrivalStation));
		} else if (this.direction == EnumDirection.RETURN && this.wayToHome) {
			this.textviewRemoveCabTo.setText(String.format(this.getContext().getString(R.string.cab_option_is_booking_to_x),
					departureStation));
		}

		this.buttonRemoveCab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CabItemView.this.getContext());
				// Not cancelable, so the dialog closes only through one of its two buttons.
				builder.setCancelable(false)
						.setMessage(R.string.cab_option_remove_cab_confirm)
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// No only closes the dialog, and the booked view stays as it is.
								return;
							}
						})
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								CabItemView.this.textviewRemoveCabPrincing.setText("");
								// The price text is emptied and the view returns to the order
								// state before the listener is told of the removal.
								CabItemView.this.setIsAvailable();
								CabItemView.this.cabListener.clickOnRemoveCab(CabItemView.this.cabId);
								dialog.dismiss();
							}
						}).create().show();
			}
		});
	}

	/**
	 * @return the direction of this view
	 */
	public EnumDirection getDirection() {
		return direction;
	}

	/**
	 * @return the way of this view : TRUE if the cab goes to dest, FALSE to
	 *         gare
	 */
	public boolean isWayToHome() {
		return wayToHome;
	}
}
