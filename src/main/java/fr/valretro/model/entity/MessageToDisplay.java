/*
 * Represents a message to show the user, read from JSON with a type, title, text and blocking
 * flag, plus a booking id and a level that are set only in code. Several messages can be combined:
 * merge clones the receiver and adds the other message's text to a set, so getMessage returns all
 * texts joined by newlines. The display methods then build a dialog from the title, which defaults
 * to "Information", and from that combined text. They show a plain error dialog when no listener
 * is given, or else an inflated custom dialog whose OK listener is withheld for blocking messages,
 * except in forcedDisplay.
 */
package fr.valretro.model.entity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import fr.valretro.R;
import fr.valretro.enumeration.EnumDvLevelType;
import fr.valretro.enumeration.EnumMessageToDisplayType;
import fr.valretro.utility.CustomDialogUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatStringUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class MessageToDisplay implements Serializable {

    /**
     * Transient fields are skipped by Java serialization and by Gson, so after deserialization
     * they start as null and messages is rebuilt lazily by getMessages.
     */
    private transient Set<String> messages;
    private transient String bookingId;
    private transient EnumDvLevelType dvLevel;

    @SerializedName("Type")
    private int type;

    @SerializedName("Titre")
    private String titre;

    @SerializedName("Message")
    private String message;

    @SerializedName("Bloquant")
    private boolean bloquant;

    public EnumMessageToDisplayType getType() {
        return EnumMessageToDisplayType.getByValue(type);
    }

    /**
     * Stores the enum's int value, so passing null throws a NullPointerException.
     */
    public void setType(EnumMessageToDisplayType type) {
        this.type = type.getValue();
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public boolean isBloquant() {
        return bloquant;
    }

    public void setBloquant(boolean bloquant) {
        this.bloquant = bloquant;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public EnumDvLevelType getDvLevel() {
        return dvLevel;
    }

    public void setDvLevel(EnumDvLevelType dvLevel) {
        this.dvLevel = dvLevel;
    }

    public MessageToDisplay(String _bookingId, EnumDvLevelType _mtdType, EnumMessageToDisplayType _type, String _titre, String _message, boolean _bloquant) {
        bookingId = _bookingId;
        dvLevel = _mtdType;
        type = _type.getValue();
        titre = _titre;
        message = _message;
        bloquant = _bloquant;
    }

    @Override
    public MessageToDisplay clone() {
        MessageToDisplay message;
        Set<String> messages;

        // A fresh object is built through the constructor. Because getMessages never returns null,
        // the branch below always runs and gives the copy its own set.
        message = new MessageToDisplay(bookingId, dvLevel, EnumMessageToDisplayType.getByValue(type), titre, this.message, bloquant);

        if (getMessages() != null) {
            messages = new HashSet<>();
            for (String tmp : getMessages()) {
                messages.add(tmp);
            }
            message.setMessages(messages);
        }

        return message;
    }

    /**
     * Creates the set on first use and, while it is empty, seeds it with the single message field
     * if that field is non-empty; an object read from JSON with Message "x" therefore returns
     * {"x"} here.
     */
    public Set<String> getMessages() {
        if (messages == null) {
            messages = new HashSet<>();
        }
        if (messages.size() == 0
                && message != null
                && !message.isEmpty()) {
            messages.add(message);
        }
        return messages;
    }

    /**
     * The order of the lines follows HashSet iteration, not insertion order, and a repeated text
     * appears only once.
     */
    public String getMessage() {
        return FormatStringUtils.join(getMessages(), "\n");
    }

    public void setMessages(Set<String> messages) {
        this.messages = messages;
    }

    /**
     * Returns a new object and leaves both inputs untouched. For example, if this message is
     * non-blocking with text "a" and mtd is blocking with title "T" and text "b", the result has
     * title T, texts {a, b} and bloquant true. Only mtd's own message field is added, not any
     * extra texts in its set.
     */
    public MessageToDisplay merge(MessageToDisplay mtd) {
        MessageToDisplay message = clone();

        if (mtd != null) {
            if (mtd.bloquant) {
                message.titre = mtd.titre;
            }
            if (mtd.message != null
                    && !mtd.message.isEmpty()) {
                // messages is non-null here because clone always assigns a set.
                message.messages.add(mtd.message);
            }
            message.bloquant = message.bloquant || mtd.bloquant;
        }

        return message;
    }

    public void display(Context context, DialogInterface.OnClickListener listener) {
        String sMessage, sTitre;

        sMessage = getMessage();
        // Because a null title is replaced, sTitre is never null below, so the dialog is skipped
        // only for an empty title or an empty combined text.
        sTitre = titre == null ? "Information" : titre;
        if (sTitre != null && !sTitre.isEmpty() && sMessage != null && !sMessage.isEmpty()) {
            if (listener == null) {
                DialogUtils.showDialogError(context, new ErrorEntity(sTitre, sMessage));
            } else {
                View dialogError = LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
                ((TextView) dialogError.findViewById(R.id.textViewDialogTitle)).setText(sTitre);
                ((TextView) dialogError.findViewById(R.id.textViewDialogMessage)).setText(sMessage);
                // For a blocking message the listener is dropped, so pressing OK runs no callback.
                CustomDialogUtils.showDialog(context, dialogError, "OK", bloquant ? null : listener, null, null);
            }
        }
    }

    public void forcedDisplay(Context context, DialogInterface.OnClickListener listener) {
        String sMessage, sTitre;

        sMessage = getMessage();
        sTitre = titre == null ? "Information" : titre;
        if (sTitre != null && !sTitre.isEmpty() && sMessage != null && !sMessage.isEmpty()) {
            if (listener == null) {
                DialogUtils.showDialogError(context, new ErrorEntity(sTitre, sMessage));
            } else {
                View dialogError = LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
                ((TextView) dialogError.findViewById(R.id.textViewDialogTitle)).setText(sTitre);
                ((TextView) dialogError.findViewById(R.id.textViewDialogMessage)).setText(sMessage);
                // Unlike display, this passes the listener even when the message is blocking.
                CustomDialogUtils.showDialog(context, dialogError, "OK", listener, null, null);
            }
        }
    }

    public void displayCancellable(Context context, DialogInterface.OnClickListener listener) {
        String sMessage, sTitre;

        sMessage = getMessage();
        sTitre = titre == null ? "Information" : titre;
        if (sTitre != null && !sTitre.isEmpty() && sMessage != null && !sMessage.isEmpty()) {
            if (listener == null) {
                DialogUtils.showDialogError(context, new ErrorEntity(sTitre, sMessage));
            } else {
                View dialogError = LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
                ((TextView) dialogError.findViewById(R.id.textViewDialogTitle)).setText(sTitre);
                ((TextView) dialogError.findViewById(R.id.textViewDialogMessage)).setText(sMessage);
                // Same as display, but it also passes the text "ANNULER" where the other methods
                // pass null.
                CustomDialogUtils.showDialog(context, dialogError, "OK", bloquant ? null : listener, "ANNULER", null);
            }
        }
    }

    /**
     * With no listener, this always takes the error-dialog branch of display.
     */
    public void display(Context context) {
        display(context, null);
    }

    /**
     * Compares the fields directly, including the transient ones. The messages set is compared as
     * currently held, and getMessages may fill it in.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageToDisplay that = (MessageToDisplay) o;

        if (type != that.type) return false;
        if (bloquant != that.bloquant) return false;
        if (titre != null ? !titre.equals(that.titre) : that.titre != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (messages != null ? !messages.equals(that.messages) : that.messages != null) return false;
        if (bookingId != null ? !bookingId.equals(that.bookingId) : that.bookingId != null)
            return false;
        return dvLevel == that.dvLevel;
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, so objects that are equal
     * under equals share a hash.
     */
    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (titre != null ? titre.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (bloquant ? 1 : 0);
        result = 31 * result + (messages != null ? messages.hashCode() : 0);
        result = 31 * result + (bookingId != null ? bookingId.hashCode() : 0);
        result = 31 * result + (dvLevel != null ? dvLevel.hashCode() : 0);
        return result;
    }
}
