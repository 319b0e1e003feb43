package fr.valretro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.valretro.utility.ConnectionUtils;

/**
 * Receives ConnectivityManager.CONNECTIVITY_ACTION and passes the network's state on to NetworkObserver.
 * ApplicationContext registers it: a receiver declared in the manifest does not get that broadcast.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkObserver.getInstance().update(ConnectionUtils.isConnected(context));
    }
}
