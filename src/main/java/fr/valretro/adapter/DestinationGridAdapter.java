/*
 * Shows a grid of destination blocks built from two parallel resource arrays, with city names in
 * destination_city_name and images in destination_city_image, matched by the same index. Tapping a
 * block checks the network connection, then sends an analytics event for the city and opens the
 * city's activity. Without a connection it shows an error dialog instead. The context passed to
 * the constructor is cast to an Activity on click, so it must be an Activity.
 */
package fr.valretro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.utility.ActivityUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DialogUtils;

public class DestinationGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private class ViewHolder {
        public LinearLayout linearLayoutBlockDestination;
        public TextView textViewCity;
        public ImageView imageViewCity;
    }

    public DestinationGridAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The name array is read again from resources on each call, and its length sets the number
        // of grid cells.
        return context.getResources().getStringArray(R.array.destination_city_name).length;
    }

    @Override
    public Object getItem(int position) {
        return context.getResources().getStringArray(R.array.destination_city_name)[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;
        if(v == null){
            // Inflating with a null parent means the layout params in the item layout's root are
            // not applied against the grid.
            v = inflater.inflate(R.layout.item_destination_block, null);
            viewHolder = new ViewHolder();
            viewHolder.linearLayoutBlockDestination = v.findViewById(R.id.linearLayoutBlockDestination);
            viewHolder.textViewCity = v.findViewById(R.id.textViewCity);
            viewHolder.imageViewCity = v.findViewById(R.id.imageViewCity);
            v.setTag(viewHolder);
        }else
            viewHolder = (ViewHolder) v.getTag();

        final Resources res = context.getResources();

        // The listener is set again on every bind so that a recycled block opens the city at its
        // current position.
        viewHolder.linearLayoutBlockDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ConnectionUtils.isConnected(context)) {
                    // The name is read from the same array and index as the label, so the
                    // analytics event and the opened screen match the block that was tapped.
                    String cityName = res.getStringArray(R.array.destination_city_name)[position];
                    sendEvent(cityName);
                    ActivityUtils.openDestinationCityActivity((Activity) context, cityName, false);
                }
                else
                    DialogUtils.showDialogError(context, new ErrorEntity("Erreur", res.getString(R.string.error_network_not_connected)));

            }
        });

        viewHolder.textViewCity.setText(res.getStringArray(R.array.destination_city_name)[position].toUpperCase());
        // The image id comes from the array parallel to the names, with -1 returned if the entry
        // has no resource. The TypedArray is recycled right after being read, as the platform
        // requires.
        TypedArray images = res.obtainTypedArray(R.array.destination_city_image);
        int imageId = images.getResourceId(position, -1);
        images.recycle();
        viewHolder.imageViewCity.setImageDrawable(res.getDrawable(imageId));

        return v;
    }

    /**
     * Compares the lowercased name against each city in turn, and the first substring match
     * decides the event. For example, "Marseille" becomes "marseille" and sends
     * wingit_home_marseille. A name that matches none of the cities sends no event.
     */
    private void sendEvent(String cityName) {
        if (cityName.toLowerCase().contains("paris")) {
            EngagementAgent.getInstance(context).sendEvent("wingit_home_paris", null);
        } else if(cityName.toLowerCase().contains("marseille")) {
            EngagementAgent.getInstance(context).sendEvent("wingit_home_marseille", null);
        } else if(cityName.toLowerCase().contains("aix en provence")) {
            EngagementAgent.getInstance(context).sendEvent("wingit_home_aix", null);
        } else if(cityName.toLowerCase().contains("bordeaux")) {
            EngagementAgent.getInstance(context).sendEvent("wingit_home_bordeaux", null);
        } else if(cityName.toLowerCase().contains("montpellier")) {
            EngagementAgent.getInstance(context).sendEvent("wingit_home_montpellier", null);
        } else if(cityName.toLowerCase().contains("brest")) {
            EngagementAgent.getInstance(context).sendEvent("wingit_home_brest", null);
        } else if(cityName.toLowerCase().contains("grenoble")) {
            EngagementAgent.getInstance(context).sendEvent("wingit_home_grenoble", null);
        } else if(cityName.toLowerCase().contains("nice")) {
            EngagementAgent.getInstance(context).sendEvent("wingit_home_nice", null);
        } else if(cityName.toLowerCase().contains("perpignan")) {
            EngagementAgent.getInstance(context).sendEvent("wingit_home_perpignan", null);
        } else if(cityName.toLowerCase().contains("toulouse")) {
            EngagementAgent.getInstance(context).sendEvent("wingit_home_toulouse", null);
        }
    }
}
