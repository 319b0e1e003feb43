/*
 * Shows a four-page tutorial in a ViewPager with a row of dot indicators. Each page is a
 * TutorielFragment that receives an image id and its rank, and the last page also gets a flag to
 * show its buttons. Each dot is tagged with its page index. On each page change the other dots are
 * deselected and the current one selected, and the dot row is hidden on the last page. The back
 * button is disabled.
 */
package fr.valretro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.adapter.ViewPagerTutorielAdapter;
import fr.valretro.fragment.TutorielFragment;

import java.util.List;
import java.util.Vector;

public class TutorielActivity extends FragmentActivity {

    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.layout_viewpager_tutoriel);

        List<Fragment> fragments = new Vector<>();
        int []images = new int[]{R.drawable.ic_tuto0, R.drawable.ic_tuto1, R.drawable.ic_tuto2, R.drawable.ic_tuto3};
        for(int i = 0; i < images.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("id_image", images[i]);
            bundle.putInt("rang", i);
            // Only the page showing the last image gets display_buttons.
            if(images[i] == R.drawable.ic_tuto3) {
                bundle.putBoolean("display_buttons", true);
            }
            fragments.add(Fragment.instantiate(this, TutorielFragment.class.getName(), bundle));
        }

        //Creation de l'adapter
        mPagerAdapter = new ViewPagerTutorielAdapter(
                super.getSupportFragmentManager(), fragments);
        ViewPager pager = (ViewPager) super.findViewById(R.id.viewPagerTutoriel);
        // A limit of 4 keeps all four pages in memory, so they are not recreated while swiping.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(mPagerAdapter);

        //Gestion des dots
        final LinearLayout linearLayoutTutorialDots = (LinearLayout) findViewById(R.id.linearLayoutTutorialDots);
        linearLayoutTutorialDots.setBackgroundResource(R.color.TransparentBlackHot);
        for(int i = 0; i < mPagerAdapter.getCount(); i++) {
            ImageButton imgDot = new ImageButton(this);
            ViewCompat.setImportantForAccessibility(imgDot, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // The index tag lets onPageSelected find each dot again with findViewWithTag.
            imgDot.setTag(i);
            imgDot.setImageResource(R.drawable.dot_selector);
            imgDot.setBackgroundResource(0);
            imgDot.setPadding(5, 5, 5, 5);
            // A fixed 30×30 pixel size, with no conversion from density units.
            LinearLayout.LayoutParams paramsContainer = new LinearLayout.LayoutParams(30,30);
            imgDot.setLayoutParams(paramsContainer);
            if(i == 0)
                imgDot.setSelected(true);

            linearLayoutTutorialDots.addView(imgDot);
        }

        //Gestion du defilement
        pager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    //Mise a jour des dots
                    @Override
                    public void onPageSelected(int position) {
                        // Index 3 is the last of the four pages, whose own buttons take over, so
                        // the dots are hidden there.
                        if (position == 3)
                            linearLayoutTutorialDots.setVisibility(View.GONE);
                        else{
                            linearLayoutTutorialDots.setVisibility(View.VISIBLE);

                            for(int i = 0; i < mPagerAdapter.getCount(); i++) {
                                if(i != position)
                                    linearLayoutTutorialDots.findViewWithTag(i).setSelected(false);
                            }

                            linearLayoutTutorialDots.findViewWithTag(position).setSelected(true);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {

    }
}
