package fr.valretro.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.valretro.R;

import net.simonvt.numberpicker.NumberPicker;

/**
 * This class manages the number picker dialog
 */
public class NumberPickerDialog {

	/**
	 * The UI context
	 */
	private Context context;

	/**
	 * The VIEW used to display the number picker
	 */
	private View view;

	/**
	 * The NUMBER PICKER which display numbers
	 */
	private NumberPicker numberPicker;

	/**
	 * The title of the pop-up which changes depending on choice.
	 */
	private TextView dialogTitle;

	/**
	 * Instantiates the view and the number picker
	 * 
	 * @param context
	 *            The UI context
	 */
	@SuppressLint("InflateParams")
	public NumberPickerDialog(Context context) {
		this.context = context;
		// Inflated with no parent, because show() hands the view to the AlertDialog. The root's
		// layout parameters from the XML are therefore not applied.
		this.view = LayoutInflater.from(context).inflate(R.layout.dialog_number_picker, null);
		this.numberPicker = (NumberPicker) this.view.findViewById(R.id.numberPicker);
		this.dialogTitle = (TextView) this.view.findViewById(R.id.textViewTitleDialog);
		this.numberPicker.setFocusable(true);
		this.numberPicker.setFocusableInTouchMode(true);
	}

	/**
	 * Sets the title to the pop-up
	 * 
	 * @param idResString The ID of the string
	 * @return The dialog number picker
	 */
	public NumberPickerDialog setTitle(final int idResString) {
		this.dialogTitle.setText(idResString);
		return this;
	}
	
	/**
	 * @return The number picker
	 */
	public NumberPicker getNumberPicker() {
		return this.numberPicker;
	}

	/**
	 * Display the dialog for number picker
	 * 
	 * @param positiveCallback The callback for the "OK" button
	 */
	public void show(final DialogInterface.OnClickListener positiveCallback) {
		// Each call builds a new dialog around the same view, so only one dialog from this
		// instance can be open at a time. Cancel only closes it. OK runs the callback, which can
		// read the value through getNumberPicker().
		if (this.view.getParent() instanceof ViewGroup) {
			((ViewGroup) this.view.getParent()).removeView(this.view);
		}
		new AlertDialog.Builder(this.context).setView(this.view).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, positiveCallback).show();
	}
}
