/*
 * Sign-in screen that hosts a NoAccountBlock inside the main layout and passes it the progress bar
 * and the tutorial flag read from the launch intent. When a child screen launched with request
 * code 1 reports an added account, the result is relayed to this screen's caller and the screen
 * closes. The tutorial flag decides how the screen closes. When it is set, the task is replaced by
 * a fresh MainActivity. Otherwise the screen uses the base back animation. Navigation-drawer
 * callbacks only delegate fragment display to MyFragmentManager.
 */
package fr.valretro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.block.NoAccountBlock;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.manager.MyFragmentManager;

/**
 * Sign-in screen.
 */
public class ConnexionActivity extends GenericBackActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Extra key read from the child's result and written into this activity's own result.
     */
    public static final String RESULT_ADD_ACCOUNT = "result_add_account";

    private MyFragmentManager myFragmentManager;
    /**
     * Stays false unless the launch intent carries extra_is_tuto_launched.
     */
    private boolean isTutoViewed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);

        myFragmentManager = new MyFragmentManager(this);

        setupActionBar("JE ME CONNECTE");
        setDrawableInViewActionBar(getResources().getDrawable(R.drawable.ic_close));

        initProgressBar();
        // Hidden at start; the block receives the same view to show during its own work.
        progressBarView.setVisibility(View.GONE);

        Bundle extra = getIntent().getExtras();

        if (extra != null && extra.containsKey("extra_is_tuto_launched")) {
            isTutoViewed = extra.getBoolean("extra_is_tuto_launched", false);
        }

        LinearLayout layoutParent = (LinearLayout) findViewById(R.id.linearLayoutMain);
        new NoAccountBlock(this, layoutParent, null, progressBarView, isTutoViewed).init(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK and a true RESULT_ADD_ACCOUNT extra is acted on; any
        // other result is ignored and the screen stays open.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data.getExtras().containsKey(RESULT_ADD_ACCOUNT) && data.getExtras().getBoolean(RESULT_ADD_ACCOUNT)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(RESULT_ADD_ACCOUNT, true);
                    setResult(RESULT_OK, returnIntent);
                    finishWithAnimation();
                }
            }
        }
    }

    @Override
    protected void finishWithAnimation() {
        // With the tutorial flag, the three flags clear the existing task and start MainActivity
        // as a new root showing the main content, so there is nothing left behind to return to.
        if (isTutoViewed) {
            Intent menuActIntent = new Intent(this, MainActivity.class);
            menuActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            menuActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            menuActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            menuActIntent.putExtra("extra_show_main", true);
            menuActIntent.putExtra("extra_is_connection_error", false);
            menuActIntent.putExtra("extra_is_first_use", false);
            menuActIntent.putExtra("extra_is_tuto_launched", true);
            startActivity(menuActIntent);
            finish();
        } else {
            super.finishWithAnimation();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }

    @Override
    public void showNewFragment(Class fragmentClass) {
        // Delegates to the fragment manager created in onCreate.
        myFragmentManager.showFragment(fragmentClass);
    }
}
