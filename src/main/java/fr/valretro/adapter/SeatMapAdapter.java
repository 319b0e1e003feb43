/*
 * Shows one row per passenger seat placement in a RecyclerView and keeps one row marked as
 * selected. onBindViewHolder fills a row from its SeatPlacement, hides the selection overlay on
 * the current row and wires a click that forwards the position to the listener. Clicking another
 * row first moves the selection and redraws every row, then notifies the listener.
 */
package fr.valretro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.listener.ListenerSelectSeatPlacementSeatMap;
import fr.valretro.model.entity.SeatPlacement;

import java.util.List;

public class SeatMapAdapter extends RecyclerView.Adapter<SeatMapAdapter.ViewHolder> {

    private List<SeatPlacement> items;
    /**
     * Index of the selected row; comes from the constructor and then changes only when another row
     * is clicked.
     */
    private int currentPosition;
    ListenerSelectSeatPlacementSeatMap listener;

    public SeatMapAdapter(List<SeatPlacement> items, int currentPosition, ListenerSelectSeatPlacementSeatMap listener) {
        this.items = items;
        this.currentPosition = currentPosition;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving attachment to RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_seat_map,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final SeatPlacement seatPlacement = items.get(position);
        // Computed against the whole list on every bind, so its cost grows with the number of
        // placements.
        final int passengerNumber = seatPlacement.getPassengerNumberWithAdultAndChildIn(items);

        // A placement with voiture and seat both 0 shows the no-seat layout over the row.
        viewHolder.relativeLayoutNonPlace.setVisibility((seatPlacement.getVoitureNumber() == 0 && seatPlacement.getSeatNumber() == 0) ? View.VISIBLE : View.GONE);
        viewHolder.textViewPlaceSeatTypeTravel.setText(seatPlacement.isToGo() ? "ALLER" : "RETOUR");
        // Concatenation with "" passes a String; setText(int) would read the number as a resource
        // id.
        viewHolder.textViewPlaceSeatMapNumVoiture.setText("" + seatPlacement.getVoitureNumber());
        viewHolder.textViewPlaceSeatMapNumPlace.setText("" + seatPlacement.getSeatNumber());
        viewHolder.textViewPlaceSeatTypeTravelerAndNumber.setText(seatPlacement.getEnumPassengerType().getStringLibelleValue().toUpperCase() + " " + passengerNumber);

        // The selected row hides the overlay and its click only calls the listener, since the
        // selection does not change.
        if (position == currentPosition) {
            viewHolder.viewPlaceSetMapSelection.setVisibility(View.GONE);
            viewHolder.linearLayoutPlaceSetMap.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.selectSeatPlacement(position);
                }
            });
        } else {
            viewHolder.viewPlaceSetMapSelection.setVisibility(View.VISIBLE);
            viewHolder.linearLayoutPlaceSetMap.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The full redraw puts the overlay back on the previously selected row before
                    // the listener is told about the new one.
                    currentPosition = position;
                    SeatMapAdapter.this.notifyDataSetChanged();
                    listener.selectSeatPlacement(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; onBindViewHolder still calls items.get directly.
        return (items == null) ? 0 : items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayoutPlaceSetMap;
        RelativeLayout relativeLayoutNonPlace;
        View viewPlaceSetMapSelection;
        TextView textViewPlaceSeatTypeTravel;
        TextView textViewPlaceSeatTypeTravelerAndNumber;
        TextView textViewPlaceSeatMapNumVoiture;
        TextView textViewPlaceSeatMapNumPlace;

        public ViewHolder(View v) {
            super(v);
            this.linearLayoutPlaceSetMap = (LinearLayout) v.findViewById(R.id.linearLayoutPlaceSetMap);
            this.relativeLayoutNonPlace = (RelativeLayout) v.findViewById(R.id.relativeLayoutNonPlace);
            this.viewPlaceSetMapSelection = v.findViewById(R.id.viewPlaceSetMapSelection);
            this.textViewPlaceSeatTypeTravel = (TextView) v.findViewById(R.id.textViewPlaceSeatTypeTravel);
            this.textViewPlaceSeatTypeTravelerAndNumber = (TextView) v.findViewById(R.id.textViewPlaceSeatTypeTravelerAndNumber);
            this.textViewPlaceSeatMapNumVoiture = (TextView) v.findViewById(R.id.textViewPlaceSeatMapNumVoiture);
            this.textViewPlaceSeatMapNumPlace = (TextView) v.findViewById(R.id.textViewPlaceSeatMapNumPlace);
        }

    }
}
