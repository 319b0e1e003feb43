/*
 * Base activity giving screens a custom action bar with a back icon, a title and subtitle and an
 * optional right icon. It also sets up a progress bar and a content-loading overlay found in each
 * screen's layout. The back icon and the hardware back key both end in finishWithAnimation, which
 * subclasses override to add their own navigation. setupActionBar must run before the title,
 * subtitle and setOnBackClickListener helpers, since it is what finds those views. initProgressBar
 * runs at onStart unless a subclass already called it.
 */
package fr.valretro.activity.generic;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.utility.KeyboardUtils;
import fr.valretro.view.ContentLoadingView;
import fr.valretro.view.ProgressBarView;

public abstract class GenericBackActivity extends ActionBarActivity {

    private TextView textViewActionBarTitle;
    private TextView textViewActionBarSubTitle;

    protected ProgressBarView progressBarView;

    private ContentLoadingView contentLoadingView;

    private ImageView imageViewLeftActionBar;
    private ImageView imageViewRightActionBar;

    /**
     * Hides the default title, home and logo and inflates layout_action_bar as a full-size custom
     * view. The left icon gets the back drawable and is wired to finishWithAnimation.
     */
    protected void setupActionBar(String actionBarTitle) {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        View customActionBar = LayoutInflater.from(this).inflate(R.layout.layout_action_bar, null);

        imageViewLeftActionBar = (ImageView) customActionBar.findViewById(R.id.imageViewActionBar);
        imageViewLeftActionBar.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        onClickViewBack(imageViewLeftActionBar);
        imageViewLeftActionBar.setContentDescription(getString(R.string.back));
        imageViewRightActionBar = (ImageView) customActionBar.findViewById(R.id.imageViewRightActionBar);
        // The right icon only gets its description here; it stays as the layout defines it until
        // setRightImageView is called.
        imageViewRightActionBar.setContentDescription(getString(R.string.refresh));

        textViewActionBarTitle = (TextView) customActionBar.findViewById(R.id.textViewActionBarTitle);
        textViewActionBarSubTitle = (TextView) customActionBar.findViewById(R.id.textViewActionBarSubTitle);
        textViewActionBarTitle.setText(actionBarTitle);

        actionBar.setCustomView(customActionBar, param);
    }

    protected void setupActionBarContentDesc(String contentDesc) {
        textViewActionBarTitle.setContentDescription(contentDesc);
    }

    protected void showActionBarSubTitle(boolean show) {
        // Showing the subtitle also limits the title to one line ending in an ellipsis; hiding the
        // subtitle later leaves that limit in place.
        textViewActionBarSubTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        textViewActionBarTitle.setEllipsize(TextUtils.TruncateAt.END);
        textViewActionBarTitle.setMaxLines(1);
    }

    protected void updateActionBarTitle(String actionBarTitle) {
        // Null or empty titles are ignored, keeping the current text.
        if (actionBarTitle != null && !actionBarTitle.equals("")) {
            textViewActionBarTitle.setText(actionBarTitle);
        }
    }

    protected void updateActionBarSubTitle(String actionBarSubTitle) {
        if (actionBarSubTitle != null && !actionBarSubTitle.equals("")) {
            textViewActionBarSubTitle.setText(actionBarSubTitle);
        }
    }

    protected void setDrawableInViewActionBar(Drawable drawable) {
        // The null check lets this run before setupActionBar without failing.
        if (imageViewLeftActionBar != null) {
            imageViewLeftActionBar.setImageDrawable(drawable);
        }
    }

    protected void onClickViewBack(View viewBack) {
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before leaving the screen.
                KeyboardUtils.hideKeyboard(GenericBackActivity.this);
                finishWithAnimation();
            }
        });
    }

    protected void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        // Replaces the back handler set by setupActionBar; a later setRightImageView call puts the
        // default one back.
        imageViewLeftActionBar.setOnClickListener(onBackClickListener);
    }

    protected void setRightImageView(Drawable drawable, View.OnClickListener clickListener) {
        if (imageViewRightActionBar != null) {
            imageViewRightActionBar.setImageDrawable(drawable);
            imageViewRightActionBar.setOnClickListener(clickListener);
            imageViewRightActionBar.setVisibility(View.VISIBLE);
            // Rebinds the left icon to the default back handler.
            onClickViewBack(imageViewLeftActionBar);
        }
    }

    /**
     * Subclasses override this and call super, adding their navigation after the finish.
     */
    protected void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_down_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean eventHandled = false;

        // Only the back key is consumed; other keys return false without reaching the superclass
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
            eventHandled = true;
        }

        return eventHandled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped when a subclass already built the progress bar, for example in onCreate.
        if (progressBarView == null) {
            initProgressBar();
        }
    }

    /**
     * Needs setContentView first. When either view is absent from the layout, progressBarView
     * stays null.
     */
    protected void initProgressBar() {

        LinearLayout linearLayoutProgressBar = (LinearLayout) findViewById(R.id.linearLayoutProgressBar);
        WebView webViewProgressBar = (WebView) findViewById(R.id.webViewProgressBar);

        if (linearLayoutProgressBar != null && webViewProgressBar != null) {
            progressBarView = new ProgressBarView(linearLayoutProgressBar, webViewProgressBar);
            progressBarView.init();
        }
    }

    /**
     * Looks the overlay up once and caches it, throwing NullPointerException if the layout has no
     * contentLoadingView; bringToFront keeps it above sibling views.
     */
    protected void showContentLoadingView() {

        if (contentLoadingView == null) {

            if (findViewById(R.id.contentLoadingView) == null) {
                throw new NullPointerException("Développeur de merde, la vue n'est pas présente dans le XML (ou l'ID est différent de ce qu'il devrait-être)... GO apprendre à coder");
            }

            contentLoadingView = (ContentLoadingView) findViewById(R.id.contentLoadingView);
        }

        contentLoadingView.setVisibility(View.VISIBLE);
        contentLoadingView.bringToFront();
    }

    protected void dismissContentLoadingView() {
        // Throws NullPointerException if showContentLoadingView was never called, since the
        // overlay is only looked up there.
        if (contentLoadingView == null) {
            throw new NullPointerException("Ok... Tu dismiss une vue que t'affiche même pas ?? T'es sérieux ? Développeur de merde !");
        }

        contentLoadingView.setVisibility(View.GONE);
    }
}
