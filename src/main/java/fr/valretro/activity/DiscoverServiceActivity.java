/*
 * Builds the services page in a fixed order: an ambiance block, three numbered service blocks and
 * a did-you-know block, all given the main linear layout as parent.
 */
package fr.valretro.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.block.DidYouKnowBlock;
import fr.valretro.block.DiscoverAmbianceBlock;
import fr.valretro.block.DiscoverServiceBlock;
import fr.valretro.enumeration.EnumApplicativeContextType;
import fr.valretro.utility.ResourceUtils;

/**
 * Activity presenting i dtgv services
 */
public class DiscoverServiceActivity extends GenericBackActivity {


    private static final int NB_BLOCK = 3;

    // UI
    private LinearLayout layoutParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_service);

        setupActionBar("SERVICES valreTro");

        layoutParent = (LinearLayout) findViewById(R.id.linearLayoutMain);

        DiscoverAmbianceBlock discoverAmbianceBlock = new DiscoverAmbianceBlock(this, layoutParent);
        discoverAmbianceBlock.init(null);

        DiscoverServiceBlock discoverServiceBlock;
        // For i = 1 the names are service_title_1, ic_service_1 and service_legend_1; the loop
        // runs from 1 to NB_BLOCK inclusive.
        for (int i = 1; i <= NB_BLOCK; i++) {
            discoverServiceBlock = new DiscoverServiceBlock(
                    this,
                    layoutParent,
                    ResourceUtils.getResourceByName(this, "service_title_" + i, "string"),
                    ResourceUtils.getResourceByName(this, "ic_service_" + i, "drawable"),
                    ResourceUtils.getResourceByName(this, "service_legend_" + i, "string")
            );
            discoverServiceBlock.init(null);
        }

        // The did-you-know block is initialised with the IDCAB applicative context value, while
        // the other blocks get null.
        new DidYouKnowBlock(this, layoutParent, null, false).init(EnumApplicativeContextType.IDCAB.getValue());

    }
}
