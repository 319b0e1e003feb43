/*
 * Shows one presentation slide: a centred text and an image, both given to the constructor as
 * Android resource identifiers and applied once in init.
 */
package fr.valretro.block;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;

public class DiscoverPresentationBlock extends GenericBlock {

    private Activity activity;

    /**
     * title is a string resource id and image a drawable resource id, not literal values.
     */
    private int title;
    private int image;

    private TextView textviewContent;
    private ImageView imageview;

    public DiscoverPresentationBlock(Activity activity, LinearLayout layoutParent, int title, int image) {
        super(activity.getApplicationContext(), layoutParent, R.layout.layout_block_discover_presentation);
        this.activity = activity;
        this.title = title;
        this.image = image;
    }

    @Override
    public void init(Object t) {
        addBlockInParentLayout();

        imageview       = (ImageView) findViewById(R.id.imageView);
        textviewContent = (TextView) findViewById(R.id.textviewContent);
        textviewContent.setText(title);
        textviewContent.setGravity(Gravity.CENTER);

        // Glide is bound to the application context rather than the activity, so the load follows
        // the application lifecycle and not this activity's.
        Glide.with(activity.getApplicationContext()).load(image).into(imageview);
    }
}
