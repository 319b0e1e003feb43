/*
 * Shows a trajet's tickets as pages of a ViewPager with a row of dot indicators, plus a caption
 * giving the booking id and passenger count. The constructor already adds the block to the parent;
 * init must then bind the views before setBillets runs, because setBillets writes to those fields.
 * setViewDots builds one dot per page of the adapter field, tagged with its index, and registers a
 * page listener that keeps the selected dot in step with the current page.
 */
package fr.valretro.block;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.library.typefaced.TypefacedTextView;
import fr.valretro.model.entity.Trajet;

/**
 * Block d'affichage de la liste des billets.
 */
public class MBilletBlock extends GenericBlock {

    // Adapter & Views
    private BilletAdapter adapter;
    /**
     * Caption showing the booking id and the passenger count.
     */
    private TypefacedTextView textViewBlockMBilletDossierPassagers;
    private ViewPager viewPager;
    private LinearLayout viewDots;


    public MBilletBlock(Context context, LinearLayout layoutParent) {
        super(context, layoutParent, R.layout.layout_block_mbillet);
        addBlockInParentLayout();
    }


    @Override
    public void init(Object obj) {
        textViewBlockMBilletDossierPassagers = (TypefacedTextView) findViewById(R.id.textViewBlockMBilletDossierPassagers);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewDots = (LinearLayout) findViewById(R.id.viewDots);
    }

    /**
     * Remplissage de la liste avec les billets du trajet.

     * @param allerRetour Le trajet.
     */
    public void setBillets(Trajet allerRetour) {
        if (allerRetour != null) {
            if (allerRetour.getListBillet() != null) {
                // Example: one ticket gives "1 passager", three give "3 passagers".
                String passenger = allerRetour.getListBillet().size() + (allerRetour.getListBillet().size() > 1 ? " passagers" : " passager");
                // Affichage nombre billets
                textViewBlockMBilletDossierPassagers.setText(context.getString(R.string.mbillet_bottom_description,
                        allerRetour.getIdBooking(), passenger));
                // The spoken description uses its own string resource with the same two arguments.
                textViewBlockMBilletDossierPassagers.setContentDescription(context.getString(R.string.accessibility_mbillet_bottom_description,
                        allerRetour.getIdBooking(), passenger));
            }
            adapter = new BilletAdapter(context, allerRetour);
            // Setting the limit to the ticket count keeps every page alive instead of recreating
            // pages while swiping.
            viewPager.setOffscreenPageLimit(allerRetour.getListBillet().size());
            // The pager gets its own adapter instance; the dots are counted from the adapter
            // field, built from the same trajet.
            viewPager.setAdapter(new BilletAdapter(context, allerRetour));
            // Set des dots
            setViewDots();
        }
    }


    private void setViewDots() {
        viewDots.setBackgroundResource(R.color.TransparentBlackHot);

        // Tag i lets the page listener find each dot by index with findViewWithTag.
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageButton imgDot = new ImageButton(context);
            ViewCompat.setImportantForAccessibility(imgDot, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);

            imgDot.setTag(i);
            imgDot.setImageResource(R.drawable.dot_selector);
            // Resource 0 removes the button's default background, so only the dot drawable shows.
            imgDot.setBackgroundResource(0);

            imgDot.setPadding(5, 5, 5, 5);

            // Sizes given to LayoutParams are in raw pixels, not dp.
            LinearLayout.LayoutParams paramsContainer = new LinearLayout.LayoutParams(30, 30);
            imgDot.setLayoutParams(paramsContainer);

            // The pager starts on page 0, so that dot starts selected.
            if (i == 0) {
                imgDot.setSelected(true);
            }
            viewDots.addView(imgDot);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every other dot is cleared, then the current one selected; e.g. with 3 pages,
                // moving to page 2 clears dots 0 and 1 and selects dot 2.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (i != position) {
                        viewDots.findViewWithTag(i).setSelected(false);
                    }
                }
                viewDots.findViewWithTag(position).setSelected(true);
            }

            // Required by the interface; no action is needed while scrolling.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
