/*
 * Gives static access to stored journey records through one TrajetDAO, and converts booking DTOs
 * into Trajet entities with their services, connecting leg, charges and traveller messages. Most
 * public methods hand straight off to the DAO, which is created on first use and then shared.
 * updateData replaces a stored journey by deleting the one with the same booking id and direction
 * before inserting. getAllTrajetByBooking groups every stored journey into Reservation objects by
 * booking id and purges expired bookings from both the result and the database before returning.
 * Conversion turns DTO epoch seconds into milliseconds and passes them through DateUtils with the
 * France time zone.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.enumeration.EnumDvLevelType;
import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.ChargeDTO;
import fr.valretro.model.dto.InfoBilletDTO;
import fr.valretro.model.dto.PassengerServiceBreakUpDTO;
import fr.valretro.model.dto.ServiceDTO;
import fr.valretro.model.dto.ServicePdtDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Charge;
import fr.valretro.model.entity.MessageToDisplay;
import fr.valretro.model.entity.PassengerServiceBreakUp;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.Service;
import fr.valretro.model.entity.ServicePdt;
import fr.valretro.model.entity.Trajet;
import fr.valretro.utility.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrajetProcessor
{
    /**
     * Shared by every call once created, so all operations use the same DAO and database handle.
     */
    private static TrajetDAO trajetDAO;

    /**
     * Built from the MySQLiteHelper singleton's readable database on the first call only; later
     * calls return the same instance whatever context they pass.
     */
    private static TrajetDAO getDAO(Context context)
    {
        if (trajetDAO == null)
        {
            MySQLiteHelper dbHelper = MySQLiteHelper.getInstance(context);
            trajetDAO = new TrajetDAO(dbHelper.getReadableDatabase());
        }

        return trajetDAO;
    }

    public static Trajet get(Context context, String idBooking)
    {
        return getDAO(context).get(idBooking);
    }

    public static Trajet get(Context context, String idBooking, boolean isReturn)
    {
        return getDAO(context).get(idBooking, isReturn);
    }

    public static boolean insert(Context context, Trajet entity)
    {
        return getDAO(context).insert(entity);
    }

    public static boolean insertTrajet(Context context, Trajet entity)
    {
        return getDAO(context).insertTrajet(entity);
    }

    public static boolean delete(Context context, Trajet entity)
    {
        return getDAO(context).delete(entity);
    }

    public static boolean deleteTrajet(Context context, Trajet entity)
    {
        return getDAO(context).deleteTrajet(entity);
    }

    public static List<Trajet> getList(Context context)
    {
        return getDAO(context).getList();
    }

    /**
     * A booking with both an outbound and a return journey for this email gives a single entry,
     * because the set drops the repeated booking id.
     */
    public static Set<String> getRecordLocatorsForEmail(Context context, String email)
    {
        Set<String> ids = new HashSet<>();
        List<Trajet> trajets = getDAO(context).getListByEmail(email);
        for(Trajet t : trajets) ids.add(t.getIdBooking());
        return ids;
    }

    public static List<Trajet> getListByBooking(Context context, String bookingId)
    {
        return getDAO(context).getListByBooking(bookingId);
    }

    public static boolean deleteAllTrajetForEmail(Context context, String email)
    {
        return getDAO(context).deleteAllTrajetForEmail(email);
    }

    public static boolean deleteAllTrajetForIdBooking(Context context, String idBooking)
    {
        return getDAO(context).deleteAllTrajetForIdBooking(idBooking);
    }

    /**
     * Passes a null booking id to the DAO's one-argument get; what comes back depends on how
     * TrajetDAO handles null.
     */
    public static Trajet get(Context context)
    {
        return getDAO(context).get(null);
    }

    /**
     * Builds the base entity from trajetDTO, then reads the extra fields from the booking's own
     * journey list: index 1 when the converted journey is a return, index 0 otherwise. A return
     * journey therefore needs the booking to hold at least two journeys.
     */
    public static Trajet trajetDTOToTrajet(BookingDTO bookingDTO, TrajetDTO trajetDTO, List<Billet> listBillet, String idBooking, String email)
    {
        // Conversion into the Trajet entity
        Trajet trajet = trajetDTOToTrajet (trajetDTO, listBillet, idBooking, email);

        TrajetDTO t;
        if (trajet.isRetour()) t = bookingDTO.getTrajets().get(1);
        else t = bookingDTO.getTrajets().get(0);

        boolean fullyPersonalised = true;

        // The DTO date is in epoch seconds; the 1000L factor turns it into milliseconds with long
        // arithmetic before the time zone conversion.
        trajet.setDateBAA(DateUtils.timestampUTCToLocal(t.getDateBAA() * 1000L, DateUtils.TIME_ZONE_FRANCE));

        // Each optional field is copied only when the DTO has it, so the values set by the entity
        // constructor survive a missing field.
        if (t.getIsOptionChangeAllowed() != null) trajet.setIsOptionChangeAllowed(t.getIsOptionChangeAllowed());
        if (t.getIsTicketExchangeAllowed() != null) trajet.setIsTicketExchangeAllowed(t.getIsTicketExchangeAllowed());
        if (t.getOptionChangeErrorMessage() != null) trajet.setOptionChangeErrorMessage(t.getOptionChangeErrorMessage());
        if (t.getSatisfaction() != null) trajet.setSatisfaction(t.getSatisfaction());
        if (t.getTicketExchangeErrorMessage() != null) trajet.setTicketExchangeErrorMessage(t.getTicketExchangeErrorMessage());
        if (t.getTrajetDirection() != null) trajet.setTrajetDirection(t.getTrajetDirection());

        // Checking if passengers are all personalized or not
        for (InfoBilletDTO billet : t.getInfoPassagers())
        {
            // A single passenger whose first or last name is the placeholder "TBA" makes the whole
            // journey count as not fully personalised.
            if (billet.getNomPassager().equals("TBA") || billet.getPrenomPassager().equals("TBA")) fullyPersonalised = false;
        }

        trajet.setFullyPersonalised(fullyPersonalised);

        return trajet;
    }

    private static Trajet trajetDTOToTrajet (TrajetDTO t, List<Billet> listBillet, String idBooking, String email)
    {
        long dateDepart = DateUtils.timestampUTCToLocal(t.getDateDepart() * 1000L, DateUtils.TIME_ZONE_FRANCE);
        long dateArrivee = DateUtils.timestampUTCToLocal(t.getDateArrivee() * 1000L, DateUtils.TIME_ZONE_FRANCE);
        // The duration is formatted with "HH'h'mm" and then upper-cased, so the literal h becomes
        // H, giving text such as "02H35".
        String dureeTrajet = DateUtils.dateToString(new Date(DateUtils.timestampUTCToLocal((t.getDateArrivee() * 1000L) - (t.getDateDepart() * 1000L), DateUtils.TIME_ZONE_FRANCE)), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE).toUpperCase();

        boolean withCorrespondance = false;
        String gareCorrespondance = null;
        boolean fromParis = false;
        long dateDepartCorrespondance = 0L;
        long dateArriveeCorrespondance = 0L;

        boolean isRetour;
        // Direction 1 means a return journey; any other value is treated as outbound.
        if (t.getTrajetDirection() == 1) isRetour = true;
        else isRetour = false;
        String gareDepart = t.getLibelleGareDepart();
        String gareArrivee = t.getLibelleGareArrivee();

        List<ServiceDTO> listServicesDTO = t.getServices();

        List<Service> listService = new ArrayList<Service>();
        List<ServicePdt> listServicePdt = new ArrayList<ServicePdt>();
        // An SSR service describes a connecting leg. It sets the connection fields and replaces
        // one end of the journey: from Paris, the arrival station becomes the connection's
        // destination and the duration runs from train departure to connection STA; otherwise the
        // departure station becomes the connection's origin and the duration runs from connection
        // STD to train arrival. If several SSR services appear, the last one wins.
        for (ServiceDTO service : listServicesDTO)
        {
            if (service.isSSR())
            {
                withCorrespondance = true;
                fromParis = service.getSSRObject().isDepartParis();
                dateDepartCorrespondance = DateUtils.timestampUTCToLocal(service.getSSRObject().getSTD()*1000L, DateUtils.TIME_ZONE_FRANCE);
                dateArriveeCorrespondance = DateUtils.timestampUTCToLocal(service.getSSRObject().getSTA()*1000L, DateUtils.TIME_ZONE_FRANCE);

                if (fromParis)
                {
                    dureeTrajet = DateUtils.dateToString(new Date(DateUtils.timestampUTCToLocal((service.getSSRObject().getSTA()*1000L) - (t.getDateDepart()) * 1000L, DateUtils.TIME_ZONE_FRANCE)), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE).toUpperCase();
                    gareArrivee = service.getSSRObject().getDestinationName();
                    gareCorrespondance = service.getSSRObject().getDepartureName();
                }
                else
                {
                    dureeTrajet = DateUtils.dateToString(new Date(DateUtils.timestampUTCToLocal((t.getDateArrivee() * 1000L) - (service.getSSRObject().getSTD()) * 1000L, DateUtils.TIME_ZONE_FRANCE)), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE).toUpperCase();
                    gareDepart = service.getSSRObject().getDepartureName();
                    gareCorrespondance = service.getSSRObject().getDestinationName();
                }
            }
            else
            {
                // Non-SSR services become Service entities, each carrying one breakdown row per
                // passenger entry.
                List<PassengerServiceBreakUp> listPassengers = new ArrayList<PassengerServiceBreakUp>();
                for (PassengerServiceBreakUpDTO passengerServiceBreakUpDTO : service.getPassengerServiceBreakUp())
                {
                    listPassengers.add(new PassengerServiceBreakUp(service.getCode(), passengerServiceBreakUpDTO.getPassengerNo(), passengerServiceBreakUpDTO.getQuantity(), idBooking, isRetour));
                }

                listService.add(new Service(service.getCode(), service.getLibelle(), service.getTotalAmount(), service.getQuantite(), idBooking, isRetour, listPassengers, service.isSSR(), service.getIdCommande(), service.getIdCourse()));
            }

            // Any service that has an SSR object is also kept as a ServicePdt, whether or not it
            // is flagged SSR. Its STA and STD are passed as the DTO returns them, without the
            // millisecond conversion used above.
            if(service.getSSRObject() != null) {
                ServicePdtDTO servicePdtDTO = service.getSSRObject();
                listServicePdt.add(new ServicePdt(idBooking, isRetour, servicePdtDTO.getCode(), servicePdtDTO.isDepartParis(), servicePdtDTO.getDepartureName(), servicePdtDTO.getDestinationName(), servicePdtDTO.getServiceDuration(),
                        servicePdtDTO.getSTA(), servicePdtDTO.getSTD(), servicePdtDTO.getVehicleCode(), servicePdtDTO.getVehicleName(), servicePdtDTO.getVehicleType()));
            }
        }


        List<ChargeDTO> listChargesDTO = t.getCharges();

        List<Charge> listCharges = new ArrayList<>();

        // A null charge list from the DTO gives an empty list instead of null.
        if(listChargesDTO!=null) {
            for (ChargeDTO charge : listChargesDTO) {
                listCharges.add(new Charge(idBooking, charge.getAmount(), charge.getDescription(), charge.getDetails(), charge.getFeeCode(), charge.getPassengerNumber()));
            }
        }

        // The DTO's own message objects are changed in place and handed to the entity. Each gets
        // the booking id and ALLER or RETOUR by direction; a null list stays null.
        List<MessageToDisplay> listMessageToDisplays = t.getMessageToDisplays(); //Information des voyageurs

        if(listMessageToDisplays!=null) {
            for (MessageToDisplay mtd : listMessageToDisplays) {
                mtd.setBookingId(idBooking);
                mtd.setDvLevel(isRetour ? EnumDvLevelType.RETOUR : EnumDvLevelType.ALLER);
            }
        }

        // The arguments are positional, so their order must match Trajet's constructor exactly.
        // dateDepart is passed a second time in a later position.
        return new Trajet(idBooking, email, t.getNumeroTrain(), gareDepart, gareArrivee, dateDepart, dateArrivee, dureeTrajet, isRetour, withCorrespondance, gareCorrespondance, fromParis, dateDepartCorrespondance, dateArriveeCorrespondance, listBillet, listService, dateDepart, true, true, "", t.getSatisfaction(), "", 0, 0L, "", true, t.getCodeGareDepart(), t.getCodeGareArrivee(), listCharges, listMessageToDisplays, t.getCodeMacGareDepart(), t.getCodeMacGareArrivee(), listServicePdt);
    }

    /**
     * Looks up the stored journey with the same booking id and direction and deletes it before
     * insertTrajet writes the new one. Callers that save through this method therefore keep one
     * stored journey per pair.
     */
    public static boolean updateData(Context context, Trajet trajet)
    {
        Trajet trajetDB = get(context, trajet.getIdBooking(),trajet.isRetour());
        if(trajetDB!=null) deleteTrajet(context,trajetDB);
        return (trajet!=null) ? insertTrajet(context,trajet) : false;
    }

    public static List<Reservation> getAllTrajetByBooking(Context context)
    {
        // Keyed by booking id, so the outbound and return journeys of one booking end up in the
        // same Reservation.
        HashMap<String, Reservation> allTrajets = new HashMap<>();
        List<Trajet> listTrajet = getList(context);

        for (Trajet t : listTrajet)
        {
            Reservation reservation = allTrajets.get(t.getIdBooking());
            if (reservation == null)
            {
                reservation = new Reservation();
                reservation.addTrajet(t);
                allTrajets.put(t.getIdBooking(), reservation);
            }
            else
            {
                reservation.addTrajet(t);
            }
        }

        // Purging works on the map before it is copied, so expired bookings are never returned.
        deleteOldReservations(context, allTrajets);

        return new ArrayList<>(allTrajets.values());
    }

    /**
     * Static synchronized, so concurrent purges are serialised on the class.
     */
    private synchronized static void deleteOldReservations(Context context, HashMap<String, Reservation> allTrajets)
    {
        if (context == null || allTrajets == null) return;

        long now = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
        Iterator<Map.Entry<String, Reservation>> it = allTrajets.entrySet().iterator();

        while (it.hasNext())
        {
            Map.Entry<String, Reservation> entry = it.next();
            Reservation r = entry.getValue();
            // A null or empty reservation is only dropped from the map; nothing is deleted from
            // the database for it.
            if (r != null && r.getReservation().size() > 0)
            {
                long date = 0L;
                // The booking's last arrival is the return journey's arrival when there is one,
                // otherwise the outbound's.
                if (r.hasRetour())
                {
                    date = r.getRetour().getDateArrivee();
                }
                else
                {
                    date = r.getAller().getDateArrivee();
                }

                // Reservations whose last arrival is more than a day old are purged
                if (date < (now - 24 * 60 * 60 * 1000))
                {
                    // Example: with now at noon, the cutoff is now minus 86,400,000 ms. An arrival
                    // at 11:59 the previous day is older and is purged; one at 12:01 is kept.
                    it.remove();

                    // Database rows are deleted by the outbound journey's booking id, so a
                    // reservation with no outbound journey leaves the result but its rows stay
                    // stored.
                    if (r.getAller() != null)
                    {
                        deleteAllTrajetForIdBooking(context, r.getAller().getIdBooking());
                    }
                }
            }
            else
            {
                it.remove();
            }
        }
    }
}
