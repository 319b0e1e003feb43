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
import android.widget.LinearLayout;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.ImportBookingActivityAbstract;
import fr.valretro.block.MyTravelsBlock;
import fr.valretro.block.ReservationBlock;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.Reservation;
import fr.valretro.rest.asynctask.AsyncTaskGetBooking;
import fr.valretro.rest.asynctask.AsyncTaskGetBookingListByAccount;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment représentant une liste de réservation. Affichage soit de toutes les réservations (si l'utilisateur est connecté) sinon celle qui est liée à la réservation obtenue par email.
 */
public class MBilletsFragment extends DrawerFragment implements ListenerContentWebService {
    /**
     * Same key as the "reload" extra used elsewhere.
     */
    public static final String REALOAD = "reload";
    private List<String> listRecordLocatorInRequest = new ArrayList<>();
    private View view;
    private AsyncTaskGetBookingListByAccount asyncTaskGetBookingListByAccount;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Retourne la vue complète du Fragment.
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mbillets, container, false);

        EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "mes_billets", null);
        initProgressBar(view);
        // onResume also calls init, so the first display runs init twice. After a connected first
        // load the second call passes false and launches no network calls.
        init(!ServiceUtils.firstBookingLoadDone);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        setSwipeRefreshLayout();
        return view;
    }

    /**
     * Méthode appelée juste après l'apparition de la vue.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Redraws from local data on each return. It reloads from the network only while the first
        // load has not been done.
        init(!ServiceUtils.firstBookingLoadDone);
    }

    private void setSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
     * Récupération des informations à appeler dans les web services et notamment ceux d'appel du webservice de récuperation de réservation mais via email et mot de passe.
     */
    public void init(boolean loadFromWebService) {
        progressBarView.setVisibility(View.VISIBLE);
        listRecordLocatorInRequest.clear();
        List<Reservation> reservations = TrajetProcessor.getAllTrajetByBooking(getActivity());
        if (ConnectionUtils.isConnected(getActivity()) && loadFromWebService) {
            //Si une réservation est associée à un compte anonyme...
            Account account = AccountProcessor.get(getActivity());
            if (account != null) {
                asyncTaskGetBookingListByAccount = new AsyncTaskGetBookingListByAccount(getActivity(), this, true);
                // The third parameter is the first-load state as text, e.g. "true" before the
                // first load. It is read before the flag is set below.
                AsyncTaskCompat.executeParallel(asyncTaskGetBookingListByAccount, new String[]{account.getEmail(), account.getPassword(), !ServiceUtils.firstBookingLoadDone + ""});
            }
            String emailAccount = (account != null) ? account.getEmail() : "";
            //Pour tous les trajets liés.
            GetBookingSendDTO sendDto;
            AsyncTaskGetBooking asyncTaskGetBooking;
            for (Reservation reservation : reservations) {
                // With no account, emailAccount is "", so every reservation with a non-empty
                // outbound email gets its own call. One without an outbound trajet gets none.
                if (reservation.getAller() != null && !reservation.getAller().getEmail().equals(emailAccount)) {
                    sendDto = new GetBookingSendDTO(reservation.getAller().getEmail(), reservation.getAller().getIdBooking());
                    sendDto.setForceQrCodeRetrieve(!ServiceUtils.firstBookingLoadDone);
                    //Appel du webservice (permettant d'avoir le code de réservation).
                    asyncTaskGetBooking = new AsyncTaskGetBooking(getActivity(), this);
                    AsyncTaskCompat.executeParallel(asyncTaskGetBooking, sendDto);
                    //Suivi du traitement.
                    listRecordLocatorInRequest.add(sendDto.getRecordLocator());
                }
            }
            // Set only after a connected load, so an offline start retries on the next init.
            ServiceUtils.firstBookingLoadDone = true;
        }
        refreshDisplay();
    }

    private void refreshDisplay() {
        // Draws only when no booking call is pending. Reservations are read again so data saved by
        // the finished calls is shown.
        if (listRecordLocatorInRequest.isEmpty() && asyncTaskGetBookingListByAccount == null) {
            //Recherche dans la base afin d'obetnir la liste de toutes les réservations (et non les réservations possédant tous les informtions).
            List<Reservation> reservations = TrajetProcessor.getAllTrajetByBooking(getActivity());
            LinearLayout layoutParent = (LinearLayout) view.findViewById(R.id.linearLayoutMain);
            layoutParent.removeAllViews();
            //Association de la liste de trajet et du LinearLayout.
            if (getActivity() != null && layoutParent != null && reservations != null && reservations.size() > 0) {
                MyTravelsBlock block = new MyTravelsBlock(getActivity(), layoutParent, progressBarView);
                block.init(reservations);
            }
            progressBarView.setVisibility(View.GONE);
            //Ajout du bouton d'ajout d'un nouveau trajet.
            if (getActivity() != null && layoutParent != null) {
                ReservationBlock block = new ReservationBlock(layoutParent, this);
                block.init(null);
            }
        }
    }

    /**
     * Méthode appelée lors de la dissimulation du fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Ends the Engagement activity started in onCreateView.
        EngagementAgent.getInstance(getActivity()).endActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.getBooleanExtra(ImportBookingActivityAbstract.RESULT_IMPORT, false)) {
            init(false);
        }
    }

    @Override
    public void loadView(Object object) {
        // Boolean ends the account list wait, a BookingDTO is matched by getNumeroDV(), and
        // anything else by toString(). null only triggers a redraw attempt.
        if (object != null) {
            if (object instanceof Boolean) {
                asyncTaskGetBookingListByAccount = null;
            } else if (object instanceof BookingDTO) {
                listRecordLocatorInRequest.remove(((BookingDTO) object).getNumeroDV());
            } else {
                listRecordLocatorInRequest.remove(object.toString());
            }
        }
        //Rafraichissement de la vue.
        refreshDisplay();
    }
}
