/*
 * Builds the reservation block with two entry points: importing a booking through an activity
 * started for a result, and a login button that opens the account screen through the host
 * activity's navigation-drawer callback. The login section is made visible only when no account is
 * stored.
 */
package fr.valretro.block;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.ImportBookingActivityAbstract;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.fragment.AccountFragment;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.library.typefaced.TypefacedButton;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.entity.Account;
import fr.valretro.utility.AccessibilityUtils;

public class ReservationBlock extends GenericBlock{

    private TypefacedButton buttonBlockReservationConnexion;

    private TypefacedButton buttonBlockReservationImportDV;

    private NavigationDrawerFragment.NavigationDrawerCallbacks activityCallback;

    private Fragment fragment;

    private View connexionLayout;

    private TextView textviewConnexion;

    public ReservationBlock(LinearLayout layoutParent, Fragment fragment){
        super(fragment.getActivity(), layoutParent, R.layout.layout_block_reservation);

        this.fragment = fragment;

        // The fragment's activity must implement NavigationDrawerCallbacks, otherwise this cast
        // throws ClassCastException when the block is built.
        activityCallback = (NavigationDrawerFragment.NavigationDrawerCallbacks) fragment.getActivity();
    }

    @Override
    public void init(Object obj) {

        // The block is attached in init rather than the constructor, so views are looked up only
        // after it is added.
        addBlockInParentLayout();

        buttonBlockReservationConnexion = (TypefacedButton)findViewById(R.id.buttonBlockReservationConnexion);

        buttonBlockReservationImportDV = (TypefacedButton)findViewById(R.id.buttonBlockReservationImportDV);

        textviewConnexion = (TextView)findViewById(R.id.textviewConnexion);

        connexionLayout = findViewById(R.id.connexionLayout);

        buttonBlockReservationImportDV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment with request code 1, so the result reaches that
                // fragment's onActivityResult.
                fragment.startActivityForResult(new Intent(context, ImportBookingActivityAbstract.class), 1);
            }
        });

        // The login button and its text are marked not important for accessibility.
        AccessibilityUtils.notImportantForAccessibility(buttonBlockReservationConnexion);
        AccessibilityUtils.notImportantForAccessibility(textviewConnexion);

        buttonBlockReservationConnexion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activityCallback.showNewFragment(AccountFragment.class);
            }
        });

        Account account = AccountProcessor.get(context);

        // When an account exists, connexionLayout is left as the layout defines it.
        if(account == null){
            connexionLayout.setVisibility(View.VISIBLE);
        }
    }
}
