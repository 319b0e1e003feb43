/*
 * Shows a summary of a payment in three instalments inside a popup window, not inside this layout.
 * Construction stores the percentage and total price. init then inflates a separate popup view,
 * binds its widgets, styles them, wires the close button and fills in the percentage and the
 * increased total. The popup only appears when show is called, which creates the window that the
 * close button dismisses.
 */
package fr.valretro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.utility.FormatPriceUtils;

public class Payment3xView extends LinearLayout {
	
	/**
	 * 
	 * Class need : 
	 * 	 - Payment3xView.java
	 * 	 - layout_view_payment3x.xml
	 */
	
	/* ( Liste de variables objets ) */
	private Activity activity;
	/**
	 * Null until show runs, and each call to show replaces it with a new window.
	 */
	private PopupWindow popupWindow;
	/**
	 * Inflated without a parent, so it is what the popup displays and nothing is added to this
	 * LinearLayout.
	 */
	private View popupView;
	/* ( Liste de variables des vues ) */
	private ImageView imageViewClose;
	private TextView textViewFee, textViewPercentage, textViewTotalAmount, textViewPriceTotal, textViewMoreInformation;
	/**
	 * Percentage is a rate, such as 1.5 for 1.5 percent, that setTotalPrice applies to totalPrice.
	 */
	private double totalPrice, percentage;
	
	public Payment3xView(final Context context, final double percentage, final double totalPrice) {
		super(context);
		this.percentage = percentage;
		this.totalPrice = totalPrice;
		init();
	}
	
	public Payment3xView(final Context context, final AttributeSet attrs, final double percentage, final double totalPrice) {
		super(context, attrs);
		this.percentage = percentage;
		this.totalPrice = totalPrice;
		init();
	}
	
	/**
	 * The context must be an Activity or the cast throws ClassCastException. findViews has to run
	 * first because every later step reads the fields it sets.
	 */
	public void init() {
		/* ( Init objects ) */
		this.activity = (Activity) getContext();
		this.popupView = inflate( getContext(), R.layout.layout_view_payment3x, null );
		/* ( init ) */
		findViews();
		setFontStyle();
		setCloseButtonListener();
		setPercentage();
		setTotalPrice();
	}
	
	private void findViews() {
		this.imageViewClose = ( ImageView )popupView.findViewById( R.id.imageViewClose );
		this.textViewFee = ( TextView )popupView.findViewById( R.id.textViewFee );
		this.textViewPercentage = (TextView) popupView.findViewById(R.id.textViewPercentage);
		this.textViewTotalAmount = ( TextView )popupView.findViewById( R.id.textViewTotalAmount );
		this.textViewPriceTotal = ( TextView )popupView.findViewById( R.id.textViewPriceTotal );
		this.textViewMoreInformation = ( TextView )popupView.findViewById( R.id.textViewMoreInformation );
	}
	
	private void setFontStyle() {
		/* ( Set style italic ) */
		this.textViewFee.setTypeface(null, Typeface.ITALIC);
		this.textViewPercentage.setTypeface(null, Typeface.ITALIC);
		this.textViewTotalAmount.setTypeface(null, Typeface.ITALIC);
		this.textViewMoreInformation.setTypeface(null, Typeface.ITALIC);
		/* ( Set underline ) */
		this.textViewMoreInformation.setPaintFlags(textViewMoreInformation.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
	
	private void setPercentage() {
		// Double.toString gives a dot decimal, which is replaced by a comma, so 1.5 shows as 1,5
		// and 2.0 as 2,0.
		this.textViewPercentage.setText(Double.toString(this.percentage).replace(".", ","));
	}
	
	private void setTotalPrice() {
		// Adds the percentage of the total to the total, so 300 at 1.5 gives 300 / 100 * 1.5 + 300
		// = 304.5.
		double result = this.totalPrice / 100 * this.percentage + this.totalPrice;
		this.textViewPriceTotal.setText(FormatPriceUtils.formatDouble(result) + " \u20ac");
	}
	
	private void setCloseButtonListener() {
		imageViewClose.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field at click time, so it dismisses the window from the latest show
				// call. The button can only be reached once that window is showing.
				popupWindow.dismiss();
			}
		});
	}
	
	public void show(View view) {
		this.popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		/* ( Adds a back's listener ) */
		this.popupWindow.setFocusable(true);
		/* ( Set a background color's transparency ) */
		this.popupWindow.setBackgroundDrawable(new ColorDrawable());
		// Together with the background drawable, this lets a touch outside the popup dismiss it.
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setAnimationStyle(R.style.AnimationPopup);
        /* ( Get size's screen ) */
        Display display = this.activity.getWindowManager().getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);
		// The screen width and height become the x and y offsets passed to showAtLocation.
		int width = size.x;
		int height = size.y;
		
		/* ( Show at Bottom ) */
		this.popupWindow.showAtLocation( view, Gravity.NO_GRAVITY, width, height );
	}

}
