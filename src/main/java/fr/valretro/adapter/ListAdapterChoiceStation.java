/*
 * Shows a list of stations for the user to pick as a trip end and filters it by name. The
 * constructor takes one list that is both the full source and the initially shown list. The Filter
 * built by getFilter searches that full list and swaps in a new shown list, and getView draws rows
 * from whatever list is shown. getView draws section headers or, once setFiltreCurrent(true) is
 * called, a single results header. A row click records its position and hands the station to the
 * activity.
 */
package fr.valretro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.ChoiceDestinationActivity;
import fr.valretro.model.entity.ChoiceStation;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterChoiceStation extends BaseAdapter implements Filterable {

    private ChoiceDestinationActivity activity;
    /**
     * Full list passed at construction; performFiltering always searches this one, so each query
     * starts from every station rather than narrowing the previous results.
     */
    private List<ChoiceStation> defaultListChoiceStation;
    /**
     * List currently displayed; starts as the same list object as the full one and is replaced by
     * publishResults.
     */
    private List<ChoiceStation> listChoiceStation;
    private LayoutInflater inflater;
    private boolean isToGo;
    /**
     * Stays -1 until a row is clicked, then holds that row's index in the list shown at click
     * time.
     */
    private int currentPositionChoice = -1;
    /**
     * When true, getView shows one "RÉSULTATS" header above row 0 and no section headers; only
     * setFiltreCurrent changes it.
     */
    private boolean filtreCurrent = false;

    public ListAdapterChoiceStation(ChoiceDestinationActivity activity, List<ChoiceStation> listChoiceStation, boolean isToGo) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        defaultListChoiceStation = listChoiceStation;
        this.listChoiceStation = listChoiceStation;
        this.isToGo = isToGo;
    }

    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only new rows are inflated and get their view lookups cached in a ViewHolder tag;
        // recycled rows reuse it, so visibility, header text and listener are all reset below on
        // every bind.
        if (v == null) {
            v = inflater.inflate(R.layout.item_choice_station, null);
            viewHolder = new ViewHolder();
            viewHolder.linearLayoutItemChoiceStationHeader = (LinearLayout) v.findViewById(R.id.linearLayoutItemChoiceStationHeader);
            viewHolder.textViewItemChoiceStationHeader = (TextView) v.findViewById(R.id.textViewItemChoiceStationHeader);
            viewHolder.linearLayoutChoiceStation = (LinearLayout) v.findViewById(R.id.linearLayoutChoiceStation);
            viewHolder.textViewChoiceStation = (TextView) v.findViewById(R.id.textViewChoiceStation);
            v.setTag(viewHolder);

        } else
            viewHolder = (ViewHolder) v.getTag();

        final ChoiceStation choiceStation = getItem(position);

        if (!filtreCurrent) {
            // A header appears at the start of each run of equal section ids, so the list needs to
            // be grouped by section; e.g. sections 1,1,3 put headers above rows 0 and 2 only.
            if (position == 0 || getItem(position - 1).getSectionId() != choiceStation.getSectionId()) {
                viewHolder.linearLayoutItemChoiceStationHeader.setVisibility(View.VISIBLE);

                switch (choiceStation.getSectionId()) {
                    case 0:
                        viewHolder.textViewItemChoiceStationHeader.setText("RÉSULTATS");
                        break;
                    case 1:
                        viewHolder.textViewItemChoiceStationHeader.setText("PRÉCÉDENTES RECHERCHES");
                        break;
                    case 2:
                        if (isToGo) {
                            viewHolder.textViewItemChoiceStationHeader.setText("TOP VILLES DE DÉPART");
                        } else {
                            viewHolder.textViewItemChoiceStationHeader.setText("TOP DESTINATIONS");
                        }
                        break;
                    case 3:
                        viewHolder.textViewItemChoiceStationHeader.setText("TOUTES LES VILLES");
                        break;
                }
            } else {
                viewHolder.linearLayoutItemChoiceStationHeader.setVisibility(View.GONE);
            }
        } else {
            if (position == 0) {
                viewHolder.linearLayoutItemChoiceStationHeader.setVisibility(View.VISIBLE);
                viewHolder.textViewItemChoiceStationHeader.setText("RÉSULTATS");
            } else {
                viewHolder.linearLayoutItemChoiceStationHeader.setVisibility(View.GONE);
            }
        }

        viewHolder.textViewChoiceStation.setText(choiceStation.getStation().getName());

        // A new listener is set on every bind so it captures this row's own position and station,
        // not those of an earlier row the view showed.
        viewHolder.linearLayoutChoiceStation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before calling the activity, so getCurrentPositionChoice already returns
                // this row while choiceDestination runs.
                currentPositionChoice = position;
                activity.choiceDestination(choiceStation.getStation());
            }
        });

        return v;
    }

    public int getCount() {
        return listChoiceStation.size();
    }

    public ChoiceStation getItem(int position) {
        return listChoiceStation.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getCurrentPositionChoice() {
        return currentPositionChoice;
    }

    public void setFiltreCurrent(boolean current) {
        this.filtreCurrent = current;
    }

    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering; replacing the list and then
                // notifying makes getCount and getItem read the new results.
                listChoiceStation = (List<ChoiceStation>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread, and only reads the full list, which it never modifies.
                FilterResults results = new FilterResults();
                // A null or empty query restores the full list with all sections, including 1 and
                // 2.
                if (constraint == null || constraint.length() == 0) {
                    results.values = defaultListChoiceStation;
                    results.count = defaultListChoiceStation.size();
                } else {
                    List<ChoiceStation> nStationList = new ArrayList<>();
                    for (ChoiceStation ch : defaultListChoiceStation) {
                        // Case-insensitive substring match on the station name, e.g. query "ON"
                        // matches any name containing "on".
                        if (ch.getStation().getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            // Entries in sections 1 and 2 are dropped from query results, so a
                            // station appears there only through its section 0 or 3 entries.
                            if (ch.getSectionId() != 1 && ch.getSectionId() != 2) {
                                nStationList.add(ch);
                            }
                        }
                    }
                    results.values = nStationList;
                    results.count = nStationList.size();
                }
                return results;
            }
        };
    }

    static class ViewHolder {
        LinearLayout linearLayoutItemChoiceStationHeader;
        TextView textViewItemChoiceStationHeader;
        LinearLayout linearLayoutChoiceStation;
        TextView textViewChoiceStation;
    }

}
