/*
 * Process-wide singleton that broadcasts connectivity changes to registered observers.
 */
package fr.valretro.receiver;

import java.util.Observable;

public class NetworkObserver extends Observable {

    private static NetworkObserver instance = new NetworkObserver();


    public static NetworkObserver getInstance()
    {
        return instance;
    }


    private NetworkObserver()
    {

    }


    public void update(boolean isConnected)
    {
        synchronized (NetworkObserver.this)
        {
            // setChanged is required, or notifyObservers does nothing; the boolean reaches each
            // observer as the update argument.
            setChanged();
            notifyObservers(isConnected);
        }
    }
}
