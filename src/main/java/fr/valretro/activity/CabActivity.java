/*
 * Hosts the cab booking steps as fragments: CabInfoFragment first, then CabRecapFragment, each on
 * the back stack under its simple class name. The fragments read the cab, phone and passenger
 * count through the getters, may replace the phone through setPhone, and move the flow on by
 * calling navigateToRecapFragment and then validCab. validCab returns the cab and the phone to the
 * caller as RESULT_OK. The hardware back key and the action-bar back both go through
 * onBackPressedWithFragment.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.fragment.CabInfoFragment;
import fr.valretro.fragment.CabRecapFragment;
import fr.valretro.model.entity.Cab;
import fr.valretro.utility.KeyboardUtils;

public class CabActivity extends GenericBackActivity {

    /**
     * KEY_CAB and KEY_CAB_PHONE name both the incoming extras and the result extras.
     */
    public static final String KEY_CAB = "KEY_CAB";
    public static final String KEY_CAB_PHONE = "KEY_CAB_PHONE";
    public static final String KEY_CAB_NB_PASSENGERS = "KEY_CAB_NB_PASSENGERS";

    private Cab cab;
    private String phone;
    private int nbPassengers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cab);
        setupActionBar(getString(R.string.cab_title));
        setOnBackClickListener();
        new ReservationProgressBlock(this, (LinearLayout) findViewById(R.id.layoutProgress)).init(65);

        this.cab = (Cab) getIntent().getSerializableExtra(KEY_CAB);
        this.phone = getIntent().getStringExtra(KEY_CAB_PHONE);
        // Defaults to one passenger when the caller passes no count.
        this.nbPassengers = getIntent().getIntExtra(KEY_CAB_NB_PASSENGERS, 1);

        // The cab extra is required. Without it, onCreate throws.
        if (cab == null) {
            throw new NullPointerException("Use extras to pass cab");
        }
        // After a recreation the fragment manager restores the fragments, so the first step is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(CabInfoFragment.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is consumed here. Other keys return false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressedWithFragment();

            result = true;
        }
        return result;
    }

    public void navigateToRecapFragment() {
        showFragment(CabRecapFragment.class);
    }

    /**
     * The result holds the cab and the current phone, which a fragment may have changed through
     * setPhone. The passenger count is not returned.
     */
    public void validCab() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(KEY_CAB, cab);
        resultIntent.putExtra(KEY_CAB_PHONE, phone);
        setResult(Activity.RESULT_OK, resultIntent);
        finishWithAnimation();
    }

    private void onBackPressedWithFragment() {
        KeyboardUtils.hideKeyboard(this);
        // One entry means only the first step is showing. Finishing here avoids popping its
        // replace transaction, which would leave the container empty.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finishWithAnimation();
        } else {
            super.onBackPressed();
        }
    }

    private void setOnBackClickListener() {
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedWithFragment();
            }
        });
    }

    private void showFragment(Class fragmentClass) {
        // The simple class name serves as both the fragment tag and the back stack entry name.
        String fragmentTag = fragmentClass.getSimpleName();

        try {

            // newInstance needs a public no-argument constructor. Any failure here, or in the
            // transaction below, is caught and printed, and no step is shown.
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            FragmentManager fm = getSupportFragmentManager();

            // With flags 0, this pops every entry above the one with this name and leaves it on
            // top. For example, going to CabInfoFragment from the recap step pops the recap entry
            // and returns true.
            boolean fragmentPopped = fm.popBackStackImmediate(fragmentTag, 0);

            // A new transaction is added only when the step is neither on the back stack nor
            // already attached, so no step is added twice.
            if (!fragmentPopped && fm.findFragmentByTag(fragmentTag) == null) {
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
                                R.anim.exit_to_right)
                        .replace(R.id.container, fragment, fragmentTag)
                        .addToBackStack(fragmentTag)
                        .commit();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public Cab getCab() {
        return cab;
    }

    public String getPhone() {
        return phone;
    }

    public int getNbPassengers() {
        return nbPassengers;
    }

    /**
     * Lets a fragment change the phone that validCab sends back.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

}
