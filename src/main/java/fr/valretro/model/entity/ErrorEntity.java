/*
 * Pairs a title with a message for display. The second constructor resolves both from string
 * resources, and only the message can be replaced later.
 */
package fr.valretro.model.entity;

import android.content.Context;

/**
 * Title and message of an error shown to the user.
 */
public class ErrorEntity {

    private String title;
    private String message;

    public ErrorEntity(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public ErrorEntity(Context context, int titleRes, int messageRes) {
        // context.getString throws Resources.NotFoundException if either id is not a string
        // resource, so both ids must exist.
        this(context.getString(titleRes), context.getString(messageRes));
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Treats null and "" alike, so callers need only this check before showing a message.
     */
    public boolean hasMessage() {
        return message != null && !message.isEmpty();
    }
}
