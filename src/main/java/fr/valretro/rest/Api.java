/*
 * Wraps a Retrofit service for the app's middleware, for Facebook and for Google Places, with one
 * public method per endpoint that builds the call and hands it to the inherited enqueue along with
 * a ResponseListener. Every request carries the headers from getHeaders(): Basic authentication, a
 * device-based client identifier and, when the constructor was given one, a signature token.
 * Middleware endpoints resolve against a base URL read from a string resource. The Facebook and
 * Places calls instead build absolute URLs from formatted string resources. Both constructors call
 * init() last, after the context and token are stored.
 */
package fr.valretro.rest;

import android.content.Context;
import android.util.Base64;

import fr.valretro.R;
import fr.valretro.app.ApplicationContext;
import fr.valretro.model.entity.PlaceDetails;
import fr.valretro.model.entity.PlacePrediction;
import fr.valretro.model.response.CabAvailability;
import fr.valretro.model.response.CabCancel;
import fr.valretro.model.response.CabCommit;
import fr.valretro.model.response.CabDevis;
import fr.valretro.model.response.CabReservationRecap;
import fr.valretro.model.response.FacebookLikesCount;
import fr.valretro.rest.network.ResponseListener;
import fr.valretro.rest.request.CabAvailabilityRequest;
import fr.valretro.rest.request.CabCommitRequest;
import fr.valretro.rest.request.CabDevisRequest;
import fr.valretro.rest.request.CabReservationRequest;
import fr.valretro.rest.request.CancelCabRequest;
import fr.valretro.rest.response.BaseResponse;
import fr.valretro.rest.response.MiddlewareResponse;
import fr.valretro.rest.retrofit.RetrofitService;
import fr.valretro.utility.MobileEngagementUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Parameterised with its own Service interface, which getServiceClass() returns to the base class.
 */
public class Api extends RetrofitService<Api.Service> {

    /**
     * Value sent as the X-Signature header. It stays null when the one-argument constructor is
     * used, and the header is then left out.
     */
    private String signatureToken;

    /**
     * Sets the inherited context before init(), because getBaseUrl() and the Facebook and Places
     * URL builders read it.
     */
    public Api(Context pContext) {
        context = pContext;
        init();
    }

    /**
     * Also stores the token before init(), so that getHeaders() includes X-Signature from the
     * first request.
     */
    public Api(Context pContext, String pSignatureToken) {
        this.context = pContext;
        signatureToken = pSignatureToken;
        init();
    }

    /**
     * Builds a fresh header map on each call. Authorization follows HTTP Basic: login and password
     * are joined by a colon and Base64-encoded. NO_WRAP stops the encoder from appending a line
     * break, which would otherwise end up inside the header value. For example, "user:pw" becomes
     * "Basic dXNlcjpwdw==".
     */
    @Override
    protected Map<String, String> getHeaders() {
        String username = "YOUR_API_LOGIN";
        String password = "YOUR_API_PASSWORD";
        String idToken = username + ":" + password;
        String auth = "Basic " + Base64.encodeToString(idToken.getBytes(), Base64.NO_WRAP);

        HashMap<String, String> headers = new HashMap<>();

        headers.put("X-Plateforme", "0");
        // The client id is the device id prefixed with "az_". It is read through the
        // application-wide context, not this instance's context.
        headers.put("X-IdentifiantClient", "az_" + MobileEngagementUtils.getDeviceId(ApplicationContext.getContext()));
        headers.put("Authorization", auth);
        headers.put("X-Version", "3.0.0");
        // Added only when a token was supplied. A null token leaves the header out; it is not sent
        // as an empty value.
        if(signatureToken!= null)
            headers.put("X-Signature", signatureToken);

        return headers;
    }

    @Override
    protected Class<Service> getServiceClass() {
        return Service.class;
    }

    @Override
    protected String getBaseUrl() {
        return context.getString(R.string.URL_MAIN_WEBSERVICE);
    }

    interface Service {

        // IdCab
        @POST("IdCab/GetIdCabReservation")
        Call<MiddlewareResponse<CabReservationRecap>> getCabReservation(@Body CabReservationRequest cabReservationRequest);
        @POST("IdCab/GetDevis")
        Call<MiddlewareResponse<CabDevis>> getCabDevis(@Body CabDevisRequest cabDevisRequest);
        @POST("IdCab/GetIdCabReservationDisponibilite")
        Call<MiddlewareResponse<CabAvailability>> getCabAvailability(@Body CabAvailabilityRequest cabAvailabilityRequest);
        /**
         * Takes a free-form map rather than a request class, so the fields sent are exactly the
         * keys the caller puts in the map.
         */
        @POST("IdCab/UpdateiDCABSSRPrice")
        Call<MiddlewareResponse<BaseResponse>> updateCabSsr(@Body HashMap<String, Object> body);
        @POST("IdCab/CommitIdCabReservation")
        Call<MiddlewareResponse<List<CabCommit>>> commitCabReservation(@Body CabCommitRequest cabCommitRequest);
        @POST("IdCab/CancelIdCabReservation")
        Call<MiddlewareResponse<CabCancel>> cancelCabReservation(@Body CancelCabRequest cancelCabRequest);

        // Facebook
        @GET
        Call<ResponseBody> getFacebookToken(@Url String url);
        @GET
        Call<FacebookLikesCount> getFacebookLikeCount(@Url String url);

        // Place
        @GET
        Call<PlacePrediction> getPlaceAutocomplete(@Url String url);
        @GET
        Call<PlaceDetails> getPlaceDetails(@Url String url);

        // Session
        @GET("Session/LogOnAnonymous")
        Call<MiddlewareResponse<String>> logOnAnonymous();
        @GET("Session/LogOut")
        Call<MiddlewareResponse<String>> logOut();
    }

    /** ---------------------------------------------------------------------------------------- **/
    /** ------------------------------------------ IdCab --------------------------------------- **/
    /** ---------------------------------------------------------------------------------------- **/

    public void getCabReservation(ResponseListener<MiddlewareResponse<CabReservationRecap>> listener, CabReservationRequest cabReservationRequest) {
        // Uses the two-argument enqueue, as do getCabDevis, getCabAvailability and updateCabSsr.
        // All the other public calls except getPlaceAutocomplete pass false as a third argument.
        enqueue(service.getCabReservation(cabReservationRequest), listener);
    }

    public void getCabDevis(ResponseListener<MiddlewareResponse<CabDevis>> listener, CabDevisRequest cabDevisRequest) {
        enqueue(service.getCabDevis(cabDevisRequest), listener);
    }

    public void getCabAvailability(ResponseListener<MiddlewareResponse<CabAvailability>> listener, CabAvailabilityRequest cabAvailabilityRequest) {
        enqueue(service.getCabAvailability(cabAvailabilityRequest), listener);
    }

    public void updateCabSsr(ResponseListener<MiddlewareResponse<BaseResponse>> listener, HashMap<String, Object> body){
        enqueue(service.updateCabSsr(body), listener);
    }

    public void commitCabReservation(ResponseListener<MiddlewareResponse<List<CabCommit>>> listener, CabCommitRequest cabCommitRequest) {
        // Passes false to enqueue, unlike the first four IdCab methods.
        enqueue(service.commitCabReservation(cabCommitRequest), listener, false);
    }

    public void cancelCabReservation(ResponseListener<MiddlewareResponse<CabCancel>> listener, CancelCabRequest cancelCabRequest) {
        enqueue(service.cancelCabReservation(cancelCabRequest), listener, false);
    }

    /** ---------------------------------------------------------------------------------------- **/
    /** ----------------------------------------- Facebook ------------------------------------- **/
    /** ---------------------------------------------------------------------------------------- **/

    public void getFacebookToken(ResponseListener<ResponseBody> listener){
        // The URL resource is a format string. The app id and the secret token from resources fill
        // its placeholders, in that order.
        String url = context.getString(R.string.FACEBOOK_URL_GET_TOKEN, context.getString(R.string.FACEBOOK_APP_ID), context.getString(R.string.FACEBOOK_SECRET_TOKEN));
        enqueue(service.getFacebookToken(url), listener, false);
    }

    public void getFacebookLikeCount(ResponseListener<FacebookLikesCount> listener, String token){
        // The token argument fills the placeholder of the likes-count URL resource.
        enqueue(service.getFacebookLikeCount(context.getString(R.string.FACEBOOK_URL_GET_LIKES_COUNT, token)), listener, false);
    }

    /** ---------------------------------------------------------------------------------------- **/
    /** ------------------------------------------- Place -------------------------------------- **/
    /** ---------------------------------------------------------------------------------------- **/

    public Call<PlacePrediction> getPlaceAutocomplete(String stringToSearch) {
        // Returns the Call without sending it. The caller decides whether to execute or enqueue
        // it, and can cancel it before it completes.
        String url = context.getString(R.string.GOOGLE_PLACE_AUTOCOMPLETE, stringToSearch, context.getString(R.string.GOOGLE_PLACE_API_KEY));
        return service.getPlaceAutocomplete(url);
    }

    public void getPlaceDetails(ResponseListener<PlaceDetails> listener, String placeId){
        // The place id and the API key fill the details URL template, in that order.
        String url = context.getString(R.string.GOOGLE_PLACE_DETAILS, placeId, context.getString(R.string.GOOGLE_PLACE_API_KEY));
        enqueue(service.getPlaceDetails(url), listener, false);
    }

    /** ---------------------------------------------------------------------------------------- **/
    /** ------------------------------------------ Session ------------------------------------- **/
    /** ---------------------------------------------------------------------------------------- **/

    public void logOnAnonymous(ResponseListener<MiddlewareResponse<String>> listener) {
        // Session endpoints take no body, but they still carry the full header set from
        // getHeaders().
        enqueue(service.logOnAnonymous(), listener, false);
    }

    public void logOut(ResponseListener<MiddlewareResponse<String>> listener) {
        enqueue(service.logOut(), listener, false);
    }
}
