/*
 * Shows the reservation options step and, when the user confirms, sells the selected services
 * through an asynchronous task before moving on to the contact-information screen. Results come
 * back through loadView. The non-null asyncTaskSellServices field tells it the result belongs to
 * the sell request, and the task also supplies the error when no booking summary is returned. On
 * success the selections and total are written onto the shared reservationSearch. If cabs were
 * ordered, a separate cab SSR update is also started. Going back clears every option-related field
 * of reservationSearch before returning to the ambiance choice, and onResume sends analytics and
 * may show a cab header message.
 */
package fr.valretro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.AbstractReservationOptionsActivity;
import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.enumeration.EnumDirection;
import fr.valretro.model.dto.BookingSumDTO;
import fr.valretro.model.dto.SellServicesSendDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ShoppingCartSaver;
import fr.valretro.rest.Api;
import fr.valretro.rest.asynctask.AsyncTaskSellServices;
import fr.valretro.rest.network.NetworkError;
import fr.valretro.rest.network.NetworkResult;
import fr.valretro.rest.network.ResponseListener;
import fr.valretro.rest.request.UpdateCabSsrRequest;
import fr.valretro.rest.response.BaseResponse;
import fr.valretro.rest.response.MiddlewareResponse;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DialogUtils;

/**
 * Class which displays the information of the file choice options
 */
public class ChoiceOptionsActivity extends AbstractReservationOptionsActivity {

    private static final String TAG = ChoiceOptionsActivity.class.getSimpleName();

    /**
     * Assigned only by executeSellServicesRequest. While it is null, loadView ignores any result,
     * and it is the source of the error when the result is null.
     */
    private AsyncTaskSellServices asyncTaskSellServices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The blocks are initialised only after the base activity has run its own onCreate.
        super.onCreate(savedInstanceState);
        initBlocks();
    }

    @Override
    protected void choiceOptionControlListener() {
        findViewById(R.id.buttonChoiceOptionsWriteContactInformation)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker tracker = new Tracker(getApplicationContext());
                        tracker.Gestures()
                                .add("je_renseigne_mes_coordonnees", "mes_option")
                                .sendTouch();

                        // When offline, only the error dialog is shown; no request starts and the
                        // progress bar is not touched.
                        if (!ConnectionUtils.isConnected(ChoiceOptionsActivity.this)) {
                            DialogUtils.showDialogError(ChoiceOptionsActivity.this, new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
                        } else {
                            if (hasOrderedCabs()) {
                                // The cab reservation gets the booking's record locator before it
                                // is copied onto reservationSearch, so the data carried forward
                                // refers to this booking.
                                optionsServicesBlock.getCabOption().getCabReservation().setNumDv(reservationSearch.getRecordLocator());
                                reservationSearch.setCabReservation(optionsServicesBlock.getCabOption().getCabReservation());
                            }
                            // The progress bar shown here is hidden again at the very start of
                            // loadView, whatever the outcome.
                            progressBarView.setVisibility(View.VISIBLE);
                            executeSellServicesRequest();
                        }
                    }
                });
    }

    private void executeSellServicesRequest() {
        // The DTO is built from the current selections at click time. Each click creates a new
        // task, so loadView always reads the error of the latest request.
        SellServicesSendDTO sellServicesSendDTO = getSellServicesSendDTO();
        asyncTaskSellServices = new AsyncTaskSellServices(this, this, reservationSearch.getSignatureToken());
        asyncTaskSellServices.execute(sellServicesSendDTO);
    }

    /**
     * Performs a request to update the ssr
     */
    private void executeUpdateCabSsrRequest() {
        // Sends the cab SSR update without waiting for it. Network failures and responses without
        // data are dropped silently; only a response that reports no success shows the generic
        // error dialog and logs the server error.
        Api api = new Api(this, reservationSearch.getSignatureToken());
        ResponseListener responseListener = new ResponseListener<MiddlewareResponse<BaseResponse>>() {

            @Override
            public void onResponse(NetworkResult<MiddlewareResponse<BaseResponse>> result) {
                if (!(result instanceof NetworkError)) {
                    if (result.getValue().getData() != null) {
                        if (!result.getValue().getData().isSuccess()) {
                            DialogUtils.showDialogError(ChoiceOptionsActivity.this, new ErrorEntity(ChoiceOptionsActivity.this, R.string.error, R.string.error_occured));
                            Log.e(TAG, "executeUpdateSsrRequest error : " + result.getValue().getData().getError());
                        }
                    }
                }
            }
        };

        UpdateCabSsrRequest updateCabSsrRequest = new UpdateCabSsrRequest();
        // The request body combines the booking's record locator with the cab list held by the
        // options block.
        api.updateCabSsr(responseListener, updateCabSsrRequest.get(reservationSearch.getRecordLocator(), optionsServicesBlock.getCabs()));
    }

    @Override
    public void loadView(Object result) {
        ErrorEntity error = null;
        // Hidden first so that success, error and ignored results all clear the spinner.
        progressBarView.setVisibility(View.GONE);

        if (asyncTaskSellServices != null) {
            BookingSumDTO bookingSumDTO = (BookingSumDTO) result;

            if (bookingSumDTO != null) {
                // The cab SSR update is started here, only after services were sold, and its
                // response arrives independently of the navigation below.
                if (hasOrderedCabs()) {
                    executeUpdateCabSsrRequest();
                }

                // Written onto reservationSearch before it is placed in the intent, so the contact
                // screen receives the total and the outbound and return selections.
                reservationSearch.setTotalSSRPrice(totalSSRPrice);
                reservationSearch.setListSelectServicesGo(getListSelectServicesGo());
                reservationSearch.setListSelectServicesReturn(getListSelectServicesReturn());
                Intent intent = new Intent(this, MyContactInformationActivity.class);
                intent.putExtra("extra_reservation_search", reservationSearch);

                ShoppingCartSaver shoppingCartSaver = shoppingCartBlock.saveView();

                // The cart extra is added only when the block returns something to save; otherwise
                // the next screen gets no cart extra.
                if (shoppingCartSaver != null) {
                    intent.putExtra("extra_shopping_cart_saver", shoppingCartSaver);
                }

                ActivityAnimationUtils.start(this, intent);

                // Finishing removes this options screen once the contact screen is started.
                finish();
            } else {
                error = asyncTaskSellServices.getError();
            }

            // If the error message starts with either exception string resource, the user is sent
            // to MainActivity flagged as a connection error. Any other error with a message shows
            // a dialog, and an error without one is silent. After success the error stays null, so
            // neither branch runs.
            if (error != null && (error.getMessage().startsWith(getResources().getString(R.string.EXCEPTION_DO_RESERVATION))
                    || error.getMessage().startsWith(getResources().getString(R.string.EXCEPTION_SYSTEM)))) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("extra_is_connection_error", true);
                intent.putExtra("extra_is_first_use", false);
                intent.putExtra("extra_is_tuto_launched", true);
                startActivity(intent);
                finish();
            } else if (error != null && error.hasMessage()) {
                DialogUtils.showDialogError(this, error);
            }
        }
    }

    @Override
    protected void finishWithAnimation() {
        super.finishWithAnimation();
        Intent returnIntent = new Intent(this, ChoiceAmbianceActivity.class);
        reservationSearch.setWithOption(false);
        reservationSearch.setRecordLocator(null);
        reservationSearch.setTotalPriceBillet(0.0);
        reservationSearch.setListSoldableSSRsGo(null);
        reservationSearch.setListSoldableSSRsReturn(null);
        reservationSearch.setListSeatPlacementGo(null);
        reservationSearch.setListSeatPlacementReturn(null);
        reservationSearch.setListSelectServicesGo(null);
        reservationSearch.setListSelectServicesReturn(null);
        reservationSearch.setCabReservation(null);
        returnIntent.putExtra("extra_reservation_search", reservationSearch);
        ActivityAnimationUtils.back(this, returnIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tag module Engagement save launch activity
        EngagementAgent.getInstance(this).startActivity(this, "options", null);

        // Tag Smart
        Tracker tracker = new Tracker(getApplicationContext());
        Screen screen = tracker.Screens().add("mes_options").setLevel2(2);
        // Custom variable 1 is "0" when the ambiance's string value is the ID_ZAP one and "1" in
        // every other case.
        String ambiance = reservationSearch.getEnumAmbiance().getStringValue() == EnumAmbianceProperty.ID_ZAP.getStringValue()? "0" : "1";
        screen.CustomVars().add(1, ambiance, CustomVar.CustomVarType.Screen);
        screen.sendView();

        if (optionsServicesBlock != null && reservationSearch != null) {
            // The header message needs two conditions: a cab SSR must be sellable on either leg,
            // and the selected services for at least one direction must contain another SSR.
            if (optionsServicesBlock.getCabOption().getCabHelper().containsCabSSR(reservationSearch.getListSoldableSSRsGo(), reservationSearch.getListSoldableSSRsReturn())) {
                boolean containsAnotherGoSsr = optionsServicesBlock.getCabOption().checkIfServicesContainsAnotherSsr(reservationSearch.getListSelectServicesGo(), EnumDirection.GO);
                boolean containsAnotherReturnSsr = optionsServicesBlock.getCabOption().checkIfServicesContainsAnotherSsr(reservationSearch.getListSelectServicesReturn(), EnumDirection.RETURN);

                if (containsAnotherGoSsr || containsAnotherReturnSsr) {
                    showHeaderMessage(R.string.cab_option_header_message);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tag module Engagement stop launch activity
        EngagementAgent.getInstance(this).endActivity();
    }

}
