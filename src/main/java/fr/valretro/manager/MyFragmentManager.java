/*
 * Shows one fragment at a time in the activity's main container, creating it from its class and
 * tagging it with the class simple name.
 */
package fr.valretro.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import fr.valretro.R;

/**
 * Affichage dans le conteneur principale du fragment
 */
public class MyFragmentManager {

    private AppCompatActivity activity;

    public MyFragmentManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Affiche le Fragment selectionne dans le conteneur principale
     */
    public void showFragment(Class fragmentClass) {
        String fragmentTag = fragmentClass.getSimpleName();

        try {
            // The class needs a public no-argument constructor; any failure is printed and nothing
            // is shown.
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            FragmentManager fm = activity.getSupportFragmentManager();

            // Relance le fragment si deja cree
            fm.popBackStackImmediate(fragmentTag, 0);

            FragmentTransaction ft = fm.beginTransaction();
            // This replace is not added to the back stack.
            ft.replace(R.id.container, fragment, fragmentTag);

            // Commits even after the state is saved, accepting that the change may be lost on
            // restore.
            ft.commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
