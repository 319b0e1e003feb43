/*
 * Builds the Gson-serialized body for committing cab bookings, with one order per cab in the
 * reservation. Each order holds one course map, the shared client map and fields read from the
 * reservation. The reservation sits in a transient field, so Gson leaves it out of the JSON, yet
 * the inner Course constructor reads the ticket number and customer number from it.
 */
package fr.valretro.rest.request;

import fr.valretro.model.entity.Cab;
import fr.valretro.model.entity.CabReservation;
import fr.valretro.utility.FormatStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Class modeling a commit request.
 * This object is serialized via Gson.
 */
@SuppressWarnings("unused")
public class CabCommitRequest {

    /**
     * Model of a request's course.
     * Attributes and HashMap are filled with data from a cab.
     */
    private class Course {
        /**
         * The course.
         */
        private ArrayList<HashMap<String, Object>> courses;

        /**
         * Client's data.
         */
        private HashMap<String, Object> infosClient;


        private String numDvTrain;
        private boolean envoyerMailConfirmation;
        private String navitaireCustomerNumber;
        private String refCommande;

        /**
         * Constructor of the Course class.
         */
        public Course(Cab cab, HashMap<String, Object> infosClient) {
            // The list always holds exactly one course map, the one built below.
            courses = new ArrayList<>();

            HashMap<String, Object> course = new HashMap<>();

            course.put("sens", cab.getFormatedWay());
            course.put("gpsCoordinate", cab.getFormatedCoordinates());
            course.put("idCourse", cab.getCourseId());
            course.put("duree", cab.getFormatedDuration());
            course.put("adresse", cab.getAddress());
            course.put("sensAR", cab.getDirectionToString());
            course.put("prix", cab.getPrice());
            course.put("distance", cab.getDistance() / 1000);
            course.put("nbPassenger", cab.getNbPassengersInCab());

            if( cab.getTimeReduction() > 0 ) {
                // A positive reduction is divided by 60 000, e.g. 900000 becomes 15; zero or
                // negative reductions are sent as 0.
                course.put("avance", cab.getTimeReduction() / 60 / 1000);
            }
            else {
                course.put("avance", 0L);
            }
            // Without a carrier, both carrier keys are absent from the serialized course rather
            // than sent as null.
            if( cab.getTransporteur() != null ) {
                course.put("transporterPhone", cab.getTransporteur().getPhoneTransporteur());
                course.put("transporterName", cab.getTransporteur().getNomTransporteur());
            }

            courses.add(course);

            this.infosClient = infosClient;

            // Reads the enclosing request's cabReservation, so the outer constructor must assign
            // that field before creating any Course.
            numDvTrain = cabReservation.getNumDv();
            envoyerMailConfirmation = false;
            navitaireCustomerNumber = cabReservation.getClient().getNavitaireCustomerNumber();
            refCommande = cab.getRefCommande();
        }
    }

    /**
     * Cabs reservation object.
     */
    private transient CabReservation cabReservation;

    /**
     * Commands list.
     */
    private ArrayList<Course> orders;


    /**
     * Constructor of the CabCommitRequest.
     *
     * @param cabReservation The cabs
     */
    public CabCommitRequest(CabReservation cabReservation) {

        orders = new ArrayList<>();
        // Assigned before the loop below because every Course built there reads it.
        this.cabReservation = cabReservation;

        // This single client map is shared by reference across all orders.
        HashMap<String, Object> infosClient = new HashMap<>();
        infosClient.put("civilite", cabReservation.getClient().getCivilite());
        infosClient.put("email", cabReservation.getClient().getEmail());
        infosClient.put("firstname", FormatStringUtils.removeSpecialChar(cabReservation.getClient().getFirstname()));
        infosClient.put("lastname", FormatStringUtils.removeSpecialChar(cabReservation.getClient().getLastname()));
        infosClient.put("phone", cabReservation.getPhone());

        // Map keys are ignored; orders follow the map's iteration order.
        for (Map.Entry<String, Cab> entry : cabReservation.getCabs().entrySet()) {
            this.orders.add(new Course(entry.getValue(), infosClient));
        }
    }
}
