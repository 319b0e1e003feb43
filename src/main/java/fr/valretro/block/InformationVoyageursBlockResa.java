/*
 * Builds one InformationVoyageurBlockResa per seat placement, in the order given, inside a
 * sub-layout that a yes/no switch shows or hides. init must run first, since it creates the list
 * and finds the views every other method uses. addVoyageurInfos fills children from existing
 * traveller data and turns the switch on. The validation methods consult the children only while
 * the switch is on, whereas the three counting methods tally children reporting a modification
 * whatever the switch says. setAfterSellView forces the forms on or off and passes the mode down
 * to every child.
 */
package fr.valretro.block;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.enumeration.EnumPassengerType;
import fr.valretro.model.dto.GetVoyageurDTO;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.PassagerDetail;
import fr.valretro.model.entity.VoyageurInfos;

import java.util.ArrayList;
import java.util.List;

public class InformationVoyageursBlockResa extends GenericBlock {

	private boolean writeInfoVoyageurs = false;

	private LinearLayout layoutSousParent;

	private ImageView imageViewInformationVoyageursSwitchRenseignement;

    private List<InformationVoyageurBlockResa> listInformationVoyageurBlock;

    public InformationVoyageursBlockResa(Context context, LinearLayout layoutParent)
    {
        super(context, layoutParent, R.layout.layout_block_information_voyageurs);
    }

    @Override
	public void init(Object object)
	{
		this.addBlockInParentLayout();

        List<SeatPlacementDTO> listSeatPlacementDTO = (List<SeatPlacementDTO>) object;

        layoutSousParent = (LinearLayout)this.findViewById(R.id.linearLayoutInformationVoyageursBlockInformationVoyageur);

        listInformationVoyageurBlock = new ArrayList<InformationVoyageurBlockResa>();
        for(int i=0; i<listSeatPlacementDTO.size(); i++)
        {
            SeatPlacementDTO seatPlacementDTO = listSeatPlacementDTO.get(i);
            // Positions are 1-based in the order received; unlike a sorted list, children here
            // mirror the placement order exactly.
            addInformationVoyageurBlockInList(i+1, EnumPassengerType.getByValue(seatPlacementDTO.getPassengerType()), seatPlacementDTO.getPassengerNumber());
        }

        imageViewInformationVoyageursSwitchRenseignement = (ImageView)this.findViewById(R.id.imageViewInformationVoyageursSwitchRenseignement);
		
		imageViewInformationVoyageursSwitchRenseignement.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				switchWriteInfoVoyageurs(!writeInfoVoyageurs);
			}
		});
		
		// Starts with the switch off and the sub-layout gone; both views must already be found
		// above.
		switchWriteInfoVoyageurs(writeInfoVoyageurs);
	}

    public void initSwitchFavoriteTravelers(GetVoyageurDTO[] tableauVoyageursFavoris)
    {
        for(InformationVoyageurBlockResa informationVoyageurBlock : listInformationVoyageurBlock)
        {
            informationVoyageurBlock.initSwitchFavoriteTraveler(tableauVoyageursFavoris);
        }
    }
	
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
		InformationVoyageurBlockResa informationVoyageurBlock = new InformationVoyageurBlockResa(context, layoutSousParent);
        informationVoyageurBlock.init(new PassagerDetail(position, passengerType, positionSieson));
        listInformationVoyageurBlock.add(informationVoyageurBlock);
	}
	
	/**
	 * Turns the forms on first, so filled data is visible and counted by validation.
	 */
	public void addVoyageurInfos(List<VoyageurInfos> listVoyageurInfos)
    {
		switchWriteInfoVoyageurs(true);
		for(VoyageurInfos voyageurInfos : listVoyageurInfos)
		{
			// The rank is used as a 0-based index: rank 0 fills the first child, and a rank equal
			// to or above the list size is skipped. A negative rank is not filtered, so get would
			// throw IndexOutOfBoundsException.
			int iPosition = voyageurInfos.getRang();
            if(iPosition < listInformationVoyageurBlock.size())
            {
                InformationVoyageurBlockResa informationVoyageurBlockResa = listInformationVoyageurBlock.get(iPosition);
                if(informationVoyageurBlockResa != null)
                {
                    informationVoyageurBlockResa.setVoyageurInfos(voyageurInfos);
                }
            }
		}
	}
	
	/**
	 * True when the switch is off or the list is empty; otherwise every child is asked and any
	 * incomplete form makes it false.
	 */
	public boolean formsIsCompletelyFilled()
	{
        boolean resultat = true;
        if(writeInfoVoyageurs)
        {
            for(InformationVoyageurBlockResa informationVoyageurBlock : listInformationVoyageurBlock)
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
     * Returns the first child's error in list order and stops there; null when the switch is off,
     * the list is empty or every child passes.
     */
    public ErrorEntity formsIsProperlyCompleted()
    {
        if(writeInfoVoyageurs)
        {
            for(InformationVoyageurBlockResa informationVoyageurBlock : listInformationVoyageurBlock)
            {
                ErrorEntity errorEntity = informationVoyageurBlock.formIsProperlyCompleted();
                if(errorEntity != null)
                {
                    return errorEntity;
                }
            }
        }
        return null;
    }

	public List<InformationVoyageurBlockResa> getListInformationVoyageurBlock() {
		return listInformationVoyageurBlock;
	}
	
	public boolean passengersIsCustom()
	{
		return this.writeInfoVoyageurs;
	}
	
	/**
	 * Counts children reporting any modification, ignoring the switch; the int count is returned
	 * widened to double, e.g. 2 becomes 2.0.
	 */
	public double getVoyageursModified()
	{
        int nbrPassagerModifies = 0;
		for(InformationVoyageurBlockResa informationVoyageurBlockResa : listInformationVoyageurBlock)
        {
            if(informationVoyageurBlockResa.isVoyageurModified())
            {
                nbrPassagerModifies++;
            }
        }
		return nbrPassagerModifies;
	}
	
	/**
	 * Counts children that report a modification with no charge, whatever the switch state.
	 */
	public int getVoyageursModifiedForFree()
	{
        int nbrPassagerModifiesForFree = 0;
        for(InformationVoyageurBlockResa informationVoyageurBlockResa : listInformationVoyageurBlock)
        {
            if(informationVoyageurBlockResa.isVoyageurModifiedForFree())
            {
                nbrPassagerModifiesForFree++;
            }
        }
        return nbrPassagerModifiesForFree;
	}
	
	/**
	 * Counts children that report a modification requiring payment, whatever the switch state.
	 */
	public int getVoyageursModifiedWithPayment()
	{
        int nbrPassagerModifiesAvecPaiement = 0;
        for(InformationVoyageurBlockResa informationVoyageurBlockResa : listInformationVoyageurBlock)
        {
            if(informationVoyageurBlockResa.isVoyageurModifiedWithPayment())
            {
                nbrPassagerModifiesAvecPaiement++;
            }
        }
        return nbrPassagerModifiesAvecPaiement;
	}
	
	/**
	 * Hides only the switch row; the flag and the sub-layout visibility stay as they were.
	 */
	public void formIsPersonalised()
	{
		this.findViewById(R.id.LinearLayoutBlockInformationVoyageursSwitch).setVisibility(View.GONE);
	}
	
	/**
	 * Must run after init, because it walks the child list, and each child gets the same
	 * after-sale flag.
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
		
		// Forwarding the flag lets each child adapt its own form to after-sale mode.
		for (InformationVoyageurBlockResa voyageur : this.listInformationVoyageurBlock)
		{
			voyageur.setAfterSellView(afterSellView);
		}
	}
}
