/*
 * Shows one service card: a title, a legend and an image, each passed to the constructor as a
 * resource identifier and placed into the layout when init runs; the init argument is not used.
 */
package fr.valretro.block;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.library.typefaced.TypefacedTextView;

public class DiscoverServiceBlock extends GenericBlock {

    private Activity activity;

    /**
     * title and legend are string resource ids passed to setText(int); image is a drawable
     * resource id loaded by Glide.
     */
    private int title;
    private int image;
    private int legend;

    private TypefacedTextView textviewTitle;
    private TypefacedTextView textviewContent;
    private ImageView imageview;

    public DiscoverServiceBlock(Activity activity, LinearLayout layoutParent, int title, int image, int legend) {
        super(activity.getApplicationContext(), layoutParent, R.layout.layout_block_service_valretro);
        this.activity = activity;
        this.title = title;
        this.image = image;
        this.legend = legend;
    }

    @Override
    public void init(Object t) {
        addBlockInParentLayout();

        imageview       = (ImageView) findViewById(R.id.imageView);
        textviewTitle   = (TypefacedTextView) findViewById(R.id.textviewTitle);
        textviewContent = (TypefacedTextView) findViewById(R.id.textviewContent);
        textviewTitle.setText(title);
        textviewContent.setText(legend);

        // Bound to the application context, so the load follows the application lifecycle, not the
        // activity's.
        Glide.with(activity.getApplicationContext()).load(image).into(imageview);
    }
}
