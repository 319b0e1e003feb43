/*
 * Builds the presentation page from five numbered blocks, each pairing a string and a drawable
 * looked up by resource name and built against the main linear layout in order.
 */
package fr.valretro.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.block.DiscoverPresentationBlock;
import fr.valretro.utility.ResourceUtils;

/**
 * Present valreTro service to user
 */
public class DiscoverPresentationActivity extends GenericBackActivity {

    private static final int NB_BLOCK = 5;

    // UI
    private LinearLayout layoutParent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_presentation);

        setupActionBar("valreTro C'EST QUOI ?");

        layoutParent = (LinearLayout) findViewById(R.id.linearLayoutMain);

        DiscoverPresentationBlock discoverPresentationBlock;

        // For i = 2 the block uses the string named presentation_2 and the drawable
        // ic_presentation_2; NB_BLOCK sets how many numbered names are looked up.
        for (int i = 1; i <= NB_BLOCK; i++) {

            discoverPresentationBlock = new DiscoverPresentationBlock(
                    this,
                    layoutParent,
                    ResourceUtils.getResourceByName(this, "presentation_" + i, "string"),
                    ResourceUtils.getResourceByName(this, "ic_presentation_" + i, "drawable")
            );
            discoverPresentationBlock.init(null);
        }
    }
}
