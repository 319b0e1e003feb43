package fr.valretro.model.entity;

/**
 * Model CheckAppVersion - Permet de définir si l'application client doit être mise à jour ou si l'accès doit être interrompu.
 *
 */
@SuppressWarnings("unused")
public class CheckAppVersion {

    // Attributes

    /**
     * The Current version.
     */
    private String currentVersion;
    /**
     * The Minimal version.
     */
    private String minimalVersion;
    /**
     * The Deny access.
     */
    private boolean denyAccess;
    /**
     * The Show warning message.
     */
    private boolean showWarningMessage;
    /**
     * The Message.
     */
    private String message;


    // Constructors

    /**
     * Instantiates a new Check app version.
     *
     * @param currentVersion          the current version
     * @param minimalVersion          the minimal version
     * @param denyAccess              the deny access
     * @param showWarningMessage      the show warning message
     * @param message                 the message
     */
    public CheckAppVersion(String currentVersion, String minimalVersion, boolean denyAccess, boolean showWarningMessage, String message) {
        // Both versions are kept as plain strings, and no comparison is made in this class. The
        // two flags are independent and may both be true.
        this.currentVersion = currentVersion;
        this.minimalVersion = minimalVersion;
        this.denyAccess = denyAccess;
        this.showWarningMessage = showWarningMessage;
        this.message = message;
    }

    // Getter & Setter

    /**
     * Gets current version.
     *
     * @return the current version
     */
    public String getCurrentVersion() {
        return currentVersion;
    }

    /**
     * Sets current version.
     *
     * @param currentVersion the current version
     */
    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    /**
     * Gets minimal version.
     *
     * @return the minimal version
     */
    public String getMinimalVersion() {
        return minimalVersion;
    }

    /**
     * Sets minimal version.
     *
     * @param minimalVersion the minimal version
     */
    public void setMinimalVersion(String minimalVersion) {
        this.minimalVersion = minimalVersion;
    }

    /**
     * Is deny access boolean.
     *
     * @return the boolean
     */
    public boolean isDenyAccess() {
        return denyAccess;
    }

    /**
     * Sets deny access.
     *
     * @param denyAccess the deny access
     */
    public void setDenyAccess(boolean denyAccess) {
        this.denyAccess = denyAccess;
    }

    /**
     * Is show warning message boolean.
     *
     * @return the boolean
     */
    public boolean isShowWarningMessage() {
        return showWarningMessage;
    }

    /**
     * Sets show warning message.
     *
     * @param showWarningMessage the show warning message
     */
    public void setShowWarningMessage(boolean showWarningMessage) {
        this.showWarningMessage = showWarningMessage;
    }

    /**
     * Gets message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets message.
     *
     * @param message the message
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
