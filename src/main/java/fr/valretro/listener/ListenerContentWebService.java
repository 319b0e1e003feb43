package fr.valretro.listener;

/**
 * Listener for enveloped WebService calls
 */
public interface ListenerContentWebService {

    /**
     * View Display
     *
     * @param o webService return Json object casted
     */
    void loadView(Object o);
}
