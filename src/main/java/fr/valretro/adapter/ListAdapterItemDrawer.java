/*
 * Renders each item of a list as a row with a title, text colour, icon, arrow icon and optional
 * spoken description, all read as resource ids from the item. Row views are recycled through a
 * ViewHolder kept in the view tag.
 */
package fr.valretro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.model.entity.ItemDrawer;

import java.util.List;

public class ListAdapterItemDrawer extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter never replaces this list; changes the caller makes to it appear only after
     * notifyDataSetChanged.
     */
    private final List<ItemDrawer> listItemDrawer;

    public ListAdapterItemDrawer(Context context, List<ItemDrawer> listItemDrawer) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listItemDrawer = listItemDrawer;
    }

    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        // Lookups run once per inflated row; a recycled view reuses the holder from its tag, and
        // every field is overwritten below.
        if (v == null) {
            v = inflater.inflate(R.layout.item_drawer, null);
            viewHolder = new ViewHolder();
            viewHolder.textViewNameItemDrawer = (TextView) v.findViewById(R.id.textViewNameItemDrawer);
            viewHolder.imageViewIconDrawer = (ImageView) v.findViewById(R.id.imageViewIconDrawer);
            viewHolder.imageViewArrowIconDrawer = (ImageView) v.findViewById(R.id.imageViewArrowIconDrawer);
            v.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) v.getTag();

        ItemDrawer itemDrawer = getItem(position);
        Resources res = context.getResources();

        viewHolder.textViewNameItemDrawer.setText(itemDrawer.getTitleDrawer());
        // getRefColor, getRefIcon and getRefArrow must be valid resource ids, otherwise Resources
        // throws NotFoundException.
        viewHolder.textViewNameItemDrawer.setTextColor(res.getColor(itemDrawer.getRefColor()));
        viewHolder.imageViewIconDrawer.setImageDrawable(res.getDrawable(itemDrawer.getRefIcon()));
        viewHolder.imageViewArrowIconDrawer.setImageDrawable(res.getDrawable(itemDrawer.getRefArrow()));

        // A content description of 0 means none is set, so any description left on a recycled row is cleared.
        if (itemDrawer.getContentDescription() != 0) {
            viewHolder.textViewNameItemDrawer.setContentDescription(context.getString(itemDrawer.getContentDescription()));
        } else {
            viewHolder.textViewNameItemDrawer.setContentDescription(null);
        }

        return v;
    }

    public int getCount() {
        return listItemDrawer.size();
    }

    public ItemDrawer getItem(int position) {
        return listItemDrawer.get(position);
    }

    /**
     * Ids are positions, so they do not stay with an item if the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView textViewNameItemDrawer;
        ImageView imageViewIconDrawer;
        ImageView imageViewArrowIconDrawer;
    }

}
