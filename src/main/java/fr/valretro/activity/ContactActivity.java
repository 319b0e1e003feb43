/*
 * Help and contact screen offering three actions: opening the in-app contact form, opening a
 * prefilled tweet page in a viewer, and calling customer service. The tweet block appears only
 * when the stored parameter "Twitter_Button_Active" parses to true. The call button is first
 * styled and enabled from the device's telephony feature, then updated again by permission
 * results. Tapping it asks for CALL_PHONE and immediately tries the call, and
 * onRequestPermissionsResult retries the call once the permission is granted.
 */
package fr.valretro.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.library.typefaced.TypefacedButton;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Parameter;
import fr.valretro.utility.PermissionUtils;

/**
 * Screen for contacting the service client
 */
public class ContactActivity extends GenericBackActivity {

    private TypefacedButton btnContact, btnTwitter, btnCall;
    private View viewSeparatorTwitter1, viewSeparatorTwitter2;
    private LinearLayout linearLayoutTweetUs;

    /**
     * The runtime permission requested before dialling and checked in the permission callback.
     */
    private final String PERMISSION = Manifest.permission.CALL_PHONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        initProgressBar();

        findViews();

        setupActionBar("AIDE & CONTACT");
        setDrawableInViewActionBar(getResources().getDrawable(R.drawable.ic_back));

        setTwitterBlockVisibility();
        setButtonListeners();
        // At creation the call button depends only on hardware support; permission results may
        // change it later.
        setButtonCallAvailability(isTelefonyAvailable());
    }

    private void findViews() {
        btnContact = (TypefacedButton) findViewById(R.id.btnContact);
        btnTwitter = (TypefacedButton) findViewById(R.id.btnTwitter);
        btnCall = (TypefacedButton) findViewById(R.id.btnCall);
        viewSeparatorTwitter1 = findViewById(R.id.viewSeparatorTwitter1);
        viewSeparatorTwitter2 = findViewById(R.id.viewSeparatorTwitter2);
        linearLayoutTweetUs = (LinearLayout) findViewById(R.id.linearLayoutTweetUs);
    }

    private boolean isTelefonyAvailable() {
        // False on devices without telephony hardware, which leaves the call button grey and not
        // clickable.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private void setButtonBackground(int id) {
        // setBackgroundResource can replace the view's padding with the new drawable's padding, so
        // the current padding is saved and restored to keep the button's size.
        int left = btnCall.getPaddingLeft(),
                top = btnCall.getPaddingTop(),
                right = btnCall.getPaddingRight(),
                bottom = btnCall.getPaddingBottom();
        btnCall.setBackgroundResource(id);
        btnCall.setPadding(left, top, right, bottom);
    }

    private void setButtonListeners() {
        // Final reference so the anonymous listeners can start activities from this screen.
        final Activity activity = this;
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactFormIntent = new Intent(activity, ContactFormActivity.class);
                startActivity(contactFormIntent);
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlTwitter = "https://twitter.com/intent/tweet?text=@valreTro_Client";
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitter));
                startActivity(twitterIntent);
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is attempted straight after the request. If the permission is not held
                // yet, call() hits a SecurityException that is swallowed, and the real call
                // happens from onRequestPermissionsResult after a grant.
                PermissionUtils.requestPermission(activity, PERMISSION);
                call();
            }
        });
    }

    private void setButtonCallAvailability(boolean isAvailable) {
        if (isAvailable) {
            setButtonBackground(R.drawable.ic_btn_pink);
            btnCall.setClickable(true);
        } else {
            setButtonBackground(R.drawable.ic_btn_grey);
            btnCall.setClickable(false);
        }
    }

    private void setTwitterBlockVisibility() {
        Parameter parameter = ParameterProcessor.get(this, "Twitter_Button_Active");
        // Hidden by default: a missing parameter, or any value other than "true"
        // (case-insensitive), leaves the whole tweet block gone.
        boolean isShown = false;

        if (parameter != null) {
            isShown = Boolean.parseBoolean(parameter.getValue());
        }

        int visibility = isShown ? View.VISIBLE : View.GONE;
        viewSeparatorTwitter1.setVisibility(visibility);
        viewSeparatorTwitter2.setVisibility(visibility);
        linearLayoutTweetUs.setVisibility(visibility);
    }

    private void call() {
        // The number comes from a string resource and is dialled directly with ACTION_CALL rather
        // than shown in a dialler.
        String uri = "tel:" + getResources().getString(R.string.serviceClientNumber);
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

        try {
            startActivity(callIntent);
        } catch (SecurityException ignored) {

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only the first requested permission is examined; null when the array is empty.
        String permission = permissions.length > 0 ? permissions[0] : null;

        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    return;
                }
                // Granting re-enables the button, even on a device where it started grey, and then
                // places the call.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setButtonCallAvailability(true);
                    call();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, a false rationale flag means the user chose not to be asked
                    // again. Both branches end up showing the same rationale dialog for
                    // CALL_PHONE, and any denial leaves the button disabled.
                    boolean userCheckedAlwaysDenied = !shouldShowRequestPermissionRationale(permission);

                    if (userCheckedAlwaysDenied) {
                        PermissionUtils.showRationale(this, getString(R.string.error_permission_dialog_content));
                    } else {
                        if (Manifest.permission.CALL_PHONE.equals(permission)) {
                            PermissionUtils.showRationale(this, getString(R.string.error_permission_dialog_content));
                        }
                    }
                    setButtonCallAvailability(false);
                }
                return;
            }
            default:
                // Request codes other than PermissionUtils' own are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
