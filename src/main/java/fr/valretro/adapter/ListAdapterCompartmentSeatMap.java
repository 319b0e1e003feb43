/*
 * Draws one row per compartment for a seat map and lets the user switch compartment. Each map
 * value groups the entries of one compartment across decks. getView picks the entry for the
 * current deck to label the row, colours it by availability and selection, and sets the click
 * listener. A click tells the listener the new designator, redraws with the new selection, then
 * asks the listener to show the deck chosen by getAvailableDeck.
 */
package fr.valretro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.listener.ListenerSelectSeatPlacementSeatMap;
import fr.valretro.model.dto.CompartmentInfoDTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ListAdapterCompartmentSeatMap extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Iterated in insertion order, so row positions follow the order in which the caller put the
     * compartments.
     */
    private LinkedHashMap<String, List<CompartmentInfoDTO>> compartmentMap;
    /**
     * Designator of the highlighted compartment, compared after parsing to an int; changed by
     * clicks on other rows.
     */
    private int currentVoitureNumber;
    /**
     * Deck used by getCurrentCompartment to choose which entry labels a row; never changed after
     * construction.
     */
    private int currentDeckLevel;
    private ListenerSelectSeatPlacementSeatMap listener;

    public ListAdapterCompartmentSeatMap(Context context, LinkedHashMap<String, List<CompartmentInfoDTO>> compartmentMap, int currentVoitureNumber, int currentDeckLevel, ListenerSelectSeatPlacementSeatMap listener) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.compartmentMap = compartmentMap;
        this.listener = listener;
        this.currentVoitureNumber = currentVoitureNumber;
        this.currentDeckLevel = currentDeckLevel;
    }

    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        if (v == null) {
            v = inflater.inflate(R.layout.item_compartment_seat_map, null);
            viewHolder = new ViewHolder();
            viewHolder.linearLayoutTrainSeatMap = (LinearLayout) v.findViewById(R.id.linearLayoutTrainSeatMap);
            viewHolder.viewTrainSeatMap = v.findViewById(R.id.viewTrainSeatMap);
            viewHolder.textViewCompartmentSeatMap = (TextView) v.findViewById(R.id.textViewCompartmentSeatMap);
            viewHolder.imageViewCompartmentSeatMap = (ImageView) v.findViewById(R.id.imageViewCompartmentSeatMap);
            v.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) v.getTag();

        final List<CompartmentInfoDTO> compartments = getItem(position);
        final CompartmentInfoDTO compartment = getCurrentCompartment(compartments);

        viewHolder.textViewCompartmentSeatMap.setText(compartment.getCompartmentDesignator());

        // isCompartmentFull is true when at least one entry has units left; such rows get White,
        // rows with none get GrayDisable.
        if (isCompartmentFull(compartments)) {
            viewHolder.linearLayoutTrainSeatMap.setBackgroundColor(context.getResources().getColor(R.color.White));
        } else {
            viewHolder.linearLayoutTrainSeatMap.setBackgroundColor(context.getResources().getColor(R.color.GrayDisable));
        }

        // Designators "14" and "4" show the image instead of the number, and their click listener
        // is removed further down.
        if (compartment.getCompartmentDesignator().equals("14") || compartment.getCompartmentDesignator().equals("4")) {
            viewHolder.textViewCompartmentSeatMap.setVisibility(View.GONE);
            viewHolder.imageViewCompartmentSeatMap.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewCompartmentSeatMap.setVisibility(View.VISIBLE);
            viewHolder.imageViewCompartmentSeatMap.setVisibility(View.GONE);
        }

        // Integer.parseInt throws NumberFormatException for a non-numeric designator. The selected
        // row gets Pink over its availability colour and no listener, so clicking it again does
        // nothing.
        if (Integer.parseInt(compartment.getCompartmentDesignator()) == currentVoitureNumber) {
            viewHolder.linearLayoutTrainSeatMap.setBackgroundColor(context.getResources().getColor(R.color.Pink));
            viewHolder.viewTrainSeatMap.setBackgroundColor(context.getResources().getColor(R.color.PinkHot));
            viewHolder.textViewCompartmentSeatMap.setTextColor(context.getResources().getColor(R.color.White));
            viewHolder.textViewCompartmentSeatMap.setTypeface(null, Typeface.BOLD);
            viewHolder.linearLayoutTrainSeatMap.setOnClickListener(null);
        } else {
            viewHolder.viewTrainSeatMap.setBackgroundColor(context.getResources().getColor(R.color.GrayHot));
            viewHolder.textViewCompartmentSeatMap.setTextColor(context.getResources().getColor(R.color.Purple));
            viewHolder.textViewCompartmentSeatMap.setTypeface(null, Typeface.NORMAL);
            setCompartmentListener(viewHolder, compartment, compartments);
        }

        // Placed after the selection branch so it also clears the listener that
        // setCompartmentListener just attached for these two designators.
        if (compartment.getCompartmentDesignator().equals("14") || compartment.getCompartmentDesignator().equals("4")) {
            viewHolder.linearLayoutTrainSeatMap.setOnClickListener(null);
        }

        return v;
    }

    private void setCompartmentListener(final ViewHolder viewHolder, final CompartmentInfoDTO compartment, final List<CompartmentInfoDTO> compartments) {
        viewHolder.linearLayoutTrainSeatMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Order matters: the listener learns the designator, then this adapter updates its
                // own selection and redraws, and only then is the deck chosen.
                listener.setCurrentCompartmentDesignator(Integer.valueOf(compartment.getCompartmentDesignator()));
                currentVoitureNumber = Integer.parseInt(compartment.getCompartmentDesignator());
                ListAdapterCompartmentSeatMap.this.notifyDataSetChanged();
                listener.selectDeck(getAvailableDeck(compartments));
            }
        });
    }

    public int getCount() {
        return compartmentMap.size();
    }

    /**
     * Copies the keys on each call; a position past the end returns the first compartment, and an
     * empty map makes the fallback throw NoSuchElementException.
     */
    public List<CompartmentInfoDTO> getItem(int position) {
        List<String> keys = new ArrayList<>(compartmentMap.keySet());

        for(int i = 0; i < keys.size(); ++i){
            if(i == position){
                return compartmentMap.get(keys.get(i));
            }
        }

        return compartmentMap.entrySet().iterator().next().getValue();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the first entry on currentDeckLevel, otherwise the first entry; an empty list throws
     * IndexOutOfBoundsException.
     */
    private CompartmentInfoDTO getCurrentCompartment(List<CompartmentInfoDTO> compartments) {
        for (CompartmentInfoDTO compartment : compartments) {
            if (compartment.getDeck() == currentDeckLevel)
                return compartment;
        }
        return compartments.get(0);
    }

    private boolean isCompartmentFull(List<CompartmentInfoDTO> compartments) {
        // Cleared once any entry has units left; the result is inverted, so units {0,2} give true,
        // {0,0} give false, and an empty list gives false.
        boolean isEmpty = true;
        for (CompartmentInfoDTO compartment : compartments) {
            if (compartment.getAvailableUnits() > 0) {
                isEmpty &= false;
            }
        }
        return !isEmpty;
    }

    /**
     * Looks only at the first two entries. Both with units or both without gives 0; e.g. units
     * {3,0} gives the first entry's deck and {0,5} the second's; a single entry gives its deck, an
     * empty list 0.
     */
    private int getAvailableDeck(List<CompartmentInfoDTO> compartments) {
        int deck = 0;

        if (compartments.size() > 1) {
            if ((compartments.get(0).getAvailableUnits() > 0 && compartments.get(1).getAvailableUnits() > 0)
                    || (compartments.get(0).getAvailableUnits() == 0 && compartments.get(1).getAvailableUnits() == 0))
                deck = 0;
            else if (compartments.get(0).getAvailableUnits() > 0 && compartments.get(1).getAvailableUnits() == 0)
                deck = compartments.get(0).getDeck();
            else if (compartments.get(0).getAvailableUnits() == 0 && compartments.get(1).getAvailableUnits() > 0)
                deck = compartments.get(1).getDeck();
        } else if (compartments.size() > 0)
            deck = compartments.get(0).getDeck();

        return deck;
    }

    static class ViewHolder {
        LinearLayout linearLayoutTrainSeatMap;
        View viewTrainSeatMap;
        TextView textViewCompartmentSeatMap;
        ImageView imageViewCompartmentSeatMap;
    }

}
