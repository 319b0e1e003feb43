/*
 * Shows a promotional page for the WINGiT app built from a WGDownloadPage extra: an image, an HTML
 * description and an HTML-labelled button. onCreate finds the views before reading the extra,
 * because reading it fills those views at once. The button opens the WINGiT app through
 * WingitUtils whether or not the extra was present.
 */
package fr.valretro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvelia.thirdparties.wingitlib.model.WGDownloadPage;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.utility.WingitUtils;

/**
 * WINGiT details page
 * <p>
 * <b> Mandatories EXTRA</b>:<ul>
 * <li>download page (WGDownloadPage)</li>
 * </ul>
 */
public class DestinationWingitActivity extends GenericBackActivity {

    /**
     * newInstance and getExtras both use this constant, so the key always matches even though its
     * text differs from the constant's name.
     */
    private static final String ARG_DOWNLOAD_PAGE = "EXTRA_DOWNLOAD_PAGE";


    // UI
    private Button btnDownloadWingit;
    private ImageView imageViewContent;
    private TextView textViewDetails;

    // var
    private WGDownloadPage downloadPage;

    public static Intent newInstance(Context context, WGDownloadPage downloadPage) {
        Intent intent = new Intent(context, DestinationWingitActivity.class);
        intent.putExtra(ARG_DOWNLOAD_PAGE, downloadPage);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_wingit);

        setupActionBar(getString(R.string.destination_wingit_title));
        findViews();
        // Must follow findViews, since setUpUI writes into the views.
        getExtras();
        setDownloadClickListener();
    }

    /**
     * Find views id
     */
    private void findViews() {
        btnDownloadWingit = (Button) findViewById(R.id.btnDownloadWingit);
        imageViewContent = (ImageView) findViewById(R.id.imageViewContent);
        textViewDetails = (TextView) findViewById(R.id.textViewDetails);
    }

    /**
     * Gets the extras
     */
    private void getExtras() {
        Intent intent = getIntent();
        // Without the extra, the image and texts stay as the layout defines them.
        if (intent != null && intent.hasExtra(ARG_DOWNLOAD_PAGE)) {
            downloadPage = (WGDownloadPage) intent.getSerializableExtra(ARG_DOWNLOAD_PAGE);
            setUpUI();
        }
    }

    /**
     * Sets up the UI
     */
    private void setUpUI() {
        //load image
        Glide.with(this).load(downloadPage.getImageURL()).into(imageViewContent);

        //text
        btnDownloadWingit.setText(Html.fromHtml(downloadPage.getButtonLabel()));
        // Html.fromHtml turns the label and description markup into styled text instead of showing
        // raw tags.
        textViewDetails.setText(Html.fromHtml(downloadPage.getDescription()));

    }

    /**
     * Sets the button download listener
     */
    private void setDownloadClickListener() {
        btnDownloadWingit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the WINGiT app
                WingitUtils.showWINGiTApp(DestinationWingitActivity.this);
            }
        });
    }

}
