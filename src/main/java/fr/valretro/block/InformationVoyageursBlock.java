/*
 * Builds a collapsible list of per-passenger sub-blocks from seat placements, and uses a yes/no
 * switch to decide whether those sub-blocks are shown and validated. init must run first: it adds
 * the block to its parent, sorts the placements so children come last, creates one
 * InformationVoyageurBlock per placement inside the sub-layout, and wires the switch. The
 * writeInfoVoyageurs flag is changed only through switchWriteInfoVoyageurs; while it is off, both
 * form checks report success without asking any passenger.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.atinternet.tracker.Tracker;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.enumeration.EnumPassengerType;
import fr.valretro.model.dto.GetVoyageurDTO;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.PassagerDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InformationVoyageursBlock extends GenericBlock {

	/**
	 * Starts off, so the passenger forms stay hidden and skipped until the user or
	 * setAfterSellView turns the switch on.
	 */
	private boolean writeInfoVoyageurs = false;

	private LinearLayout layoutSousParent;

	private ImageView imageViewInformationVoyageursSwitchRenseignement;

    private List<InformationVoyageurBlock> listInformationVoyageurBlock;

    private Activity activity;

    public InformationVoyageursBlock(Context context, LinearLayout layoutParent)
    {
        super(context, layoutParent, R.layout.layout_block_information_voyageurs);

        // The context must be an Activity or this cast throws; the activity later supplies the
        // application context for the tracker.
        this.activity = (Activity)context;
    }

    @Override
	public void init(Object object)
	{
		this.addBlockInParentLayout();

        // The list is sorted in place, so the caller's list order changes too.
        List<SeatPlacementDTO> listSeatPlacementDTO = (List<SeatPlacementDTO>) object;
        // Moves placements of type "CHD" after every other type; two types that are not "CHD"
        // compare equal, and Collections.sort is stable, so they keep their order, e.g. [CHD, A,
        // CHD, B] becomes [A, B, CHD, CHD].
        Comparator<SeatPlacementDTO> comparaSeatPlacementLocal = new Comparator<SeatPlacementDTO>()
        {
            @Override
            public int compare(SeatPlacementDTO seatPlacementDTO1, SeatPlacementDTO seatPlacementDTO2)
            {
                if(seatPlacementDTO1.getPassengerType().equals(seatPlacementDTO2.getPassengerType()))
                {
                    return 0;
                }
                else
                {
                    if(seatPlacementDTO1.getPassengerType().equals("CHD"))
                    {
                        return 1;
                    }
                    else
                    {
                        return seatPlacementDTO2.getPassengerType().equals("CHD") ? -1 : 0;
                    }
                }
            }
        };
        Collections.sort(listSeatPlacementDTO, comparaSeatPlacementLocal);

        layoutSousParent = (LinearLayout)this.findViewById(R.id.linearLayoutInformationVoyageursBlockInformationVoyageur);

        listInformationVoyageurBlock = new ArrayList<InformationVoyageurBlock>();
        // Positions are 1-based and follow the sorted order, so in the example above the two CHD
        // placements get positions 3 and 4.
        for(int i=0; i<listSeatPlacementDTO.size(); i++)
        {
            SeatPlacementDTO seatPlacementDTO = listSeatPlacementDTO.get(i);
            addInformationVoyageurBlockInList(i+1, EnumPassengerType.getByValue(seatPlacementDTO.getPassengerType()), seatPlacementDTO.getPassengerNumber());
        }

		imageViewInformationVoyageursSwitchRenseignement = (ImageView)this.findViewById(R.id.imageViewInformationVoyageursSwitchRenseignement);
		
		imageViewInformationVoyageursSwitchRenseignement.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The label names the state being switched to: while the switch is off it sends
				// "oui", then the toggle turns it on.
				String sValeur = (writeInfoVoyageurs ? "non" : "oui");
				Tracker tracker = new Tracker(activity.getApplicationContext());
				tracker.Gestures().add("informations_voyageurs_" + sValeur, "mes_coordonnees").sendTouch();

				switchWriteInfoVoyageurs(!writeInfoVoyageurs);
			}
		});
		
		// Applies the initial off state so icon, visibility and flag agree; this needs
		// layoutSousParent and the image view found above.
		switchWriteInfoVoyageurs(writeInfoVoyageurs);
	}

    public void initSwitchFavoriteTravelers(GetVoyageurDTO[] tableauVoyageursFavoris)
    {
        for(InformationVoyageurBlock informationVoyageurBlock : listInformationVoyageurBlock)
        {
            informationVoyageurBlock.initSwitchFavoriteTraveler(tableauVoyageursFavoris);
        }
    }
	
	/**
	 * Keeps the icon and the sub-layout visibility matched with the flag it stores last.
	 */
	private void switchWriteInfoVoyageurs(boolean value)
	{
		if(value)
		{
			imageViewInformationVoyageursSwitchRenseignement.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_switch_oui));
			layoutSousParent.setVisibility(View.VISIBLE);
		}
		else
		{
			imageViewInformationVoyageursSwitchRenseignement.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_switch_non));
			layoutSousParent.setVisibility(View.GONE);
		}
		
		writeInfoVoyageurs = value;
	}
	
	private void addInformationVoyageurBlockInList(int position, EnumPassengerType passengerType, int positionSieson)
	{
		InformationVoyageurBlock informationVoyageurBlock = new InformationVoyageurBlock(context, layoutSousParent);
        informationVoyageurBlock.init(new PassagerDetail(position, passengerType, positionSieson));
        listInformationVoyageurBlock.add(informationVoyageurBlock);
	}
	
	/**
	 * True when the switch is off or the list is empty; otherwise every child is asked, with no
	 * early exit, and any incomplete form makes it false.
	 */
	public boolean formsIsCompletelyFilled()
	{
        boolean resultat = true;
        if(writeInfoVoyageurs)
        {
            for(InformationVoyageurBlock informationVoyageurBlock : listInformationVoyageurBlock)
            {
                if(!informationVoyageurBlock.formIsCompletelyFilled())
                {
                    resultat = false;
                }
            }
        }
		return resultat;
	}

    /**
     * Returns the first error in list order, or null; once one is found, the remaining children
     * are not asked.
     */
    public ErrorEntity formsIsProperlyCompleted()
    {
        ErrorEntity resultatErrorEntity = null;
        if(writeInfoVoyageurs)
        {
            for(InformationVoyageurBlock informationVoyageurBlock : listInformationVoyageurBlock)
            {
                if(resultatErrorEntity == null)
                {
                    ErrorEntity errorEntityCurrent = informationVoyageurBlock.formIsProperlyCompleted();
                    if(errorEntityCurrent != null)
                    {
                        resultatErrorEntity = errorEntityCurrent;
                    }
                }
            }
        }
        return resultatErrorEntity;
    }

	public List<InformationVoyageurBlock> getListInformationVoyageurBlock() {
		return listInformationVoyageurBlock;
	}

	public boolean passengersIsCustom()
	{
		return this.writeInfoVoyageurs;
	}
	
	/**
	 * After sale the switch row is hidden and the forms are forced visible; otherwise the row is
	 * shown and the forms are reset to off.
	 */
	public void setAfterSellView(boolean afterSellView)
	{
		if(afterSellView)
		{
			this.findViewById(R.id.LinearLayoutBlockInformationVoyageursSwitch).setVisibility(View.GONE);
			switchWriteInfoVoyageurs(true);
		}
		else
		{
			this.findViewById(R.id.LinearLayoutBlockInformationVoyageursSwitch).setVisibility(View.VISIBLE);
			switchWriteInfoVoyageurs(false);
		}
	}
}
