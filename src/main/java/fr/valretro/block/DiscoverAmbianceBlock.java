/*
 * Shows a two-choice ambiance picker, Zen or Zap. init looks up the views, sets the title and
 * content text, animates the two preview images one after the other, and wires two kinds of click
 * handler. A tap on either panel reveals that ambiance once, and then both panel listeners are
 * removed, so later switching goes only through the two image buttons handled by onClick. Each
 * show method reveals its overlay, raises it above its siblings, disables its own button and
 * enables the other, so the button of the ambiance on screen cannot be pressed again.
 */
package fr.valretro.block;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;

public class DiscoverAmbianceBlock extends GenericBlock implements View.OnClickListener {

    /**
     * Kept beside the application context given to the superclass; used to load the animations and
     * the content string.
     */
    private Activity activity;

    private RelativeLayout relativeViewZen;
    private RelativeLayout relativeViewZap;
    private View viewAmbianceZap;
    private View viewAmbianceZen;
    private View viewAmbianceTop;
    private ImageView viewZen;
    private ImageView viewZap;
    private TextView textviewTitle;
    private TextView textviewContent;
    private ImageButton imageviewZen;
    private ImageButton imageviewZap;

    public DiscoverAmbianceBlock(Activity activity, LinearLayout layoutParent) {
        super(activity.getApplicationContext(), layoutParent, R.layout.layout_block_discover_ambiance);
        this.activity = activity;
    }

    /* override */
    public void init(Object t) {
        addBlockInParentLayout();

        relativeViewZen         = (RelativeLayout) findViewById(R.id.relativeViewZen);
        relativeViewZap         = (RelativeLayout) findViewById(R.id.relativeViewZap);
        viewAmbianceZap         = findViewById(R.id.viewAmbianceZap);
        viewAmbianceZen         = findViewById(R.id.viewAmbianceZen);
        viewAmbianceTop         = findViewById(R.id.viewAmbianceTop);
        imageviewZen            = (ImageButton) findViewById(R.id.imageviewZen);
        imageviewZap            = (ImageButton) findViewById(R.id.imageviewZap);
        viewZen                 = (ImageView) findViewById(R.id.viewZen);
        viewZap                 = (ImageView) findViewById(R.id.viewZap);
        textviewTitle           = (TextView) findViewById(R.id.textviewTitle);
        textviewContent         = (TextView) findViewById(R.id.textviewContent);

        textviewTitle.setText("CHOISISSEZ VOTRE AMBIANCE");
        textviewContent.setText(activity.getResources().getString(R.string.service_ambiance_content));

        showAnimationOnImageView();

        // Shared by both panels; after the first tap it clears itself from both, so the panels
        // answer a single tap in total.
        View.OnClickListener ambianceListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.relativeViewZen) {
                    showAmbianceZen();
                }
                if (v.getId() == R.id.relativeViewZap) {
                    showAmbianceZap();
                }
                // Runs whichever panel was tapped, so tapping Zen first also leaves the Zap panel
                // without a listener.
                relativeViewZen.setOnClickListener(null);
                relativeViewZap.setOnClickListener(null);
            }
        };

        imageviewZen.setOnClickListener(this);
        imageviewZap.setOnClickListener(this);

        relativeViewZen.setOnClickListener(ambianceListener);
        relativeViewZap.setOnClickListener(ambianceListener);
    }

    /**
     * Handles the two image buttons, which keep their listeners; each tap switches to that
     * ambiance, and the enabled flags set by the show methods block a repeat tap on the one shown.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imageviewZen){
            showAmbianceZen();
        }else if(v.getId() == R.id.imageviewZap){
            showAmbianceZap();
        }
    }

    private void showAnimationOnImageView() {
        // Separate instances from the same resource, so each view runs its own copy of the
        // animation.
        final Animation animZen = AnimationUtils.loadAnimation(activity, R.anim.ambiance);
        final Animation animZap = AnimationUtils.loadAnimation(activity, R.anim.ambiance);

        viewZen.setVisibility(View.VISIBLE);
        viewZen.startAnimation(animZen);

        // Created on the thread running init and posts to that thread's looper; Zap starts 2000 ms
        // after Zen.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewZap.setVisibility(View.VISIBLE);
                viewZap.startAnimation(animZap);
            }
        }, 2000);
    }

    private void showAmbianceZap() {
        viewAmbianceZap.setVisibility(View.VISIBLE);
        // bringToFront puts this overlay above the Zen one, which may already be visible, so the
        // latest choice is the one seen.
        viewAmbianceZap.bringToFront();
        imageviewZap.setEnabled(false);
        imageviewZen.setEnabled(true);
        Animation animUp = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        viewAmbianceZap.setAnimation(animUp);
    }

    private void showAmbianceZen() {
        viewAmbianceZen.setVisibility(View.VISIBLE);
        viewAmbianceZen.bringToFront();
        imageviewZap.setEnabled(true);
        imageviewZen.setEnabled(false);
        Animation animUp = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        viewAmbianceZen.setAnimation(animUp);
    }
}
