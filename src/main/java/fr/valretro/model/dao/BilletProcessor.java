/*
 * Turns journey DTOs into Billet entities and forwards ticket storage to a single shared
 * BilletDAO. The two list builders walk each passenger entry of a leg, derive the class code and
 * add one special-service fee to the price. The delete helpers remove every ticket of a
 * reservation, either from its in-memory legs or from the rows stored under a booking id. The DAO
 * is created lazily on first use and reused by every method.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dto.EmbarquementTrajetDTO;
import fr.valretro.model.dto.InfoBilletDTO;
import fr.valretro.model.dto.ServiceDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Reservation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Processeur de billet.
 */
public class BilletProcessor {

    /**
     * Shared by every method and built on first use.
     */
    private static BilletDAO billetDAO;

    /**
     * The first Context wins: the DAO is built once from the MySQLiteHelper singleton and later
     * contexts are ignored.
     */
    private static BilletDAO getDAO(Context context) {
        if (billetDAO == null) {
            MySQLiteHelper dbHelper = MySQLiteHelper.getInstance(context);

            billetDAO = new BilletDAO(dbHelper.getReadableDatabase());
        }
        return billetDAO;
    }


    public static Billet get(Context context, int id) {
        BilletDAO billetDAO = getDAO(context);
        return billetDAO.get(id);
    }

    public static List<Billet> getAll(Context context) {
        BilletDAO billetDAO = getDAO(context);
        return billetDAO.getAll();
    }


    public static boolean insert(Context context, Billet billet) {
        BilletDAO billetDAO = getDAO(context);
        return billetDAO.insert(billet);
    }


    public static boolean delete(Context context, Billet billet) {
        BilletDAO billetDAO = getDAO(context);
        return billetDAO.delete(billet);
    }

    /**
     * Deletes the tickets listed in the reservation's outward and return legs. A null reservation,
     * leg or ticket list skips that leg. Each ticket is deleted by its own key, so stored tickets
     * missing from these lists stay.
     */
    public static void deleteBilletsReservation(Context context, Reservation reservation) {

        if (reservation != null && reservation.getAller() != null && reservation.getAller().getListBillet() != null) {
            for (Billet b: reservation.getAller().getListBillet()) {
                BilletProcessor.delete(context, b);
            }
        }
        if (reservation != null && reservation.getRetour() != null && reservation.getRetour().getListBillet() != null) {
            for (Billet b: reservation.getRetour().getListBillet()) {
                BilletProcessor.delete(context, b);
            }
        }
    }


    /**
     * Deletes the stored tickets of a booking in both directions, outward (false) first, then
     * return (true). Each list is read in full before any delete, so removing rows does not
     * disturb the loop.
     */
    public static void deleteBilletsReservation(Context context, String idBookingParent) {
        for (Billet b : getList(context, idBookingParent, false)) {
            BilletProcessor.delete(context, b);
        }
        for (Billet b : getList(context, idBookingParent, true)) {
            BilletProcessor.delete(context, b);
        }
    }

    /**
     * The parameters come in a different order from the DAO method and are passed on as passenger
     * number, booking id, direction.
     */
    public static Billet get(Context context, String idBookingParent, boolean isRetourParent,
                             int numeroPassager) {
        return getDAO(context).get(numeroPassager, idBookingParent, isRetourParent);
    }

    public static List<Billet> getList(Context context, String idBookingParent, boolean isRetourParent) {
        return getDAO(context).getList(idBookingParent, isRetourParent);
    }


    /**
     * Builds one ticket from a passenger entry: class 1 for first class and 2 otherwise, and the
     * window seat as 1 or 0. It then adds the unit price of the first service flagged as SSR,
     * which is the total divided by the quantity. With a total of 12 and a quantity of 3, 4 is
     * added to the price. The break means any later SSR services are ignored.
     */
    private static Billet infoBilletDTOToBillet(EmbarquementTrajetDTO embarquementTrajetDTO,
                                                InfoBilletDTO infoBilletDTO, String idBookingParent,
                                                boolean isFisrtClass, boolean isRetour) {
        Billet b = new Billet(infoBilletDTO.getNumeroPassager(),
                infoBilletDTO.getNomPassager(),
                isFisrtClass ? 1 : 2,
                infoBilletDTO.getNumeroVoiture(),
                infoBilletDTO.getNumeroPlace(),
                infoBilletDTO.getPrix(),
                infoBilletDTO.getAmbiance(),
                infoBilletDTO.getDOB(),
                isRetour,
                idBookingParent,
                infoBilletDTO.getBilletUrl(),
                infoBilletDTO.getDeckLevel(),
                infoBilletDTO.isWindow()
                        ? 1
                        : 0,
                infoBilletDTO.getPassengerType(),
                infoBilletDTO.getTitle(),
                infoBilletDTO.getPrenomPassager(),
                infoBilletDTO.getBillet(),
                infoBilletDTO.isDoubleDeckTrain());
        for (ServiceDTO ssr : embarquementTrajetDTO.getServices()) {
            if (ssr.isSSR()) {
                double singleSsrPrice = ssr.getTotalAmount() / ssr.getQuantite();
                b.setPrice(b.getPrice() + singleSsrPrice);
                break;
            }
        }
        return b;
    }

    /**
     * Same conversion as the EmbarquementTrajetDTO overload, but the services are read from the
     * TrajetDTO.
     */
    private static Billet infoBilletDTOToBillet(TrajetDTO trajetDTO, InfoBilletDTO infoBilletDTO, String idBookingParent, boolean isFisrtClass, boolean isRetour) {

        Billet b = new Billet(infoBilletDTO.getNumeroPassager(),
                infoBilletDTO.getNomPassager(),
                isFisrtClass ? 1 : 2,
                infoBilletDTO.getNumeroVoiture(),
                infoBilletDTO.getNumeroPlace(),
                infoBilletDTO.getPrix(),
                infoBilletDTO.getAmbiance(),
                infoBilletDTO.getDOB(),
                isRetour,
                idBookingParent,
                infoBilletDTO.getBilletUrl(),
                infoBilletDTO.getDeckLevel(),
                infoBilletDTO.isWindow()
                        ? 1
                        : 0,
                infoBilletDTO.getPassengerType(),
                infoBilletDTO.getTitle(),
                infoBilletDTO.getPrenomPassager(),
                infoBilletDTO.getBillet(),
                infoBilletDTO.isDoubleDeckTrain());
        for (ServiceDTO ssr : trajetDTO.getServices()) {
            if (ssr.isSSR()) {
                double singleSsrPrice = ssr.getTotalAmount() / ssr.getQuantite();
                b.setPrice(b.getPrice() + singleSsrPrice);
                break;
            }
        }
        return b;
    }

    /**
     * Builds one ticket per passenger entry, all sharing the leg's booking id and direction. The
     * class code is lower-cased with Locale.ROOT, so FIRST or First counts as first class whatever
     * the device language. Every ticket reads the same service list, so the same SSR fee is added
     * to each one.
     */
    public static List<Billet> embarquementTrajetDTOListBillet(EmbarquementTrajetDTO embarquementTrajetDTO,
                                                               String idBookingParent, boolean isRetour) {
        List<Billet> listBillet = new ArrayList<>();


        for (InfoBilletDTO infoBilletDTO : embarquementTrajetDTO.getInfosBillet()) {
            listBillet.add(BilletProcessor.infoBilletDTOToBillet(embarquementTrajetDTO,
                    infoBilletDTO,
                    idBookingParent,
                    embarquementTrajetDTO.getTravelClassCodeTrans().toLowerCase(Locale.ROOT).equals("first"),
                    isRetour));
        }
        return listBillet;
    }

    /**
     * Same as embarquementTrajetDTOListBillet, but the passengers come from getInfoPassagers of a
     * TrajetDTO.
     */
    public static List<Billet> trajetDTOListBillet(TrajetDTO trajetDTO,
                                                   String idBookingParent,
                                                   boolean isRetour) {
        List<Billet> listBillet = new ArrayList<>();


        for (InfoBilletDTO infoBilletDTO : trajetDTO.getInfoPassagers()) {
            listBillet.add(infoBilletDTOToBillet(trajetDTO,
                    infoBilletDTO,
                    idBookingParent,
                    trajetDTO.getTravelClassCodeTrans().toLowerCase(Locale.ROOT).equals("first"),
                    isRetour));
        }
        return listBillet;
    }

}
