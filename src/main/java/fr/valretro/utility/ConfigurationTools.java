/*
 * Lazily created singleton holding a default error title, a default ErrorEntity built from that
 * title, and the number of seconds in a day. getInstance builds it on the first call and returns
 * the same object afterwards.
 */
package fr.valretro.utility;

import fr.valretro.model.entity.ErrorEntity;

public class ConfigurationTools {

    private static ConfigurationTools instance = null;

    private String defaultTitleError;
    private ErrorEntity defaultError;
    /**
     * 3600 * 24 = 86400 seconds.
     */
    private long oneDayInSecond = 3600 * 24;

    private static void initSingleton() {
        instance = new ConfigurationTools();

        instance.defaultTitleError = "Information";
        instance.defaultError = new ErrorEntity(instance.defaultTitleError,
                "Veuillez nous excuser, une erreur est survenue. Veuillez réessayer.");

    }

    public static ConfigurationTools getInstance() {
        if (instance == null) {
            initSingleton();
        }

        return instance;
    }

    public String getDefaultTitleError() {
        return defaultTitleError;
    }

    public ErrorEntity getDefaultError() {
        return defaultError;
    }

    public long getOneDayInSecond() {
        return oneDayInSecond;
    }
}
