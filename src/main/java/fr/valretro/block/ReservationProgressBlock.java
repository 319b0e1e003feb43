package fr.valretro.block;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;

/**
 * Two views share one row by layout weight, splitting it according to a progress value from 0 to
 * 100.
 */
public class ReservationProgressBlock extends GenericBlock {

    public ReservationProgressBlock(Context context, LinearLayout layoutParent){
        super(context, layoutParent, R.layout.layout_block_reservation_progress);
    }

    @Override
    public void init(Object obj) {

        addBlockInParentLayout();

        // obj must be a number (callers pass Float or Integer). Null throws when unboxed.
        float valueProgress = ((Number) obj).floatValue();

        /*****************************/
        /** Passed progress         **/
        /*****************************/

        View viewProgress = findViewById(R.id.viewReservationProgress);

        ViewGroup.LayoutParams params = viewProgress.getLayoutParams();

        // The first view gets weight value and the second gets 100 - value. 30 gives 30 and 70.
        // 100 or more gives 100 and 0.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                params.width,
                params.height,
                valueProgress < 100 ? valueProgress : 100);

        viewProgress.setLayoutParams(layoutParams);

        /*****************************/
        /** Remaining progress      **/
        /*****************************/

        View viewRemainingProgress = findViewById(R.id.viewReservationRemainingProgress);

        params = viewRemainingProgress.getLayoutParams();

        layoutParams = new LinearLayout.LayoutParams(
                params.width,
                params.height,
                valueProgress < 100 ? 100 - valueProgress : 0);

        viewRemainingProgress.setLayoutParams(layoutParams);

    }
}
