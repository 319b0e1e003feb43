package fr.valretro.rest.request;

import fr.valretro.model.entity.Cab;
import fr.valretro.model.entity.CabReservation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class modeling a request for canceling a booking of taxi.
 * This object is serialized via Gson.
 */
@SuppressWarnings("unused")
public class CancelCabRequest {

    /**
     * Model of a course.
     */
    public class Course {
        /**
         * HashMap(s).
         */
        private ArrayList<HashMap<String, Long>> courses;
        private ArrayList<HashMap<String, Object>> courseToCab;

        private String refCommande;

        /**
         * Constructor of the Course class.
         */
        public Course(Cab cab) {
            HashMap<String, Long> currentCourse = new HashMap<>();
            HashMap<String, Object> currentCourseToCab = new HashMap<>();

            // Pairs the cab id (Key) with its course id (Value), sent as a key/value object.
            currentCourseToCab.put("Key", cab.getCabId());
            currentCourseToCab.put("Value", cab.getCourseId());

            // The same course id is sent both here and as the Value above. The map is typed Long,
            // so getCourseId must yield a long.
            currentCourse.put("idCourse", cab.getCourseId());
            courses = new ArrayList<>();
            courseToCab = new ArrayList<>();
            refCommande = cab.getRefCommande();

            courses.add(currentCourse);
            courseToCab.add(currentCourseToCab);
        }
    }

    /**
     * TGV's ticket Identifiers.
     */
    private String numsDvTrain;

    /**
     * Courses list.
     */
    private List<Course> commandes;

    /**
     * Email sending confirmation.
     */
    private boolean envoyerMailConfirmation;

    /**
     * Constructor of the CancelCabRequest class.
     *
     * @param numDv The TGV's ticket Identifiers
     * @param cabReservation The cab reservations
     */
    public CancelCabRequest(String numDv, CabReservation cabReservation) {
        // The confirmation mail is never requested on cancellation.
        envoyerMailConfirmation = false;
        numsDvTrain = numDv;

        commandes = new ArrayList<>();

        // Only booked cabs are cancelled, one Course each. With no booked cabs, commandes is an
        // empty list.
        for (Map.Entry<String, Cab> entry : cabReservation.getBookedCabs().entrySet()) {
            commandes.add(new Course(entry.getValue()));
        }
    }
}
