/*
 * Lets the user pick a day, a sort order and a set of destination categories, then returns them to
 * the caller as a new WGTimelineParameters in the result intent. onCreate finds the views first
 * and then reads the incoming parameters. Those parameters preselect the buttons and the category
 * list, and every click listener is attached at that point. The today/tomorrow and time/popular
 * button pairs act as two-way toggles, and their selected state is read back only when the filters
 * are applied. categoryList is the working selection: the adapter's category callbacks change it,
 * and it is pushed back to the adapter after each change. Back returns RESULT_CANCELED with no
 * data.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belvelia.thirdparties.wingitlib.WINGiTDataHolder;
import com.belvelia.thirdparties.wingitlib.model.WGCategory;
import com.belvelia.thirdparties.wingitlib.model.WGTimelineParameters;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.adapter.DestinationCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Destination filter page<br><br>
 * <p>
 * <b>Optional EXTRA</b>:<ul>
 * <li>Timeline parameters (WGTimelineParameters)</li>
 * </ul>
 */

public class DestinationFiltersActivity extends GenericBackActivity implements DestinationCategoryAdapter.Listener {

    /**
     * Key used both for the incoming parameters and for the parameters returned in the result
     * intent, so the caller reads its answer under the same name it sent.
     */
    public static final String ARG_TIMELINE_PARAMETERS = "ARG_TIMELINE_PARAMETERS";

    // UI
    private ListView recyclerViewCategories;

    private View viewSortPopularFooter;
    private View viewSortTimeFooter;
    private View viewFooterToday;
    private View viewFooterTomorrow;

    private Button btnSortPopular;
    private Button btnSortTime;
    private Button btnToday;
    private Button btnTomorrow;
    private Button btnApplyFilters;

    // vars
    private WGTimelineParameters timelineParameters;
    /**
     * Working category selection, built as a new ArrayList so toggling entries never changes the
     * incoming parameters' list or the data holder's list.
     */
    private List<WGCategory> categoryList;

    /**
     * Lists every category from WINGiTDataHolder and reports clicks back to onCategoryClick.
     */
    private DestinationCategoryAdapter destinationCategoryAdapter;

    /**
     * The parameters travel as a Serializable extra and are read back in getExtras.
     */
    public static Intent newInstance(Context context, WGTimelineParameters timelineParameters) {
        Intent intent = new Intent(context, DestinationFiltersActivity.class);
        intent.putExtra(ARG_TIMELINE_PARAMETERS, timelineParameters);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_filters);

        // findViews must run before getExtras, because getExtras calls setupUI, which sets
        // selection state and listeners on these views.
        findViews();
        getExtras();
        setupActionBar();
    }

    // **********************************************************************************
    // UI
    // **********************************************************************************

    /**
     * Find views id
     */
    private void findViews() {
        recyclerViewCategories = (ListView) findViewById(R.id.recyclerViewCategories);
        viewSortPopularFooter = findViewById(R.id.viewSortPopularFooter);
        viewSortTimeFooter = findViewById(R.id.viewSortTimeFooter);
        viewFooterToday = findViewById(R.id.viewFooterToday);
        viewFooterTomorrow = findViewById(R.id.viewFooterTomorrow);
        btnSortPopular = (Button) findViewById(R.id.btnSortPopular);
        btnSortTime = (Button) findViewById(R.id.btnSortTime);
        btnToday = (Button) findViewById(R.id.btnToday);
        btnTomorrow = (Button) findViewById(R.id.btnTomorrow);
        btnApplyFilters = (Button) findViewById(R.id.btnApplyFilters);
    }

    // **********************************************************************************
    // Extras
    // **********************************************************************************

    /**
     * Gets the intent extras
     */
    private void getExtras() {

        Intent intent = getIntent();
        // Without this extra, setupUI does not run, so the list gets no adapter and the buttons
        // get no click listeners.
        if (intent != null && intent.hasExtra(ARG_TIMELINE_PARAMETERS)) {
            timelineParameters = (WGTimelineParameters) intent.getSerializableExtra(ARG_TIMELINE_PARAMETERS);
            setupUI();
        }

    }

    /**
     * Setup the UI
     */
    private void setupUI() {
        // list
        if (timelineParameters.categories != null && timelineParameters.categories.size() != 0) {
            // A non-empty category list from the caller becomes the selection; a null or empty
            // list means no filter, so every category from the data holder starts selected.
            categoryList = new ArrayList<>(timelineParameters.categories);
        } else {
            categoryList = new ArrayList<>(WINGiTDataHolder.getCategories());
        }

        // day
        if (timelineParameters.offsetDay == WGTimelineParameters.Day.TODAY) {
            // Any day other than TODAY selects the tomorrow toggle.
            btnToday.setSelected(true);
            viewFooterToday.setSelected(true);
        } else {
            btnTomorrow.setSelected(true);
            viewFooterTomorrow.setSelected(true);
        }

        // sort
        switch (timelineParameters.sortType) {
            // DATE and DISTANCE both select the time button; a sort type matching no case leaves
            // both sort buttons unselected.
            case DATE:
                btnSortTime.setSelected(true);
                viewSortTimeFooter.setSelected(true);
                break;
            case DISTANCE:
                btnSortTime.setSelected(true);
                viewSortTimeFooter.setSelected(true);

                break;
            case BUZZ:
                btnSortPopular.setSelected(true);
                viewSortPopularFooter.setSelected(true);
                break;
        }

        // The adapter always lists all known categories; categoryList only marks which of them are
        // selected.
        destinationCategoryAdapter = new DestinationCategoryAdapter(WINGiTDataHolder.getCategories());
        destinationCategoryAdapter.setListener(this);
        recyclerViewCategories.setAdapter(destinationCategoryAdapter);

        destinationCategoryAdapter.setSelected(categoryList);

        // listeners
        setSortTimeListener();
        setSortPopularListener();
        setTodayListener();
        setTomorrowListener();
        setApplyFilterListener();
    }

    /**
     * sort time listener
     */
    private void setSortTimeListener() {
        btnSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the sort pair exclusive: selecting time clears popular, so apply finds
                // exactly one of them selected.
                btnSortTime.setSelected(true);
                viewSortTimeFooter.setSelected(true);
                btnSortPopular.setSelected(false);
                viewSortPopularFooter.setSelected(false);
            }
        });
    }

    /**
     * Sort popular listener
     */
    private void setSortPopularListener() {
        btnSortPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the time listener: popular becomes the only selected sort button.
                btnSortTime.setSelected(false);
                viewSortTimeFooter.setSelected(false);
                btnSortPopular.setSelected(true);
                viewSortPopularFooter.setSelected(true);
            }
        });
    }

    /**
     * Today listener
     */
    private void setTodayListener() {
        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the day pair exclusive, so apply reads a single day.
                btnToday.setSelected(true);
                viewFooterToday.setSelected(true);
                btnTomorrow.setSelected(false);
                viewFooterTomorrow.setSelected(false);
            }
        });
    }

    /**
     * Tomorrow listener
     */
    private void setTomorrowListener() {
        btnTomorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the today listener: tomorrow becomes the only selected day.
                btnToday.setSelected(false);
                viewFooterToday.setSelected(false);
                btnTomorrow.setSelected(true);
                viewFooterTomorrow.setSelected(true);
            }
        });
    }

    /**
     * Apply filter listener
     */
    private void setApplyFilterListener() {
        btnApplyFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh parameters object from the toggle state rather than editing the
                // incoming one.
                WGTimelineParameters params = new WGTimelineParameters();
                // day
                if (btnToday.isSelected()) {
                    // Tomorrow is chosen whenever the today button is not selected.
                    params.offsetDay = WGTimelineParameters.Day.TODAY;
                } else {
                    params.offsetDay = WGTimelineParameters.Day.TOMORROW;
                }

                // sort
                if (btnSortPopular.isSelected()) {
                    params.sortType = WGTimelineParameters.SortType.BUZZ;
                } else {
                    // Any sort other than popular is returned as DATE, so an incoming DISTANCE
                    // comes back as DATE.
                    params.sortType = WGTimelineParameters.SortType.DATE;
                }

                // categories
                if(!categoryList.containsAll(WINGiTDataHolder.getCategories())){
                    // The working list is returned only if at least one known category is missing
                    // from it. If it holds every known category, an empty list is sent instead,
                    // the same no-filter form setupUI reads back. For example, with categories A,
                    // B and C all selected, the result carries an empty list.
                    params.categories = categoryList;
                }  else{
                    params.categories = new ArrayList<>();
                }

                // back
                Intent returnIntent = new Intent();
                returnIntent.putExtra(ARG_TIMELINE_PARAMETERS, params);
                // The parameters go back under ARG_TIMELINE_PARAMETERS with RESULT_OK, and finish
                // returns control to the caller.
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Toolbar setup
     */
    private void setupActionBar() {
        // The title is upper-cased before being passed to the inherited action bar setup.
        setupActionBar(getString(R.string.destination_filter_title).toUpperCase());
        setDrawableInViewActionBar(getResources().getDrawable(R.drawable.ic_destination_clean));
    }

    @Override
    public void onBackPressed() {
        // back
        setResult(Activity.RESULT_CANCELED);
        // Back discards the edits: the caller gets RESULT_CANCELED and no intent data.
        finish();
    }

    @Override
    public void onCategoryClick(WGCategory selectedCategory) {
        // Toggles the clicked category in or out of the selection, ignoring a null click. contains
        // and remove rely on WGCategory equality, and the whole list is then handed to the adapter
        // again so its display follows.
        if (selectedCategory != null) {
            if (categoryList.contains(selectedCategory)) {
                categoryList.remove(selectedCategory);
            } else {
                categoryList.add(selectedCategory);
            }
            destinationCategoryAdapter.setSelected(categoryList);
        }
    }


}
