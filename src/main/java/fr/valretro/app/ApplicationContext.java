/*
 * Application subclass that keeps a static reference to itself so other code can reach the
 * application context and lazily created shared objects. These are the Session, the S4M analytics
 * tracker and two AT Internet trackers. onCreate sets the reference, initializes the S4M SDK and
 * registers a NetworkReceiver for connectivity changes for the life of the process. The lazy
 * getters are synchronized so that concurrent callers share one instance.
 */
package fr.valretro.app;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;

import com.atinternet.tracker.Tracker;
import com.sam4mobile.S4MAnalytic;
import com.sam4mobile.services.S4MAnalyticConstants;

import fr.valretro.R;
import fr.valretro.receiver.NetworkReceiver;

/**
 * <h1>Context de l'application.</h1>
 * <p>
 * Class pour garder les données pendant que l'application est ouverte.
 *
 */
public class ApplicationContext extends MultiDexApplication {
    private Session session;
    private S4MAnalytic mTracker;
    private Tracker commandTracker;
    private Tracker productTracker;

    /**
     * the instance of the application.
     */
    private static ApplicationContext instance;

    /**
     * Getter for the instance of the application.
     *
     * @return ApplicationContext the instance of the application.
     */
    public static ApplicationContext getInstance() {
        return instance;
    }

    /**
     * Gets the application context.
     *
     * @return the context
     */
    public static Context getContext() {
        // Fails with a NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate and the SDK setup so that code running during startup can
        // already use getInstance.
        instance = this;
        super.onCreate();

        initS4MSdk();
        registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void initS4MSdk() {
        mTracker = S4MAnalytic.getInstance(this);

        S4MAnalyticConstants.LocalEnv env;
        String strTrackId = getContext().getResources().getString(R.string.S4M_TRACKID);
        String strLocalEnv = getContext().getResources().getString(R.string.S4M_LOCALDEV);

        // The comparison ignores case, and any value other than DEV selects the EU environment.
        if (strLocalEnv.compareToIgnoreCase("DEV") == 0) {
            env = S4MAnalyticConstants.LocalEnv.DEV;
        } else {
            env = S4MAnalyticConstants.LocalEnv.EU;
        }

        mTracker.initWithTrackId(strTrackId, env, true, false, null);
    }

    /**
     * Rebuilds the SDK setup only if mTracker is still null; onCreate normally sets it first.
     */
    synchronized public S4MAnalytic getS4MTracker() {
        if (mTracker == null) {
            initS4MSdk();
        }

        return mTracker;
    }

    /**
     * Getter for this.session.
     *
     * @return Session this.session.
     */
    public synchronized Session getSession() {
        if (session == null)
            session = new Session(getApplicationContext());
        return session;
    }

    synchronized public Tracker getCommandTracker() {
        if (commandTracker == null){
            // Command and product trackers are two separate Tracker instances, each created on
            // first request.
            commandTracker = new Tracker(this);
        }
        return commandTracker;
    }



    synchronized public Tracker getProductTracker(){
        if (productTracker == null){
            productTracker = new Tracker(this);
        }
        return productTracker;
    }
}
