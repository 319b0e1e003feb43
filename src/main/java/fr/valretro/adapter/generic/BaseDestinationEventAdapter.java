package fr.valretro.adapter.generic;

import android.widget.BaseAdapter;

import com.belvelia.thirdparties.wingitlib.model.WGEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the WINGiT event lists: holds the events and the click listener of the rows.
 */
public abstract class BaseDestinationEventAdapter extends BaseAdapter {

    /**
     * Clicks on a row, on its booking button and on its "powered by" banner.
     */
    public interface Listener {
        void onBookTicketsClick(WGEvent event);

        void onEventClick(WGEvent event);

        void onPowereByWINGiTClick();
    }

    protected List<WGEvent> events = new ArrayList<>();
    protected Listener listener;

    public void addAll(List<WGEvent> newEvents) {
        events.addAll(newEvents);
        notifyDataSetChanged();
    }

    public void clear() {
        events.clear();
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return events.size();
    }
}
