package fr.valretro.home;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import fr.valretro.R;
import fr.valretro.fragment.DiscoverFragment;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dto.AccountDTO;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.rest.asynctask.AsyncTaskGetAccount;
import fr.valretro.utility.ServiceUtils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page by trip state. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest extends HomeBase {

    @Test
    public void homeShowsTheNextTripAfterHomeFetchedIt() {
        storeBooking();
        View home = openHome();
        String t = texts(home);
        assertTrue(t, t.contains("Bonjour,\npréparez votre voyage !\n"));
        assertTrue(t, t.contains("PARIS GARE DE LYON >\nMARSEILLE SAINT-CHARLES\nDossier : RTX4QM\n2 passagers (2xAdultes)"));
        shows(home, "Ajoutez un bagage avant le départ");
        // the first connected load fetched the stored trip again and keeps it
        assertTrue(ServiceUtils.firstBookingLoadDone);
        assertNotNull(BookingProcessor.get(ctx, DV));
    }

    @Test
    public void accountBookingsComeWithoutImport() {
        http("http://localhost:8089/Account/CreateNewAccount", "{\"Email\":\"" + EMAIL + "\",\"Password\":\"Voyage2017\",\"Civilite\":1,\"Title\":\"Mme\",\"Nom\":\"Dubois\",\"Prenom\":\"Claire\",\"DOB\":482112000}");
        // logged in as the account screen does: the account found is stored with its password
        new AsyncTaskGetAccount(ctx, o -> AccountProcessor.insert(ctx, AccountProcessor.DTOtoEntity((AccountDTO) o, "Voyage2017"))).execute(EMAIL, "Voyage2017");
        waitFor("the account stored", () -> AccountProcessor.get(ctx) != null);
        View home = openHome();
        assertTrue(texts(home), texts(home).contains("Dossier : RTX4QM\n"));
        assertNotNull(TrajetProcessor.get(ctx, DV, true));
    }

    @Test
    public void firstUseThenNoBookingPage() {
        View home = openHomeFrom(startApp());
        assertTrue(texts(home), texts(home).contains("Importer un dossier"));
        assertFalse(texts(home).contains("Bonjour,"));
        home = openHome();
        assertTrue(texts(home), texts(home).contains("Bonjour,\nquoi de neuf sur valreTro ?\n"));
        shows(home, "Les billets sont en vente jusqu'à 10 mois à l'avance.");
        home.findViewById(R.id.layoutHello).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DiscoverFragment);
    }

    @Test
    public void pageFollowsTheTripTime() {
        storeBooking();
        tripLeavesIn(15 * MIN);
        View home = openHome();
        assertTrue(texts(home), texts(home).contains("Votre valreTro part bientôt,\nrendez-vous à l’accueil embarquement.\n"));
        tripLeavesIn(-HOUR);
        assertTrue(texts(openHome()).contains("Bienvenue à bord\nde votre \nvalreTro\n"));
        tripLeavesIn(-6 * HOUR);
        home = openHome();
        assertTrue(texts(home), texts(home).contains("Merci d'avoir voyagé\navec \n"));
        // arrived: the next trip shown is the return
        assertTrue(texts(home), texts(home).contains("MARSEILLE SAINT-CHARLES >\nPARIS GARE DE LYON"));
    }

    @Test
    public void pullReloadsTripsOfflineDrawsStoredOnes() throws Exception {
        storeBooking();
        tripLeavesIn(-HOUR);
        ServiceUtils.firstBookingLoadDone = false;
        Intent start = launch();
        offline();
        View home = openHomeFrom(start);
        // offline: the stored (on-board) trip is drawn, nothing is fetched
        assertTrue(texts(home), texts(home).contains("Bienvenue à bord"));
        assertFalse(ServiceUtils.firstBookingLoadDone);
        online();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home;
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // the pull fetches the booking again: its trip is back on its own date
        shows(home, "préparez votre voyage !");
        assertTrue(TrajetProcessor.get(ctx, DV, false).getDateDepart() > System.currentTimeMillis() + 24 * HOUR);
    }

    @Test
    public void aStoredBookingWithoutItsOutwardTripStillOpensTheHome() {
        storeBooking();
        assertTrue(TrajetProcessor.delete(ctx, TrajetProcessor.get(ctx, dv, false)));
        // the first load of the home refreshes the stored bookings: the one left with only its return is passed over
        assertFalse(ServiceUtils.firstBookingLoadDone);
        openHome();
    }

    @Test
    public void leavingHomeWithinASecondOfAPullDoesNotCrash() throws Exception {
        storeBooking();
        View home = openHome();
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // web calls run at once on the main thread, so a call that fails is seen here
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(home)).onRefresh();
        // another page is opened before the pull's reload is due; the reload then does nothing
        main.showNewFragment(DiscoverFragment.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DiscoverFragment);
    }

}
