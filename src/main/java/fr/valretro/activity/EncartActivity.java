/*
 * Shows the picture for one encart category, with a title taken from the extras. onCreate starts
 * AsyncTaskGetEncart for the category with the spinner visible. Its loadView callback decodes the
 * returned image, stores it under the picture name and shows a scaled copy. When the callback gets
 * no result, the image last stored under that name is shown instead. Decoding, storage and scaling
 * run on a worker thread, and only the final display runs on the UI thread.
 */
package fr.valretro.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.EncartDTO;
import fr.valretro.rest.asynctask.AsyncTaskGetEncart;
import fr.valretro.utility.ImageUtils;
import fr.valretro.utility.StorageHelper;

import java.io.FileNotFoundException;

/**
 * Shows current encart
 */
public class EncartActivity extends GenericBackActivity implements ListenerContentWebService {

    public final static String EXTRA_CATEGORY = "extra_category";
    public final static String EXTRA_PICTURE_NAME = "extra_picture_name";
    public final static String EXTRA_TITLE = "extra_title";

    // UI
    private ImageView imageView;

    // vars
    private String pictureName;
    /**
     * Stays 0 when the category extra is missing; it is sent to the task as a string.
     */
    private int category;
    private String title;

    private EncartDTO encartDTO;
    private StorageHelper storageHelper;

    /**
     * Non-null only until fresh content has been stored; together with encartDTO it tells
     * getBitmap whether to use new content or the stored file.
     */
    private AsyncTaskGetEncart AsyncTaskGetEncart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encart);

        // Extras are read first because the action bar setup needs the title.
        getExtras();

        // UI
        initProgressBar();
        setupActionBar(title);

        imageView = (ImageView) findViewById(R.id.imageView);
        storageHelper = new StorageHelper(this);

        AsyncTaskGetEncart = new AsyncTaskGetEncart(this, this);
        // The category id is passed as its decimal string, for example 3 becomes "3".
        AsyncTaskGetEncart.execute(String.valueOf(category));
        progressBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Gets intent extras
     */
    private void getExtras() {
        if (getIntent().hasExtra(EXTRA_TITLE)) {
            title = getIntent().getExtras().getString(EXTRA_TITLE);
        }
        if (getIntent().hasExtra(EXTRA_PICTURE_NAME)) {
            pictureName = getIntent().getExtras().getString(EXTRA_PICTURE_NAME);
        }
        if (getIntent().hasExtra(EXTRA_CATEGORY)) {
            category = getIntent().getExtras().getInt(EXTRA_CATEGORY);
        }
    }

    @Override
    public void loadView(Object result) {
        // A null result leaves encartDTO null, so getBitmap falls back to the stored picture.
        encartDTO = (EncartDTO) result;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = getBitmap();

                // resize pic to avoid memory overflow
                if (bmp != null) {
                    // Scales to 512 pixels wide while keeping the aspect ratio: a 1024x768 bitmap
                    // gives nh = 768 * (512 / 1024) = 384.
                    int targetWidth = 512;
                    int nh = (int) (bmp.getHeight() * ((double) targetWidth / (double) bmp.getWidth()));

                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, targetWidth, nh, true);
                    showImage(scaled);
                } else {
                    showImage(null);
                }
            }
        }).start();
    }

    /**
     * Gets the bitmap
     *
     * @return the image
     */
    private Bitmap getBitmap() {
        Bitmap bmp = null;

        // For fresh content, the old file is removed and the decoded image is saved under the same
        // name, so a later fallback finds it. Clearing the task field then sends later calls to
        // storage.
        if (AsyncTaskGetEncart != null && encartDTO != null) {
            // new contentDTO
            storageHelper.removeFile(pictureName);
            bmp = ImageUtils.base64ToBitmap(encartDTO.getImage().getImageData());
            storageHelper.saveToInternalStorage(bmp, pictureName);
            AsyncTaskGetEncart = null;
        } else {
            // no new content, use local
            try {
                bmp = storageHelper.loadImageFromStorage(pictureName);
            } catch (FileNotFoundException e) {
                // A missing stored file leaves bmp null, so no image is shown and the progress bar
                // is hidden.
                e.printStackTrace();
            }
        }

        return bmp;
    }

    /**
     * Show image in UI
     *
     * @param bmp : The bitmap
     */
    private void showImage(final Bitmap bmp) {
        // Views may only be touched on the UI thread, and loadView's work runs on a worker thread,
        // so the display step is posted back here; the spinner is hidden even when bmp is null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarView.setVisibility(View.GONE);
                imageView.setImageBitmap(bmp);
            }
        });
    }


}
