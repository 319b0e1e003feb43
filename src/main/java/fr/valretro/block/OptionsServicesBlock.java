/*
 * Builds the options-and-services area of a reservation screen: a collapsible food section with
 * one OptionServiceBlock row per catering SSR offered on the outbound and/or return leg, plus an
 * optional cab section driven by CabOption. The caller constructs it, sets the modify flags and
 * travel change type, then calls initWithSsr (which adds the block to the parent and builds the
 * food rows) and initOptionCab; setAccessibility and showServiceBlock read views and state that
 * those two calls fill in. Rows report quantity changes through controlOptionsServicesAmount,
 * which recomputes the food total and forwards the selection to the result listener. Opening a
 * section first asks the panel-visibility listener to collapse other panels.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atinternet.tracker.Tracker;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.enumeration.EnumOptionType;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.listener.ListenerControlBlockOptionsServicesResult;
import fr.valretro.listener.ListenerControlOptionsServicesAmount;
import fr.valretro.listener.ListenerControlPanneauVisibility;
import fr.valretro.manager.CabOption;
import fr.valretro.model.dao.SsrByCategoryProcessor;
import fr.valretro.model.dto.SoldableSSRDTO;
import fr.valretro.model.entity.Cab;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Service;
import fr.valretro.model.entity.SsrActif;
import fr.valretro.model.entity.SsrByCategory;
import fr.valretro.model.entity.SsrOptionService;
import fr.valretro.model.entity.SsrSelect;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.FormatPriceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the amount listener for its own food rows and as a panel-visibility listener, so a
 * coordinating object can collapse its food and cab sections from outside.
 */
public class OptionsServicesBlock extends GenericBlock implements ListenerControlOptionsServicesAmount , ListenerControlPanneauVisibility {

	
	
	private LinearLayout linearLayoutSousParentFood;
	private LinearLayout linearLayoutOptionsServicesAmountFood;
	private LinearLayout linearLayoutOptionsServicesBlockFoodFooter;
	
	private TextView textviewFood;
	private TextView textViewOptionsServicesAmountFood;

	private ImageView imageViewOptionsServicesFood;
	private List<OptionServiceBlock> listOptionServiceBlockFood;
	
	/**
	 * These three values are copied into each food row when initOptionCab's sibling initWithSsr
	 * creates the rows, so the setters must be called before initWithSsr; later changes do not
	 * reach rows that already exist.
	 */
	private boolean canModifyOptionsGo;
	private boolean canModifyOptionsReturn;
	private boolean isGoReturn;
	
	private EnumTravelChangementType travelChangementType;
	private Context context;
	private Activity activity;
	private ListenerControlBlockOptionsServicesResult listenerControlBlockOptionsServicesResult;
	private ListenerControlPanneauVisibility listenerControlPanneauVisibility;

	/**
	 * Services already chosen per leg, matched by code to preset each row's starting quantity;
	 * either list may be null, in which case that leg starts at 0.
	 */
	private List<Service> listSelectServicesGo;
	private List<Service> listSelectServicesReturn ;

    private OnOptionsServicesBlockListener onOptionsServicesBlockListener;
	private View separatorCab, serviceLayout, separatorCabToogle;
	private ImageView imageviewCabArrow;

	private TextView  textViewCabOption;
	private View layoutCab;
	private ViewGroup cabLayoutToogle;
	private CabOption caboption;
	private ReservationSearch reservationSearch;
    public static final String TAG = OptionsServicesBlock.class.getSimpleName();

    public OptionsServicesBlock(Context context, Activity activity, LinearLayout parentLayout,  ListenerControlBlockOptionsServicesResult listenerControlBlockOptionsServicesResult,ListenerControlPanneauVisibility listenerControlPanneauVisibility, ReservationSearch reservationSearch) {
		super(context, parentLayout, R.layout.layout_block_options_services);
		this.context = context;
        this.activity = activity;
        // The hosting activity must implement OnOptionsServicesBlockListener, otherwise this cast
        // throws ClassCastException during construction.
        this.onOptionsServicesBlockListener = (OnOptionsServicesBlockListener) activity;
		this.listenerControlBlockOptionsServicesResult = listenerControlBlockOptionsServicesResult;

		this.listenerControlPanneauVisibility = listenerControlPanneauVisibility;
		// A return date greater than 0 marks a round trip, and rows are then created with both
		// legs enabled.
		this.isGoReturn =  reservationSearch.getJourneyDateReturn() > 0;
		this.reservationSearch = reservationSearch;
	}
	
	@Override
	public void init(Object object) {
		addBlockInParentLayout();
	}
	
	public void initWithSsr(List<SoldableSSRDTO> listSoldableSSRDTOUsedGo, List<SoldableSSRDTO> listSoldableSSRDTOUsedReturn,
			List<Service> listSelectServicesGo, List <Service> listSelectServicesReturn) {
		// Adds the block to the parent layout first, because every findViewById below looks inside
		// this block's inflated layout.
		init(null);
		this.listSelectServicesGo = listSelectServicesGo;
		this.listSelectServicesReturn = listSelectServicesReturn;

		List<SsrByCategory> listAllSsrByCategory = SsrByCategoryProcessor.getAll(this.context);
		SsrByCategory ssrByCategoryFood = null;
		
		// Looks for the category labelled exactly "Restauration"; if several match, the last one
		// wins, and if none matches ssrByCategoryFood stays null.
		for (SsrByCategory ssrByCategory: listAllSsrByCategory) {
			if (ssrByCategory.getLibelle().equals("Restauration")) {
				ssrByCategoryFood = ssrByCategory;
			}
		}

		this.serviceLayout = findViewById(R.id.serviceLayout);
		initOptionBlockFood(listSoldableSSRDTOUsedGo, listSoldableSSRDTOUsedReturn, ssrByCategoryFood);
	}

	public void setAccessibility(){
		// Uses textviewFood from initWithSsr and layoutCab from initOptionCab, so call this only
		// after both have run.
		String text = this.context.getString(R.string.options_food);
		this.textviewFood.setContentDescription(this.context.getString(R.string.accessibility_button, text));
		AccessibilityUtils.disableAccessibility(this.layoutCab);
	}
	
	public void initOptionCab(List<SoldableSSRDTO> ssrAller, List<SoldableSSRDTO> ssrRetour) {

		this.layoutCab = findViewById(R.id.layoutCab);
		this.imageviewCabArrow = (ImageView) findViewById(R.id.imageviewCabArrow);
		this.cabLayoutToogle = (ViewGroup) findViewById(R.id.cabLayoutToogle);
		this.textViewCabOption = (TextView) findViewById(R.id.textViewCabOption);
		this.separatorCab = findViewById(R.id.separatorCab);
		this.separatorCabToogle = findViewById(R.id.separatorCabToogle);

		// The cab content is built inside cabLayoutToogle, which is the area the header click
		// below shows and hides.
		this.caboption = new CabOption(this.activity, this.reservationSearch,  this.cabLayoutToogle);
		String libelleCab = activity.getString(R.string.cab_option_description);
		SpannableString ss1 = new SpannableString(libelleCab);
		// The same range, characters 15 to 19 (end exclusive at 20), gets a 1.05 size, bold style
		// and the idcab color; setSpan throws IndexOutOfBoundsException if the localized string is
		// shorter than 20 characters.
		ss1.setSpan(new RelativeSizeSpan(1.05f),15,20, 0); // set size
		ss1.setSpan(new StyleSpan(Typeface.BOLD), 15, 20, 0);
		ss1.setSpan( new ForegroundColorSpan(ContextCompat.getColor(context, R.color.idcab)), 15, 20, 0);

		this.textViewCabOption.setText(ss1);

		// The cab option is offered only for at most 4 passengers and only when either leg's SSR
		// list contains a cab SSR.
		if (this.reservationSearch.getNbPassengers() <= 4) {
			if (this.caboption.getCabHelper().containsCabSSR(ssrAller, ssrRetour)) {
				this.caboption.init();
				// In the normal flow the cab row is shown at once; in after-sell the order
				// references go to the activity via loadAfterSellCab, and the row's visibility is
				// left to a later setCabLayoutVisibility call.
				if (!this.reservationSearch.isAfterSell()) {
					setCabLayoutVisibility(View.VISIBLE);
				}else{
					HashMap<String, String> refCommand = this.caboption.getCabHelper().retrieveRefCommandFromAfterSell(this.reservationSearch);
					this.onOptionsServicesBlockListener.loadAfterSellCab(refCommand);
				}

				this.layoutCab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// An open cab panel is closed through hidePanneau, which also collapses
						// the food section; a closed one first asks the coordinator to close other
						// panels, then opens and flips the arrow.
						if (OptionsServicesBlock.this.cabLayoutToogle.getVisibility() == View.VISIBLE) {
							OptionsServicesBlock.this.hidePanneau();
						} else {
							hideOtherPanneau();
							OptionsServicesBlock.this.imageviewCabArrow.setImageDrawable(ContextCompat.getDrawable(OptionsServicesBlock.this.activity, R.drawable.ic_arrow_top_reservation));
							OptionsServicesBlock.this.cabLayoutToogle.setVisibility(View.VISIBLE);
							OptionsServicesBlock.this.separatorCabToogle.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}


	}


	private void initOptionBlockFood(List<SoldableSSRDTO> listSoldableSSRDTOUsedGo, List<SoldableSSRDTO> listSoldableSSRDTOUsedReturn, SsrByCategory ssrByCategoryFood) {
		this.linearLayoutOptionsServicesAmountFood = (LinearLayout) this.findViewById(R.id.linearLayoutOptionsServicesAmountFood);
		this.textViewOptionsServicesAmountFood = (TextView) this.findViewById(R.id.textViewOptionsServicesAmountFood);
		this.imageViewOptionsServicesFood = (ImageView) this.findViewById(R.id.imageViewOptionsServicesFood);
		this.linearLayoutSousParentFood = (LinearLayout) this.findViewById(R.id.linearLayoutOptionsServicesBlockFood);
		this.linearLayoutOptionsServicesBlockFoodFooter = (LinearLayout) this.findViewById(R.id.linearLayoutOptionsServicesBlockFoodFooter);
		this.textviewFood = (TextView) this.findViewById(R.id.textviewFood);
		
		OptionServiceBlock optionServiceBlock;
		this.listOptionServiceBlockFood = new ArrayList<>();
		
		// One entry per active catering SSR, merging the outbound and return offers for the same
		// SSR into a single row.
		List<SsrOptionService> listSsrOptionService = createListSsrOptionService(listSoldableSSRDTOUsedGo, listSoldableSSRDTOUsedReturn, ssrByCategoryFood);

		// Orders by outbound code when both entries have an outbound SSR, else by return code when
		// both have a return SSR, else returns 0; because Collections.sort is stable, an outbound
		// entry and a return-only entry compare equal and keep their creation order, e.g. (go "B")
		// and (return-only "A") stay as built.
		Comparator<SsrOptionService> cmp = new Comparator<SsrOptionService>() {
			public int compare(SsrOptionService o1, SsrOptionService o2) {
				int comp = 0;
				if(o1 != null && o2 != null) {
					if(o1.getSoldableSSRDTOGo() != null  && o2.getSoldableSSRDTOGo() != null) {
						comp = o1.getSoldableSSRDTOGo().getCode().compareTo(o2.getSoldableSSRDTOGo().getCode());
					} else if (o1.getSoldableSSRDTOReturn() != null  && o2.getSoldableSSRDTOReturn() != null){
						comp = o1.getSoldableSSRDTOReturn().getCode().compareTo(o2.getSoldableSSRDTOReturn().getCode());
					}
				}
				return  comp;
			}
		};

		Collections.sort(listSsrOptionService, cmp);

		int nbOptionGo, nbOptionReturn;
		for (SsrOptionService ssrOptionService: listSsrOptionService) {

			// Reset for each row so a code absent from the selections starts at 0; if a selection
			// list holds the same code twice, the last quantity wins.
			nbOptionGo = 0;
			nbOptionReturn = 0;

			if(ssrOptionService.getSoldableSSRDTOGo() != null &&  listSelectServicesGo != null) {
					for (Service service: this.listSelectServicesGo) {
						if(service.getCode().equals(ssrOptionService.getSoldableSSRDTOGo().getCode())){
							nbOptionGo =  service.getQuantity();
						}
					}
			}
			if(ssrOptionService.getSoldableSSRDTOReturn() != null && listSelectServicesReturn != null) {
					for (Service service: this.listSelectServicesReturn) {
						if(service.getCode().equals(ssrOptionService.getSoldableSSRDTOReturn().getCode())){
							nbOptionReturn = service.getQuantity();
						}
					}
			}


			// Flags and travel change type are applied before init so the row can use them while
			// building its views.
			optionServiceBlock = new OptionServiceBlock(this.activity, this.linearLayoutSousParentFood, this, EnumOptionType.FOOD, this.isGoReturn, nbOptionGo, nbOptionReturn);
			optionServiceBlock.setCanModifyOptionGo(this.canModifyOptionsGo);
			optionServiceBlock.setCanModifyOptionsReturn(this.canModifyOptionsReturn);
			optionServiceBlock.setTravelChangementType(this.travelChangementType);
			optionServiceBlock.init(ssrOptionService);
			
			this.listOptionServiceBlockFood.add(optionServiceBlock);
		}
		
		// Without any row the whole food section is hidden and no header click listener is
		// installed.
		if (this.listOptionServiceBlockFood.size() > 0) {
			 this.findViewById(R.id.linearLayoutOptionsServicesFoodListener).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View arg0) {
                     Tracker tracker = new Tracker(context);
                     // Each tap on the food header sends a touch gesture named "option_repas" in
                     // the "mes_options" chapter, whether the tap opens or closes the section.
                     tracker.Gestures().add("option_repas", "mes_options").sendTouch();
                     if (linearLayoutSousParentFood.getVisibility() == View.VISIBLE) {
                     	hidePanneau();
                     } else {
                     	hideOtherPanneau();
                         linearLayoutSousParentFood.setVisibility(View.VISIBLE);
                         linearLayoutOptionsServicesBlockFoodFooter.setVisibility(View.VISIBLE);
                         // The total is recomputed on opening because hidePanneau hides the amount
                         // line regardless of its value.
                         controlLayoutAmount(EnumOptionType.FOOD);
                         imageViewOptionsServicesFood.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_top_reservation));
                     }

                 }
             });
		} else {
			 this.findViewById(R.id.linearLayoutOptionsServicesFoodGlobal).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Keeps only SSRs whose code matches an active SSR of the category, outbound first; a matching
	 * return SSR is attached to an existing entry with an equal SsrActif or else becomes a
	 * return-only entry. Example: go [A,B], return [B,C], category {A,B,C} gives (A,none), (B,B),
	 * (none,C).
	 */
	private List<SsrOptionService> createListSsrOptionService(List<SoldableSSRDTO> listSoldableSSRDTOUsedGo, List<SoldableSSRDTO> listSoldableSSRDTOUsedReturn, SsrByCategory ssrByCategory) {
		SsrOptionService ssrOptionService;
		List<SsrOptionService> listSsrOptionService = new ArrayList<>();
		
		if (listSoldableSSRDTOUsedGo != null) {
			for (SoldableSSRDTO soldableSSRDTOUsedGo: listSoldableSSRDTOUsedGo) {
				for (SsrActif ssrActif: ssrByCategory.getListSsrActif()) {
					if (soldableSSRDTOUsedGo.getCode().equals(ssrActif.getCode())) {
						ssrOptionService = new SsrOptionService(soldableSSRDTOUsedGo, null, ssrActif);
						listSsrOptionService.add(ssrOptionService);
					}
				}
			}
		}
		
		if (listSoldableSSRDTOUsedReturn != null) {
			for (SoldableSSRDTO soldableSSRDTOUsedReturn: listSoldableSSRDTOUsedReturn) {
				for (SsrActif ssrActif: ssrByCategory.getListSsrActif()) {
					if (soldableSSRDTOUsedReturn.getCode().equals(ssrActif.getCode())) {
						boolean ssrOptionServiceIsCreate = false;
						SsrOptionService ssrOptionServiceCurrent = null;
						for (SsrOptionService ssrOptionServiceTmp: listSsrOptionService) {
						    // If several entries share the same SsrActif, the return SSR is
						    // attached to the last of them.
						    if (ssrOptionServiceTmp.getSsrActif().equals(ssrActif)) {
						    	ssrOptionServiceIsCreate = true;
						    	ssrOptionServiceCurrent = ssrOptionServiceTmp;
						    }
						}
						if (ssrOptionServiceIsCreate == true) {
							ssrOptionServiceCurrent.setSoldableSSRDTOReturn(soldableSSRDTOUsedReturn);
						} else {
							ssrOptionService = new SsrOptionService(null, soldableSSRDTOUsedReturn, ssrActif);
							listSsrOptionService.add(ssrOptionService);
						}
					}
				}
			}
		}
		
		
		return listSsrOptionService;
	}

	@Override
	public void controlOptionsServicesAmount(SsrSelect ssrSelect, EnumOptionType enumOptionType) {
		// The total is refreshed before the result listener is told, so the displayed amount
		// already matches the new selection.
		controlLayoutAmount(enumOptionType);
		this.listenerControlBlockOptionsServicesResult.controlBlockOptionsServicesResult(ssrSelect);
	}
	
	/**
	 * Sums getAmount over the food rows; e.g. rows worth 7.50 and 4.20 show 11.70 through
	 * priceEuro, while a total of 0 hides the amount line. Other option types change nothing.
	 */
	private void controlLayoutAmount(EnumOptionType enumOptionType) {
		double amount = 0.00;
		
		if (enumOptionType.getValue() == EnumOptionType.FOOD.getValue()) {
			for (OptionServiceBlock optionServiceBlock: this.listOptionServiceBlockFood) {
				amount += optionServiceBlock.getAmount();
			}
			if (amount > 0.00) {
				this.linearLayoutOptionsServicesAmountFood.setVisibility(View.VISIBLE);
				this.textViewOptionsServicesAmountFood.setText(FormatPriceUtils.priceEuro(amount));
			} else {
				this.linearLayoutOptionsServicesAmountFood.setVisibility(View.GONE);
			}
		}
	}


	@Override
	public void hidePanneau() {
		this.linearLayoutSousParentFood.setVisibility(View.GONE);
		this.linearLayoutOptionsServicesAmountFood.setVisibility(View.GONE);
		this.imageViewOptionsServicesFood.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_bottom_reservation));
		this.linearLayoutOptionsServicesBlockFoodFooter.setVisibility(View.GONE);


		if(this.cabLayoutToogle != null){

			this.cabLayoutToogle.setVisibility(View.GONE);
			this.separatorCabToogle.setVisibility(View.GONE);
			this.imageviewCabArrow.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.ic_arrow_bottom_reservation));
		}
	}

	

	@Override
	public void hideOtherPanneau() {
		// Asks the coordinating listener to collapse its panels before this block opens one of its
		// own sections.
		this.listenerControlPanneauVisibility.hidePanneau();
		this.listenerControlPanneauVisibility.hideOtherPanneau();
	}


	public void showServiceBlock(){
		// Hides the whole services area when there is neither a food row nor an offerable cab;
		// caboption is read on the next statement, so initOptionCab must have run first.
		boolean foodBlock = this.listOptionServiceBlockFood.size() > 0 ? true : false ;
		boolean isFamily = (this.reservationSearch.getNbPassengers() <= 4);

		boolean idCabOption = (isFamily && this.caboption.getCabHelper().containsCabSSR(reservationSearch.getListSoldableSSRsGo(),
				reservationSearch.getListSoldableSSRsReturn()));

		// During an options change where cabs are already booked, the cab no longer counts, so the
		// area shows only if food rows exist.
		if (this.caboption != null && this.caboption.getCabReservation().containsBookedCabs()) {
			if( reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.OPTIONS){
				idCabOption = false;
			}
		}

		if (!foodBlock && !idCabOption){
			this.serviceLayout.setVisibility(View.GONE);

		} else{
			this.serviceLayout.setVisibility(View.VISIBLE);

		}
	}

	public void setCanModifyOptionsGo(boolean canModifyOptionsGo) {
		this.canModifyOptionsGo = canModifyOptionsGo;
	}

	public void setCanModifyOptionsReturn(boolean canModifyOptionsReturn) {
		this.canModifyOptionsReturn = canModifyOptionsReturn;
	}

	public void setTravelChangementType(EnumTravelChangementType travelChangementType) {
		this.travelChangementType = travelChangementType;
	}


	public void setCabLayoutVisibility( int status){
		// Does nothing before initOptionCab has looked up layoutCab.
		if(this.layoutCab != null){
			this.separatorCab.setVisibility(status);
			this.layoutCab.setVisibility(status);
		}
	}

	public CabOption getCabOption() {
		return this.caboption;
	}


	public Map<String, Cab> getCabs() {
		// Returns an empty map whenever the cab option, its reservation or its cab map is missing,
		// so callers can iterate without null checks.
		return this.caboption != null && this.caboption.getCabReservation() != null && this.caboption.getCabReservation().getCabs() != null ? this.caboption.getCabReservation().getCabs() : Collections.<String, Cab>emptyMap();
	}

	public boolean isIdCabVisible() {
		// Requires initOptionCab to have run, since layoutCab is read without a null check.
		return this.layoutCab.getVisibility() == View.VISIBLE;
	}

    /**
     * Implemented by the hosting activity, which receives the order references when the
     * reservation is in after-sell and a cab SSR is offered.
     */
    public interface OnOptionsServicesBlockListener {

        void loadAfterSellCab(HashMap<String, String> refCommands);
    }
}
