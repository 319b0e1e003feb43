package fr.valretro.rest.request;

import fr.valretro.model.entity.Cab;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.FormatStringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class modeling a request for the availability of taxis.
 * This object is serialized via Gson.
 */
@SuppressWarnings("unused")
public class CabAvailabilityRequest {

    /**
     * Model of the order(s).
     */
    private static class OrderRequest {

        /**
         * The order data.
         */
        private OrderDetails aller, retour;

        /**
         * Order id.
         */
        private int idCommande;

        /**
         * Constructor of the OrderRequest class.
         *
         * @param cab The order
         */
        public OrderRequest(Cab cab) {
            // The request always carries exactly one order, with id 1. Only the outbound leg
            // (aller) is filled; retour stays null, which Gson omits by default.
            idCommande = 1;
            aller = new OrderDetails(cab);
        }
    }

    /**
     * Model of an order's data.
     */
    private static class OrderDetails {
        /**
         * Details spot pick up.
         */
        private HashMap<String, Object> courseAvant;

        /**
         * Details spot return.
         */
        private HashMap<String, Object> courseApres;

        /**
         * Additional details train's journey.
         */
        private int numeroTrainDepart, numeroTrainArrivee;
        private String libelleGareDepart, libelleGareArrivee;
        private String codeRRDepart, codeRRArrivee;
        private String heureDepartTrain, heureArriveeTrain;

        /**
         * Constructor.
         *
         * @param cab The order
         */
        public OrderDetails(Cab cab) {
            setCourse(cab);
        }

        /**
         * Set the order according to data order (pick up/return).
         *
         * @param cab The order
         */
        private void setCourse(Cab cab) {

            // Both numbers come from the same journey, so departure and arrival train numbers are
            // always equal.
            numeroTrainDepart = cab.getTrajet().getNumeroTrain();
            numeroTrainArrivee = cab.getTrajet().getNumeroTrain();

            libelleGareDepart = FormatStringUtils.removeSpecialChar(cab.getTrajet().getGareDepart());
            libelleGareArrivee = FormatStringUtils.removeSpecialChar(cab.getTrajet().getGareArrivee());

            codeRRDepart = Cab.getFormatedStationCode(cab.getTrajet().getCodeGareDepart());
            codeRRArrivee = Cab.getFormatedStationCode(cab.getTrajet().getCodeGareArrivee());

            // Train times are shifted from UTC to France local time before formatting.
            heureDepartTrain = Cab.dateToJsonFormat(DateUtils.timestampUTCToLocal(cab.getTrajet().getDateDepart()
                    , DateUtils.TIME_ZONE_FRANCE));

            heureArriveeTrain = Cab.dateToJsonFormat(DateUtils.timestampUTCToLocal(cab.getTrajet().getDateArrivee()
                    , DateUtils.TIME_ZONE_FRANCE));

            // At most one of courseAvant and courseApres is set, chosen by direction. Any other
            // direction leaves both null. getFormatedWay must not return null, or equals throws.
            if (cab.getFormatedWay().equals("X_GARE")) {
                courseAvant = getCourse(cab);
            } else if (cab.getFormatedWay().equals("GARE_X")) {
                courseApres = getCourse(cab);
            }
        }

        /**
         * Retrieve an order according its sens.
         * @return HashMap<String, Object> An order
         */
        private HashMap<String, Object> getCourse(Cab cab) {

            HashMap<String, Object> course = new HashMap<>();
            HashMap<String, Object> infosAdresse = new HashMap<>();

            // Pick-up time is the departure for this way minus the time reduction. Unless heading
            // home, the ride duration is also subtracted. For example, departure 10:00 with a 10
            // min reduction and a 30 min ride gives 9:20, or 9:50 when heading home.
            long datePickUp = DateUtils.timestampUTCToLocal(cab.getDepartureDateIncludingWay()
                    - cab.getTimeReduction()
                    - (cab.isWayToHome() ? 0L : cab.getDuration()), DateUtils.TIME_ZONE_FRANCE);

            infosAdresse.put("intituleAdresse", FormatStringUtils.removeSpecialChar(cab.getAddress()));
            infosAdresse.put("coordonneesGps", cab.getFormatedCoordinates());

            course.put("datePickUp", Cab.dateToJsonFormat(datePickUp));
            course.put("direction", cab.getFormatedWay());
            course.put("infosAdresse", infosAdresse);
            // Always false
            course.put("accompagnement", String.valueOf(false));

            return course;
        }
    }

    /**
     * All the orders.
     */
    private ArrayList<OrderRequest> commandes;

    /**
     * Is resa mode or not.
     */
    private boolean modeReservation;

    /**
     * Constructor of the CabAvailabilityRequest class.
     *
     * Sets a list with a single order built from the cab.
     *
     * @param cab The order
     */
    public CabAvailabilityRequest(Cab cab) {
        // Reservation mode is always on for this request.
        modeReservation = true;
        commandes = new ArrayList<>();

        commandes.add(new OrderRequest(cab));
    }
}
