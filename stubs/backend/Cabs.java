// Cab quotes, orders, commits and cancels of the backend stand-in (the IdCab calls).
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Bookings.Booking;
import backend.Bookings.Leg;
import backend.Bookings.Svc;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Cabs {

    static final class Order {
        String ref, dv, state = "PROVISOIRE";
        JsonObject client = new JsonObject();
        final Map<Long, JsonObject> courses = new LinkedHashMap<>();
    }

    private final Bookings bookings;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long nextCourse = 500001;
    private int nextOrder = 7001;

    Cabs(Bookings bookings) {
        this.bookings = bookings;
    }

    private JsonObject cfg() {
        return J.obj(bookings.app.data, "cab");
    }

    private static JsonArray errors(String code, String message) {
        return code == null ? new JsonArray() : J.a(J.o("codeString", "erreur." + code, "code", code, "libelle", message));
    }

    private static long ms(String date) {
        String d = date == null ? "" : date.replaceAll("[^0-9-]", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    /** Road distance (m) and problem, if any, between a "lat,lng" address and a station given as "FR" + code. */
    private Object[] trip(String station, String gps, long pickUpMs) {
        String code = station == null ? "" : station.replaceFirst("^FR", "");
        JsonObject s = bookings.rail.stations.get(code);
        if (s == null) return new Object[]{0, "GARE", "Gare inconnue : " + station + "."};
        String[] c = gps == null ? new String[0] : gps.split(",");
        if (c.length != 2) return new Object[]{0, "ADRESSE", "Adresse non localisée."};
        int metres = (int) Math.round(Rail.km(Double.parseDouble(c[0].trim()), Double.parseDouble(c[1].trim()), J.d(s, "Y"), J.d(s, "X")) * 1300);
        if (metres > 80000) return new Object[]{metres, "DISTANCE", "Adresse trop éloignée de la gare (80 km au plus)."};
        if (pickUpMs > 0 && pickUpMs < System.currentTimeMillis()) return new Object[]{metres, "DATE", "Horaire de prise en charge dépassé."};
        return new Object[]{metres, null, null};
    }

    private int cents(int metres) {
        return (int) Math.round((J.d(cfg(), "base") + J.d(cfg(), "perKm") * metres / 1000.0) * 100);
    }

    private int seconds(int metres) {
        return (int) Math.round(metres / 1000.0 / J.d(cfg(), "speedKmh") * 3600);
    }

    Object quote(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : J.arr(r.body, "listeDevis")) {
            JsonObject d = e.getAsJsonObject();
            Object[] t = trip(J.s(d, "codeResarailGare"), J.s(d, "coordonneesGps"), ms(J.s(d, "departureDate")));
            int m = (Integer) t[0];
            out.add(J.o("idDevis", out.size() + 1, "montantCourse", t[1] == null ? cents(m) : 0, "duree", seconds(m), "errors", errors((String) t[1], (String) t[2]),
                    "warnings", new JsonArray()));
        }
        if (out.size() == 0) throw new Fail("Aucune demande de devis.");
        return J.o("listeDevis", out, "errors", new JsonArray(), "warnings", new JsonArray());
    }

    private JsonObject course(JsonObject req, JsonObject detail, String way, Order o) {
        JsonObject addr = J.obj(req, "infosAdresse");
        boolean toStation = "X_GARE".equals(way);
        String station = J.s(detail, toStation ? "codeRRDepart" : "codeRRArrivee");
        long pick = ms(J.s(req, "datePickUp"));
        Object[] t = trip(station, J.s(addr, "coordonneesGps"), pick);
        int m = (Integer) t[0];
        long id = nextCourse++;
        JsonArray carriers = J.arr(cfg(), "carriers");
        JsonObject carrier = carriers.get((int) (id % carriers.size())).getAsJsonObject();
        String stationName = J.s(detail, toStation ? "libelleGareDepart" : "libelleGareArrivee",
                bookings.rail.name(station == null ? "" : station.replaceFirst("^FR", "")));
        String address = J.s(addr, "intituleAdresse", "");
        JsonObject c = J.o("nomVille", stationName, "etat", o.state, "accompagnement", J.s(req, "accompagnement", "false"), "direction", way,
                "distance", m, "idCourse", id, "montant", t[1] == null ? cents(m) : 0, "duree", seconds(m), "carAvailable", t[1] == null,
                "transporteur", J.o("nomTransporteur", J.s(carrier, "nomTransporteur"), "phoneTransporteur", J.s(carrier, "phoneTransporteur"),
                        "derniereMinute", false, "delaiCommandeDM", 0, "delaiAnnulationDM", 0, "penaliteAnnulationDM", 0, "surtaxeDM", "0"),
                "infosAdresse", J.o("pickUpDateTime", J.s(req, "datePickUp"), "dropOffDateTime", "/Date(" + (pick + seconds(m) * 1000L) + ")/",
                        "intituleAdressePickUp", toStation ? address : stationName, "intituleAdresseDropOff", toStation ? stationName : address),
                "errors", errors((String) t[1], (String) t[2]), "warnings", new JsonArray());
        if (t[1] == null) o.courses.put(id, c);
        return c;
    }

    Object availability(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : J.arr(r.body, "commandes")) {
            JsonObject cmd = e.getAsJsonObject();
            Order o = new Order();
            o.ref = "CMD" + nextOrder++;
            JsonObject reply = J.o("refCommande", o.ref, "idCommande", J.i(cmd, "idCommande"), "errors", new JsonArray(), "warnings", new JsonArray());
            for (String side : new String[]{"aller", "retour"}) {
                JsonObject detail = J.obj(cmd, side);
                if (detail == null) continue;
                JsonObject d = J.o("errors", new JsonArray(), "warnings", new JsonArray());
                if (J.obj(detail, "courseAvant") != null) d.add("courseAvant", course(J.obj(detail, "courseAvant"), detail, "X_GARE", o));
                if (J.obj(detail, "courseApres") != null) d.add("courseApres", course(J.obj(detail, "courseApres"), detail, "GARE_X", o));
                reply.add(side, d);
            }
            if (!o.courses.isEmpty()) orders.put(o.ref, o);
            out.add(reply);
        }
        return J.o("commandes", out, "errors", new JsonArray(), "warnings", new JsonArray());
    }

    Object updatePrices(Req r) {
        bookings.app.session(r, null);
        String dv = J.s(r.body, "numDv");
        Booking b = dv == null ? null : bookings.view(dv.toUpperCase());
        if (b == null) return J.o("success", false, "error", "Dossier " + dv + " inconnu.");
        int updated = 0;
        for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
            if (!e.getKey().startsWith("iD")) continue;
            String code = e.getKey().substring(2);
            double price = e.getValue().getAsDouble();
            for (Leg l : b.legs) for (Svc s : l.svcs) if (s.code.equals(code)) {
                s.amount = J.round2(price);
                updated++;
            }
        }
        return updated == 0 ? J.o("success", false, "error", "Aucun taxi sur le dossier " + dv + ".") : J.o("success", true);
    }

    /** CAB1..CAB4 from way and leg: to/from a Paris station or another one. */
    private static String code(String way, Leg l) {
        boolean toStation = "X_GARE".equals(way);
        boolean paris = "PAR".equals(toStation ? l.from : l.to);
        return toStation ? (paris ? "CAB1" : "CAB3") : (paris ? "CAB2" : "CAB4");
    }

    Object commit(Req r) {
        bookings.app.session(r, null);
        JsonArray out = new JsonArray();
        for (JsonElement e : J.arr(r.body, "orders")) {
            JsonObject req = e.getAsJsonObject();
            Order o = orders.get(J.s(req, "refCommande"));
            String dv = J.s(req, "numDvTrain", "").toUpperCase();
            Booking b = bookings.all.get(dv);
            if (o == null || b == null || !b.confirmed) {
                out.add(J.o("commandes", new JsonArray(), "errors", errors("COMMANDE", o == null ? "Commande inconnue." : "Dossier train " + dv + " non confirmé.")));
                continue;
            }
            JsonArray courses = new JsonArray();
            for (JsonElement ce : J.arr(req, "courses")) {
                JsonObject c = o.courses.get(J.l(ce.getAsJsonObject(), "idCourse"));
                if (c == null) continue;
                Leg l = b.leg("Retour".equalsIgnoreCase(J.s(ce.getAsJsonObject(), "sensAR")) ? 1 : 0);
                String code = l == null ? null : code(J.s(c, "direction"), l);
                if (l != null) for (Svc s : l.svcs) if (s.code.equals(code)) {
                    s.idCommande = o.ref;
                    s.idCourse = String.valueOf(J.l(c, "idCourse"));
                }
                c.addProperty("etat", "CONFIRMEE");
                courses.add(c);
            }
            o.state = "CONFIRMEE";
            o.dv = dv;
            o.client = J.obj(req, "infosClient") == null ? new JsonObject() : J.obj(req, "infosClient");
            o.client.addProperty("navitaireCustomerNumber", J.s(req, "navitaireCustomerNumber", ""));
            if (J.b(req, "envoyerMailConfirmation")) bookings.app.mail("mail to " + J.s(o.client, "email") + ": cab order " + o.ref + " confirmed");
            out.add(J.o("commandes", J.a(J.o("courses", courses, "errors", new JsonArray())), "errors", new JsonArray()));
        }
        return out;
    }

    Object cancel(Req r) {
        bookings.app.session(r, null);
        JsonArray out = new JsonArray();
        for (JsonElement e : J.arr(r.body, "commandes")) {
            JsonObject req = e.getAsJsonObject();
            Order o = orders.get(J.s(req, "refCommande"));
            if (o == null) continue;
            JsonArray cancelled = new JsonArray();
            for (JsonElement ce : J.arr(req, "courses")) {
                JsonObject c = o.courses.get(J.l(ce.getAsJsonObject(), "idCourse"));
                if (c == null) continue;
                c.addProperty("etat", "ANNULEE");
                Booking b = bookings.all.get(o.dv == null ? "" : o.dv);
                if (b != null) for (Leg l : b.legs) for (Svc s : l.svcs) if (String.valueOf(J.l(c, "idCourse")).equals(s.idCourse)) {
                    s.idCourse = null;
                    s.idCommande = null;
                }
                cancelled.add(J.o("errors", new JsonArray()));
            }
            if (o.courses.values().stream().allMatch(c -> "ANNULEE".equals(J.s(c, "etat")))) o.state = "ANNULEE";
            out.add(J.o("ListeCoursesAnnulees", cancelled, "Transaction", J.o("errors", new JsonArray()), "errors", new JsonArray()));
        }
        return J.o("Commandes", out, "errors", out.size() == 0 ? errors("COMMANDE", "Commande inconnue.") : new JsonArray());
    }

    Object recap(Req r) {
        JsonArray refs = J.arr(r.body, "commandes"), dvs = J.arr(r.body, "numsDvTrain");
        JsonArray out = new JsonArray();
        for (int i = 0; i < refs.size(); i++) {
            Order o = orders.get(refs.get(i).getAsString());
            String dv = i < dvs.size() ? dvs.get(i).getAsString() : null;
            if (o == null || (o.dv != null && dv != null && !o.dv.equalsIgnoreCase(dv))) {
                out.add(J.o("refCommande", refs.get(i).getAsString(), "courses", new JsonArray(), "errors", errors("COMMANDE", "Commande inconnue.")));
                continue;
            }
            JsonArray courses = new JsonArray();
            for (JsonObject c : o.courses.values()) if (!"ANNULEE".equals(J.s(c, "etat"))) courses.add(c);
            out.add(J.o("refCommande", o.ref, "client", J.o("firstName", J.s(o.client, "firstname"), "lastName", J.s(o.client, "lastname"),
                    "civilite", J.s(o.client, "civilite"), "email", J.s(o.client, "email"), "navitaireCustomerNumber", J.s(o.client, "navitaireCustomerNumber")),
                    "courses", courses, "errors", new JsonArray()));
        }
        if (out.size() == 0) throw new Fail("Aucune commande de taxi.");
        return J.o("commandes", out, "errors", new JsonArray());
    }
}
