/*
 * Shows up to five recent searches as a column of LastSearchComponent rows in a block added to the
 * parent layout, and hides the whole block when the list is empty. init attaches the block, binds
 * the two containers and fills them from the list it is given. updateData can be called again
 * later, because it clears the rows before adding new ones.
 */
package fr.valretro.block;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.library.LastSearchComponent;
import fr.valretro.model.entity.LastSearch;
import fr.valretro.utility.AccessibilityUtils;

import java.util.List;

public class LastSearchBlock extends GenericBlock {

    private LinearLayout linearLayoutBlockLastSearchMain;
    private LinearLayout linearLayoutLastSearch;
    private ListView listViewBlockLastSearch;
    /**
     * Kept because each row component is built from this activity.
     */
    private Activity activity;


    public LastSearchBlock(Activity activity, LinearLayout layoutParent) {
        super(activity, layoutParent, R.layout.layout_block_last_search);
        this.activity = activity;
    }

    @Override
    public void init(Object obj) {
        addBlockInParentLayout();
        // Récupération des vues
        linearLayoutBlockLastSearchMain = (LinearLayout) findViewById(R.id.linearLayoutBlockLastSearchMain);
        linearLayoutLastSearch = (LinearLayout) findViewById(R.id.linearLayoutBlockLastSearch);
        // Unchecked cast: obj must be a List of LastSearch or null, and null leaves the block as
        // inflated, with no rows and its visibility unchanged.
        List<LastSearch> listLastSearch = (List<LastSearch>) obj;
        if (listLastSearch != null) {
            updateData(listLastSearch);
        }
    }

public void updateData(List<LastSearch> listLastSearch) {
        // Clearing first makes each call replace the rows instead of appending to those from the
        // previous call.
        linearLayoutLastSearch.removeAllViews();
        if (listLastSearch.size() == 0) {
            linearLayoutBlockLastSearchMain.setVisibility(View.GONE);
        } else {
            // Example: 8 searches become subList(0, 5), a view of the first five entries, so only
            // five rows are built.
            if (listLastSearch.size() > 5) {
                listLastSearch = listLastSearch.subList(0, 5);
            }
            linearLayoutBlockLastSearchMain.setVisibility(View.VISIBLE);
            addLastSearchsBlocks(listLastSearch);
        }
    }

    private void addLastSearchsBlocks(List<LastSearch> listLastSearch) {
        for (LastSearch lastSearch : listLastSearch) {
            LastSearchComponent lastSearchComponent = new LastSearchComponent(activity);
            lastSearchComponent.setLastSearch(lastSearch);
            AccessibilityUtils.disableAccessibility(lastSearchComponent);
            linearLayoutLastSearch.addView(lastSearchComponent);
        }
    }
}
