/*
 * Shows a timeline of events in a list with three row kinds: a large first row, normal rows for
 * the remaining events, and one trailing loading row while more events are being fetched.
 * getItemViewType picks the kind from the position, and getView inflates the matching layout and
 * binds the event's title or description, date, image and click callbacks. The events list and the
 * listener come from BaseDestinationEventAdapter. Calling setIsLoadingMore(true) adds the loading
 * row and setIsLoadingMore(false) removes it, and both redraw the list.
 */
package fr.valretro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvelia.thirdparties.wingitlib.model.WGEvent;

import fr.valretro.R;
import fr.valretro.adapter.generic.BaseDestinationEventAdapter;
import fr.valretro.utility.WingitUtils;

public class DestinationCityAdapter extends BaseDestinationEventAdapter {

    public final static int BIG_ITEM_TYPE = 0;
    public final static int NORMAL_ITEM_TYPE = 1;
    public final static int LOADING_ITEM_TYPE = 2;

    /**
     * When true, getCount reports one extra position past the last event, and that position
     * renders the loading row.
     */
    private boolean mIsLoadingMore;

    public DestinationCityAdapter() {
        mIsLoadingMore = false;
    }

    public void setIsLoadingMore(boolean isLoadingMore) {
        mIsLoadingMore = isLoadingMore;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // For example, with a base count of 5 and loading on, the count is 6: position 0 is the
        // big row, positions 1 to 4 are normal rows and position 5 is the loading row.
        return count + (mIsLoadingMore ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions outside the events list, which includes the loading row's
        // position.
        return position < 0 || position >= events.size() ? null : events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the big type. Any position at or past the end of the events list
        // can only be the extra loading row.
        return position == 0 ? BIG_ITEM_TYPE : (position < events.size() ? NORMAL_ITEM_TYPE : LOADING_ITEM_TYPE);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type constants so that ListView recycles each row only into a row
        // of the same kind, which is what makes the tag casts below hold.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Both event layouts share one ViewHolder class. Fields for views that a layout lacks are
        // null, because findViewById returns null for ids that are not in the inflated layout.
        if (convertView == null) {
            if (type == BIG_ITEM_TYPE) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_destination_big_timeline,
                        parent,
                        false
                );
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else if (type == NORMAL_ITEM_TYPE) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_destination_timeline,
                        parent,
                        false
                );
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else if (type == LOADING_ITEM_TYPE) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_destination_loading,
                        parent,
                        false
                );
                LoadingViewHolder viewHolder = new LoadingViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
        }

        if (type == BIG_ITEM_TYPE || type == NORMAL_ITEM_TYPE) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            final Context ctx = convertView.getContext();

            final WGEvent event = events.get(position);
            String url = event.getImageURL();

            if (getItemViewType(position) == BIG_ITEM_TYPE) {
                // This null check skips the promotion label, location and booking button when the
                // inflated layout lacks those views.
                if (viewHolder.textViewPartner != null && viewHolder.textViewLocation != null && viewHolder.btnBookingTicket != null) {
                    viewHolder.textViewPartner.setVisibility(event.isPromoted() ? View.VISIBLE : View.GONE);

                    // One visibility value is used for both the booking button and its footer, so
                    // both appear only for events that are ticket compliant.
                    int visibility = event.isTicketCompliant() ? View.VISIBLE : View.GONE;
                    viewHolder.btnBookingTicket.setVisibility(visibility);
                    viewHolder.viewBookingTicketFooter.setVisibility(visibility);
                    viewHolder.btnBookingTicket.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onBookTicketsClick(event);
                            }
                        }
                    });

                    // Falls back to the place's address when the place name is null or empty.
                    if (event.getPlace().getName() != null && !event.getPlace().getName().isEmpty()) {
                        viewHolder.textViewLocation.setText(event.getPlace().getName());
                    } else {
                        viewHolder.textViewLocation.setText(event.getPlace().getAddress());
                    }
                }
            }
            // Only layouts that contain the credit banner get a click handler for it.
            if (viewHolder.relativeLayoutPoweredByWingit != null) {
                viewHolder.relativeLayoutPoweredByWingit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPowereByWINGiTClick();
                        }
                    }
                });
            }
            // The row is made visible again first because a recycled row may have been hidden for
            // an earlier event. The title is preferred, then the description, and with neither the
            // text view is hidden.
            viewHolder.textViewContent.setVisibility(View.VISIBLE);
            if (!event.getTitle().isEmpty()) {
                viewHolder.textViewContent.setText(event.getTitle());
            } else if (!event.getEventDescription().isEmpty()) {
                viewHolder.textViewContent.setText(event.getEventDescription());
            } else {
                viewHolder.textViewContent.setVisibility(View.GONE);
            }
            viewHolder.textViewDate.setText(WingitUtils.getEventTimeText(ctx, event.getEventDate()));
            // Glide shows the event's default placeholder if the load fails. With no URL, any
            // pending load, the image and the background are cleared.
            if (url != null) {
                Glide.with(ctx).load(url).error(event.getDefaultPlaceholder()).into(viewHolder.imageViewContent);
            } else {
                Glide.clear(viewHolder.imageViewContent);
                viewHolder.imageViewContent.setImageDrawable(null);
                // setBackground exists from API 16 (JELLY_BEAN). Older devices clear the
                // background through the deprecated setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.imageViewContent.setBackground(null);
                } else {
                    @SuppressWarnings("deprecation")
                    Drawable drawable = null;
                    viewHolder.imageViewContent.setBackgroundDrawable(drawable);
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEventClick(event);
                    }
                }
            });
        } else {
            // The loading row inflates a new view on every bind and ignores convertView. Its
            // progress bar is switched to indeterminate so it spins without a set progress.
            if (type == LOADING_ITEM_TYPE) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_destination_loading,
                        parent,
                        false
                );
                LoadingViewHolder viewHolder = new LoadingViewHolder(convertView);
                viewHolder.progressBar.setIndeterminate(true);
            }
        }

        return convertView;
    }

    /**
     * Holds the views of both event layouts. Fields stay null for views that the inflated layout
     * does not contain.
     */
    static class ViewHolder {

        private RelativeLayout relativeLayoutPoweredByWingit;
        private Button btnBookingTicket;
        private View viewBookingTicketFooter;
        private ImageView imageViewContent;
        private TextView textViewPartner;
        private TextView textViewLocation;
        private TextView textViewContent;
        private TextView textViewDate;

        public ViewHolder(View view) {
            relativeLayoutPoweredByWingit = view.findViewById(R.id.relativeLayoutPoweredByWingit);
            btnBookingTicket = view.findViewById(R.id.btnBookingTicket);
            viewBookingTicketFooter = view.findViewById(R.id.viewBookingTicketFooter);
            imageViewContent = view.findViewById(R.id.imageViewContent);
            textViewPartner = view.findViewById(R.id.textViewPartner);
            textViewLocation = view.findViewById(R.id.textViewLocation);
            textViewContent = view.findViewById(R.id.textViewContent);
            textViewDate = view.findViewById(R.id.textViewDate);
        }
    }

    static class LoadingViewHolder {

        private ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
