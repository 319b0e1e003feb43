/*
 * Builds the home screen as a stack of blocks chosen from the stored reservations. init reads
 * local reservations and, when online and asked to, launches one account-wide booking list call
 * plus one booking call per reservation whose outbound email differs from the account email. Each
 * launched call is recorded as pending, and each reports back through loadView, which clears its
 * entry. refreshDisplay draws only once nothing is pending, then asks HomeManager which home
 * variant applies, and displayHome fills layoutParent with that variant's blocks. The static flag
 * ServiceUtils.firstBookingLoadDone is read and set the same way by MBilletsFragment, so only the
 * first load in the process hits the web service unless the user pulls to refresh.
 */
package fr.valretro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.MainActivity;
import fr.valretro.block.DidYouKnowBlock;
import fr.valretro.block.DiscoverBlock;
import fr.valretro.block.FirstStartHomeBlock;
import fr.valretro.block.FollowUsBlock;
import fr.valretro.block.LastTravelBlock;
import fr.valretro.block.MyNextTrainBlock;
import fr.valretro.block.MyNextTravelBlock;
import fr.valretro.block.MyTravelHomeBlock;
import fr.valretro.block.NoBookingBlock;
import fr.valretro.block.OnBoardBlock;
import fr.valretro.block.PrepareMyArrivalBlock;
import fr.valretro.block.SupervisorBlock;
import fr.valretro.block.UpsellBlock;
import fr.valretro.enumeration.EnumApplicativeContextType;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.manager.HomeManager;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.LastSearchProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.LastSearch;
import fr.valretro.model.entity.Reservation;
import fr.valretro.receiver.WingitAlarmReceiver;
import fr.valretro.rest.asynctask.AsyncTaskGetBooking;
import fr.valretro.rest.asynctask.AsyncTaskGetBookingListByAccount;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.ServiceUtils;
import fr.valretro.view.NotationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment représentant l'accueil de l'application.
 */
public class HomeFragment extends DrawerFragment implements ListenerContentWebService {
    /**
     * Header illustration; each home variant sets its own drawable here.
     */
    private ImageView imageViewFragmentMainToy;
    /**
     * The four header text lines; each variant shows, hides or fills them, except the boarding
     * variant, which hands them to MyNextTrainBlock.
     */
    private TextView textViewFragmentMainToyTextLight1, textViewFragmentMainToyTextLight2, textViewFragmentMainToyTextGras1, textViewFragmentMainToyTextGras2;
    private WingitAlarmReceiver alarm;
    //Classe utile pour traiter la logique métier.
    private HomeManager homeManager;
    //Liste permettant de suivre les réservations pour lesquelles un webservice a été appelé mais aidera à déterminer si c'est le dernier webservice et donc le moment pour la vue d'être rafraichi ciu non.
    private List<String> listRecordLocatorInRequest = new ArrayList<>();
    /**
     * layoutParent receives every block and is emptied on each display; layoutHello is the header
     * area, clickable only in the first-use and no-reservation variants.
     */
    private LinearLayout layoutParent, layoutHello;
    /**
     * Non-null while the account-wide list call is pending; loadView sets it back to null when
     * that call reports with a Boolean.
     */
    private AsyncTaskGetBookingListByAccount asyncTaskGetBookingListByAccount;
    private MyNextTravelBlock myNextTravelBlock;
    /**
     * Kept in a field, like prepareMyArrivalBlock, so pauseTimers and resumeTimers can reach the
     * block currently on screen.
     */
    private MyNextTrainBlock myNextTrainBlock;
    private PrepareMyArrivalBlock prepareMyArrivalBlock;
    /**
     * Filled on each init and handed to every NoBookingBlock the variants create.
     */
    private List<LastSearch> listLastSearch;
    /**
     * The host activity, used to switch to another fragment from the header click and after an
     * import.
     */
    private NavigationDrawerFragment.NavigationDrawerCallbacks mCallback;
    /**
     * A single instance reused on every display, either as a popup or as a block inside
     * layoutParent.
     */
    private NotationView notationView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Retourne la vue complète du Fragment.
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The progress bar must exist before init runs, since init and refreshDisplay both change
        // its visibility.
        initProgressBar(view);
        progressBarView.setVisibility(View.VISIBLE);
        layoutHello = (LinearLayout)view.findViewById(R.id.layoutHello);
        layoutParent = (LinearLayout)view.findViewById(R.id.linearLayoutMainPTR);
        imageViewFragmentMainToy = (ImageView) view.findViewById(R.id.imageViewFragmentMainToy);
        textViewFragmentMainToyTextGras1 = (TextView) view.findViewById(R.id.textViewFragmentMainToyTextGras1);
        textViewFragmentMainToyTextGras2 = (TextView) view.findViewById(R.id.textViewFragmentMainToyTextGras2);
        textViewFragmentMainToyTextLight1 = (TextView) view.findViewById(R.id.textViewFragmentMainToyTextLight1);
        textViewFragmentMainToyTextLight2 = (TextView) view.findViewById(R.id.textViewFragmentMainToyTextLight2);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // notationView and homeManager must be built before init, because init may reach
        // refreshDisplay and draw at once.
        notationView = new NotationView(getActivity());
        homeManager = new HomeManager(getContext());
        // The web service is used only when no first load has been done yet in this process; later
        // creations draw from local data alone.
        init(!ServiceUtils.firstBookingLoadDone);
        setSwipeRefreshLayout();
        // The activity must implement NavigationDrawerCallbacks, otherwise this cast throws
        // ClassCastException.
        mCallback = (NavigationDrawerFragment.NavigationDrawerCallbacks) getActivity();
        return view;
    }

    private void setSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 1000 ms after the pull and then ends the refresh animation,
                // unless the fragment has left its activity by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        // Arrêt des timers.
                        pauseTimers();
                        //Chargement des blocks.
                        init(true);
                        //Arrêt de l'animation du PTR.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Méthode appelée l'ors de la réapparition du fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumeTimers();
    }

    /**
     * Méthode appelée lors de la dissimulation du fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseTimers();
    }

    /**
     * Each block field stays null until its variant has been displayed, hence the null checks.
     */
    private void resumeTimers() {
        if (prepareMyArrivalBlock != null)
            prepareMyArrivalBlock.onResume();
        if (myNextTrainBlock != null)
            myNextTrainBlock.onResume();
    }

    private void pauseTimers() {
        if (prepareMyArrivalBlock != null)
            prepareMyArrivalBlock.onPause();
        if (myNextTrainBlock != null)
            myNextTrainBlock.onPause();
    }

    /**
     * Order matters here: the pending list is cleared, the calls are launched and recorded, then
     * refreshDisplay runs. If no call was launched, the screen is drawn at once; otherwise drawing
     * waits for the last loadView.
     */
    private void init(boolean loadFromWebService) {
        progressBarView.setVisibility(View.VISIBLE);
        // Entries left by a previous init are dropped, so late callbacks from those calls find
        // nothing to remove.
        listRecordLocatorInRequest.clear();
        // Reset so that, when offline or without an account, refreshDisplay is not held back by an
        // old task.
        asyncTaskGetBookingListByAccount = null;
        // Read before the connection check, because the per-reservation loop below needs it.
        List<Reservation> reservations = TrajetProcessor.getAllTrajetByBooking(getActivity());
        if (ConnectionUtils.isConnected(getActivity()) && loadFromWebService) {
            Account account = AccountProcessor.get(getActivity());
            if (account != null) {
                asyncTaskGetBookingListByAccount = new AsyncTaskGetBookingListByAccount(getActivity(), this, true);
                // The third parameter is "true" only while the first load is not done, for example
                // on the first launch.
                AsyncTaskCompat.executeParallel(asyncTaskGetBookingListByAccount, new String[]{account.getEmail(), account.getPassword(), !ServiceUtils.firstBookingLoadDone + ""});
            }
            GetBookingSendDTO sendDto;
            AsyncTaskGetBooking asyncTaskGetBooking;
            //Pour tous les trajets liés.
            for (Reservation reservation : reservations) {
                // Reservations whose outbound email matches the account are not fetched one by one
                // here. With no account the comparison is against "", so every reservation with a
                // non-empty email gets its own call. One without an outbound trajet gets none.
                if (reservation.getAller() != null && !reservation.getAller().getEmail().equals(((account != null) ? account.getEmail() : ""))) {
                    sendDto = new GetBookingSendDTO(reservation.getAller().getEmail(), reservation.getAller().getIdBooking());
                    // A QR code retrieval is forced only during the first load in the process.
                    sendDto.setForceQrCodeRetrieve(!ServiceUtils.firstBookingLoadDone);
                    //Appel du webservice (permettant d'avoir le code de réservation).
                    asyncTaskGetBooking = new AsyncTaskGetBooking(getActivity(), this);
                    // Calls run in parallel and can report in any order, so the pending list is
                    // matched by key rather than by position.
                    AsyncTaskCompat.executeParallel(asyncTaskGetBooking, sendDto);
                    //Suivi du traitement.
                    listRecordLocatorInRequest.add(sendDto.getRecordLocator());
                }
            }
            // Set inside the connected branch even when no call was launched. A first load
            // attempted offline leaves it false, so the next creation retries the web service.
            ServiceUtils.firstBookingLoadDone = true;
        }
        // Refreshed on every init, even while calls are still pending, so the list is ready when
        // drawing happens.
        listLastSearch = LastSearchProcessor.getAll(getActivity(), "3");
        WingitAlarmReceiver.addAlarm(getActivity());
        //Rafraichissemnet de la vue.
        refreshDisplay();
    }

    private void refreshDisplay() {
        try {
            // Drawing waits for every call. For example, with the account call plus two booking
            // calls in flight, the first two loadView callbacks return here without drawing and
            // the third draws.
            if (listRecordLocatorInRequest.isEmpty() && asyncTaskGetBookingListByAccount == null) {
                progressBarView.setVisibility(View.GONE);
                // The first-use page overrides HomeManager's choice only when there is neither a
                // current reservation nor a next travel and MainActivity.IS_FIRST_USE is set.
                HomeManager.HomeBlocks home = homeManager.getHome();
                //Si aucune reservation et déja affiché l'accueil => Page FirstUse.
                if (homeManager.getCurrentReservation() == null && homeManager.getMyNextTravel() == null && MainActivity.IS_FIRST_USE)
                    home = HomeManager.HomeBlocks.HomeFirstUse;
                displayHome(home);
            }
        } catch (Exception e) {
            // Any exception while drawing is printed and swallowed. Blocks already added stay on
            // screen, and the progress bar has already been hidden.
            System.out.println(e);
        }
    }

    /**
     * Construction de la notatioView.
     * @param mode Mode de dépend du type d'affichage souhaité (popup, bloc...)
     */
    private void displayNotationView(NotationView.Mode mode) {
        // All three preference checks must pass for either mode; otherwise nothing is shown.
        if (NotationView.isNotationEnabled(getActivity()) && !NotationView.isNotationHidden(getActivity()) && !NotationView.isNotationHasToBeUpdated(getActivity())) {
            // The popup additionally needs isNotationHasToBeDisplayed. The return keeps a popup
            // request from reaching the block branch.
            if (mode == NotationView.Mode.POPUP && NotationView.isNotationHasToBeDisplayed(getActivity())) {
                notationView.setMode(mode);
                notationView.show();
                return;
            }
            if (mode == NotationView.Mode.BLOCK) {
                notationView.setMode(mode);
                // Appended at the current end of layoutParent, which is why the arrival variant
                // calls this before adding its other blocks.
                layoutParent.addView(notationView);
            }
        }
    }

    /**
     * Affichage des blocks selon la page choisie.
     * @param home Type de page.
     */
    private void displayHome(HomeManager.HomeBlocks home) {
        // This also detaches the reused notationView, which could not be added again while it
        // still had a parent.
        layoutParent.removeAllViews();
        // Any value not listed, including HomeNoReservation, falls to the no-reservation page.
        switch (home) {
            case HomeFirstUse:
                HomeFirstUse();
                break;
            case HomeReservation:
                HomeReservation();
                break;
            case HomeBoarding:
                HomeBoarding();
                break;
            case HomeInTrain:
                HomeInTrain();
                break;
            case HomeArrival:
                HomeArrival();
                break;
            default:
                HomeNoReservation();
                break;
        }
    }

    //region EACH HOME
    private void HomeFirstUse() {
        new FirstStartHomeBlock(getActivity(), layoutParent, this).init(null);
        // Each variant reports its own activity name to the engagement agent.
        EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "home_1ere_visite", null);
        setHelloLayoutListener();
    }

    private void HomeNoReservation() {
        imageViewFragmentMainToy.setImageResource(R.drawable.ic_toy_no_booking);
        textViewFragmentMainToyTextLight1.setVisibility(View.GONE);

        textViewFragmentMainToyTextGras1.setVisibility(View.VISIBLE);
        textViewFragmentMainToyTextGras1.setText("Bonjour,");

        textViewFragmentMainToyTextLight2.setVisibility(View.VISIBLE);
        textViewFragmentMainToyTextLight2.setText("quoi de neuf sur valreTro ?");

        textViewFragmentMainToyTextGras2.setVisibility(View.GONE);
        // Blocks are appended in call order, so the order of these calls is the order on screen.
        new NoBookingBlock(layoutParent, this).init(listLastSearch);
        new DidYouKnowBlock(getActivity(), layoutParent, progressBarView, false).init(EnumApplicativeContextType.NO_BOOKING.getValue());
        new DiscoverBlock(getActivity(), layoutParent).init(null);
        displayNotationView(NotationView.Mode.POPUP);

        EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "home_ss_resa", null);
        setHelloLayoutListener();
    }

    private void HomeReservation() {
        imageViewFragmentMainToy.setImageResource(R.drawable.ic_toy_has_booking);
        textViewFragmentMainToyTextLight1.setVisibility(View.GONE);

        textViewFragmentMainToyTextGras1.setVisibility(View.VISIBLE);
        textViewFragmentMainToyTextGras1.setText("Bonjour,");

        textViewFragmentMainToyTextLight2.setVisibility(View.VISIBLE);
        textViewFragmentMainToyTextLight2.setText("préparez votre voyage !");

        textViewFragmentMainToyTextGras2.setVisibility(View.GONE);

        // Stored in the field, but not paused or resumed by the timer methods.
        myNextTravelBlock = new MyNextTravelBlock(getActivity(), layoutParent, progressBarView);
        myNextTravelBlock.init(homeManager.getReservationCount());

        myNextTravelBlock.addInfos(homeManager.getMyNextTravel());
        //Ajout du UpSell si aucune option changement figure dans la réservation ou une des réservations dans le cas où il y en a 2.
        Booking booking = BookingProcessor.get(getActivity(), homeManager.getMyNextTravel().getAller().getIdBooking());
        //Si toutes les conditions sont réunis pour avoir le uplsell... (Booking - at least 1 reservation with Option exchange)
        if ((booking != null && booking.getExternalPaymentAuthorized() && (homeManager.getMyNextTravel().getAller().getIsOptionChangeAllowed() || (homeManager.getMyNextTravel().getRetour() != null && homeManager.getMyNextTravel().getRetour().getIsOptionChangeAllowed())))) {
            new UpsellBlock(getActivity(), layoutParent, homeManager.getMyNextTravel(), progressBarView).init(null);
        }

        new NoBookingBlock(layoutParent, this).init(listLastSearch);
        new DidYouKnowBlock(getActivity(), layoutParent, progressBarView, true).init(EnumApplicativeContextType.EXISTING_BOOKING.getValue());
        displayNotationView(NotationView.Mode.POPUP);

        EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "home_ac_resa", null);
        // Without a click listener in this variant, the header is only made non-accessible.
        AccessibilityUtils.disableAccessibility(layoutHello);
    }

    private void HomeBoarding() {
        imageViewFragmentMainToy.setImageResource(R.drawable.ic_toy_boarding_soon);

        // Replacing the field lets pauseTimers and resumeTimers reach this new block.
        myNextTrainBlock = new MyNextTrainBlock(getActivity(), layoutParent, progressBarView);
        myNextTrainBlock.init(homeManager.getCurrentReservation());
        // The four header texts are handed to the block, which fills them itself.
        myNextTrainBlock.setLayoutToy(textViewFragmentMainToyTextLight1, textViewFragmentMainToyTextGras1, textViewFragmentMainToyTextLight2, textViewFragmentMainToyTextGras2);
        // The timer is started here because a redraw can happen after the fragment's own onResume
        // has already run.
        myNextTrainBlock.onResume();

        new SupervisorBlock(getActivity(), layoutParent).init(homeManager.getCurrentReservation());
        new DidYouKnowBlock(getActivity(), layoutParent, progressBarView, true).init(EnumApplicativeContextType.CLOSE_TO_BOARDING.getValue());
        new NoBookingBlock(layoutParent, this).init(listLastSearch);
        displayNotationView(NotationView.Mode.POPUP);

        EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "home_embarquement", null);
        AccessibilityUtils.disableAccessibility(layoutHello);
    }

    private void HomeInTrain() {
        imageViewFragmentMainToy.setImageResource(R.drawable.ic_toy_in_the_train);
        textViewFragmentMainToyTextLight1.setVisibility(View.VISIBLE);
        textViewFragmentMainToyTextLight1.setText("Bienvenue à bord");

        textViewFragmentMainToyTextGras1.setVisibility(View.GONE);

        textViewFragmentMainToyTextLight2.setVisibility(View.VISIBLE);
        textViewFragmentMainToyTextLight2.setText("de votre ");

        textViewFragmentMainToyTextGras2.setVisibility(View.VISIBLE);
        textViewFragmentMainToyTextGras2.setText("valreTro");

        // Takes the booking id from the outbound leg of the current reservation.
        new MyTravelHomeBlock(getActivity(), layoutParent).init(homeManager.getCurrentReservation().getAller().getIdBooking());

        new SupervisorBlock(getActivity(), layoutParent).init(homeManager.getCurrentReservation());
        new DidYouKnowBlock(getActivity(), layoutParent, progressBarView, false).init(EnumApplicativeContextType.ON_BOARD_2.getValue());

        prepareMyArrivalBlock = new PrepareMyArrivalBlock(getActivity(), layoutParent, this);
        prepareMyArrivalBlock.init(homeManager.getCurrentReservation());
        // Started at once for the same reason as the next-train timer.
        prepareMyArrivalBlock.onResume();

        // Receives the application context rather than the activity.
        new OnBoardBlock(getActivity().getApplicationContext(), layoutParent).init(
                homeManager.getCurrentReservation());

        // A second DidYouKnowBlock with another context type, placed after the on-board block.
        new DidYouKnowBlock(getActivity(), layoutParent, progressBarView, true).init(EnumApplicativeContextType.ON_BOARD.getValue());
        displayNotationView(NotationView.Mode.POPUP);
        EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "home_abord", null);
        AccessibilityUtils.disableAccessibility(layoutHello);
    }

    private void HomeArrival() {
        imageViewFragmentMainToy.setImageResource(R.drawable.ic_toy_arrived_recently);
        textViewFragmentMainToyTextLight1.setVisibility(View.VISIBLE);
        textViewFragmentMainToyTextLight1.setText("Merci d'avoir voyagé");

        textViewFragmentMainToyTextGras1.setVisibility(View.GONE);

        textViewFragmentMainToyTextLight2.setVisibility(View.VISIBLE);
        textViewFragmentMainToyTextLight2.setText("avec ");

        textViewFragmentMainToyTextGras2.setVisibility(View.VISIBLE);
        textViewFragmentMainToyTextGras2.setText("valreTro");

        // Called first so that the rating block sits at the top of the arrival page.
        displayNotationView(NotationView.Mode.BLOCK);
        new LastTravelBlock(getActivity(), layoutParent).init(homeManager.getCurrentReservation());
        new SupervisorBlock(getActivity(), layoutParent).init(homeManager.getCurrentReservation());
        new FollowUsBlock(getActivity(), layoutParent).init(null);
        // Also assigned here, so the field follows whichever variant created a next-travel block
        // last.
        myNextTravelBlock = new MyNextTravelBlock(getActivity(), layoutParent, progressBarView);
        myNextTravelBlock.init(homeManager.getReservationCount());
        myNextTravelBlock.addInfos(homeManager.getMyNextTravel());
        new NoBookingBlock(layoutParent, this).init(listLastSearch);
        EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "home_post_voyage", null);
        AccessibilityUtils.disableAccessibility(layoutHello);
    }

    private void setHelloLayoutListener() {
        // Tapping the header opens DiscoverFragment through the activity callback.
        layoutHello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.showNewFragment(DiscoverFragment.class);
            }
        });
        AccessibilityUtils.disableAccessibility(layoutHello);
    }
    //endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request code 1 with RESULT_OK and a true "result_import" extra.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.getExtras().containsKey("result_import") && data.getExtras().getBoolean("result_import")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("reload", true);
            // After a successful import the user is moved to the tickets list.
            mCallback.showNewFragment(MBilletsFragment.class);
        }
    }

    /**
     * Méthode appelée suite à la fin d'un traitement asynchrone afin de suivre l'avancement du traitement. La, les différents threads utilisant les webservice appeleront la méthode afin de notifier le Fragment (par méthode de callback).
     * @param object récupéré par API (de base pour un webservice de récupération de réservation, cela correspond au code de réservation sous forme String).
     */
    @Override
    public void loadView(Object object) {
        // Three kinds of result arrive here: a Boolean ends the account-wide call, a BookingDTO
        // clears its entry by getNumeroDV, and any other object clears the entry matching its
        // toString.
        if (object != null) {
            if (object instanceof Boolean)
                asyncTaskGetBookingListByAccount = null;
            else if (object instanceof BookingDTO)
                listRecordLocatorInRequest.remove(((BookingDTO) object).getNumeroDV());
            else
                listRecordLocatorInRequest.remove(object.toString());
        }
        // Runs even for a null result, so drawing is retried while nothing is removed from the
        // pending list.
        refreshDisplay();
    }
}
