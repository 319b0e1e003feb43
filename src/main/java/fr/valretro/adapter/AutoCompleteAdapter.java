/*
 * Supplies the suggestions of an autocomplete text field by sending the typed text to a place
 * autocomplete request and showing each prediction's description as a single-line dropdown row.
 * The Filter's performFiltering fetches the predictions, and publishResults then replaces the
 * adapter's contents with them. convertResultToString makes a picked row insert that same
 * description into the field.
 */
package fr.valretro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import fr.valretro.model.entity.PlacePrediction.PlacePredictionDetails;
import fr.valretro.rest.Api;

import java.io.IOException;
import java.util.ArrayList;

public class AutoCompleteAdapter extends ArrayAdapter<PlacePredictionDetails> implements Filterable {

    private Api api;
    private LayoutInflater mInflater;

    public AutoCompleteAdapter(Activity activity) {
        // The layout resource id of -1 is never used, because getView is overridden and inflates
        // its own row layout.
        super(activity, -1);

        api = new Api(activity);
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // A recycled row is reused as a TextView, which holds because every row this adapter
        // creates is the platform's one-line dropdown TextView.
        if (convertView != null) {
            tv = (TextView) convertView;
        } else {
            tv = (TextView) mInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        tv.setText(getItem(position).description);
        return tv;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<PlacePredictionDetails> prediction = new ArrayList<>();

                // A null constraint, or an IOException from the request, leaves the empty list in
                // place, so the result count is 0.
                if (constraint != null) {

                    try {
                        prediction = api.getPlaceAutocomplete(constraint.toString()).execute().body().predictions;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = prediction;
                filterResults.count = prediction.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // The list is emptied before the count check, so a lookup with no predictions
                // leaves the dropdown with no rows.
                clear();
                ArrayList<PlacePredictionDetails> filteredList = (ArrayList<PlacePredictionDetails>) results.values;
                if (results != null && results.count > 0) {
                    clear();
                    for (PlacePredictionDetails place : filteredList) {
                        add(place);
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The returned text replaces the typed text in the field when the user picks a
                // row.
                return ((PlacePredictionDetails) resultValue).description;
            }
        };

        return myFilter;
    }
}
