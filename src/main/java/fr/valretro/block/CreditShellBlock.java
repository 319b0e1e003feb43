/*
 * Block that shows the account's credit shell amount, printing whole values as-is and others with
 * two decimals.
 */
package fr.valretro.block;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.model.entity.Account;

public class CreditShellBlock extends GenericBlock {
    private Activity activity;

    private double creditShellAmount;

    public CreditShellBlock(Activity activity, LinearLayout layoutParent) {
        super(activity, layoutParent, R.layout.layout_block_credit_shell);
        this.activity = activity;
        addBlockInParentLayout();
    }

    @Override
    public void init(Object data) {
        // data must be an Account; any other type fails the cast, and null fails on the first
        // getter.
        Account account = (Account) data;

        String credit = "";

        // A fractional amount such as 12.5 becomes 12.50, with the decimal separator taken from
        // the default locale. A whole amount such as 20 prints as 20.0 through double
        // concatenation.
        if (account.getCreditShellAmount() % 1 != 0)
            credit = String.format("%1.2f", account.getCreditShellAmount());
        else
            credit = account.getCreditShellAmount() + "";
        ((TextView) findViewById(R.id.textViewCreditShellAmount)).setText(credit);
    }
}
