package fr.valretro.listener;

import java.util.List;

/**
 * Listener for enveloped WebService calls
 */
public interface ListenerListContentWebService {

    /**
     * View display
     * @param list webService return Json object casted
     */
    void loadView(List<Object> list);
}
