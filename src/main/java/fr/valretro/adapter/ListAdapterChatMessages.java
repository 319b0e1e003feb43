/*
 * Shows chat messages in a list with two row layouts, one for supervisor messages and one for the
 * user's own messages. getItemViewType chooses the layout by checking whether the message carries
 * an "isSupervisor" property. getView then binds the body, plus either the supervisor's avatar and
 * name (looked up by sender id in the supervisor list) or the user's delivered and read tick. Both
 * lists are held by reference, so the caller must call notifyDataSetChanged after changing them.
 */
package fr.valretro.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quickblox.chat.model.QBChatMessage;

import fr.valretro.R;
import fr.valretro.model.entity.Supervisor;
import fr.valretro.utility.QuickBloxUtils;

import java.util.List;

public class ListAdapterChatMessages extends BaseAdapter {

    /**
     * The two type values must stay within 0 to getViewTypeCount() - 1, as ListView requires.
     */
    private static int LAYOUT_USER = 0;
    private static int LAYOUT_SUPERVISOR = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<QBChatMessage> listChatMessages;
    private List<Supervisor> listSupervisors;

    public ListAdapterChatMessages(Context context, List<QBChatMessage> listChatMessages, List<Supervisor> listSupervisors){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listChatMessages = listChatMessages;
        this.listSupervisors = listSupervisors;
    }

    static class ViewHolder {
        TextView textViewMessage;
        TextView textViewName;
        ImageView imageViewMessageRead;
        ImageView imageViewSupervisor;
    }


    @Override
    public View getView(int position, View v, ViewGroup parent) {

        ViewHolder viewHolder;
        final boolean layoutSupervisor;

        QBChatMessage message = getItem(position);
        layoutSupervisor = getItemViewType(position) == LAYOUT_SUPERVISOR;

        if (v == null) {
            viewHolder = new ViewHolder();

            // Each layout fills only its own holder fields. Recycling by view type ensures that a
            // reused row has the fields its branch below uses.
            if (layoutSupervisor) {
                v = inflater.inflate(R.layout.item_chat_message_supervisor, parent, false);
                viewHolder.imageViewSupervisor = v.findViewById(R.id.imageViewSupervisor);
                viewHolder.textViewName = v.findViewById(R.id.textViewName);
            } else {
                v = inflater.inflate(R.layout.item_chat_message_user, parent, false);
                viewHolder.imageViewMessageRead = v.findViewById(R.id.imageViewMessageRead);
            }

            viewHolder.textViewMessage = v.findViewById(R.id.textViewMessage);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // An empty body still sets an empty string, so a recycled row does not keep an earlier
        // message's text.
        if(message.getBody().length() > 0)
            viewHolder.textViewMessage.setText(message.getBody());
        else
            viewHolder.textViewMessage.setText("");

        if (layoutSupervisor) {
            if (message.getSenderId() != null) {
                // When no supervisor matches the sender id, or it has no user, the default icon
                // and the "Superviseur :" label are shown.
                Supervisor supervisor = QuickBloxUtils.getSupervisor(listSupervisors, message.getSenderId());
                if (supervisor != null && supervisor.getUser() != null ) {
                    // The stored avatar bytes are decoded only when an avatar exists and its
                    // signature is not empty. Otherwise the default supervisor icon is used.
                    if (supervisor.getAvatar() != null && !supervisor.getAvatarSignature().equals(""))
                        viewHolder.imageViewSupervisor.setImageBitmap(BitmapFactory.decodeByteArray(supervisor.getAvatar(), 0, supervisor.getAvatar().length));
                    else
                        viewHolder.imageViewSupervisor.setImageResource(R.drawable.ic_chat_supervisor);
                    viewHolder.textViewName.setText(supervisor.getUser().getFullName() != null ? supervisor.getUser().getFullName() : "Superviseur :");
                } else {
                    viewHolder.imageViewSupervisor.setImageResource(R.drawable.ic_chat_supervisor);
                    viewHolder.textViewName.setText("Superviseur :");
                }
                viewHolder.textViewName.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewSupervisor.setImageResource(R.drawable.ic_chat_supervisor);
                viewHolder.textViewName.setVisibility(View.GONE);
            }
        } else {
            // The tick is visible only when the message has more than one delivered id, and it
            // turns to the "on" image only when it has more than one read id. For example, a
            // read-id list of size 2 gives ic_chat_tick_on, and a list of size 1 gives
            // ic_chat_tick_off.
            viewHolder.imageViewMessageRead.setVisibility(message.getDeliveredIds() != null && message.getDeliveredIds().size() > 1 ? View.VISIBLE : View.GONE);
            viewHolder.imageViewMessageRead.setImageResource(message.getReadIds() != null && message.getReadIds().size() > 1 ? R.drawable.ic_chat_tick_on : R.drawable.ic_chat_tick_off);
        }

        return v;
    }

    @Override
    public int getCount() {
        return listChatMessages.size();
    }

    @Override
    public QBChatMessage getItem(int position) {
        return listChatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the presence of the "isSupervisor" property is checked, not its value, so any
        // non-null value selects the supervisor layout.
        return getItem(position).getProperty("isSupervisor") != null ? LAYOUT_SUPERVISOR : LAYOUT_USER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
