/*
 * Shows a list of categories as rows with a checkbox and a name, and reports row clicks to an
 * optional Listener. The caller sets the category list in the constructor and may later pass the
 * currently selected categories through setSelected, which redraws every row. getView marks a row
 * selected when its category is found in that selection list. Changing the selection is left to
 * the listener's owner.
 */
package fr.valretro.adapter;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvelia.thirdparties.wingitlib.model.WGCategory;

import fr.valretro.R;

import java.util.List;

public class DestinationCategoryAdapter extends BaseAdapter {

    private List<WGCategory> categories;
    /**
     * Stays null until setSelected is called, and getView then treats every row as unselected.
     */
    private List<WGCategory> selectedCategories;

    private Listener listener;

    public DestinationCategoryAdapter(List<WGCategory> categories) {
        this.categories = categories;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public WGCategory getItem(int position) {
        // Returns null for an out-of-range position instead of throwing.
        return position < 0 || position >= categories.size() ? null : categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_destination_category,
                    parent,
                    false
            );
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final WGCategory category = getItem(position);
        viewHolder.textViewCategory.setText(category.getCategoryName());

        // Membership is decided by contains, so it depends on WGCategory's equals. The else branch
        // matters because a recycled row may still be marked selected from an earlier category.
        if (selectedCategories != null && selectedCategories.contains(category)) {
            viewHolder.checkBoxCategory.setSelected(true);
        } else {
            viewHolder.checkBoxCategory.setSelected(false);
        }
        // A new listener is attached on each bind because a recycled row must report the category
        // it shows now, not the one it showed before. Clicks do nothing while no Listener is set.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(category);
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces the reference rather than copying the list, so later changes to the caller's list
     * show up at the next redraw.
     */
    public void setSelected(List<WGCategory> selectedCategories) {
        this.selectedCategories = selectedCategories;
        notifyDataSetChanged();
    }

    public interface Listener {

        void onCategoryClick(WGCategory category);
    }

    public static class ViewHolder {

        private View view;

        private AppCompatCheckBox checkBoxCategory;
        private TextView textViewCategory;

        public ViewHolder(View view) {
            this.view = view;

            checkBoxCategory = view.findViewById(R.id.checkBoxCategory);
            textViewCategory = view.findViewById(R.id.textViewCategory);
        }
    }
}
