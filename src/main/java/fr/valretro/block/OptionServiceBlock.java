/*
 * Renders one paid option service with quantity pickers for the outbound and return legs, and
 * keeps a listener informed of the chosen counts. The caller passes the initial counts to the
 * constructor and may set the canModify flags, which init reads and which default to false. init
 * reads the SsrOptionService, fills the texts and image, and reports the initial SsrSelect to the
 * listener. It then shows a picker for each leg that has the option and may be changed, and marks
 * the others unavailable. Tapping a picker opens a dialog bounded by that leg's sell limit, and
 * confirming updates the count and reports again. getAmount totals both counts at the unit price.
 */
package fr.valretro.block;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.enumeration.EnumOptionType;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.listener.ListenerControlOptionsServicesAmount;
import fr.valretro.model.entity.SsrActif;
import fr.valretro.model.entity.SsrOptionService;
import fr.valretro.model.entity.SsrSelect;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.utility.StyleUtils;

import net.simonvt.numberpicker.NumberPicker;

public class OptionServiceBlock extends GenericBlock {

	private TextView textViewOptionServiceLibelle, textViewOptionServiceDescription,
			textViewOptionServiceUnitPrice, textViewOptionServiceBlockOnBoard;
	private ImageView imageViewOptionServiceImageData;

	/**
	 * When false, the trip is one-way and the return-labelled picker is reused to edit the
	 * outbound count.
	 */
	private boolean isGoReturn;
	private ListenerControlOptionsServicesAmount listener;

	private int nbOptionGo;
	private int nbOptionReturn;

	private EnumOptionType type;

	private String libelle;
	private String code;
	private double unitPrice;
	private int sellLimitByPaxGo;
	private int sellLimitByPaxReturn;
	private SsrOptionService ssrOptionService;
	/**
	 * Both default to false. Unless the setters run before init, every picker is shown as
	 * unavailable.
	 */
	private boolean canModifyOptionGo;
	private boolean canModifyOptionsReturn;

	private EnumTravelChangementType travelChangementType;

	public OptionServiceBlock(Context context, LinearLayout layoutParent, ListenerControlOptionsServicesAmount listener, EnumOptionType type,
			boolean isGoReturn, int nbOptionGo, int nbOptionReturn) {
		super(context, layoutParent, R.layout.layout_block_option_service);

		this.listener = listener;
		this.type = type;
		this.isGoReturn = isGoReturn;
		this.nbOptionGo = nbOptionGo;
		this.nbOptionReturn = nbOptionReturn;
	}

	@Override
	public void init(Object obj) {
		addBlockInParentLayout();

		retrieveViews();

		ssrOptionService = (SsrOptionService) obj;
		SsrActif ssrActif = ssrOptionService.getSsrActif();
		libelle = ssrActif.getLibelle();
		unitPrice = ssrActif.getUnitPrice();
		// The code comes from the outbound leg when it exists, otherwise from the return leg. A
		// per-passenger limit stays 0 when its leg is absent.
		if (ssrOptionService.getSoldableSSRDTOGo() != null) {
			code = ssrOptionService.getSoldableSSRDTOGo().getCode();
			sellLimitByPaxGo = ssrOptionService.getSoldableSSRDTOGo().getSellLimitByPax();
		}

		if (isGoReturn) {
			if (ssrOptionService.getSoldableSSRDTOReturn() != null) {
				sellLimitByPaxReturn = ssrOptionService.getSoldableSSRDTOReturn().getSellLimitByPax();
				if (code == null) {
					code = ssrOptionService.getSoldableSSRDTOReturn().getCode();
				}
			}
		}

		// The image URL is the base web service URL string with the image path appended.
		Glide.with(context).load(context.getResources().getString(R.string.URL_MAIN_WEBSERVICE) + ssrActif.getImageData())
				.into(imageViewOptionServiceImageData);
		textViewOptionServiceDescription.setText(ssrActif.getInformation());
		textViewOptionServiceUnitPrice.setText(FormatPriceUtils.priceEuro(unitPrice));

		textViewOptionServiceBlockOnBoard.setText(String.format(context.getString(R.string.food_price_on_board),
				FormatPriceUtils.priceEuro(ssrActif.getUnitPriceOnBord())));
		textViewOptionServiceBlockOnBoard.setVisibility(View.VISIBLE);
		AccessibilityUtils.disableAccessibility(textViewOptionServiceBlockOnBoard);

		textViewOptionServiceLibelle.setText(libelle);
		StyleUtils.underline(textViewOptionServiceLibelle);

		// This first report lets the listener's totals include the constructor counts before any
		// picker is touched.
		listener
				.controlOptionsServicesAmount(new SsrSelect(nbOptionGo, nbOptionReturn, libelle, unitPrice, code, sellLimitByPaxGo, sellLimitByPaxReturn),
						type);

		final TextView textViewOptionServicePickerValueReturn;
		final TextView textViewOptionServicePickerValueGo;

		boolean optionInGo = (ssrOptionService.getSoldableSSRDTOGo() != null);
		boolean optionInReturn = (ssrOptionService.getSoldableSSRDTOReturn() != null);

		// For a one-way trip this branch always runs and shows nbOptionGo. The later else branch
		// hides it again when the outbound has no changeable option.
		if (!isGoReturn || (optionInReturn && canModifyOptionsReturn)) {
			textViewOptionServicePickerValueReturn = (TextView) findViewById(R.id.textViewOptionServicePickerValueReturn);

			if (isGoReturn) {
				textViewOptionServicePickerValueReturn.setText(nbOptionReturn + "");
			} else {
				textViewOptionServicePickerValueReturn.setText(nbOptionGo + "");
			}

			findViewById(R.id.linearLayoutOptionServicePickerReturn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isGoReturn) {
						selectNumberPicker(textViewOptionServicePickerValueReturn, false);
					} else {
						// On a one-way trip the return-labelled picker edits the outbound count,
						// so the outbound sell limit applies.
						selectNumberPicker(textViewOptionServicePickerValueReturn, true);
					}
				}
			});
		} else {
			findViewById(R.id.linearLayoutOptionServicePickerReturn).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutOptionServicePickerReturnIndisponible).setVisibility(View.VISIBLE);
		}

		if (isGoReturn) {
			if (optionInGo && canModifyOptionGo) {
				textViewOptionServicePickerValueGo = (TextView) findViewById(R.id.textViewOptionServicePickerValueGo);
				textViewOptionServicePickerValueGo.setText(nbOptionGo + "");

				findViewById(R.id.linearLayoutOptionServicePickerGo).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectNumberPicker(textViewOptionServicePickerValueGo, true);
					}
				});
			} else {

				findViewById(R.id.linearLayoutOptionServicePickerGo).setVisibility(View.GONE);
				findViewById(R.id.linearLayoutOptionServicePickerGoIndisponible).setVisibility(View.VISIBLE);
			}
		} else {
			// One-way layout: the outbound picker slot is not used, and the label of the
			// return-labelled picker is changed to the outbound wording.
			if (optionInGo && canModifyOptionGo) {
				((TextView) findViewById(R.id.textViewOptionServicePickerReturnLabel)).setText("À l'aller");
				// INVISIBLE rather than GONE keeps the slot's space, so the layout does not shift.
				findViewById(R.id.linearLayoutOptionServicePickerGo).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.linearLayoutOptionServicePickerReturn).setVisibility(View.GONE);
				findViewById(R.id.linearLayoutOptionServicePickerReturnIndisponible).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textViewOptionServicePickerReturnIndisponible)).setText("Indisponible pour l'aller");
			}
		}
	}

	/**
	 * isToGo chooses the leg whose sell limit bounds the picker and whose count is read and
	 * written. The matching leg on SsrOptionService must be non-null, which holds for every picker
	 * left visible by init.
	 */
	private void selectNumberPicker(final TextView textView, final boolean isToGo) {
		View viewNumberPicker = LayoutInflater.from(context).inflate(R.layout.dialog_number_picker, null);

		final NumberPicker numberPicker = (NumberPicker) viewNumberPicker.findViewById(R.id.numberPicker);
		TextView textViewTitleDialog = (TextView) viewNumberPicker.findViewById(R.id.textViewTitleDialog);

		int maxLength;
		if (isToGo) {
			textViewTitleDialog.setText("À l'aller");
			maxLength = ssrOptionService.getSoldableSSRDTOGo().getSellLimit();
		} else {
			textViewTitleDialog.setText("Au retour");
			maxLength = ssrOptionService.getSoldableSSRDTOReturn().getSellLimit();
		}

		// The bounds are set before the value, so the value falls within 0 to the sell limit. For
		// example, a limit of 4 and a current count of 2 opens the picker at 2.
		numberPicker.setMaxValue(maxLength);
		numberPicker.setMinValue(0);
		numberPicker.setValue(isToGo ? nbOptionGo : nbOptionReturn);
		numberPicker.setFocusable(true);
		numberPicker.setFocusableInTouchMode(true);

		new AlertDialog.Builder(context).setView(viewNumberPicker).setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only OK applies the value. ANNULER closes the dialog and leaves the counts and
				// listener untouched.
				textView.setText(numberPicker.getValue() + "");

				if (isToGo) {
					nbOptionGo = numberPicker.getValue();
				} else {
					nbOptionReturn = numberPicker.getValue();
				}

				// The same report as in init, rebuilt with both current counts so the listener
				// always sees the full selection.
				listener.controlOptionsServicesAmount(new SsrSelect(nbOptionGo, nbOptionReturn, libelle, unitPrice, code, sellLimitByPaxGo,
						sellLimitByPaxReturn), type);
			}

		}).setNegativeButton("ANNULER", null).show();
	}

	private void retrieveViews() {
		imageViewOptionServiceImageData = (ImageView) findViewById(R.id.imageViewOptionServiceImageData);
		textViewOptionServiceBlockOnBoard = (TextView) findViewById(R.id.textViewOptionServiceBlockOnBoard);
		textViewOptionServiceLibelle = (TextView) findViewById(R.id.textViewOptionServiceLibelle);
		textViewOptionServiceDescription = (TextView) findViewById(R.id.textViewOptionServiceDescription);
		textViewOptionServiceUnitPrice = (TextView) findViewById(R.id.textViewOptionServiceUnitPrice);
	}

	/**
	 * For example, 2 outbound plus 1 return at a unit price of 3.5 gives 10.5.
	 */
	public double getAmount() {
		return (nbOptionGo + nbOptionReturn) * this.unitPrice;
	}

	public void setCanModifyOptionGo(boolean canModifyOptionGo) {
		this.canModifyOptionGo = canModifyOptionGo;
	}

	public void setCanModifyOptionsReturn(boolean canModifyOptionsReturn) {
		this.canModifyOptionsReturn = canModifyOptionsReturn;
	}

	public void setTravelChangementType(EnumTravelChangementType travelChangementType) {
		this.travelChangementType = travelChangementType;
	}
}
