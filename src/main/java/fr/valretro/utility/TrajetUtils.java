/*
 * Static helpers over reservations and their legs. They save converted trip DTOs through
 * TrajetProcessor, check that tickets have a coach and a seat, build seat-placement DTOs and count
 * animal services. They also match arrival stations against a resource list of destination cities
 * and pick the next reservation or leg. A Reservation holds an outbound leg (getAller) and may
 * hold a return leg (getRetour). The time-based methods compare leg dates with the current time
 * from DateUtils in the France time zone, reading the clock on every call, so the same reservation
 * can give different answers later.
 */
package fr.valretro.utility;

import android.content.Context;

import fr.valretro.R;
import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.dto.SeatPreferenceDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.Service;
import fr.valretro.model.entity.Trajet;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"PMD.AvoidLiteralsInIfCondition", "PMD.GodClass"})
public class TrajetUtils {

    /**
     * Save all trajet
     *
     * @param context             application context
     * @param bookingDTO          reservation information
     * @param listTrajetsDTO      list trajet object
     * @param listListBillet      list of liste billet
     */
    public static void saveTrajets(Context context, BookingDTO bookingDTO, List<TrajetDTO> listTrajetsDTO,
                                   List<List<Billet>> listListBillet) {
        // The two lists are read in parallel by index: ticket list i belongs to trip i.
        // listListBillet must therefore hold at least as many entries as listTrajetsDTO, or get(i)
        // throws.
        for (int i = 0; i < listTrajetsDTO.size(); i++) {
            TrajetUtils.saveTrajet(context, bookingDTO, listTrajetsDTO.get(i), listListBillet.get(i));
        }
    }

    /**
     * Process to convert Trajet DTO object to Trajet object and save in database
     *
     * @return Boolean
     */
    @SuppressWarnings("PMD.BooleanGetMethodName")
    public static boolean saveTrajet(Context context, BookingDTO bookingDTO, TrajetDTO trajetDTO, List<Billet> listBillet) {
        // The booking's DV number and associated email are passed separately to the converter
        // alongside the whole bookingDTO. Only the updateData result is returned.
        Trajet trajet = TrajetProcessor.trajetDTOToTrajet(bookingDTO, trajetDTO, listBillet, bookingDTO.getNumeroDV(), bookingDTO.getEmailAssocie());
        return TrajetProcessor.updateData(context, trajet);
    }

    public static boolean areSeatsDefined(Context context, String idBooking) {
        Reservation reservation = new Reservation(context, idBooking);
        return areSeatsDefined(reservation);
    }

    // Starts at true and ANDs in each leg that exists, so a reservation with neither leg counts as
    // fully defined. The non-short-circuit & evaluates the return leg even when the outbound leg
    // already failed.
    public static boolean areSeatsDefined(Reservation reservation) {
        boolean isDefined = true;
        if (reservation.hasAller())
            isDefined = isDefined & areSeatsDefined(reservation.getAller());
        if (reservation.hasRetour())
            isDefined = isDefined & areSeatsDefined(reservation.getRetour());

        return isDefined;
    }

    public static boolean areSeatsDefined(Trajet trajet) {
        for (Billet billet : trajet.getListBillet()) {
            // A coach or seat value of 0 marks an unassigned ticket. One such ticket is enough to
            // return false, and a leg with no tickets returns true.
            if (billet.getVoiture() == 0 || billet.getPlace() == 0) {
                return false;
            }
        }
        return true;
    }


    // Builds one DTO per ticket, in ticket order. The ambiance value is passed through
    // EnumAmbianceProperty.getByValue and back to getValue, so it must match a known enum value.
    public static List<SeatPlacementDTO> getSeatPlacements(Trajet trajet) {
        List<SeatPlacementDTO> seatPlacementDTOList = new ArrayList<>();
        if (trajet != null) {
            for (Billet billet : trajet.getListBillet()) {
                seatPlacementDTOList.add(new SeatPlacementDTO(
                        billet.getNumeroPassager(),
                        billet.getPassengerType(),
                        new SeatPreferenceDTO(EnumAmbianceProperty.getByValue(billet.getAmbiance()).getValue(), billet.getWindows()),
                        billet.getDeckLevel(),
                        billet.getPlace(),
                        billet.getVoiture(),
                        billet.getClasse()
                ));
            }
        } else {
            // A null trajet yields null rather than an empty list, so callers must tell "no leg"
            // apart from "leg with no tickets".
            seatPlacementDTOList = null;
        }
        return seatPlacementDTOList;
    }

    public static boolean isInBaaState(Reservation reservation) {
        long currentDate = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();

        // For a round trip the return leg's BAA date decides; otherwise the outbound leg's does.
        // The state holds once that date is strictly before now.
        long baa = reservation.isAllerRetour() ? reservation.getRetour().getDateBAA() : reservation.getAller().getDateBAA();
        return baa < currentDate;
    }

    public static int getNbAnimals(Reservation reservation, boolean isGoBack)
    {
        Trajet trajet;
        if (isGoBack)
            trajet = reservation.getRetour();
        else
            trajet = reservation.getAller();

        // isGoBack selects the return leg, otherwise the outbound one. A missing leg counts as 0
        // animals.
        return trajet==null ? 0:getNbAnimals(trajet.getListServices());
    }

    private static int getNbAnimals(List<Service> services)
    {
        int nb = 0;

        // A null service list gives 0. Otherwise the quantities of every service whose code is
        // "ANIM" are summed, so two ANIM services with quantities 1 and 2 give 3.
        if (services == null) return nb;

        for (Service service : services)
        {
            if (services != null && service.getCode().equals("ANIM"))
            {
                nb += service.getQuantity();
            }
        }
        return nb;
    }

    // Legs are checked in order, outbound then return. The first one whose arrival is still in the
    // future supplies the station to match. When both have arrived, or neither exists, the result
    // is -1.
    public static int getIDestinationCityID(Context context, Reservation reservation) {
        long currentTime = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();

        // check the valid time of first leg, return its destination city id if not yet arrived
        if (reservation.hasAller()) {
            if (reservation.getAller().getDateArrivee() > currentTime)
                return getIDestinationCityID(context, reservation.getAller().getGareArrivee());
        }

        // check the valid time of second leg, return its destination city id if not yet arrived
        if (reservation.hasRetour()) {
            if (reservation.getRetour().getDateArrivee() > currentTime)
                return getIDestinationCityID(context, reservation.getRetour().getGareArrivee());
        }

        return -1;
    }

    public static int getIDestinationCityID(Context context, String gareArrivee)
    {
        // The result is an index into the destination_city_name string array, so it stays
        // meaningful only while that resource keeps its order.
        String[] gares = context.getResources().getStringArray(R.array.destination_city_name);
        // The station name is lowercased and its hyphens become spaces, then each array entry,
        // lowercased, is tested as a substring. For example, "Aix-en-Provence TGV" becomes "aix en
        // provence tgv" and matches an entry "Aix en Provence". The first matching index wins, and
        // -1 means no entry matched.
        for(int i=0; i< gares.length; i++)
            if (gareArrivee.toLowerCase().replace("-", " ").contains(gares[i].toLowerCase()))
                return i;

        return -1;
    }

    public static boolean isIDestination(Context context, Trajet trajet)
    {
        // A null trajet is not a destination. Otherwise the arrival station must match one of the
        // destination city names.
        return trajet==null ? false : getIDestinationCityID(context, trajet.getGareArrivee()) != -1;
    }

    public static Reservation getNextReservation(Context context, String idBooking) {
        // Returns null for an empty list. When idBooking is given, the reservation equal to one
        // built from it is skipped, so null is also returned if it was the only one.
        List<Reservation> reservations = TrajetProcessor.getAllTrajetByBooking(context);

        if (reservations.size() == 0) {
            return null;
        }

        Reservation nextReservation = null;
        for (Reservation reservation : reservations) {
            if (idBooking != null && reservation.equals(new Reservation(context, idBooking)))
                continue;
            if (nextReservation == null)
                nextReservation = reservation;
            else {
                // Keeps the reservation with the smallest next departure time. The strict < leaves
                // the earlier-listed reservation in place on ties.
                if (TrajetUtils.getNextDepartureTime(reservation) < TrajetUtils.getNextDepartureTime(nextReservation)) {
                    nextReservation = reservation;
                }
            }
        }

        return nextReservation;
    }

    public static Trajet getNextTrajet(Reservation reservation) {
        long currentTime = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();

        // check the valid time of first leg, return it if not yet arrived, otherwise the return leg
        if (reservation.isAllerRetour()) {
            // In a round trip the outbound leg is returned until its arrival time has passed.
            // After that the return leg is returned even if it has also ended. A one-way
            // reservation always yields its outbound leg.
            if (reservation.getAller().getDateArrivee() > currentTime)
                return reservation.getAller();

            return reservation.getRetour();
        } else {
            return reservation.getAller();
        }
    }

    // Station codes that isStationCodeParis treats as Paris. PLY and PMO also trigger the mac-code
    // substitution in getValidCodeGare.
    private static final String CODE_STATION_PMO = "PMO";
    private static final String CODE_STATION_PLY = "PLY";
    private static final String CODE_STATION_PAR = "PAR";

    /**
     * Return the departure or arrival station code of the trajet.
     * For PLY, PMO, AVG and AES stations, the mac station code is returned instead.
     *
     * @param trajet                trajet contain station code information
     * @param isDeparture           true if we need to get departure station, false for arrival station
     * @return String of station code
     */
    public static String getValidCodeGare(Trajet trajet, boolean isDeparture) {
        String code = isDeparture ? trajet.getCodeGareDepart() : trajet.getCodeGareArrivee();

        // These four codes are replaced by getCodeMacGareDepart or getCodeMacGareArrivee, matching
        // the requested direction. Any other code is returned unchanged.
        if (code.equals(CODE_STATION_PLY) || code.equals(CODE_STATION_PMO)
                || code.equals("AVG") || code.equals("AES")) {
            return isDeparture ? trajet.getCodeMacGareDepart() : trajet.getCodeMacGareArrivee();
        }

        return code;
    }

    /**
     * @return the current or after a moment trajet depart date
     */
    public static long getNextDepartureTime(Reservation reservation) {
        long currentTime = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
        // In a round trip the outbound departure is used while it is still strictly after now,
        // then the return departure. For example, with an outbound departure at 10:00 and now
        // 11:00, the return leg's departure is returned. A one-way reservation always gives the
        // outbound departure.
        return reservation.isAllerRetour() ?
                (reservation.getAller().getDateDepart() > currentTime ?
                        reservation.getAller().getDateDepart() : reservation.getRetour().getDateDepart()) :
                reservation.getAller().getDateDepart();
    }

    /**
     * @return the current or after a moment trajet destination date
     */
    public static long getNextArrivalTime(Reservation reservation) {
        long currentTime = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
        // Same choice as getNextDepartureTime, but switches to the return leg only once the
        // outbound arrival has passed. During the outbound journey it still reports the outbound
        // arrival.
        return reservation.isAllerRetour() ?
                (reservation.getAller().getDateArrivee() > currentTime ?
                        reservation.getAller().getDateArrivee() : reservation.getRetour().getDateArrivee()) :
                reservation.getAller().getDateArrivee();
    }

    // Exact, case-sensitive comparison against PLY, PMO and PAR. A null code throws.
    public static boolean isStationCodeParis(String stationCode) {
        return stationCode.equals(CODE_STATION_PLY) || stationCode.equals(CODE_STATION_PMO)
                || stationCode.equals(CODE_STATION_PAR);
    }
}
