// Sales, bookings, seats, options, after-sale changes, tickets and payment pages of the backend stand-in.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Backend.Resp;
import backend.Rail.SeatDef;
import backend.Rail.Train;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Bookings {

    static final class Pax {
        int no;
        String type = "ADT", title = "M", nom = "TBA", prenom = "TBA";
        long dob;
    }

    static final class Svc {
        String code, idCommande, idCourse;
        int pax;
        double amount;
    }

    static final class Leg {
        int dir, train, cls, fareType, ambiance;
        String from, to;
        long day;
        double unit;
        String bus; // the bus station of an end-to-end journey (the train runs to or from its transfer station), else null
        double busUnit;
        Integer satisfaction;
        List<SeatDef> seats = new ArrayList<>();
        List<Svc> svcs = new ArrayList<>();
        JsonArray messages = new JsonArray(); // MessageToDisplays of the leg (from the data set)

        Leg copy() {
            Leg c = new Leg();
            c.dir = dir; c.train = train; c.cls = cls; c.fareType = fareType; c.ambiance = ambiance;
            c.from = from; c.to = to; c.day = day; c.unit = unit; c.satisfaction = satisfaction;
            c.bus = bus; c.busUnit = busUnit;
            c.seats = new ArrayList<>(seats);
            c.svcs = new ArrayList<>(svcs);
            c.messages = messages;
            return c;
        }
    }

    static final class Charge {
        String code, desc;
        double amount;
        Integer pax;
    }

    static final class Payment {
        double amount;
        int type;
        String code, libelle;
        long date;
    }

    static final class Booking {
        String dv, email, token, customer;
        boolean confirmed;
        long created, modified, grace, touched;
        int infants;
        List<Pax> pax = new ArrayList<>();
        JsonObject contact = new JsonObject();
        List<Leg> legs = new ArrayList<>();
        List<Charge> charges = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
        JsonArray messages = new JsonArray(); // MessageToDisplays of the booking (from the data set)
        boolean externalPayment = true; // ExternalPaymentAuthorized: false leaves the upsell out

        Booking copy() {
            Booking c = new Booking();
            c.dv = dv; c.email = email; c.token = token; c.customer = customer; c.confirmed = confirmed;
            c.created = created; c.modified = modified; c.grace = grace; c.touched = touched; c.infants = infants;
            c.pax = pax; c.contact = contact; c.payments = payments;
            c.messages = messages; c.externalPayment = externalPayment;
            for (Leg l : legs) c.legs.add(l.copy());
            c.charges = new ArrayList<>(charges);
            return c;
        }

        Leg leg(int dir) {
            for (Leg l : legs) if (l.dir == dir) return l;
            return null;
        }
    }

    final Backend app;
    final Rail rail;
    final Cabs cabs;
    final Map<String, Booking> all = new LinkedHashMap<>();
    final Map<String, Booking> drafts = new LinkedHashMap<>();
    private int cacheIds = 1000;

    Bookings(Backend app) {
        this.app = app;
        this.rail = app.rail;
        this.cabs = new Cabs(this);
    }

    static long now() {
        return Instant.now().getEpochSecond();
    }

    /** Bumps DateModification (strictly, so that the app fetches the tickets again). */
    private static void changed(Booking b) {
        b.modified = Math.max(now(), b.modified + 1);
    }

    // ---------------------------------------------------------------- inventory

    private boolean alive(Booking b) {
        return b.confirmed || now() - b.touched < J.l(app.data, "sessionMinutes") * 60;
    }

    private List<Booking> holders() {
        all.values().removeIf(b -> !alive(b));
        List<Booking> out = new ArrayList<>(all.values());
        drafts.values().removeIf(d -> now() - d.touched >= J.l(app.data, "sessionMinutes") * 60);
        out.addAll(drafts.values());
        return out;
    }

    /** Seats held or sold on a train that day, except those of one booking. */
    Set<String> taken(int train, long day, String exceptDv) {
        Set<String> out = new HashSet<>();
        for (Booking b : holders()) {
            if (b.dv.equals(exceptDv)) continue;
            for (Leg l : b.legs) if (l.train == train && l.day == day) for (SeatDef s : l.seats) out.add(s.id());
        }
        return out;
    }

    private int promoUsed(int train, long day, int cls, String exceptDv) {
        Set<String> seats = new HashSet<>();
        for (Booking b : holders()) {
            if (b.dv.equals(exceptDv)) continue;
            for (Leg l : b.legs) if (l.train == train && l.day == day && l.cls == cls && l.fareType == 2) for (SeatDef s : l.seats) seats.add(s.id());
        }
        return seats.size();
    }

    private int ssrSold(int train, long day, String code, String exceptDv) {
        Map<String, Booking> byDv = new LinkedHashMap<>();
        for (Booking b : holders()) if (!b.dv.equals(exceptDv)) byDv.put(b.dv, b);
        int n = 0;
        for (Booking b : byDv.values()) for (Leg l : b.legs) if (l.train == train && l.day == day) for (Svc s : l.svcs) if (s.code.equals(code)) n++;
        return n;
    }

    private int free(int train, long day, int cls, String exceptDv) {
        Set<String> t = taken(train, day, exceptDv);
        int n = 0, decks = rail.decks(train);
        for (SeatDef s : rail.seats) if (s.cls == cls && s.deck <= decks && !t.contains(s.id())) n++;
        return n;
    }

    /** Picks n free seats of a class, in the wanted ambiance if possible, side by side if possible. */
    private List<SeatDef> pick(int train, long day, int cls, int n, int ambiance, String exceptDv) {
        Set<String> t = taken(train, day, exceptDv);
        String want = ambiance == 1 ? "IDZAP" : "IDZEN";
        List<SeatDef> wanted = new ArrayList<>(), other = new ArrayList<>();
        int decks = rail.decks(train);
        for (SeatDef s : rail.seats) if (s.cls == cls && s.deck <= decks && !t.contains(s.id())) (s.ambiance.equals(want) ? wanted : other).add(s);
        if (wanted.size() + other.size() < n) return null;
        Map<String, List<SeatDef>> byDeck = new LinkedHashMap<>();
        for (SeatDef s : wanted) byDeck.computeIfAbsent(s.coach + "/" + s.deck, k -> new ArrayList<>()).add(s);
        for (List<SeatDef> deck : byDeck.values()) if (deck.size() >= n) return new ArrayList<>(deck.subList(0, n));
        List<SeatDef> out = new ArrayList<>(wanted.subList(0, Math.min(n, wanted.size())));
        out.addAll(other.subList(0, n - out.size()));
        return out;
    }

    // ---------------------------------------------------------------- money

    static double ticketTotal(Booking b) {
        double t = 0;
        for (Leg l : b.legs) t += l.unit * l.seats.size();
        return t;
    }

    static double total(Booking b) {
        double t = ticketTotal(b);
        for (Leg l : b.legs) for (Svc s : l.svcs) t += s.amount;
        for (Leg l : b.legs) if (l.bus != null) t += l.busUnit * l.seats.size();
        for (Charge c : b.charges) t += c.amount;
        return J.round2(t);
    }

    static double paid(Booking b) {
        double p = 0;
        for (Payment x : b.payments) p += x.amount;
        return J.round2(p);
    }

    static double balance(Booking b) {
        return J.round2(total(b) - paid(b));
    }

    JsonObject sum(Booking b) {
        double[] byType = new double[4], refunds = new double[4];
        JsonArray list = new JsonArray();
        for (Payment p : b.payments) {
            if (p.amount >= 0) byType[p.type] += p.amount;
            else refunds[p.type] -= p.amount;
            list.add(J.o("Amount", p.amount, "Type", p.type, "Code", p.code, "Date", p.date, "Libelle", p.libelle));
        }
        JsonArray charges = new JsonArray();
        for (Charge c : b.charges) charges.add(charge(c));
        Accounts.Account acc = app.accounts.byCustomer(b.customer);
        return J.o("TotalCost", total(b), "BalanceDue", balance(b), "CreditShellAmount", acc == null ? 0.0 : acc.credit,
                "PaymentByCard", J.round2(byType[1]), "PaymentByCreditShell", J.round2(byType[2]), "PaymentByVoucher", J.round2(byType[3]),
                "PaymentByOthers", J.round2(byType[0]), "RefundByCard", J.round2(refunds[1]), "RefundByCreditShell", J.round2(refunds[2]),
                "RefundByOthers", J.round2(refunds[0]), "RefundByVoucher", J.round2(refunds[3]), "PaymentList", list, "Charges", charges);
    }

    private static JsonObject charge(Charge c) {
        return J.o("Amount", c.amount, "Description", c.desc, "Details", c.desc, "FeeCode", c.code, "PassengerNumber", c.pax);
    }

    private static Charge newCharge(String code, String desc, double amount, Integer pax) {
        Charge c = new Charge();
        c.code = code; c.desc = desc; c.amount = amount; c.pax = pax;
        return c;
    }

    private static Payment newPayment(double amount, int type, String code, String libelle) {
        Payment p = new Payment();
        p.amount = J.round2(amount); p.type = type; p.code = code; p.libelle = libelle; p.date = now();
        return p;
    }

    // ---------------------------------------------------------------- search

    /** Counts ADT, CHD12, CHD4, KNEE from the passenger list (element key names are not fixed: a string code and a number). */
    static int[] counts(JsonArray passengers) {
        int[] n = new int[4];
        for (JsonElement e : passengers) {
            String code = null;
            int count = 0;
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (!m.getValue().isJsonPrimitive()) continue;
                if (m.getValue().getAsJsonPrimitive().isNumber()) count = m.getValue().getAsInt();
                else code = m.getValue().getAsString();
            }
            int i = code == null ? -1 : List.of("ADT", "CHD12", "CHD4", "KNEE").indexOf(code.toUpperCase());
            if (i >= 0) n[i] += count;
        }
        return n;
    }

    private void checkStations(String from, String to) {
        if (!rail.stations.containsKey(from) || !rail.stations.containsKey(to) || from.equals(to)) {
            throw new Fail("Trajet inconnu : " + from + " - " + to + ".");
        }
    }

    private JsonArray prices(Train t, String from, String to, long day, int seated, Booking own, int dir) {
        JsonArray out = new JsonArray();
        String dv = own == null ? null : own.dv;
        Leg booked = own == null ? null : own.leg(dir);
        for (int cls = 2; cls >= 1; cls--) {
            int free = free(t.no, day, cls, dv);
            if (free < seated) continue;
            for (int fare = 1; fare <= 2; fare++) {
                JsonObject rule = rail.fareRule(cls, fare);
                if (rule == null) continue;
                int avail = fare == 2 ? Math.min(free, J.i(rule, "quota") - promoUsed(t.no, day, cls, dv)) : free;
                if (avail < seated) continue;
                boolean valorisable = booked != null && booked.train == t.no && booked.day == day && booked.cls == 2 && cls == 1;
                out.add(J.o("Amount", rail.fare(cls, fare, from, to), "AvailablePaxCount", avail, "FareSellKey", cls + "~" + fare,
                        "FareType", fare, "TravelClass", cls, "IsValorisable", valorisable));
            }
        }
        return out;
    }

    private JsonArray trainsOfDay(String from, String to, long day, long minimal, int seated, Booking own, int dir) {
        if (rail.bus(from) != null || rail.bus(to) != null) return busTrainsOfDay(from, to, day, minimal, seated, own, dir);
        JsonArray trains = new JsonArray();
        for (Train t : rail.between(from, to, day)) {
            long dep = Rail.at(t, from, day);
            if (dep < minimal) continue;
            String key = t.no + "~" + from + "~" + to + "~" + day;
            trains.add(J.o("JourneySellKey", key, "SegmentSellKey", "S~" + key, "FlightNo", t.no, "DepartureTime", dep,
                    "ArrivalTime", Rail.at(t, to, day), "TransfertStart", 0, "TransferEnd", 0, "EquipmentType", J.s(rail.equipment(t.no), "type"),
                    "Prices", prices(t, from, to, day, seated, own, dir)));
        }
        return trains;
    }

    /** The trains between Paris and a bus station's transfer station, each with its bus: times of both parts and the bus fare in its prices. */
    private JsonArray busTrainsOfDay(String from, String to, long day, long minimal, int seated, Booking own, int dir) {
        boolean fromParis = rail.bus(to) != null;
        JsonObject bus = rail.bus(fromParis ? to : from);
        JsonArray out = new JsonArray();
        if (!(fromParis ? from : to).equals("PAR")) return out; // a bus station is served from Paris only
        for (JsonElement e : trainsOfDay(rail.trainEnd(from), rail.trainEnd(to), day, Long.MIN_VALUE, seated, own, dir)) {
            JsonObject t = e.getAsJsonObject();
            long train = J.l(t, fromParis ? "ArrivalTime" : "DepartureTime");
            long[] ride = Rail.busTimes(bus, fromParis, train);
            t.addProperty(fromParis ? "TransferEnd" : "TransfertStart", train);
            t.addProperty(fromParis ? "TransfertStart" : "DepartureTime", ride[0]);
            t.addProperty(fromParis ? "ArrivalTime" : "TransferEnd", ride[1]);
            if (J.l(t, "DepartureTime") < minimal) continue;
            for (JsonElement p : J.arr(t, "Prices")) p.getAsJsonObject().addProperty("Amount", J.round2(J.d(p.getAsJsonObject(), "Amount") + J.d(bus, "fare")));
            out.add(t);
        }
        return out;
    }

    /** Marks a route header end-to-end when one end is a bus station (the station types as numbers, or as the best prices' texts). */
    private void endToEnd(JsonObject h, String from, String to, boolean typesAsText) {
        JsonObject bus = rail.bus(from) != null ? rail.bus(from) : rail.bus(to);
        if (bus == null) return;
        String via = J.s(bus, "via");
        h.addProperty("EndToEnd", true);
        h.addProperty("DisplayLabel", J.s(bus, "label"));
        h.add("DepartureStationType", J.v(rail.bus(from) != null ? (typesAsText ? "Bus" : 2) : (typesAsText ? "train" : 1)));
        h.add("ArrivalStationType", J.v(rail.bus(to) != null ? (typesAsText ? "Bus" : 2) : (typesAsText ? "train" : 1)));
        h.addProperty("TransferStationCode", via);
        h.addProperty("TransferStationLabel", rail.name(via));
        h.add("TransferStationType", J.v(typesAsText ? "train" : 1));
    }

    private JsonObject routeHeader(String from, String to) {
        return J.o("CacheID", ++cacheIds, "EndToEnd", false, "Co2Emission", J.round2(rail.km(from, to) * J.d(app.data, "co2PerKm")), "DisplayLabel", "",
                "DepartureStationCode", from, "DepartureStationLabel", rail.name(from), "DepartureStationType", 1,
                "ArrivalStationCode", to, "ArrivalStationLabel", rail.name(to), "ArrivalStationType", 1,
                "TransferStationCode", "", "TransferStationLabel", "", "TransferStationType", 0);
    }

    private int seatedFor(JsonObject body, Booking own) {
        int[] n = counts(J.arr(body, J.has(body, "Passengers") ? "Passengers" : "RawPassengers"));
        int seated = n[0] + n[1] + n[2];
        return seated > 0 ? seated : own != null && !own.legs.isEmpty() ? own.legs.get(0).seats.size() : 1;
    }

    private Booking ownFor(JsonObject body) {
        String dv = J.s(body, "RecordLocator");
        return dv == null || dv.isEmpty() ? null : all.get(dv.toUpperCase());
    }

    Object daysAvailability(Req r) {
        app.session(r, null);
        JsonObject b = r.body;
        String from = J.s(b, "DepartureStationCode"), to = J.s(b, "ArrivalStationCode");
        checkStations(from, to);
        Booking own = ownFor(b);
        int seated = seatedFor(b, own), dir = J.b(b, "IsReturnTrip") ? 1 : 0;
        long key = Math.floorDiv(J.l(b, "SelectedDate") + 7200, 86400) * 86400, minimal = Rail.toFloat(J.l(b, "MinimalDate"));
        JsonObject out = routeHeader(from, to);
        endToEnd(out, from, to, false);
        JsonArray days = new JsonArray();
        for (int i = 0; i < 7; i++) {
            long day = key + i * 86400L;
            if (i > 0 && day > Rail.today() + rail.horizon * 86400L) break;
            days.add(J.o("JourneyDate", day, "Trains", trainsOfDay(from, to, day, minimal, seated, own, dir)));
        }
        out.add("Journees", days);
        return out;
    }

    Object dayAvailability(Req r) {
        JsonObject out = (JsonObject) daysAvailability(r);
        JsonObject first = out.remove("Journees").getAsJsonArray().get(0).getAsJsonObject();
        out.add("JourneyDate", first.get("JourneyDate"));
        out.add("Trains", first.get("Trains"));
        return out;
    }

    Object bestPrices(Req r) {
        app.session(r, null);
        JsonObject b = r.body;
        String from = J.s(b, "DepartureStationCode"), to = J.s(b, "ArrivalStationCode");
        checkStations(from, to);
        Booking own = ownFor(b);
        int seated = seatedFor(b, own), dir = J.b(b, "IsReturnTrip") ? 1 : 0, page = J.i(b, "PageNumber");
        long minimal = Math.max(Rail.toFloat(J.l(b, "MinimalDate")), Rail.nowFloat()), minDay = Rail.dayKey(minimal);
        long selected = Math.floorDiv(J.l(b, "SelectedDate") + 7200, 86400) * 86400;
        long start = selected + (page * 7L - 3) * 86400;
        JsonArray prices = new JsonArray();
        for (int i = 0; i < 7; i++) {
            long day = start + i * 86400L;
            if (day < minDay) continue;
            prices.add(J.o("Date", day, "Price", bestPrice(from, to, day, minimal, seated, own, dir)));
        }
        if (prices.size() == 0) prices.add(J.o("Date", minDay, "Price", bestPrice(from, to, minDay, minimal, seated, own, dir)));
        JsonObject h = routeHeader(from, to);
        JsonObject out = J.o("DepartureStationCode", from, "DepartureStationLabel", rail.name(from), "DepartureStationType", "train",
                "ArrivalStationCode", to, "ArrivalStationLabel", rail.name(to), "ArrivalStationType", "train",
                "Co2Emission", h.get("Co2Emission"), "DisplayLabel", "", "EndToEnd", false, "TransferStationCode", "",
                "TransferStationLabel", "", "TransferStationType", "", "Prices", prices);
        endToEnd(out, from, to, true);
        return out;
    }

    private double bestPrice(String from, String to, long day, long minimal, int seated, Booking own, int dir) {
        JsonArray trains = trainsOfDay(from, to, day, minimal, seated, own, dir);
        if (trains.size() == 0) return -2;
        double best = -1;
        for (JsonElement t : trains) for (JsonElement p : J.arr(t.getAsJsonObject(), "Prices")) {
            double a = J.d(p.getAsJsonObject(), "Amount");
            if (best < 0 || a < best) best = a;
        }
        return best;
    }

    Object calendar(Req r) {
        String from = r.q("departure"), to = r.q("arrival");
        checkStations(from, to);
        long today = Rail.today(), max = r.q("date_max") == null ? today + rail.horizon * 86400L : Rail.dayKey(Rail.toFloat(Long.parseLong(r.q("date_max"))));
        JsonArray out = new JsonArray(), back = new JsonArray();
        long minimal = Rail.nowFloat() + 7200;
        for (long day = today; day <= max; day += 86400) {
            if (trainsWithSeats(from, to, day, minimal)) out.add(J.o("DepartureDate", day));
            if ("true".equalsIgnoreCase(r.q("round_trip")) && trainsWithSeats(to, from, day, minimal)) back.add(J.o("DepartureDate", day));
        }
        return J.o("OutWardJourneys", out, "ReturnJourneys", back);
    }

    private boolean trainsWithSeats(String from, String to, long day, long minimal) {
        from = rail.trainEnd(from);
        to = rail.trainEnd(to);
        for (Train t : rail.between(from, to, day)) {
            if (Rail.at(t, from, day) >= minimal && (free(t.no, day, 1, null) > 0 || free(t.no, day, 2, null) > 0)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- sale

    private String newLocator() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 6; i++) s.append(chars.charAt(app.random.nextInt(chars.length())));
            if (!all.containsKey(s.toString())) return s.toString();
        }
    }

    /** A new leg from a TrajetDoReservationDTO, with seats held. */
    private Leg newLeg(JsonObject t, int dir, int seated, int ambiance, String exceptDv) {
        String[] k = J.s(t, "JourneySellKey", "").split("~");
        String[] f = J.s(t, "FareSellKey", "").split("~");
        if (k.length != 4 || f.length != 2) throw new Fail("Tarif inconnu, merci de relancer votre recherche.");
        Train train = rail.train(Integer.parseInt(k[0]));
        long day = Long.parseLong(k[3]);
        if (train == null || !rail.runs(train, day) || train.index(k[1]) < 0 || train.index(k[2]) <= train.index(k[1])) {
            throw new Fail("Ce train n'est plus proposé, merci de relancer votre recherche.");
        }
        Leg l = new Leg();
        l.dir = dir; l.train = train.no; l.from = k[1]; l.to = k[2]; l.day = day;
        l.cls = Integer.parseInt(f[0]); l.fareType = Integer.parseInt(f[1]); l.ambiance = ambiance;
        if (Rail.at(train, l.from, day) < Rail.nowFloat()) throw new Fail("Ce train est déjà parti.");
        JsonObject rule = rail.fareRule(l.cls, l.fareType);
        if (rule == null) throw new Fail("Tarif inconnu, merci de relancer votre recherche.");
        if (l.fareType == 2 && promoUsed(l.train, day, l.cls, exceptDv) + seated > J.i(rule, "quota")) {
            throw new Fail("Le tarif promo n'est plus disponible sur le train " + l.train + ".");
        }
        l.seats = pick(l.train, day, l.cls, seated, ambiance, exceptDv);
        if (l.seats == null) throw new Fail("Plus assez de places disponibles sur le train " + l.train + ".");
        l.unit = rail.fare(l.cls, l.fareType, l.from, l.to);
        if (J.b(t, "EndToEnd")) connect(l, J.s(t, "SSRCode"));
        return l;
    }

    /** Gives a leg the bus of a bus station if its train runs between Paris and that station's transfer station. */
    private void connect(Leg l, String busStation) {
        JsonObject bus = busStation == null ? null : rail.bus(busStation);
        String via = bus == null ? null : J.s(bus, "via");
        if (bus == null || !(l.from.equals("PAR") && l.to.equals(via) || l.from.equals(via) && l.to.equals("PAR"))) return;
        l.bus = busStation;
        l.busUnit = J.d(bus, "fare");
    }

    private static int ambiance(JsonObject pref) {
        return pref != null && J.i(pref, "AmbiantTag") == 1 ? 1 : 0;
    }

    Object doReservation(Req r) {
        String token = app.session(r, null);
        JsonObject b = r.body;
        int[] n = counts(J.arr(b, "RawPassengers"));
        int seated = n[0] + n[1] + n[2];
        if (seated == 0 || n[3] > n[0]) throw new Fail("Composition de passagers invalide.");
        all.values().removeIf(x -> !x.confirmed && token.equals(x.token));
        Booking bk = new Booking();
        bk.dv = newLocator();
        bk.token = token;
        bk.customer = J.s(b, "NavitaireCustomerNumber");
        bk.created = bk.modified = bk.touched = now();
        bk.infants = n[3];
        for (int i = 0; i < seated; i++) {
            Pax p = new Pax();
            p.no = i;
            p.type = i < n[0] ? (i < n[3] ? "BAB" : "ADT") : "CHD";
            bk.pax.add(p);
        }
        JsonArray trajets = J.arr(b, "Trajet");
        for (int i = 0; i < trajets.size(); i++) {
            JsonObject pref = J.obj(b, i == 0 ? "DefaultAllerSeatPreference" : "DefaultRetourSeatPreference");
            bk.legs.add(newLeg(trajets.get(i).getAsJsonObject(), i, seated, ambiance(pref), bk.dv));
        }
        if (bk.legs.isEmpty()) throw new Fail("Aucun trajet choisi.");
        all.put(bk.dv, bk);
        return reservationReply(bk, trajets, true);
    }

    private JsonObject reservationReply(Booking b, JsonArray trajets, boolean withSsr) {
        JsonArray go = soldable(b, b.leg(0)), back = b.leg(1) == null ? null : soldable(b, b.leg(1));
        JsonArray echo = new JsonArray();
        for (int i = 0; i < trajets.size(); i++) {
            JsonObject t = J.copy(trajets.get(i).getAsJsonObject());
            t.add("SoldableSSRs", i == 0 ? go : back == null ? new JsonArray() : back);
            echo.add(t);
        }
        return J.o("PassengerCount", b.pax.size(), "RecordLocator", b.dv, "ReservationCacheId", ++cacheIds,
                "AllerSeatPlacement", placements(b, b.leg(0)), "RetourSeatPlacement", placements(b, b.leg(1)), "BookingSum", sum(b),
                "Trajet", echo, "GoSoldableSSRs", withSsr ? go : null, "ReturnSoldableSSRs", withSsr ? back : null);
    }

    private JsonArray placements(Booking b, Leg l) {
        JsonArray out = new JsonArray();
        if (l == null) return out;
        for (int i = 0; i < l.seats.size(); i++) {
            SeatDef s = l.seats.get(i);
            Pax p = b.pax.get(i);
            out.add(J.o("PassengerID", (long) Math.abs(b.dv.hashCode()) * 10 + i, "PassengerNumber", p.no, "PassengerType", p.type,
                    "SeatPreference", J.o("AmbiantTag", s.ambiance.equals("IDZAP") ? 1 : 0, "WindowTag", s.window ? 0 : 1),
                    "DeckLevel", s.deck, "SeatNumber", s.number, "VoitureNumber", s.coach, "TravelClass", s.cls));
        }
        return out;
    }

    private JsonObject catalogue(String code) {
        for (JsonElement c : J.arr(app.data, "ssrCategories")) {
            for (JsonElement s : J.arr(c.getAsJsonObject(), "SSRActifs")) if (J.s(s.getAsJsonObject(), "Code").equals(code)) return s.getAsJsonObject();
        }
        return null;
    }

    private JsonArray soldable(Booking b, Leg l) {
        JsonArray out = new JsonArray();
        if (l == null) return out;
        int id = 0;
        for (JsonElement c : J.arr(app.data, "ssrCategories")) {
            for (JsonElement x : J.arr(c.getAsJsonObject(), "SSRActifs")) {
                JsonObject s = x.getAsJsonObject();
                String code = J.s(s, "Code");
                int mine = 0;
                for (Svc v : l.svcs) if (v.code.equals(code)) mine++;
                int limit = J.i(s, "stock") - ssrSold(l.train, l.day, code, b.dv);
                id++;
                if (limit <= 0 && mine == 0) continue;
                out.add(J.o("Amount", J.d(s, "UnitPrice"), "Code", code, "CodeNest", J.s(s, "CodeNest"), "SSRLid", id, "SSRSold", mine,
                        "SellLimit", Math.max(limit, mine), "SellLimitByPax", J.i(s, "NbMaxPerPax"), "AfterSellNotCompatibleSSRList", J.arr(s, "notCompatible"),
                        "ForbiddenAmbiants", J.arr(s, "forbiddenAmbiants")));
            }
        }
        return out;
    }

    /** Replaces the options of the legs named in a SellServicesSendDTO, checking codes and limits. */
    private void applyServices(Booking b, JsonObject sell) {
        for (int dir = 0; dir < 2; dir++) {
            String key = dir == 0 ? "AllerServiceList" : "RetourServiceList";
            if (!J.has(sell, key)) continue;
            Leg l = b.leg(dir);
            if (l == null) throw new Fail("Pas de trajet retour sur ce dossier.");
            List<Svc> svcs = new ArrayList<>();
            Map<String, Integer> perCode = new TreeMap<>(), perPax = new TreeMap<>();
            for (JsonElement e : J.arr(sell, key)) {
                JsonObject o = e.getAsJsonObject();
                String code = J.s(o, "CodeSSR");
                JsonObject cat = catalogue(code);
                int pax = J.i(o, "Passenger");
                if (cat == null) throw new Fail("Option inconnue : " + code + ".");
                if (pax < 0 || pax >= l.seats.size()) throw new Fail("Passager inconnu pour l'option " + J.s(cat, "Libelle") + ".");
                if (J.arr(cat, "forbiddenAmbiants").contains(J.v(l.seats.get(pax).ambiance.equals("IDZAP") ? 1 : 0))) {
                    throw new Fail("L'option " + J.s(cat, "Libelle") + " n'est pas possible dans cette ambiance.");
                }
                perCode.merge(code, 1, Integer::sum);
                if (perPax.merge(code + "/" + pax, 1, Integer::sum) > J.i(cat, "NbMaxPerPax")) {
                    throw new Fail("Pas plus de " + J.i(cat, "NbMaxPerPax") + " « " + J.s(cat, "Libelle") + " » par passager.");
                }
                Svc s = new Svc();
                s.code = code;
                s.pax = pax;
                s.amount = code.startsWith("CAB") ? J.d(o, "Amount") : J.d(cat, "UnitPrice");
                for (Svc old : l.svcs) {
                    if (old.code.equals(code) && old.idCourse != null) {
                        s.idCommande = old.idCommande;
                        s.idCourse = old.idCourse;
                    }
                }
                svcs.add(s);
            }
            for (Map.Entry<String, Integer> e : perCode.entrySet()) {
                if (e.getValue() > J.i(catalogue(e.getKey()), "stock") - ssrSold(l.train, l.day, e.getKey(), b.dv)) {
                    throw new Fail("Plus assez de « " + J.s(catalogue(e.getKey()), "Libelle") + " » disponibles sur le train " + l.train + ".");
                }
            }
            l.svcs = svcs;
        }
    }

    /** Pending (unpaid) booking of a sale, or failure. */
    private Booking pending(String dv) {
        Booking b = dv == null ? null : all.get(dv.toUpperCase());
        if (b == null || !alive(b)) throw new Fail("Dossier " + dv + " inconnu ou expiré.");
        b.touched = now();
        return b;
    }

    Object sellServices(Req r) {
        app.session(r, null);
        Booking b = pending(J.s(r.body, "RecordLocator"));
        Booking target = drafts.containsKey(b.dv) ? drafts.get(b.dv) : b;
        if (b.confirmed && target == b) throw new Fail("Dossier déjà réglé : passez par la modification des options.");
        applyServices(target, r.body);
        return sum(target);
    }

    Object seatAvailability(Req r) {
        app.session(r, J.s(r.body, "Signature"));
        Booking b = view(pending(J.s(r.body, "ResourceLocator")).dv);
        Leg go = b.leg(0), back = b.leg(1);
        return J.o("AllerEquipmentInfos", J.a(equipment(b, go.train, go.day, go.cls)),
                "RetourEquipmentInfos", back == null ? null : J.a(equipment(b, back.train, back.day, back.cls)));
    }

    /** Coaches of a train that day with live occupancy (first class first, second class last). */
    JsonObject equipment(Booking b, int train, long day, int cls) {
        Set<String> t = b == null ? new HashSet<>() : taken(train, day, null);
        JsonArray comps = new JsonArray();
        int seq = 0, classFree = 0;
        JsonObject eq = rail.equipment(train);
        for (Map.Entry<Integer, int[]> c : rail.coachGrid.entrySet()) {
            int coach = c.getKey(), width = c.getValue()[1], length = c.getValue()[2];
            for (int deck = 1; deck <= J.i(eq, "decks"); deck++) {
                JsonArray seats = new JsonArray();
                int free = 0;
                String amb = null;
                for (SeatDef s : rail.seats) {
                    if (s.coach != coach || s.deck != deck) continue;
                    boolean isFree = !t.contains(s.id());
                    if (isFree) free++;
                    amb = s.ambiance;
                    seats.add(J.o("SeatDesignator", String.valueOf(s.number), "X", s.x, "Y", s.y, "Width", 1, "Height", 1, "SeatAngle", s.y % 2 == 0 ? 0 : 180,
                            "AISLE", s.aisle, "WINDOW", s.window, "AMBIANCE", s.ambiance, "Assignable", true, "GUNITID", "", "SENS", s.y % 2 == 0,
                            "SeatAvailability", isFree ? 5 : 1, "TravelClass", s.cls, "SeatType", "NS"));
                }
                seats.add(J.o("SeatDesignator", "", "X", 1, "Y", 1, "Width", 2, "Height", 1, "SeatAngle", 0, "AMBIANCE", amb, "Assignable", false,
                        "GUNITID", deck == 1 ? "TOILETTE" : "BAGAGES", "SeatAvailability", 1, "TravelClass", c.getValue()[0], "SeatType", "GR"));
                if (c.getValue()[0] == cls) classFree += free;
                comps.add(J.o("CompartmentDesignator", String.valueOf(coach), "Deck", deck, "Class", c.getValue()[0], "Width", width, "Length", length,
                        "Orientation", 0, "Sequence", ++seq, "Ambiance", amb, "AvailableUnits", free, "SeatList", seats));
            }
        }
        return J.o("Name", J.s(eq, "type"), "IsClassFull", b != null && classFree == 0, "CompartmentInfoList", comps);
    }

    Object assignSeat(Req r) {
        app.session(r, null);
        Booking real = pending(J.s(r.body, "RecordLocator")), b = view(real.dv);
        for (int dir = 0; dir < 2; dir++) {
            for (JsonElement e : J.arr(r.body, dir == 0 ? "AllerManualSeatPreference" : "RetourManualSeatPreference")) {
                JsonObject m = e.getAsJsonObject();
                Leg l = b.leg(dir);
                int pax = J.i(m, "PassengerNumber");
                SeatDef s = rail.seat(J.i(m, "VoitureNumberRequested"), J.i(m, "SeatNumberRequested"));
                if (l == null || pax < 0 || pax >= l.seats.size()) throw new Fail("Passager inconnu.");
                if (s == null || s.cls != l.cls || s.deck > rail.decks(l.train) || taken(l.train, l.day, b.dv).contains(s.id()) || (l.seats.contains(s) && l.seats.get(pax) != s)) {
                    throw new Fail("UNABLE TO HOLD THE REQUESTED SEATS");
                }
                l.seats.set(pax, s);
                if (b == real && real.confirmed) changed(real);
            }
        }
        return J.o("AllerSeatPlacement", placements(b, b.leg(0)), "RetourSeatPlacement", placements(b, b.leg(1)));
    }

    Object addContactInfos(Req r) {
        app.session(r, null);
        JsonObject body = r.body, info = J.obj(body, "BookingContactInfo");
        Booking b = pending(J.s(body, "RecordLocator"));
        if (b.confirmed) throw new Fail("Dossier déjà réglé.");
        String email = J.s(info, "Email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Adresse e-mail invalide.");
        JsonObject owner = J.obj(info, "Owner");
        if (owner == null || J.s(owner, "Nom", "").trim().isEmpty()) throw new Fail("Nom de l'acheteur manquant.");
        if (!J.b(body, "RemovePassengerInfos")) {
            Set<String> names = new HashSet<>();
            for (JsonElement e : J.arr(body, "Passengers")) {
                JsonObject p = e.getAsJsonObject();
                int no = J.i(p, "NumeroPassager");
                if (no < 0 || no >= b.pax.size()) throw new Fail("Passager inconnu.");
                if (!names.add((J.s(p, "NomPassager") + "/" + J.s(p, "PrenomPassager")).toUpperCase())) throw new Fail("Deux passagers portent le même nom.");
                setPax(b.pax.get(no), p);
            }
        }
        b.email = email.trim();
        b.contact = info;
        String cust = J.s(body, "NavitaireCustomerNumber");
        if (cust != null) b.customer = cust;
        return true;
    }

    private static void setPax(Pax x, JsonObject p) {
        x.title = J.s(p, "Title", x.title);
        x.nom = J.s(p, "NomPassager", x.nom).trim().toUpperCase();
        x.prenom = J.s(p, "PrenomPassager", x.prenom).trim();
        x.dob = Math.round(J.l(p, "DOB") / 86400.0) * 86400;
        if (J.has(p, "PassengerType")) x.type = J.s(p, "PassengerType");
    }

    // ---------------------------------------------------------------- retrieval

    private Booking confirmed(String dv, String email) {
        Booking b = dv == null ? null : all.get(dv.trim().toUpperCase());
        if (b == null || !b.confirmed || email == null || !email.trim().equalsIgnoreCase(b.email)) {
            throw new Fail("Aucun dossier ne correspond à cette référence et cet e-mail.");
        }
        return b;
    }

    Object getBooking(Req r) {
        JsonObject q = r.body;
        String dv = J.s(q, "RecordLocator");
        if (dv != null && J.has(q, "Email")) return dto(confirmed(dv, J.s(q, "Email")));
        if (dv != null) {
            Booking b = all.get(dv.trim().toUpperCase());
            String last = J.s(q, "PaxLastName", ""), first = J.s(q, "PaxFirstName", "");
            if (b != null && b.confirmed) for (Pax p : b.pax) {
                if (p.nom.equalsIgnoreCase(last.trim()) && (first.isEmpty() || p.prenom.equalsIgnoreCase(first.trim()))) return dto(b);
            }
            throw new Fail("Aucun dossier ne correspond à cette référence et ce passager.");
        }
        String email = J.s(q, "Email", ""), from = J.s(q, "DepartureStationCode"), to = J.s(q, "ArrivalstationCode");
        long day = Rail.dayKey(Rail.toFloat(J.l(q, "DepartureDate")));
        for (Booking b : all.values()) {
            if (!b.confirmed || !email.trim().equalsIgnoreCase(b.email)) continue;
            for (Leg l : b.legs) if (l.from.equalsIgnoreCase(from) && l.to.equalsIgnoreCase(to) && l.day == day) return dto(b);
        }
        throw new Fail("Aucun dossier ne correspond à ce voyage et cet e-mail.");
    }

    Object getBookingByDv(Req r) {
        return dto(confirmed(r.rest, r.q("emailAssocie")));
    }

    Object getBillets(Req r) {
        Booking b = confirmed(r.rest, r.q("emailAssocie"));
        JsonArray legs = new JsonArray();
        for (Leg l : b.legs) {
            Train t = rail.train(l.train);
            legs.add(J.o("NumeroTrain", l.train, "CodeGareDepart", l.from, "LibelleGareDepart", rail.name(l.from), "CodeGareArrivee", l.to,
                    "LibelleGareArrivee", rail.name(l.to), "DateTrajet", Rail.at(t, l.from, l.day), "DateArrivee", Rail.at(t, l.to, l.day),
                    "TravelClassCodeTrans", l.cls == 1 ? "first" : "second", "Services", services(l), "TrajetDirection", l.dir == 0 ? "ALLER" : "RETOUR",
                    "InfosBillet", tickets(b, l, true)));
        }
        return J.o("NumeroDV", b.dv, "EmailAssocie", b.email, "DateCreated", b.created, "DateObselete", obsolete(b), "ClientInfo", clientInfo(b),
                "EmbarquementTrajet", legs);
    }

    private long obsolete(Booking b) {
        long last = 0;
        for (Leg l : b.legs) last = Math.max(last, Rail.at(rail.train(l.train), l.to, l.day));
        return last + 86400;
    }

    private JsonObject clientInfo(Booking b) {
        JsonObject o = J.obj(b.contact, "Owner");
        String title = J.s(o, "Title", "M");
        return J.o("Title", title, "Civilite", "Mme".equalsIgnoreCase(title) ? 1 : 0, "DOB", J.l(o, "DOB"), "Nom", J.s(o, "Nom", ""),
                "Prenom", J.s(o, "Prenom", ""), "PassengerType", "ADT", "Email", b.email);
    }

    private JsonArray tickets(Booking b, Leg l, boolean withCode) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < l.seats.size(); i++) {
            SeatDef s = l.seats.get(i);
            Pax p = b.pax.get(i);
            String code = withCode ? Base64.getEncoder().encodeToString(Backend.qr(b.dv + "|" + l.train + "|" + LocalDate.ofEpochDay(l.day / 86400)
                    + "|" + l.from + "-" + l.to + "|C" + s.coach + "|P" + s.number + "|" + p.nom + " " + p.prenom, 6)) : "";
            out.add(J.o("NumeroPassager", p.no, "Title", p.title, "NomPassager", p.nom, "PrenomPassager", p.prenom, "DOB", p.dob,
                    "PassengerType", p.type, "Prix", l.unit, "NumeroVoiture", s.coach, "NumeroPlace", s.number, "DeckLevel", s.deck,
                    "DoubleDeckTrain", rail.decks(l.train) > 1, "Ambiance", s.ambiance, "Window", s.window, "Aisle", s.aisle, "Billet", code, "BilletUrl", ""));
        }
        return out;
    }

    private JsonArray services(Leg l) {
        Map<String, List<Svc>> byCode = new LinkedHashMap<>();
        for (Svc s : l.svcs) byCode.computeIfAbsent(s.code, k -> new ArrayList<>()).add(s);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<Svc>> e : byCode.entrySet()) {
            double totalAmount = 0;
            Map<Integer, Integer> perPax = new TreeMap<>();
            String cmd = null, course = null;
            for (Svc s : e.getValue()) {
                totalAmount += s.amount;
                perPax.merge(s.pax, 1, Integer::sum);
                if (s.idCourse != null) { cmd = s.idCommande; course = s.idCourse; }
            }
            JsonArray breakUp = new JsonArray();
            for (Map.Entry<Integer, Integer> p : perPax.entrySet()) breakUp.add(J.o("PassengerNo", p.getKey(), "Quantity", p.getValue()));
            JsonObject cat = catalogue(e.getKey());
            out.add(J.o("Code", e.getKey(), "Libelle", cat == null ? e.getKey() : J.s(cat, "Libelle"), "TotalAmount", J.round2(totalAmount),
                    "Quantite", e.getValue().size(), "IsSSR", false, "IdCommande", cmd, "IdCourse", course, "PassengerServiceBreakUp", breakUp));
        }
        if (l.bus != null) out.add(busService(l));
        return out;
    }

    /** The bus of an end-to-end leg as the app reads it: an SSR service (one per passenger) with its ride. */
    private JsonObject busService(Leg l) {
        JsonObject bus = rail.bus(l.bus);
        String via = J.s(bus, "via");
        boolean fromParis = l.to.equals(via);
        long[] ride = Rail.busTimes(bus, fromParis, Rail.at(rail.train(l.train), via, l.day));
        JsonArray breakUp = new JsonArray();
        for (int i = 0; i < l.seats.size(); i++) breakUp.add(J.o("PassengerNo", i, "Quantity", 1));
        long minutes = J.l(bus, "rideMinutes");
        return J.o("Code", l.bus, "Libelle", J.s(bus, "vehicleName"), "TotalAmount", J.round2(l.busUnit * l.seats.size()), "Quantite", l.seats.size(),
                "IsSSR", true, "IdCommande", null, "IdCourse", null, "PassengerServiceBreakUp", breakUp,
                "SSRObject", J.o("Code", l.bus, "DepartParis", fromParis, "STD", ride[0], "STA", ride[1], "ServiceDuration", String.format("%02dh%02d", minutes / 60, minutes % 60),
                        "DepartureName", rail.name(fromParis ? via : l.bus), "DestinationName", rail.name(fromParis ? l.bus : via),
                        "VehicleCode", J.s(bus, "vehicleCode"), "VehicleName", J.s(bus, "vehicleName"), "VehicleType", J.s(bus, "vehicleType")));
    }

    JsonObject dto(Booking b) {
        JsonArray legs = new JsonArray();
        long nowF = Rail.nowFloat(), deadline = J.l(app.data, "changeDeadlineMinutes") * 60;
        boolean personalisable = false;
        for (Leg l : b.legs) {
            Train t = rail.train(l.train);
            long dep = Rail.at(t, l.from, l.day), baa = dep - deadline;
            boolean open = nowF < baa;
            personalisable |= open;
            JsonArray charges = new JsonArray();
            for (Charge c : b.charges) charges.add(charge(c));
            String closed = open ? null : "Ce trajet ne peut plus être modifié (moins de " + deadline / 60 + " minutes avant le départ).";
            legs.add(J.o("NumeroTrain", l.train, "CodeGareDepart", l.from, "LibelleGareDepart", rail.name(l.from), "CodeGareArrivee", l.to,
                    "LibelleGareArrivee", rail.name(l.to), "CodeMacGareDepart", "", "CodeMacGareArrivee", "", "DateDepart", dep,
                    "DateArrivee", Rail.at(t, l.to, l.day), "DateBAA", baa, "TravelClassCodeTrans", l.cls == 1 ? "first" : "second",
                    "TrajetDirection", l.dir, "InfoPassagers", tickets(b, l, false), "Services", services(l), "IsOptionChangeAllowed", open,
                    "IsTicketExchangeAllowed", open, "OptionChangeErrorMessage", closed, "TicketExchangeErrorMessage", closed,
                    "Satisfaction", l.satisfaction, "Charges", charges, "MessageToDisplays", l.messages));
        }
        double bal = balance(b);
        return J.o("NumeroDV", b.dv, "EmailAssocie", b.email, "DateCreated", b.created, "DateModification", b.modified, "DateObselete", obsolete(b),
                "DateFinPeriodeGrace", b.grace, "ClientInfo", clientInfo(b), "Trajets", legs, "HasNegativeBalance", bal > 0.005,
                "BookingSum", sum(b), "ExternalPaymentAuthorized", b.externalPayment, "Personalisable", personalisable, "DossierConfirme", b.confirmed,
                "MessageToDisplays", b.messages, "ExchangeFee", J.i(app.data, "exchangeFee"));
    }

    List<JsonObject> listByAccount(Accounts.Account a) {
        List<JsonObject> out = new ArrayList<>();
        for (Booking b : all.values()) {
            if (b.confirmed && (a.number.equals(b.customer) || a.email.equalsIgnoreCase(b.email))) out.add(dto(b));
        }
        return out;
    }

    Object gemInfo(Req r) {
        Booking b = all.get(r.rest.toUpperCase());
        if (b == null || !b.confirmed) throw new Fail("Dossier " + r.rest + " inconnu.");
        Leg l = b.leg("true".equalsIgnoreCase(r.q("return")) ? 1 : 0);
        if (l == null) throw new Fail("Pas de trajet retour sur ce dossier.");
        Train t = rail.train(l.train);
        boolean all = "true".equalsIgnoreCase(r.q("includeIntermediateStations"));
        JsonArray stops = new JsonArray();
        for (int i = t.index(l.from); i <= t.index(l.to); i++) {
            String code = t.codes.get(i);
            if (!all && !code.equals(l.from) && !code.equals(l.to)) continue;
            long late = delay(l.train, l.day), at = Rail.at(t, code, l.day);
            stops.add(J.o("StationCode", code, "TrainStopDateTime", at, "DelayedTimeInMinutes", late,
                    "DelayedTime", late == 0 ? "" : java.time.LocalTime.ofSecondOfDay(Math.floorMod(at + late * 60, 86400)).toString(),
                    "Rails", String.valueOf(Math.floorMod(l.train * 7 + i * 3, 20) + 1), "State", 0, "TreatmentResult", 0));
        }
        return J.o("TreatmentResult", 0, "JourneyStationsInfo", stops);
    }

    /** Minutes late that the data set's {@code delays} give the train on that day (0 if on time), at each of its stops. */
    private long delay(int train, long day) {
        for (JsonElement x : J.arr(app.data, "delays")) {
            JsonObject d = x.getAsJsonObject();
            if (J.i(d, "train") == train && Rail.today() + J.l(d, "dayOffset") * 86400 == day) return J.l(d, "minutes");
        }
        return 0;
    }

    Object storeSatisfaction(Req r) {
        Booking b = all.get(J.s(r.body, "NumeroDv", "").toUpperCase());
        int s = J.i(r.body, "Satisfaction");
        if (b == null || !b.confirmed) throw new Fail("Dossier inconnu.");
        if (s < 1 || s > 3) throw new Fail("Note invalide.");
        Leg l = b.leg(J.b(r.body, "IsRoundTrip") ? 1 : 0);
        if (l == null) throw new Fail("Trajet inconnu.");
        l.satisfaction = s;
        return "OK";
    }

    // ---------------------------------------------------------------- after-sale

    /** The booking as it will be once its pending change is committed (the booking itself if none). */
    Booking view(String dv) {
        holders();
        return drafts.containsKey(dv) ? drafts.get(dv) : all.get(dv);
    }

    private Booking committed(String dv) {
        Booking b = dv == null ? null : all.get(dv.trim().toUpperCase());
        if (b == null || !b.confirmed) throw new Fail("Dossier " + dv + " inconnu.");
        return b;
    }

    Object ssrForBooking(Req r) {
        app.session(r, null);
        Booking b = view(committed(J.s(r.body, "DvNumber")).dv);
        return J.o("GoSoldableSSRs", soldable(b, b.leg(0)), "ReturnSoldableSSRs", b.leg(1) == null ? null : soldable(b, b.leg(1)));
    }

    Object modify(Req r) {
        String token = app.session(r, null);
        JsonObject q = r.body;
        Booking b = committed(J.s(q, "RecordLocator"));
        Booking d = drafts.get(b.dv);
        boolean exchange = J.has(q, "AllerTrajet") || J.has(q, "RetourTrajet");
        if (d == null || exchange) d = b.copy();
        d.token = token;
        d.touched = now();
        JsonArray echo = new JsonArray();
        for (int dir = 0; dir < 2; dir++) {
            JsonObject t = J.obj(q, dir == 0 ? "AllerTrajet" : "RetourTrajet");
            if (t == null) continue;
            Leg old = d.leg(dir);
            if (old == null) throw new Fail("Pas de trajet " + (dir == 0 ? "aller" : "retour") + " sur ce dossier.");
            if (Rail.at(rail.train(old.train), old.from, old.day) - J.l(app.data, "changeDeadlineMinutes") * 60 < Rail.nowFloat()) {
                throw new Fail("Ce trajet ne peut plus être échangé.");
            }
            JsonObject pref = J.obj(q, dir == 0 ? "DefaultAllerSeatPreference" : "DefaultRetourSeatPreference");
            Leg l = newLeg(t, dir, old.seats.size(), pref == null ? old.ambiance : ambiance(pref), b.dv);
            if (l.bus == null) connect(l, old.bus);
            d.legs.set(d.legs.indexOf(old), l);
            if (!J.b(t, "IsValorized")) {
                int fee = J.i(app.data, "exchangeFee");
                for (int p = 0; p < l.seats.size(); p++) d.charges.add(newCharge("CHG", "Frais d'échange train " + l.train, fee, p));
            }
            echo.add(t);
        }
        if (J.has(q, "SSRSellList")) applyServices(d, J.obj(q, "SSRSellList"));
        drafts.put(b.dv, d);
        return reservationReply(d, echo, J.b(q, "IncludeSsrAvailability"));
    }

    private void apply(Booking b, Booking d) {
        b.legs = d.legs;
        b.charges = d.charges;
        changed(b);
        drafts.remove(b.dv);
    }

    Object commit(Req r) {
        app.session(r, null);
        Booking b = committed(J.s(r.body, "RecordLocator"));
        Booking d = drafts.get(b.dv);
        if (d == null) return J.o("RecordLocator", b.dv, "BookingSum", sum(b)); // nothing pending (e.g. applied by a credit shell)
        double bal = balance(d);
        if (bal > 0.005) throw new Fail("Le solde de " + bal + " € n'est pas réglé.");
        apply(b, d);
        if (J.b(r.body, "SendMail")) app.mail("mail to " + b.email + ": booking " + b.dv + " changed");
        return J.o("RecordLocator", b.dv, "BookingSum", sum(b));
    }

    Object creditShell(Req r) {
        app.session(r, null);
        Booking b = committed(J.s(r.body, "RecordLocator"));
        Booking d = drafts.containsKey(b.dv) ? drafts.get(b.dv) : b;
        double bal = balance(d);
        if (bal >= -0.005) throw new Fail("Aucun montant à rembourser sur le dossier " + b.dv + ".");
        if (d != b) apply(b, d);
        Accounts.Account acc = app.accounts.byCustomer(J.s(r.body, "NavitaireCustomerNumber"));
        if (acc == null) acc = app.accounts.byCustomer(b.customer);
        if (acc != null) {
            acc.credit = J.round2(acc.credit - bal);
            b.payments.add(newPayment(bal, 2, "CS-" + acc.number, "Avoir sur compte client"));
        } else {
            String code = "AV" + app.token().toUpperCase();
            b.payments.add(newPayment(bal, 3, code, "Bon d'achat " + code));
            app.mail("mail to " + b.email + ": voucher " + code + " of " + (-bal) + " EUR");
        }
        return J.o("RecordLocator", b.dv, "PaymentCommitted", true, "BookingSum", sum(b));
    }

    Object upsell(Req r) {
        Booking b = committed(r.rest);
        JsonObject u = J.obj(app.data, "upsell"), cat = catalogue(J.s(u, "code"));
        int[] limit = new int[4];
        boolean any = false;
        for (Leg l : b.legs) {
            if (Rail.at(rail.train(l.train), l.from, l.day) - J.l(app.data, "changeDeadlineMinutes") * 60 < Rail.nowFloat()) continue;
            int mine = 0;
            for (Svc s : l.svcs) if (s.code.equals(J.s(cat, "Code"))) mine++;
            limit[l.dir * 2] = Math.max(0, Math.min(J.i(cat, "stock") - ssrSold(l.train, l.day, J.s(cat, "Code"), b.dv), J.i(cat, "NbMaxPerPax") * l.seats.size() - mine));
            limit[l.dir * 2 + 1] = limit[l.dir * 2] == 0 ? 0 : J.i(cat, "NbMaxPerPax");
            any |= limit[l.dir * 2] > 0;
        }
        if (!any) throw new Fail("Aucune offre pour ce dossier.");
        return J.o("ssr", Backend.ssrActif(cat), "Title", J.s(u, "Title"), "Description", J.s(u, "Description"), "ImageURL", J.s(u, "ImageURL"),
                "GoSellLimit", limit[0], "GoSellLimitByPax", limit[1], "ReturnSellLimit", limit[2], "ReturnSellLimitByPax", limit[3]);
    }

    Object personalise(Req r) {
        Booking b = confirmed(J.s(r.body, "RecordLocator"), J.s(r.body, "EmailAssocie"));
        boolean free = now() < b.grace;
        for (Pax p : b.pax) free |= "TBA".equals(p.nom) || "TBA".equals(p.prenom);
        JsonArray list = J.arr(r.body, "InfoPassages");
        List<Integer> renamed = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject p = e.getAsJsonObject();
            int no = J.i(p, "NumeroPassager");
            if (no < 0 || no >= b.pax.size()) throw new Fail("Passager inconnu.");
            Pax x = b.pax.get(no);
            if (!x.nom.equalsIgnoreCase(J.s(p, "NomPassager", "").trim()) || !x.prenom.equalsIgnoreCase(J.s(p, "PrenomPassager", "").trim())) renamed.add(no);
        }
        double fee = free ? 0 : J.d(J.obj(app.data, "parameters"), "NameCustomizationFee") * renamed.size();
        if (fee > 0 && balance(b) + fee > 0.005) throw new Fail("Les frais de changement de nom (" + fee + " €) ne sont pas réglés.");
        for (JsonElement e : list) setPax(b.pax.get(J.i(e.getAsJsonObject(), "NumeroPassager")), e.getAsJsonObject());
        if (fee > 0) for (int no : renamed) b.charges.add(newCharge("NAME", "Changement de nom", fee / renamed.size(), no));
        changed(b);
        return dto(b);
    }

    // ---------------------------------------------------------------- payment pages

    private static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** What the page charges: the pending change's balance, else the booking's, else the after-sale amounts of the URL. */
    private double due(Booking b, Req r) {
        Booking d = view(b.dv);
        if (balance(d) > 0.005) return balance(d);
        if (balance(b) > 0.005 || !b.confirmed) return Math.max(0, balance(b));
        return J.round2(num(r.q("amount")) + num(r.q("ssr")) + num(r.q("fee")));
    }

    private Booking payable(Req r) {
        Booking b = r.q("dv") == null ? null : all.get(r.q("dv").trim().toUpperCase());
        if (b == null || !alive(b) || b.email == null || !b.email.equalsIgnoreCase(String.valueOf(r.q("email")).trim())) return null;
        return b;
    }

    private int instalments(Req r, double amount) {
        JsonObject p = J.obj(app.data, "parameters");
        boolean ok = "true".equalsIgnoreCase(r.q("pay3x")) && !J.b(p, "Desactiver_Paiement3x")
                && amount >= J.d(p, "Paiement3X_MontantMin_Encart_actif") && amount <= J.d(p, "Paiement3X_MontantMax_Encart_actif");
        return ok ? 3 : 1;
    }

    Resp paymentPage(Req r) {
        Booking b = payable(r);
        if (b == null) return Resp.redirect(r.base + "pages/Payment/Error?dv=" + r.q("dv") + "&reason=unknown");
        b.touched = now();
        double amount = due(b, r);
        int n = instalments(r, amount);
        StringBuilder hidden = new StringBuilder();
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            hidden.append("<input type=\"hidden\" name=\"").append(Backend.esc(e.getKey())).append("\" value=\"").append(Backend.esc(e.getValue())).append("\">");
        }
        return Resp.html("Paiement du dossier " + b.dv, "<p>Montant : <b>" + String.format("%.2f", amount) + " €</b>"
                + (n == 3 ? " en 3 fois (frais " + String.format("%.2f", fee3x(amount)) + " €)" : "") + "</p>"
                + "<form method=\"post\" action=\"" + r.base + "pages/Payment/Pay\">" + hidden
                + "<p><label>Numéro de carte <input name=\"card\" inputmode=\"numeric\" autocomplete=\"cc-number\"></label></p>"
                + "<p><label>Expiration <input name=\"expiry\" placeholder=\"MM/AA\"></label> <label>Cryptogramme <input name=\"cvv\" size=\"4\"></label></p>"
                + "<p><button type=\"submit\">Payer</button></p></form>");
    }

    private double fee3x(double amount) {
        return J.round2(amount * J.d(J.obj(app.data, "parameters"), "Paiement3X_Taux") / 100);
    }

    Resp pay(Req r) {
        Booking b = payable(r);
        if (b == null) return Resp.redirect(r.base + "pages/Payment/Error?dv=" + r.q("dv") + "&reason=unknown");
        double amount = due(b, r);
        int n = instalments(r, amount);
        double fee = n == 3 ? fee3x(amount) : 0;
        if (amount > 0 && !app.gateway.authorize(b.dv, b.email, J.round2(amount + fee), n)) {
            return Resp.redirect(r.base + (n == 3 ? "pages/Payment/Refuse3x?dv=" : "pages/Payment/Error?reason=refused&dv=") + b.dv);
        }
        String card = r.q("card") == null ? "" : r.q("card").replaceAll("\\D", "");
        String masked = "XXXX XXXX XXXX " + (card.length() >= 4 ? card.substring(card.length() - 4) : "0000");
        if (fee > 0) b.charges.add(newCharge("3XCB", "Frais de paiement en 3 fois", fee, 0));
        if (amount > 0) b.payments.add(newPayment(amount + fee, 1, masked, n == 3 ? "Carte bancaire (3 fois)" : "Carte bancaire"));
        Accounts.Account acc = app.accounts.check(r.q("login"), r.q("pwd"));
        if (acc != null) acc.card = masked;
        if (!b.confirmed) {
            b.confirmed = true;
            changed(b);
            b.grace = now() + J.l(app.data, "gracePeriodHours") * 3600;
            if (acc != null) b.customer = acc.number;
            app.mail("mail to " + b.email + ": booking " + b.dv + " confirmed, " + total(b) + " EUR");
        }
        return Resp.redirect(r.base + "pages/Payment/Success?dv=" + b.dv);
    }

    void releaseSession(String token) {
        all.values().removeIf(b -> !b.confirmed && token.equals(b.token));
        drafts.values().removeIf(d -> token.equals(d.token));
    }

    // ---------------------------------------------------------------- data set

    void seed() {
        for (JsonElement x : J.arr(app.data, "seedBookings")) {
            JsonObject s = x.getAsJsonObject();
            Booking b = new Booking();
            b.dv = J.s(s, "locator");
            b.email = J.s(s, "email");
            b.confirmed = true;
            b.created = b.modified = b.touched = now() - J.l(s, "paidDaysAgo") * 86400;
            b.grace = b.created + J.l(app.data, "gracePeriodHours") * 3600;
            b.messages = J.arr(s, "messages");
            b.externalPayment = !J.has(s, "externalPaymentAuthorized") || J.b(s, "externalPaymentAuthorized");
            JsonObject buyer = J.obj(s, "buyer");
            long buyerDob = LocalDate.parse(J.s(buyer, "DOB")).toEpochDay() * 86400;
            b.contact = J.o("Address", J.s(buyer, "Address"), "City", J.s(buyer, "City"), "Email", b.email, "Mobile", J.s(buyer, "Mobile"),
                    "PostalCode", J.s(buyer, "PostalCode"), "Owner", J.o("Title", J.s(buyer, "Title"), "DOB", buyerDob, "Nom", J.s(buyer, "Nom"), "Prenom", J.s(buyer, "Prenom")));
            for (JsonElement pe : J.arr(s, "passengers")) {
                JsonObject p = pe.getAsJsonObject();
                Pax x2 = new Pax();
                x2.no = b.pax.size(); x2.type = J.s(p, "type"); x2.title = J.s(p, "Title"); x2.nom = J.s(p, "Nom"); x2.prenom = J.s(p, "Prenom");
                x2.dob = LocalDate.parse(J.s(p, "DOB")).toEpochDay() * 86400;
                b.pax.add(x2);
            }
            long day = Rail.today();
            for (JsonElement le : J.arr(s, "legs")) {
                JsonObject o = le.getAsJsonObject();
                Train t = rail.train(J.i(o, "train"));
                day = Math.max(day, Rail.today() + J.l(o, "dayOffset") * 86400);
                while (!rail.runs(t, day)) day += 86400;
                Leg l = newLeg(J.o("JourneySellKey", t.no + "~" + J.s(o, "from") + "~" + J.s(o, "to") + "~" + day, "FareSellKey", J.i(o, "class") + "~" + J.i(o, "fareType")),
                        b.legs.size(), b.pax.size(), J.i(s, "ambiance"), b.dv);
                connect(l, J.s(o, "bus")); // a train between Paris and a transfer station, with the bus of its bus station
                for (JsonElement sv : J.arr(o, "services")) {
                    Svc v = new Svc();
                    v.code = sv.getAsJsonArray().get(0).getAsString();
                    v.pax = sv.getAsJsonArray().get(1).getAsInt();
                    v.amount = J.d(catalogue(v.code), "UnitPrice");
                    l.svcs.add(v);
                }
                l.messages = J.arr(o, "messages");
                b.legs.add(l);
            }
            all.put(b.dv, b);
            Payment p = newPayment(J.round2(total(b) - J.d(s, "unpaid")), 1, "XXXX XXXX XXXX 4242", "Carte bancaire");
            p.date = b.created;
            b.payments.add(p);
        }
    }
}
